/*
 * Configures a WebView for remote-control use: JavaScript, storage, wide viewport and file and
 * content access are on, long presses are swallowed, and only same-host links are followed inside
 * the view. Page progress goes to one optional IWebStatusListener. onPageStarted arms a 10 s
 * timeout, and finishing, an error title, a load error or goBack each disarm it. The timeout, an
 * error title and a load error set mbLoadError. dispatchKeyEvent counts rapid BACK presses, or
 * accepts a single press after a failure, to go back a page, and turns other mapped keys into a
 * synthetic DOM keydown run through a javascript: URL. JavaScript bridge objects are attached only
 * when injectBaseJsObject is called.
 */
package com.nornezo.comp.wasuwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nornezo.module.log.WLog;

/**
 * 可注入基础js对象的webview，包括WR、WR_Term、WR_History、WR_Favorites、tv、WR_UserCenter
 */
public class WasuWebView extends WebView {
    private static final String TAG = "WasuWebView";

    // 是否存在网页加载错误
    private boolean mbLoadError = false;

    /**
     * web 加载超时时间
     */
    public static final int WEB_LOAD_TIMEOUT = 10 * 1000;

    /**
     * Single receiver of page status; setting a new one replaces the old, and null silences
     * postInfo.
     */
    private IWebStatusListener mUserCenterListener;

    /**
     * Every call this class makes passes null as arg, so only the info code carries meaning.
     */
    public interface IWebStatusListener {
        // 开始打开页面
        public static final int PAGE_START = 1;
        // 页面加载完成
        public static final int PAGE_FINISH = 2;
        // 页面加载超时
        public static final int PAGE_LOAD_TIMEOUT = 3;
        // 页面加载错误
        public static final int PAGE_LOAD_ERROR = 4;

        /**
         * 页面回调信息
         *
         * @param info {@link #PAGE_FINISH PAGE_FINISH}等
         * @param arg  附加数据,按具体接口为准
         */
        public void onWasuWebInfo(int info, String arg);

    }

    public void setOnUserCenterListener(IWebStatusListener l) {
        mUserCenterListener = l;
    }

    /**
     * Null-guarded, so status reporting does nothing until setOnUserCenterListener has supplied a
     * receiver.
     */
    private void postInfo(int info, String arg) {
        if (mUserCenterListener != null) {
            mUserCenterListener.onWasuWebInfo(info, arg);
        }
    }

    /**
     * The only constructor that configures the view; it runs initWebView right after super.
     */
    public WasuWebView(Context context) {
        super(context);
        initWebView();
    }

