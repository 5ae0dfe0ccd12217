/*
 * Hosts a WVWebView in an activity: onCreate reads the target URL and the optional POST body from
 * the intent and builds the view controller, and the lifecycle callbacks pass resume, pause and
 * destroy on to it.
 */
package android.taobao.windvane.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity hosting a WVWebView; the intent carries the URL (extra URL) and, for a POST, its body
 * (extra POST_DATA).
 */
public class BaseHybridActivity extends Activity {

    public static final String URL = "url";
    public static final String POST_DATA = "postData";

    protected WVViewController mViewController;
    protected String url;
    protected byte[] postData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(URL);
        // Null when the intent has no body; WVViewController.loadUrl then does a plain load.
        postData = getIntent().getByteArrayExtra(POST_DATA);
        mViewController = new WVViewController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewController.getWebView().onResume();
    }

    @Override
    protected void onPause() {
        // The web view pauses before the activity does and resumes after it.
        mViewController.getWebView().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mViewController.destroy();
        super.onDestroy();
    }
}
