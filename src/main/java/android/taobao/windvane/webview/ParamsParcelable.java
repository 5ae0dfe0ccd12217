package android.taobao.windvane.webview;

import android.os.Parcelable;

/**
 * Parameters handed to a module when jumping to it.
 */
public interface ParamsParcelable extends Parcelable {
}
