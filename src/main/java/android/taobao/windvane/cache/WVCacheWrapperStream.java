/*
 * Serves a cached resource to a reader while its data may still be prepared on another thread. The
 * first read blocks on the lock once. After that, a lock result of 0 makes each read pull from the
 * file stream that the cache manager opens lazily. Any other outcome makes reads return -1, and if
 * the request is the page itself, a 402 message goes to the handler. close releases the file
 * stream and drops the handler. The other overrides only log and then defer to InputStream.
 */
package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包装缓存请求的输入流
 * 数据通过WVCacheManager从缓存中读取
 */
public class WVCacheWrapperStream extends InputStream {
    private static final String TAG = "WVCacheWrapperStream";
    private InputStream mInput;// 缓存文件流
    private LockObject mLock;// 文件读取线程同步lock
    private String mUrl;// 请求的url
    private Handler mHandler;// 读取失败时通知
    private String mPageUrl;// 网页url
    /**
     * Makes the blocking wait happen only on the first read; later reads just check the lock's
     * result.
     */
    private boolean isStarted = false;

    /**
     * @param url 请求的url
     * @param lock 文件从缓存读取的线程同步锁
     * @param pageUrl 网页url
     * @param hander 网页请求失败时接收通知的handler
     */
    public WVCacheWrapperStream(String url, LockObject lock, String pageUrl, Handler hander) {
        mUrl = url;
        mLock = lock;
        mPageUrl = pageUrl;
        mHandler = hander;
    }

    /**
     * 从流中读取字节序列读到字节数组中
     * @param buffer 字节数组
     * @return 读到的字节的数量
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * 从流中读取字节序列，读到byteCount个字节
     * @param buffer 字节数组
     * @param byteOffset 开始往字节数组里放数据的位置的偏移量
     * @param byteCount 数据数量
     * @return 读到的字节的数量
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (!isStarted) {
            isStarted = true;
            if (mLock != null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.i(TAG, mUrl + ", wait for prepare data");
                }
                mLock.lwait();
            }
        }
        // A null lock is never waited on and always counts as failure, so such a stream returns -1
        // on every read.
        if (mLock != null && mLock.result == 0) {// 准备成功
            return readCache(mUrl, buffer, byteOffset, byteCount);
        } else {
            // This runs on every failed read call, so a caller that keeps reading gets one 402
            // message per call.
            if (mUrl.equals(mPageUrl) && mHandler != null) {
                // 网页数据读取失败
                mHandler.sendEmptyMessage(402);
            }
            return -1;
        }
    }

    /**
     * 从缓存文件中读取
     * @param path 请求的url
     * @return 读到的字节的数量，无缓存时返回-1
     */
    private int readCache(String path, byte[] buffer, int byteOffset, int byteCount)
                                                                                    throws IOException {
        // mInput is null before the first cache read and again after close, so a read after close
        // fetches the entry from the cache again.
        if (mInput == null) {
            WVWrapFileInfo fileInfo = WVCacheManager.getInstance().getFromCache(path);
            if (fileInfo == null) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.w(TAG, "readFile null fileinfo");
                }
                // A cache miss is reported as end of stream rather than as an exception.
                return -1;
            }
            mInput = fileInfo.inputStream;
        }

        int ret = mInput.read(buffer, byteOffset, byteCount);
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "readFile read: " + ret);
        }
        return ret;
    }

    /**
     * 关闭文件流，清空handler引用
     */
    @Override
    public void close() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", close ");
        }

        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException e) {
                TaoLog.e(TAG, "inputStream close exception, " + e.getMessage());
            } finally {
              mInput = null;
            }
        }
        mHandler = null;
        super.close();
    }

    @Override
    public int available() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", available ");
        }
        // InputStream.available returns 0 here, markSupported returns false, and reset throws
        // IOException, so only the logging is added.
        return super.available();
    }

    @Override
    public void mark(int readLimit) {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", mark ");
        }
        super.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", markSupported ");
        }
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", reset ");
        }
        super.reset();
    }

    /**
     * 跳过一些字节
     * @param byteCount 数目
     * @return 实际跳过的字节数目
     */
    @Override
    public long skip(long byteCount) throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + ", skip " + "byteCount:" + byteCount);
        }
        // InputStream.skip reads and discards data through read(byte[], int, int), so skipping
        // also waits on the lock and consumes the cache stream.
        return super.skip(byteCount);
    }

    /**
     * 单字节读取，经由read(byte[], int, int)从缓存读取
     * @return 读到的字节，流结束时返回-1
     */
    @Override
    public int read() throws IOException {
        if (TaoLog.getLogStatus()) {
            TaoLog.i(TAG, mUrl + " read() ");
        }
        byte[] one = new byte[1];
        // Masking turns the signed byte into 0–255, so a byte of -1 comes back as 255 and isn't
        // taken for end of stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }
}
