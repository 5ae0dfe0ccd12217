package android.taobao.windvane.h5UrlPlugin;

import android.content.Context;
import android.taobao.windvane.webview.ParamsParcelable;

public interface WVH5UrlPluginModelInterface {
    /**
     * 跳转到指定模块
     *
     * @param context 上下文
     * @param module  跳转到的模块的id
     */
    void gotoModule(Context context, String module, Class<?> url);

    /**
     * 跳转到指定模块，附带参数
     *
     * @param context 上下文
     * @param module  跳转到的模块的id
     */
    void gotoModule(Context context, String module, Class<?> url, ParamsParcelable showActivityStyle);
}
