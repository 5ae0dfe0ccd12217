/*
 * Shows a supplied web view as a full-screen, untitled dialog, loads the login URL each time the
 * dialog starts, and reports the login outcome when it stops. The constructor runs init, which
 * sets up the window and registers JavaScript bridge objects on the web view. On stop, the dialog
 * reads the AuthSDK "userKey" value, tells the listener, and blanks the page.
 */
package com.nornezo.comp.userlogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Window;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.comp.wasuwebview.WR;
import com.nornezo.comp.wasuwebview.WR_Favorites;
import com.nornezo.comp.wasuwebview.WR_History;
import com.nornezo.comp.wasuwebview.WR_Term;
import com.nornezo.comp.wasuwebview.WR_UserCenter;
import com.nornezo.comp.wasuwebview.WasuWebView;
import com.nornezo.comp.wasuwebview.tv;
import com.nornezo.util.SystemUtils;

public class DialogLogin extends Dialog {
    private static final String tag = "DialogLogin";

    private WasuWebView mWebView;
    private String mLoginUrl;
    private LoginStatusListener mLoginStatusListener;

    public interface LoginStatusListener {
        void onLogStatus(boolean loginSuccess);
    }

    public DialogLogin(Context context, WasuWebView webview, String loginUrl) {
        super(context);
        mWebView = webview;
        mLoginUrl = loginUrl;
        // init uses mWebView, so both fields are assigned before it runs.
        init(context);
    }

    public void setLoginStatusListener(LoginStatusListener listener) {
        mLoginStatusListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(mWebView);
        Rect screenRect = SystemUtils.getScreenSize(getContext());
        getWindow().setLayout(screenRect.width(), screenRect.height());
        // Each second argument is the global name page script uses to reach that object; WR_Term
        // and WR_UserCenter also receive this dialog.
        mWebView.addJavascriptInterface(new WR(getContext()), "WR");
        mWebView.addJavascriptInterface(new WR_Term(getContext(), mWebView, this), "WR_Term");
        mWebView.addJavascriptInterface(new WR_History(getContext()), "WR_History");
        mWebView.addJavascriptInterface(new WR_Favorites(getContext()), "WR_Favorites");
        mWebView.addJavascriptInterface(new tv(getContext()), "tv");
        mWebView.addJavascriptInterface(new WR_UserCenter(getContext(), this), "WR_UserCenter");
        setCancelable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        openLoginPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoginStatusListener != null) {
            boolean isLog = true;
            // A null or empty userKey counts as not logged in; any other value counts as logged
            // in.
            if (TextUtils.isEmpty(AuthSDK.getInstance().getValue("userKey"))) {
                isLog = false;
            }
            mLoginStatusListener.onLogStatus(isLog);
            // Clearing the listener means one registration gets one report; later stops report
            // nothing unless a listener is set again.
            mLoginStatusListener = null;
        }
        // The page is reset on every stop, and onStart loads the login URL again.
        mWebView.loadUrl("about:blank");
    }

    private void openLoginPage() {
        mWebView.loadUrl(mLoginUrl);
    }

    public WasuWebView getWebView() {
        return mWebView;
    }

}
