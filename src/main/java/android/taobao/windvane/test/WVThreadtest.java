/*
 * Event listener that logs, for each event id it recognises, a label for the event and the name of
 * the thread delivering it, under the tag ThreadTest. It changes no state and always returns null.
 * Its use is to observe on which threads the event service calls its listeners.
 */
package android.taobao.windvane.test;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;

public class WVThreadtest implements WVEventListener {

    /**
     * passContext and the extra arguments are ignored; only the id and the current thread shape
     * the log line.
     */
    @Override
    public WVEventResult onEvent(int id, WVEventContext passContext, Object... obj) {
        // Ids 1001 to 1007 log page-loading labels, 2001 to 2008 console, dialog, window and
        // progress labels, and 3001 to 3004 lifecycle and bridge labels; any other id logs
        // nothing.
        if (id == 1001) {
            // Every branch builds its message the same way: for example, id 1002 delivered on the
            // main thread logs "WVEventId.PAGE_Finished Thread name =main".
            TaoLog.d("ThreadTest", "WVEventId.PAGE_Started" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1002) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_Finished" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1003) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_OverrideUrlLoading" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1004) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_InterceptRequest" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1005) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_ReceivedError" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1006) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_ReceivedSslError" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 1007) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onLoadResource" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2001) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onConsoleMessage" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2002) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsConfirm" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2003) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsPrompt" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2004) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onProgressChanged" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2005) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onReceivedTitle" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2006) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onCreateWindow" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2007) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onCloseWindow" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 2008) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsAlert" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 3001) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onPause" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 3002) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_onResume" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 3002) {
            TaoLog.d("ThreadTest", "WVEventId.PAGE_destroy" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 3003) {
            TaoLog.d("ThreadTest", "WVEventId.H5TONATIVE_EVENT" + " Thread name =" + Thread.currentThread().getName());
        } else if (id == 3004) {
            TaoLog.d("ThreadTest", "WVEventId.NATIVENOTIFYH5TOLOGIN" + " Thread name =" + Thread.currentThread().getName());
        }
        // Returning null hands the event service no result from this listener.
        return null;
    }

}
