/*
 * Holds the metadata of one zip package, such as name, version, download URL, update settings,
 * sequence and install status, and derives path and key strings and a forced-online decision from
 * those fields.
 */
package android.taobao.windvane.packageapp.zipapp.data;

import android.taobao.windvane.packageapp.zipapp.utils.ZipAppConstants;

/**
 * 记录windvane Zip包的信息类
 */
public class AppInfo{
    public String  host;
    public String  name;
    public String  v;
    public String  zipUrl;
    public String  zipType;
    public int     updateModal;
    public int     updateType;
    public long    seq;
    public String conV;
    public int status = ZipAppConstants.UNINSTALLED;
    public boolean isPackageApp = true;
    public String  appId;
    public int      retry = 10;
    public String  urlPrefix;

    public String genMidPath(){
        // With name "app" and v "1.0" this gives "app/1.0".
        return name+"/"+v;
    }

    /**
     * 是否在线强制加载包，包括 FORCE_ONLINE 和 FORCE_UPDATE 两种
     * @return 是否在线强制加载
     */
    public boolean isforceOnline() {
        if (updateType == ZipAppConstants.FORCE_ONLINE) return true;
        // FORCE_UPDATE forces online loading only until status reaches NEWEST.
        if (updateType == ZipAppConstants.FORCE_UPDATE && status != ZipAppConstants.NEWEST) return true;
        return false;
    }

    /**
     * 获取子包名及版本号
     * @return 名字_版本
     */
    public String getNameandVersion() {
        return name + "_" + v;
    }

    /**
     * 比较当前包是不是和另一个包一致
     * @param appInfo 另一个的包的信息
     * @return 是不是一致
     */
    public boolean equals(AppInfo appInfo){
        // Versions are compared only when both are non-null, so a null version on either side
        // skips this check.
        if ((v != null) && (appInfo != null) && (appInfo.v != null) && (!v.equals(appInfo.v))) return false;
        // A null argument passes both checks and yields true.
        if((appInfo!=null)&&(seq!=appInfo.seq)) return false;
        return true;
    }
}
