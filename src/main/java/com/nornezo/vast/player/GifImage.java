/*
 * Shows image bytes in an ImageView. The bytes are first decoded as an animated Movie, and if that
 * fails, as a still Bitmap that is handed to the ImageView. While a Movie is set, onDraw draws the
 * frame for mCurrentAnimationTime stretched to the view bounds, then calls invalidate to ask for
 * the next frame, so the animation runs as a redraw loop. pause and start toggle the shared stop
 * flag and shift mMovieStart so playback resumes at the paused frame. destroy drops the Movie, so
 * later draws fall back to plain ImageView drawing.
 */
package com.nornezo.vast.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName GifImage
 * @Description gif图片
 */
public class GifImage extends ImageView {

	private static final String TAG = "VASTGifPlayer";
	private VASTPlayerListener playerListener; 

	public GifImage(Context context) {
		super(context);
	}

	public GifImage(Context context, VASTPlayerListener playerListener) {
		super(context);
		this.playerListener = playerListener;
	}

	/**
	 * Non-null only when the bytes decoded as an animation; onDraw chooses its path from this
	 * field.
	 */
	private Movie mMovie;
	/**
	 * Uptime in milliseconds at which the current loop began; 0 means not started, and
	 * updateAnimationTime then sets it to the current time.
	 */
	private long mMovieStart;
	/**
	 * Position in milliseconds inside the animation, kept below the duration by the modulo; while
	 * paused this is the frame that stays on screen.
	 */
	private int mCurrentAnimationTime = 0;

	private int mImageWidth;

	private int mImageHeight;

	private boolean isPlaying;


	/**
	 * 负责设置gif图片的源
	 *
	 * @param is
	 */
	public void setNetResource(InputStream is) {

		// A null stream leaves the current content unchanged.
		if (is == null) {
			return;
		}
		// The stream is read fully into memory so the same bytes can be tried by both decoders in
		// turn.
		byte[] bts = getByte(is);

		if(bts!=null&&bts.length>0){
			mMovie = Movie.decodeByteArray(bts, 0, bts.length);
			if (mMovie != null) {
				Log.d(TAG, "setResurce decode succeed ");
				mImageWidth = mMovie.width();
				mImageHeight = mMovie.height();
				requestLayout();
			}else{ //普通图片处理
				Log.d(TAG, "setResurce movie is null normal picture");
				// Bytes that are not an animation are decoded as a 32-bit ARGB bitmap and shown by
				// the ImageView itself; mMovie stays null, so onDraw uses the normal ImageView
				// drawing.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// 流已被读完，从已读取的字节解码
				Bitmap bitmap = BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
				if(bitmap!=null){
					mImageWidth = bitmap.getWidth();
					mImageHeight = bitmap.getHeight();
				}
				
				if(bitmap!=null)
					setImageBitmap(bitmap);
			}
		}

	}
	
	public void setNetResource(byte[] bytes) {

		// Same flow as the stream overload, without the null or empty-input checks.
		mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
		if (mMovie != null) {
			Log.d(TAG, "setResurce decode succeed ");
			Log.d(TAG, "setResurce decode succeed ");
			mImageWidth = mMovie.width();
			mImageHeight = mMovie.height();
			requestLayout();
		}else{//普通图片处理
			Log.d(TAG, "setResurce movie is null");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
			if(bitmap!=null){
				mImageWidth = bitmap.getWidth();
				mImageHeight = bitmap.getHeight();
			}
			
			if(bitmap!=null)
				setImageBitmap(bitmap);
		}

	}

	/**
	 * 负责设置gif图片的源
	 * 
	 * @param resId
	 */
	public void setResId(int resId) {
		// Only the Movie is set here; mImageWidth and mImageHeight keep their earlier values, and
		// a resource that is not an animation is not shown.
		byte[] giftbytes = getGiftBytes(resId);
		mMovie = Movie.decodeByteArray(giftbytes, 0, giftbytes.length);
		if (mMovie != null) {
			requestLayout();
		}
	}

