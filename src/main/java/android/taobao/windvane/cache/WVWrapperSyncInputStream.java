/*
 * Input stream handed to the WebView before its bytes exist: reads wait on a LockObject until
 * another thread calls setData, then serve from an in-memory copy of the bytes. A null payload
 * still releases waiting readers, and for the page URL itself a 402 message is also sent to the
 * handler. The remaining stream methods only log and defer to InputStream.
 */
package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.thread.LockObject;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads block until another thread supplies the bytes through setData.
 */
public class WVWrapperSyncInputStream extends InputStream{

	private static final String TAG = "WVWrapperSyncInputStream";
	private String mUrl;
	private String mPageUrl;
	/**
	 * Created here and never reassigned, so the null check in read always passes and every bulk
	 * read calls lwait first.
	 */
	private LockObject mLock = new LockObject();
	private Handler mHandler;
	private InputStream mInput;
	
	public WVWrapperSyncInputStream(String url,String pageUrl, Handler handler){
		mUrl = url;
		mPageUrl = pageUrl;
		mHandler = handler;
	}

	/**
	 * mInput is assigned before notifying, so a reader woken by lnotify finds the stream ready.
	 */
	public void setData(byte[] data){
		if(data != null){
			mInput = new ByteArrayInputStream(data);
			// Waiting readers are notified either way. For null, mInput stays unset, so reads end
			// the stream, and only the page URL sends message 402 to the handler.
			mLock.lnotify();
		}else{
			if (TaoLog.getLogStatus())
				TaoLog.i(TAG, mUrl + "setData: failed , buffer=null ");
			// Only a failure of the page URL is signalled; a failed subresource just ends its
			// stream.
			if (mUrl.equals(mPageUrl)) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(402);
			}
			mLock.lnotify();
		}
				
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer,0,buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		
		if(mLock != null){
			if (TaoLog.getLogStatus())
				TaoLog.i(TAG, mUrl + ", wait for prepare data");
			mLock.lwait();
		}
		
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG,mUrl + ", data read ok  currentThread=" +Thread.currentThread().getName() );

		// With no data set, -1 ends the stream at once.
		if(mInput != null)
			return mInput.read(buffer, offset, length);
		
		return -1;
	}

	@Override
	public void close() throws IOException {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", close ");
		super.close();
	}

	@Override
	public int available() throws IOException {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", available ");
		// The base class returns 0 here, not the count of buffered bytes.
		return super.available();
	}

	@Override
	public void mark(int readlimit) {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", mark ");
		super.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", markSupported ");
		return super.markSupported();
	}
	

	@Override
	public synchronized void reset() throws IOException {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", reset ");
		// The base class does not support mark, so this throws IOException.
		super.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + ", skip byteCount:" + byteCount);
		// The base skip reads through read(byte[], int, int), so it also waits for the data.
		return super.skip(byteCount);
	}

	@Override
	public int read() throws IOException {
		if (TaoLog.getLogStatus())
			TaoLog.i(TAG, mUrl + " read() ");
		// Goes through the bulk read so that it waits for the data too.
		byte[] one = new byte[1];
		// Masking with 0xff maps the byte into 0 to 255, so a data byte of 0xFF returns 255 rather
		// than -1.
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	
}
