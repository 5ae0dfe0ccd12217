package android.taobao.windvane.util;

import java.security.MessageDigest;

public class DigestUtils {

    /**
     * MD5 of the UTF-8 bytes of str, as lower-case hex; null if str is null.
     */
    public static String md5ToHex(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
