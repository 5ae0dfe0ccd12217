/*
 * Keeps the app's WVStandardSession in a static field: registerWVStandardSession stores it,
 * replacing any earlier one, and getWVStandardSession returns it, which is null until the first
 * registration.
 */
package android.taobao.windvane.standardmodal;

/**
 * Holds the app's log-in session; null when the app registered none.
 */
public class WVStandardSessionService {

    public interface WVStandardSession {
        boolean isNativeLogin();

        String getNativeSession();

        void h5LoginSynNative(boolean success, String paramsObj);

        void h5LogoutSynNative(boolean success, String paramsObj);
    }

    private static WVStandardSession session;

    public static WVStandardSession getWVStandardSession() {
        return session;
    }

    public static void registerWVStandardSession(WVStandardSession standardSession) {
        session = standardSession;
    }
}
