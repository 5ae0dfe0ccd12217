/*
 * Contract for turning a URL into its parsed plugin rule model.
 */
package android.taobao.windvane.h5UrlPlugin;

public interface WVH5UrlPluginRuleHandlerInterface {

    /**
     * 获取url对应的规则
     * @return WVH5UrlPluginRuleModel
     */
    WVH5UrlPluginRuleModel getRuleInfo(String url);
}
