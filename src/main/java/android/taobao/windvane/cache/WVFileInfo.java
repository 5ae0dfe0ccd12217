package android.taobao.windvane.cache;

/**
 * Metadata of one cache entry.
 */
public class WVFileInfo {
    public String etag;
    public long expireTime;
    public String lastModified;
    public String fileName;
    public String mimeType;
    public String encoding;
}
