/*
 * Keeps a two-level URL cache: a memory layer, and a disk folder where each entry is a data file
 * plus a properties file of its metadata. Lookups try memory first, then disk, and treat expired
 * entries as misses. Fetches run on WVThreadPool through WVResDownloader and send the entry's ETag
 * and Last-Modified, so the server can answer 304. Each download callback ends in the synchronized
 * save, which either renews the expiry on a 304 or writes both files, fills the memory layer and
 * trims the disk. Entries live under the folder that init sets, so init comes first.
 */
package android.taobao.windvane.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.DigestUtils;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The URL cache: each entry is a data file named by the MD5 of its URL, with its WVFileInfo in a
 * ".info" file beside it; recent entries are also kept in WVMemoryCache.
 */
public class WVCacheManager {

    private static final String TAG = "WVCacheManager";
    /**
     * Suffix of the metadata file; trim also counts entries by it, and strips it to find the data
     * file.
     */
    private static final String INFO = ".info";
    // 服务端未给出max-age时缓存一天
    private static final long DEFAULT_MAX_AGE = 24L * 60L * 60L * 1000L;
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one cache.
     */
    private static WVCacheManager instance;

    private File cacheDir;
    /**
     * True when init got an SD-card path; syncGetFromCache then hands out a stream that rereads
     * the entry once a lock is signalled.
     */
    private boolean isSDCard;
    /**
     * Entry limit that trim enforces; 0 or less turns trimming off.
     */
    private int maxFiles;

    public static synchronized WVCacheManager getInstance() {
        if (instance == null) {
            instance = new WVCacheManager();
        }
        return instance;
    }

    /**
     * @param sdCardPath folder on the SD card, null for the app's cache folder
     * @param size       most entries kept on disk, 0 for no limit
     */
    public void init(Context context, String sdCardPath, int size) {
        isSDCard = sdCardPath != null;
        // Either way the entries go in a "wvcache" subfolder of the chosen folder.
        cacheDir = new File(isSDCard ? new File(sdCardPath) : context.getCacheDir(), "wvcache");
        cacheDir.mkdirs();
        maxFiles = size;
    }

    public boolean isSDCard() {
        return isSDCard;
    }

    /**
     * @return the entry of url, or null when there is none or it has expired
     */
    public WVWrapFileInfo getFromCache(String url) {
        // The memory layer answers first; only on a miss is the disk read, which builds a fresh
        // entry with its own file stream.
        WVWrapFileInfo info = WVMemoryCache.getInstance().get(url);
        if (info == null) {
            info = readFile(url);
        }
        // An expired entry reads as a miss but stays on disk until a new answer rewrites it, a 304
        // renews it or trim drops it.
        return info == null || info.isExpired() ? null : info;
    }

    /**
     * Refreshes url in the background, revalidating the cached entry when there is one.
     */
    public void downloadResource(String url, WVWrapFileInfo cached, String pageUrl) {
        // Fire and forget: the callback only saves, so the caller keeps its old entry and the next
        // lookup sees the result.
        WVThreadPool.getInstance().execute(new WVResDownloader(url, validators(cached), new WebListenerEx() {
            @Override
            public void callback(byte[] data, Map<String, String> headers, int type, LockObject lock) {
                save(data, headers);
            }
        }, null, null));
    }

    /**
     * Starts fetching url and returns at once an entry whose stream blocks until the data is there.
     * On the SD card the stream reads the entry back from the cache; elsewhere it gets the bytes.
     */
    public WVWrapFileInfo syncGetFromCache(String url, WVWrapFileInfo cached, String pageUrl, Handler handler) {
        // The returned entry starts from the cached metadata; without a MIME type it guesses one
        // from the extension of the URL path, e.g. a path ending in .png gives image/png.
        WVWrapFileInfo info = WVWrapFileInfo.wrap(cached);
        if (info.mimeType == null) {
            info.mimeType = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        }
        // Exactly one of lock and syncStream is set, chosen by isSDCard; the stream built here
        // makes its reader wait until the callback below releases it.
        final LockObject lock = isSDCard ? new LockObject() : null;
        final WVWrapperSyncInputStream syncStream = isSDCard ? null : new WVWrapperSyncInputStream(url, pageUrl, handler);
        info.inputStream = isSDCard ? new WVCacheWrapperStream(url, lock, pageUrl, handler) : syncStream;
        WVThreadPool.getInstance().execute(new WVResDownloader(url, validators(cached), new WebListenerEx() {
            @Override
            public void callback(byte[] data, Map<String, String> headers, int type, LockObject lock) {
                // Saving comes before the release, so on the SD card the waking stream finds the
                // new files.
                save(data, headers);
                // This is the lock the downloader hands back; when it is present the waiting
                // stream is notified, otherwise the bytes go straight into the in-memory stream.
                if (lock != null) {
                    lock.lnotify();
                } else {
                    syncStream.setData(data);
                }
            }
        }, lock, null));
        return info;
    }

    /**
     * Builds conditional request headers; with no cached entry or no validators the map is empty
     * and the server sends a full answer. E.g. an entry with etag "abc" yields If-None-Match: abc.
     */
    private Map<String, String> validators(WVFileInfo cached) {
        Map<String, String> headers = new HashMap<String, String>();
        if (cached != null && cached.etag != null) {
            headers.put("If-None-Match", cached.etag);
        }
        if (cached != null && cached.lastModified != null) {
            headers.put("If-Modified-Since", cached.lastModified);
        }
        return headers;
    }