	private boolean isAutoPlay = true;

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (mMovie == null) {
			super.onDraw(canvas);

		} else {
			/**
			 * 对当前的View设置LAYER_TYPE_SOFTWARE，使用软件渲染
			 */
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Animated frames are drawn with a software layer; the version check keeps the
				// call off releases before API 11, where setLayerType does not exist.
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// While paused the clock is not advanced, so the same frame is redrawn and no further
			// invalidate is queued.
			if (stop) { // 停止的时候就不需要更新时间了
				playMovie(canvas);
			} else {
				updateAnimationTime();
				playMovie(canvas);
				// Requesting another draw at once keeps the animation running for as long as the
				// view is drawn and not paused.
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private boolean playMovie(Canvas canvas) {

		long now = SystemClock.uptimeMillis();// 获取当前时间

		int duration = mMovie.duration();
		// A Movie reporting zero duration is treated as lasting 1000 ms, the same rule as in
		// updateAnimationTime.
		duration = duration == 0 ? 1000 : duration;

		mMovie.setTime(mCurrentAnimationTime);

		// Each frame is drawn at native size into a fresh bitmap and then stretched onto the whole
		// view, e.g. a 100x50 GIF in a 300x300 view is scaled 3x across and 6x down; the bitmap is
		// recycled right after.
		Bitmap bp = Bitmap.createBitmap(mMovie.width(), mMovie.height(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		mMovie.draw(c, 0, 0);
		canvas.drawBitmap(bp, new Rect(0, 0, mMovie.width(), mMovie.height()),
				new Rect(0, 0, getWidth(), getHeight()), null);
		
		bp.recycle();

		// Once a full duration has passed since mMovieStart, the start is cleared so the next
		// updateAnimationTime restarts the clock at 0; true marks a finished loop.
		if (now - mMovieStart >= duration) {

			mMovieStart = 0;
			return true;
		}
		return false;

	}

	public void destroy() {
		mMovie = null;
	}

	/**
	 * InputStream转byte数组
	 * 
	 * @param inStream
	 * @return
	 */

	private static final byte[] getByte(InputStream inStream) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int rc = 0;
		byte[] buffer = new byte[1024];
		try {

			// Reads 1 KB chunks until read returns 0 or -1; any exception yields null, which
			// setNetResource treats as no content.
			while ((rc = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, rc);
			}
			return outStream.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getByte fail");
		}
		return null;
	}

	private void updateAnimationTime() {

		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}

		int duration = mMovie.duration();
		duration = duration == 0 ? 1000 : duration;
		// Example: mMovieStart 10000, now 12500 and duration 1000 give a frame time of 500.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
	}

	private boolean stop = false;

	// 方法必须在UI线程中调用
	public void pause() {
		if (mMovie != null) {
			// Only the flag flips; the invalidate draws one more frame, and that frame does not
			// schedule another.
			stop = true;
			invalidate();
		}
	}

	public void start() {
		// Has effect only after pause, so calling it while already playing does not reset the
		// clock.
		if (mMovie != null && stop) {
			stop=false;
			// Backdating the start by the paused position makes the next elapsed time equal that
			// position: paused at 400 ms and resumed at uptime 20000, the start becomes 19600 and
			// the next frame shows 400 ms.
			mMovieStart = SystemClock.uptimeMillis()-mCurrentAnimationTime;
			invalidate();
		}
	}

	private byte[] getGiftBytes(int resId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		InputStream inputStream = null;

		inputStream = getResources().openRawResource(resId);

		try {
			byte[] buffer = new byte[1024];// 每次最多从流中读取1K
			int len = 0;
			// Reads until end of stream, and the stream is closed in finally; on an IOException
			// the bytes read so far are returned.
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {// 判断循环条件并且读取流
				baos.write(buffer, 0, len);
			}
			baos.flush();// 刷新到字节数组
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();// 关闭流
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos.toByteArray(); // 返回获取的数据
	}

}
