// Stand-in for the UT analytics SDK entry point: holds the context and credentials, follows the
// resumed activity as the current page, hands out trackers and calls the crash listener on an
// uncaught exception.
package com.ut.mini;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();
    private final Map<String, UTTracker> trackers = new HashMap<>();
    private Context context;
    private Application application;
    private UTBaseRequestAuthentication authentication;
    private IUTCrashCaughtListner crashListener;
    private boolean debug;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppApplicationInstance(Application app) {
        if (app == null || app == application) return;
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                UTPageHitHelper.getInstance().pageAppear(activity.getClass().getSimpleName());
            }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
        this.authentication = authentication;
    }

    public void setCrashCaughtListener(IUTCrashCaughtListner listener) {
        if (crashListener == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("_event", "crash");
                    hit.put("error", String.valueOf(throwable));
                    Map<String, String> extra = crashListener.onCrashCaught(thread, throwable);
                    if (extra != null) hit.putAll(extra);
                    getDefaultTracker().send(hit);
                    if (previous != null) previous.uncaughtException(thread, throwable);
                }
            });
        }
        crashListener = listener;
    }

    public synchronized UTTracker getTracker(String name) {
        UTTracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new UTTracker(name);
            trackers.put(name, tracker);
        }
        return tracker;
    }

    public UTTracker getDefaultTracker() {
        return getTracker("default");
    }
}
