/*
 * Hosts the hybrid view controller from the base activity as the whole content view, then loads
 * the base class's url and postData once creation has finished.
 */
package android.taobao.windvane.activity;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 一个简单的webview容器示例，主要用于自定义容器参考用
 */
@Deprecated
public class SimpleHybridActivity extends BaseHybridActivity {

    protected ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = mViewController;
        setContentView(rootView);
        // load url
        mViewController.loadUrl(this.url, this.postData);
    }

    @Override
    protected void onDestroy() {
        // Children are cleared before super.onDestroy tears down the activity.
        rootView.removeAllViews();
        super.onDestroy();
    }
}