    private File file(String url) {
        // A given URL always maps to the same hex MD5 name, so a new 200 answer overwrites the old
        // files in place.
        return new File(cacheDir, DigestUtils.md5ToHex(url));
    }

    private WVWrapFileInfo readFile(String url) {
        File data = file(url);
        File infoFile = new File(data.getPath() + INFO);
        // An entry needs both files; if either is missing, the lookup is a miss.
        if (cacheDir == null || !data.exists() || !infoFile.exists()) {
            return null;
        }
        try {
            Properties p = load(infoFile);
            WVWrapFileInfo info = new WVWrapFileInfo();
            info.fileName = data.getName();
            info.etag = p.getProperty("etag");
            info.lastModified = p.getProperty("lastModified");
            info.mimeType = p.getProperty("mimeType");
            info.encoding = p.getProperty("encoding");
            // A missing expireTime reads as 0.
            info.expireTime = Long.parseLong(p.getProperty("expireTime", "0"));
            info.size = data.length();
            // Each read opens a new stream on the data file, so each caller gets its own.
            info.inputStream = new WVCacheFileInputStream(data);
            return info;
        } catch (IOException e) {
            TaoLog.e(TAG, "read cache failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * Stores a 200 answer; a 304 answer only renews the entry's expiry.
     */
    private synchronized void save(byte[] data, Map<String, String> headers) {
        // Without headers there is no URL to key the entry by, so nothing is stored.
        if (headers == null || cacheDir == null) {
            return;
        }
        String url = headers.get("url");
        File dataFile = file(url);
        File infoFile = new File(dataFile.getPath() + INFO);
        // Expiry counts from now: Cache-Control "max-age=600" gives now + 600000 ms, and without
        // it the one-day default applies.
        long expireTime = System.currentTimeMillis() + maxAge(headers.get("cache-control"));
        try {
            // A 304 with metadata on disk rewrites only expireTime and leaves the data file and
            // the memory layer as they are; any other answer goes on to the full store, provided
            // data is present.
            if ("304".equals(headers.get("response-code")) && infoFile.exists()) {
                Properties p = load(infoFile);
                p.setProperty("expireTime", String.valueOf(expireTime));
                store(p, infoFile);
                return;
            }
            if (data == null) {
                return;
            }
            String contentType = headers.get("content-type");
            WVWrapFileInfo info = new WVWrapFileInfo();
            info.fileName = dataFile.getName();
            info.expireTime = expireTime;
            info.etag = headers.get("etag");
            info.lastModified = headers.get("last-modified");
            // E.g. "text/html; charset=utf-8" gives mimeType text/html and encoding utf-8; with no
            // content-type the type is guessed from the URL path and the encoding stays null.
            info.mimeType = contentType != null ? contentType.split(";")[0].trim()
                    : URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
            if (contentType != null && contentType.contains("charset=")) {
                info.encoding = contentType.substring(contentType.indexOf("charset=") + 8).trim();
            }
            // The data file is written before its metadata; readFile serves an entry only once
            // both exist.
            FileOutputStream out = new FileOutputStream(dataFile);
            out.write(data);
            out.close();
            Properties p = new Properties();
            // Properties rejects null values, so absent fields are left out and read back as null.
            put(p, "etag", info.etag);
            put(p, "lastModified", info.lastModified);
            put(p, "mimeType", info.mimeType);
            put(p, "encoding", info.encoding);
            p.setProperty("expireTime", String.valueOf(expireTime));
            store(p, infoFile);
            info.size = data.length;
            // The memory copy streams from the bytes just written, so the next lookup needs no
            // disk read.
            info.inputStream = new ByteArrayInputStream(data);
            WVMemoryCache.getInstance().put(url, info);
            // Runs inside save's lock, so two saves never trim at the same time.
            trim();
        } catch (IOException e) {
            TaoLog.e(TAG, "save cache failed: " + url + " " + e);
        }
    }

    /**
     * The regex keeps only the digits after "max-age=", which become milliseconds, e.g. "public,
     * max-age=300" gives 300000. If no digits follow, the string stays whole, parsing fails and
     * the one-day default applies.
     */
    private static long maxAge(String cacheControl) {
        if (cacheControl != null && cacheControl.contains("max-age=")) {
            try {
                return 1000L * Long.parseLong(cacheControl.replaceAll(".*max-age=(\\d+).*", "$1"));
            } catch (NumberFormatException e) {
                return DEFAULT_MAX_AGE;
            }
        }
        return DEFAULT_MAX_AGE;
    }

    /**
     * Deletes the oldest entries beyond maxFiles.
     */
    private void trim() {
        // Counts entries by their .info files and picks the one written longest ago; a 304
        // rewrites that file, so a renewed entry counts as recent.
        File[] infos = cacheDir.listFiles();
        int count = 0;
        File oldest = null;
        for (File f : infos) {
            if (f.getName().endsWith(INFO)) {
                count++;
                if (oldest == null || f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
        }
        // Each call removes one entry and then recurses until the count fits: with maxFiles 2 and
        // 4 entries it deletes twice and stops at 2.
        if (maxFiles > 0 && count > maxFiles) {
            String path = oldest.getPath();
            // The data file's path is the info file's path without its suffix.
            new File(path.substring(0, path.length() - INFO.length())).delete();
            oldest.delete();
            trim();
        }
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    /**
     * The stream is closed in finally, so a failed load does not leave the file open.
     */
    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    /**
     * The stream is closed in finally, so a failed store does not leave the file open.
     */
    private static void store(Properties p, File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }
}
