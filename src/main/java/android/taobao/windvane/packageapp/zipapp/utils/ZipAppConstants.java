/*
 * Integer codes for a package's status and for its update type.
 */
package android.taobao.windvane.packageapp.zipapp.utils;

public class ZipAppConstants {

    // package status
    public static final int UNINSTALLED = 0;
    /**
     * Shares the value 1 with FORCE_ONLINE, so compare a value only against codes of its own
     * group.
     */
    public static final int NEWEST = 1;

    // update type
    public static final int FORCE_ONLINE = 1;
    public static final int FORCE_UPDATE = 2;
}