    public WasuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout inflation goes through this constructor, so declaring the view in XML fails here
        // after the WebView is built; instances must be created in code.
        throw new IllegalAccessError("目前只支持动态创建");
    }

    public WasuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        throw new IllegalAccessError("目前只支持动态创建");
    }

    /**
     * 创建webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Where the page draws no background, whatever lies behind the view shows through.
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings set = getSettings();
        // 设置页面接纳系统适应屏幕
        set.setLoadWithOverviewMode(true);
        // 缩放到前屏幕大小
        set.setUseWideViewPort(true);
        // 不拥有键盘焦点
        set.setNeedInitialFocus(false);
        // 支持多窗口
        set.setSupportMultipleWindows(true);
        // 启用应用缓存
        set.setAppCacheEnabled(true);
        // 设置默认编码为utf-8
        set.setDefaultTextEncodingName("UTF-8");
        // 设置zoom
        set.setBuiltInZoomControls(true);
        // 设置html js支持，否则无法运行js
        set.setJavaScriptEnabled(true);
        // 设置打开本地文件
        set.setAllowFileAccess(true);
        // 不支持缩放
        set.setSupportZoom(false);
        set.setDatabaseEnabled(true);
        set.setDomStorageEnabled(true);
        // 支持content access
        set.setAllowContentAccess(true);
        // 设置渲染优先级
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Consuming every long press by returning true keeps WebView's default long-press
        // handling, such as text selection, from starting.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            /**
             * 拦截异常页面，显示错误提示
             *
             * <li>404 error</li>
             * <li>page cannot be found</li>
             * <li>502 Bad Gateway</li>
             * <li>504 Gateway Time-out</li>
             * <li>找不到网页</li>
             * <li>HTTP Status</li>
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The 404 text must equal the whole title ignoring case, while the other markers
                // are case-sensitive substrings anywhere in it. So "Error 502 Bad Gateway" matches
                // but "502 bad gateway" does not.
                if (!TextUtils.isEmpty(title)) {
                    if (title.compareToIgnoreCase("404 NOT FOUND") == 0
                            || title.indexOf("page cannot be found") >= 0
                            || title.indexOf("502 Bad Gateway") >= 0
                            || title.indexOf("504 Gateway Time-out") >= 0
                            || title.indexOf("找不到网页") >= 0
                            || title.indexOf("HTTP Status") >= 0) {
                        // An error title ends the load attempt, so the pending timeout is dropped
                        // and mbLoadError lets the next BACK press leave at once.
                        removeCallbacks(timeOutTask);
                        mbLoadError = true;
                        postInfo(IWebStatusListener.PAGE_LOAD_ERROR, null);
                    }
                }
            }
        });
        setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview,
                                                              String resource) {
                // Any request whose URL starts with this prefix is answered with an empty response
                // (no MIME type, encoding or body) instead of being fetched.
                if (resource.startsWith("http://203.0.113.1")) { // 此处过滤某些地址
                    WLog.d("web", "11111 shouldInterceptRequest resource:"
                            + resource);
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(webview, resource);
            }

            /**
             * 在当前webview中加载同一主机的链接，其他主机的链接不加载（页面可调用注入的js对象）
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations to another host are swallowed: returning true stops WebView from
                // loading them, and nothing else loads them. With no page loaded, getUrl() is null
                // and String.valueOf turns it into "null", which has no host, so only host-less
                // targets pass.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    return true;
                }
                // A same-host link starts a fresh attempt, so the error flag is cleared before
                // this view loads it itself.
                mbLoadError = false;
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WLog.d(TAG, "start load page:" + url);
                postInfo(IWebStatusListener.PAGE_START, null);
                // Removing first keeps only one timeout queued, so redirects or quick successive
                // loads restart the 10 s window rather than stacking timers.
                removeCallbacks(timeOutTask);
                postDelayed(timeOutTask, WEB_LOAD_TIMEOUT);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // 资源加载不做处理
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WLog.d(TAG, "finish load page:" + url);
                postInfo(IWebStatusListener.PAGE_FINISH, null);
                removeCallbacks(timeOutTask);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A failed load sets the error flag, shows a short toast, stops the timeout and
                // reports PAGE_LOAD_ERROR.
                mbLoadError = true;
                Toast.makeText(getContext(), "加载失败，请稍后访问",
                        Toast.LENGTH_SHORT).show();
                WLog.d(TAG, "load error:" + failingUrl + "(" + errorCode + ")");
                removeCallbacks(timeOutTask);
                postInfo(IWebStatusListener.PAGE_LOAD_ERROR, null);
                //back一下，否则显示失败的网页
                if (canGoBack()) {
                    // This goes through the overridden goBack, so the listener receives
                    // PAGE_FINISH right after PAGE_LOAD_ERROR.
                    goBack();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
    }

    /**
     * 注入js互调对象
     */
    public void injectBaseJsObject() {
        // WR基础对象
        addJavascriptInterface(new WR(getContext()), "WR");
        // 终端信息对象
        addJavascriptInterface(new WR_Term(getContext(), this),
                "WR_Term");
        // 历史记录对象
        addJavascriptInterface(new WR_History(getContext()),
                "WR_History");
        // 收藏对象
        addJavascriptInterface(new WR_Favorites(getContext()),
                "WR_Favorites");
        // tv基础对象
        addJavascriptInterface(new tv(getContext()), "tv");
        // 个人中心
        addJavascriptInterface(new WR_UserCenter(getContext()),
                "WR_UserCenter");
    }

    /**
     * Cancels any pending timeout and reports PAGE_FINISH before navigating, whether called by the
     * error handler, the BACK logic or outside code.
     */
    @Override
    public void goBack() {
        removeCallbacks(timeOutTask);
        postInfo(IWebStatusListener.PAGE_FINISH, null);
        super.goBack();
    }

    /**
     * Number of BACK presses, each within 300 ms of the previous, needed to navigate back. With 2,
     * a lone press is sent to the page as a key event and a quick double press goes back.
     */
    private int MAX_FORCE_BACK_COUNT = 2;// 返回键连续按下多少次时返回上一页
    private int mCurBackCount = 0;
    /**
     * Posted 300 ms after each BACK press that did not navigate; unless a further press cancels it
     * first, the count returns to zero.
     */
    private Runnable mResettBackTimer = new Runnable() {

        @Override
        public void run() {
            mCurBackCount = 0;
        }

    };
    /**
     * Read on the next BACK press; a value of 1 makes every press go back.
     */
    public void setMaxForceBackCount(int count) {
        this.MAX_FORCE_BACK_COUNT = count;
    }

    /**
     * When true, dispatchKeyEvent hands every key straight to WebView, skipping both the BACK
     * counter and the JS key translation.
     */
    protected boolean notDeal = false;
    public void setDealValue(boolean notDeal){
        this.notDeal = notDeal;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        WLog.d(TAG, "dispatchKeyEvent, event: " + event.getAction() + ";code: "
                + keyCode);
        if(notDeal){
            return super.dispatchKeyEvent(event);
        }
        // 返回键连续按下时返回上一页
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 300ms 内连续按返回键才计数
            removeCallbacks(mResettBackTimer);
            // After a load error or timeout, one press suffices and the count is not incremented.
            // Otherwise the pre-incremented count must hit MAX_FORCE_BACK_COUNT exactly. With 2,
            // press one gives 1, arms the reset and falls through; press two within 300 ms gives 2
            // and goes back.
            if (mbLoadError  || ++mCurBackCount == MAX_FORCE_BACK_COUNT) {
                // 返回上一页
                mCurBackCount = 0;
                if (canGoBack()) {
                    goBack();
                    return true;
                }
                // With no history left, the BACK event gets default handling so it can propagate
                // further.
                return super.dispatchKeyEvent(event);
            } else {// 延时清零点击计算
                postDelayed(mResettBackTimer, 300);
            }
        }

        // A BACK press that did not navigate also reaches here and is sent to the page as 340.
        // Key-up events and unmapped keys go to WebView unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int jsKeyValue = converseKey2JsKey(keyCode);
            // 需要将某个按键的事件转换成JS上的事件
            if (jsKeyValue != -1) {
                // The script runs in the current page through a javascript: URL, and returning
                // true keeps WebView from also handling the native key.
                loadUrl("javascript:" + composeJsKeyStr(jsKeyValue));
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 将平台的keyevent 转换成 js 信令 目前映射的关系有: <li>上下左右转换成上下左右 <li>enter => 13 <li>音量+ => 101
     * <li>音量- => 102 <li>返回 => 340 <li>上一首/快退 => 372 <li>下一首/快进 => 373
     *
     * @return js的对应控制信令值 <li>-1, 表示找不到对应的映射
     */
    private int converseKey2JsKey(int keyCode) {
        // Starts at -1, so any key without a case below is reported as unmapped.
        int jsKey = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                jsKey = 38;// up
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                jsKey = 40; // Down
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                jsKey = 37;// left
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                jsKey = 39;// right
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                jsKey = 13;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP: // volume up
                jsKey = 101;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // volume down
                jsKey = 102;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                jsKey = 372;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                jsKey = 373;
                break;
            case KeyEvent.KEYCODE_BACK:
                jsKey = 340;
            break;
        }
        return jsKey;
    }

    /**
     * 组装js（Dom事件）中的keydown事件，在页面上派发
     *
     * @param jsKeyCode js的键值
     * @return 派发事件的js代码
     */
    private String composeJsKeyStr(int jsKeyCode) {
        // Builds one script: a generic bubbling, cancelable 'keydown' with no modifier keys, whose
        // keyCode, charCode and which all carry the same value. For 38 the script contains
        // "event.keyCode = 38;" and dispatches on document.body, so handlers on body or document
        // see it.
        StringBuilder keyEvent = new StringBuilder();
        keyEvent.append("var event = document.createEvent('Events');");
        keyEvent.append("event.initEvent('keydown',true,true);");
        keyEvent.append("event.view = document.defaultView;");
        keyEvent.append("event.altKey = false;");
        keyEvent.append("event.ctrlKey = false;");
        keyEvent.append("event.shiftKey = false;");
        keyEvent.append("event.metaKey = false;");
        keyEvent.append("event.keyCode = ").append(jsKeyCode).append(";");
        keyEvent.append("event.charCode = ").append(jsKeyCode).append(";");
        keyEvent.append("event.which = ").append(jsKeyCode).append(";");
        // 向dom根上派发事件
        keyEvent.append("document.body.dispatchEvent(event);");
        return keyEvent.toString();
    }

    /**
     * Fires 10 s after the latest page start unless a finish, error title, load error or goBack
     * removed it. It marks the page as failed, so one BACK press then leaves.
     */
    private Runnable timeOutTask = new Runnable() {

        @Override
        public void run() {
            mbLoadError = true;
            postInfo(IWebStatusListener.PAGE_LOAD_TIMEOUT, null);
        }

    };

    /**
     * Clears the BACK counter without cancelling a pending reset timer, which would only zero it
     * again.
     */
    public void resetBackCount() {
        WLog.d("web", "WasuWebView resetWebView");
        mCurBackCount = 0;
    }
}
