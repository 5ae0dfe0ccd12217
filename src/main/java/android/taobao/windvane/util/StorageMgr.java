/*
 * Checks whether external storage is mounted.
 */
package android.taobao.windvane.util;

import android.os.Environment;

public class StorageMgr {

    /**
     * SD卡是否已挂载
     */
    public static boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
