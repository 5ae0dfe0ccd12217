/*
 * Builds tracking parameters from device and app data, then fires tracking urls through
 * AsyncRequest after filling their placeholders. The constructor fills the shared params map with
 * device identifiers and the package name. The setters add or overwrite entries afterwards, and
 * sendRequest stamps TIME and TS before substituting each __KEY__ in the url. The class is its own
 * AsyncRequestListener and only logs non-null results. The static s_mac caches a found MAC
 * address, so later getNetworkAddress calls can skip probing.
 */
package com.nornezo.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.help.AndroidNetUtils;
import com.nornezo.util.ShellUtils;
import com.nornezo.vast.util.AsyncRequest;
import com.nornezo.vast.util.AsyncRequestListener;
import com.nornezo.vast.util.MD5;
import com.nornezo.vast.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Statistics implements AsyncRequestListener{

    private static final String TAG = "Statistics";

    /**
     * Placeholder table whose keys are the names written between double underscores in tracking
     * urls. Entries persist across sends, so a value set once applies to every later request.
     */
    private Map<String, String> params;

    private Context context = null;

    public Statistics(Context context) {
        this.context = context;
        initParams();
    }

    /**
     * Returns the MD5 hash of the Android ID stored by initParams; the raw ID is kept under
     * ANDROIDID1.
     */
    public String getUID(){
        return params.get("ANDROIDID");
    }

    public void sendRequests(String[] urls) {
        for (int i = 0; i < urls.length; i++) {
            sendRequest(urls[i]);
        }
    }

    public void sendRequests(List<String> list) {
        if (list == null) { return; }
        for (Object url : list) {
            sendRequest(url.toString());
        }
    }

    public void sendRequest(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Both keys get the epoch milliseconds at send time, read by two separate calls, so the
        // two values can differ by a millisecond.
        params.put("TIME", String.valueOf(System.currentTimeMillis()));
        params.put("TS", String.valueOf(System.currentTimeMillis()));

        // Each __KEY__ in the url is replaced by the key's value, both taken literally.
        // Placeholders with no entry, or with a null value, stay in the url as written.
        String urlFinal = replaceParams(url, params);
        Log.d(TAG, "sending statistics => " + urlFinal);
        new AsyncRequest(this).execute(urlFinal);
    }

    /**
     * Entries are visited in HashMap order, so if one value itself contains another __KEY__
     * pattern, whether that pattern is also replaced depends on iteration order. Example: with
     * OS=0, "a=__OS__" becomes "a=0".
     */
    private String replaceParams(String input, Map<String, String> map) {
        for (Map.Entry entry: map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            String keyStr = entry.getKey().toString();
            String valueStr = entry.getValue().toString();
            input = input.replace("__" + keyStr + "__", valueStr);
        }
        return input;
    }

    private void initParams() {
        params = new HashMap<>();
        /**
         * The parameters below are device relative
         */
        params.put("OS", "0"); // 0: android
        String networkAddress[] = getNetworkAddress(context);
        if(null!=networkAddress && null != networkAddress[0]){
            // MAC1 keeps the uppercased address as received and MAC is the hash without colons;
            // for example "aa:bb:cc:dd:ee:ff" gives MAC1 "AA:BB:CC:DD:EE:FF" and MAC hashed from
            // "AABBCCDDEEFF". If nothing is found, the default "0" is what gets stored and hashed.
            String mac = networkAddress[0].toUpperCase();
            params.put("MAC", MD5.hash32(mac.replaceAll(":", "")));
            params.put("MAC1",mac);
        }
        // If AuthSDK returns null, replaceParams skips the entry and __OPENUDID__ stays in the
        // url.
        params.put("OPENUDID", AuthSDK.getInstance().getValue("userKey"));
        // The raw value goes to ANDROIDID1 and its hash to ANDROIDID.
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("ANDROIDID", MD5.hash32(androidId));
        params.put("ANDROIDID1", androidId);
        params.put("PACKAGE", context.getPackageName());
    }

    /**
     * One id fills four placeholder names, so urls using any of them get the same value; a null id
     * leaves the earlier values in place.
     */
    public void setTvid(String tvid) {
        if (null == params || null == tvid)
            return ;
        params.put("MDID", tvid);
        params.put("STBID", tvid);
        params.put("TVID", tvid);
        params.put("UDID", tvid);
    }

    /**
     * With null, builds "label_version" and URL-encodes it, so label "My App" with version "1.2"
     * gives "My+App_1.2". A name supplied by the caller is stored as given and must already be
     * encoded.
     */
    public void setAppName(String appName) {
        if (null == appName) {
            try {
                String name = getApplicationName(context);
                String version = getAppVersionName(context);
                String s = name + "_" + version;
                params.put("APP", URLEncoder.encode(s, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("APP", appName);
        }
    }

    public void setDra(String cname, String pname) {
        // DRA is set only when both names are present, joined by "^^" and then encoded, so "a b"
        // and "c" give "a+b%5E%5Ec". Either name alone still sets its own key below.
        if (null != cname & null != pname) {
            try {
                String str = cname + "^^" + pname;
                params.put("DRA", URLEncoder.encode(str, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (null != cname) {
            try {
                params.put("CNAME", URLEncoder.encode(cname, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (null != pname) {
            try {
                params.put("PNAME", URLEncoder.encode(pname, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAAid(String aaid) {
        if (null == params || null == aaid)
            return ;
        // AAID holds the hash, while IESID and MATERIALID receive the raw value.
        params.put("AAID", MD5.hash32(aaid));
        params.put("IESID", aaid);
        params.put("MATERIALID", aaid);
    }

    public void setKeyValue(String key, String value) {
        if (null == params || null == key)
            return ;
        // A null value is stored, but replaceParams skips it and leaves the placeholder. Setting
        // TIME or TS here has no effect, because sendRequest overwrites them.
        params.put(key, value);
    }

    public void setKeymap(Map<String, String> keymap) {
        if (null == params || null == keymap) {
            return ;
        }
        // Incoming entries overwrite existing keys, including the device entries from initParams.
        params.putAll(keymap);
    }

    /**
     * Returns {mac, ip} with "0" defaults and tries sources in order: the cached s_mac, the native
     * call, the "ip link" command, then WifiManager. The first non-null MAC wins. The ip slot is
     * filled only on the WifiManager path, and exceptions there are swallowed, leaving the
     * defaults.
     */
    public String[] getNetworkAddress(Context context) {
        String[] macIp = {"0", "0"};
        WifiInfo info = null;
        // The length check means an empty cached string leads to a fresh probe.
        if (null != s_mac && s_mac.length() > 1) {
            macIp[0] = s_mac;
            return macIp;
        }
        //直接调用C方法获取mac信息
        String mac = new AndroidNetUtils().getMacFromJNI();
        if(mac != null){
            macIp[0] = mac;
            s_mac = mac;
            return macIp;
        }
        //命令行获取mac信息
        mac = getLocalMacAddress(context);
        if(mac != null){
            macIp[0] = mac;
            s_mac = mac;
            return macIp;
        }

        //系统接口获取mac信息
        try {
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            info = null == wifiMan ? null : wifiMan.getConnectionInfo();
            if (null != info) {
                macIp[0] = info.getMacAddress();
                macIp[1] = StringUtil.int2ip(info.getIpAddress());
                s_mac = macIp[0];
            }
        }catch (Exception ex){
        }
        return macIp;
    }

    /**
     * Reads the first "link/ether" entry and takes the text up to the next "brd", so "link/ether
     * aa:bb:cc:dd:ee:ff brd ..." yields "AABBCCDDEEFF". The output must contain the flag string
     * first. Any exception, such as a missing "brd", returns null so the caller falls through to
     * the next source.
     */
    @SuppressLint("DefaultLocale")
    public static String getLocalMacAddress(Context context) {
        String result = "";
        String Mac;
        try {
            result = ShellUtils.execCommand("ip link", false).successMsg;
            if (result.contains("<BROADCAST,MULTICAST,UP,LOWER_UP>")) {
                int i;
                // 匹配的关键字
                i = result.indexOf("link/ether") + 10;
                Mac = result.substring(i);
                Mac = Mac.substring(0, Mac.indexOf("brd"));
                Mac = Mac.trim();
                Mac = Mac.toUpperCase();//将mac大写
                Mac = Mac.replace(":", "");
            } else {
                Mac = null;
            }
        } catch (Exception e) {
            e.toString();
            Mac = null;
        }
        return Mac;
    }

    /**
     * Returns {deviceId, subscriberId}, or two empty strings when there is no telephony service.
     */
    public String[] getIMES(Context context) {
        String[] imes = {"", ""};
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(null!= telephonyManager){
            imes[0] = telephonyManager.getDeviceId();
            imes[1] = telephonyManager.getSubscriberId();
        }
        return imes;
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static String getAppVersionName(Context context) {
        // A single space is returned when the package lookup fails.
        String versionName = " ";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @SuppressLint("NewApi")
    public static String getWindowWH(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);
        return new StringBuilder(Integer.toString(outSize.x)).append("_")
                .append(outSize.y).toString();
    }

    @SuppressLint("NewApi")
    private static String getScreenSizeOfDevice2(Context context) {
        // For JellyBean 4.2 (17) and above
        Point size = new Point();
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        w.getDefaultDisplay().getRealSize(size);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dpi give the physical inches per axis, and the diagonal follows by
        // Pythagoras. For example, 1920/160=12 and 1080/160=6.75 give about 13.77.
        double x = size.x / dm.xdpi;
        double y = size.y / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        Log.d(TAG, "Screen inches : " + screenInches);
        return screenInches + "";
    }

    /**
     * 获取系统版本
     */
    public String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * Maximum brand length kept by getBrand.
     */
    private int tempLen = 32;

    /**
     * Each byte of srcStr is XORed with the key byte at index sl % kl. The result is then
     * Base64-encoded with DEFAULT flags, which wrap long output and append a newline.
     */
    public static String urEncode(String srcStr, String pwd) {
        byte[] source = srcStr.getBytes();
        int sl = source.length;
        byte[] key = pwd.getBytes();
        int kl = key.length;
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) (source[i] ^ key[sl % kl]);
        }
        return Base64.encodeToString(source, Base64.DEFAULT);
    }



    private String getUtcTime(){
        // Gives a 12-character timestamp with a two-digit year and second precision, formatted in
        // UTC.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");// 设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    public String getBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
            // Truncates to 32 characters before uppercasing, so longer brands lose their tail.
            if (brand.length() > tempLen) {
                brand = brand.substring(0, tempLen).toUpperCase();
            } else {
                brand = brand.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return brand;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(Object result) {
        // Results are only logged; failures and cancellations get no handling here.
        if(null!=result) {
            Log.d(TAG, result.toString());
        }
    }

    @Override
    public void onProgressUpdate(Integer result) {

    }

    @Override
    public void onCancelled() {

    }

    private static String s_mac = null;
    /**
     * Letters and digits pass through. Other characters below 256 become "%" plus at least two
     * lowercase hex digits, so a space gives "%20" and a newline gives "%0a". Higher characters
     * become "%u" plus hex, so U+4E2D gives "%u4e2d".
     */
    public static String escape(String src) {
        int i;
        char j;
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length() * 6);
        for (i = 0; i < src.length(); i++) {
            j = src.charAt(i);
            if (Character.isDigit(j) || Character.isLowerCase(j)
                    || Character.isUpperCase(j))
                tmp.append(j);
            else if (j < 256) {
                tmp.append("%");
                if (j < 16)
                    tmp.append("0");
                tmp.append(Integer.toString(j, 16));
            } else {
                tmp.append("%u");
                tmp.append(Integer.toString(j, 16));
            }
        }
        return tmp.toString();
    }
}
