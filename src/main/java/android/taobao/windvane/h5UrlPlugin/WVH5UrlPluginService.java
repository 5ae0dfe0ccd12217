/*
 * Holds two process-wide static hooks: a rule handler that resolves URLs to rules, and a module
 * handler that jumps to modules. Each register call replaces the previous value, and registering
 * null clears it, so the matching isRegistered check returns false again.
 */
package android.taobao.windvane.h5UrlPlugin;

public class WVH5UrlPluginService {

    /**
     * Both fields start null, so the getters return null and the checks return false until
     * something is registered.
     */
    private static WVH5UrlPluginModelInterface mWapModule = null;
    private static WVH5UrlPluginRuleHandlerInterface mRuleHandler = null;

    /**
     * 注册H5模块化规则处理接口
     *
     * @param handler 规则处理接口实现
     */
    public static void registerH5UrlPluginRuleHandler(WVH5UrlPluginRuleHandlerInterface handler) {
        mRuleHandler = handler;
    }

    /**
     * 返回模块化规则拦截接口
     *
     * @return 规则处理接口实现
     */
    public static WVH5UrlPluginRuleHandlerInterface registeredH5UrlPluginRuleHandler() {
        return mRuleHandler;
    }

    /**
     * 是否注册了H5UrlPluginRuleHandler
     *
     * @return true: 是， false：否
     */
    public static boolean isRegisteredH5UrlPluginRuleHandler() {
        boolean ret = false;
        if (null != mRuleHandler) {
            ret = true;
        }
        return ret;
    }


    public static final String MODULE_PROTOCOL = "waplugin://";

    /**
     * 注册模块跳转处理接口
     */
    public static void registerWapModuleHandler(WVH5UrlPluginModelInterface handler) {
        mWapModule = handler;
    }

    /**
     * 处理跳转到此模块的接口
     */
    public static WVH5UrlPluginModelInterface registeredWapModuleHandler() {
        return mWapModule;
    }

    /**
     * 是否注册了WapModuleHandler
     *
     * @return true: 是， false：否
     */
    public static boolean isRegisteredWapModuleHandler() {
        boolean ret = false;
        if (null != mWapModule) {
            ret = true;
        }
        return ret;
    }
}
