/*
 * Wraps a vendor media player class that is loaded at runtime from a jar and presents it through
 * the standard MediaPlayer API. The constructor loads the class with a dex class loader. It tries
 * the system framework directory first, then the app's files directory, and throws
 * IllegalStateException if neither yields an instance. Each overridden playback, query and setter
 * method forwards by name through MethodAccess to that delegate object, and returns early or with
 * a default when no delegate is held. Listener setters keep the caller's listener in a field and
 * register an adapter on the delegate that reports this wrapper as the source.
 */
package com.nornezo.comp.videoview.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.nornezo.module.log.WLog;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class MTKPlayer extends MediaPlayer {
	/**
	 * Delegate instance created by LoadSystemPlayer; each forwarding method checks it for null
	 * before invoking.
	 */
	private Object mPlayer = null;
	/**
	 * Nested player-type class, assigned as a side effect of LoadSystemPlayer by the same loader
	 * as the delegate, so its constants match the parameter type of setPlayerType.
	 */
	private Class<?> mPlayerTypeClass;
	/**
	 * Caller-supplied listeners are read by the adapters when an event fires, not when the adapter
	 * is built.
	 */
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	public MTKPlayer(Context context) throws IllegalStateException {
		mPlayer = LoadSystemPlayer(context);
		if (mPlayer == null) {
			throw new IllegalStateException("failed to load com.mediatek.mmp.jar");
		}
		try {
			// The constant is a static field, so the argument given to Field.get is ignored. A
			// missing field or access failure is only printed, and construction continues without
			// this call having set a type.
			MethodAccess.invoke(mPlayer, "setPlayerType", new Class[] {mPlayerTypeClass}, mPlayerTypeClass.getField("MTK_STREAM_PLAYER").get("MTK_STREAM_PLAYER"));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		WLog.d("MTKPlayer", "use mtk player");
	}
	
	/**
	 * 动态加载系统提供的mtk stream player
	 */
	private Object LoadSystemPlayer(Context context) {
		// Name passed to Context.getDir, which yields the app-private directory where the loader
		// writes optimized dex output.
		String optimizedDirectory = "dex";
		String jarName = "/com.mediatek.mmp.jar";
		String className = "com.mediatek.MtkMediaPlayer";
		  
		String dexpath = null;
		String dexOutputDir = context.getDir(optimizedDirectory, Context.MODE_PRIVATE).getAbsolutePath();
		File dexOutputFile = new File(dexOutputDir);
		// Without that output directory no loader is built, and the constructor then throws on the
		// null result.
		if (!dexOutputFile.exists()) {
			return null;
		}
		Object object = null;
		boolean loadSuccess = false; 

		// First choice is the jar in the system framework directory, tried only if that file
		// exists.
		dexpath = "/system/framework" + jarName;
		if ( new File(dexpath).exists()) {
			BaseDexClassLoader classLoader = new BaseDexClassLoader(dexpath, context.getDir(optimizedDirectory, Context.MODE_PRIVATE), null, context.getClassLoader());
			try {
				Class mainClass = classLoader.loadClass(className);
				// Loaded from the same loader as the main class; a PlayerType from another loader
				// would be a distinct class that setPlayerType would not match.
				mPlayerTypeClass = classLoader.loadClass("com.mediatek.MtkMediaPlayer$PlayerType");  
				// newInstance calls the public no-argument constructor; any failure in loading or
				// construction drops through to the fallback below.
				object = mainClass.newInstance();
				loadSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				object = null;
			}
		}
		
		if (loadSuccess) {
			return object;
		}
		
		// fall back to a jar shipped in the app's files directory
		dexpath = context.getFilesDir() + jarName;
		// The fallback path is not checked for existence; a load failure inside the try yields
		// null.
		BaseDexClassLoader classLoader = new BaseDexClassLoader(dexpath, context.getDir(optimizedDirectory, Context.MODE_PRIVATE), null, context.getClassLoader());
		try {
			Class mainClass = classLoader.loadClass(className);
			// mPlayerTypeClass may be set even when newInstance then fails, but the constructor
			// throws on the null object, so that value goes unused.
			mPlayerTypeClass = classLoader.loadClass("com.mediatek.MtkMediaPlayer$PlayerType"); 
			object = mainClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	@Override
	public int getCurrentPosition() {
		if (mPlayer == null) {
			return 0;
		}
		try {
			// The result arrives boxed; any caught exception, including a failed cast or null
			// unboxing, falls through to return 0, the same as with no delegate.
			return (Integer)MethodAccess.invoke(mPlayer, "getCurrentPosition", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (mPlayer == null) {
			return 0;
		}
		try {
			// 0 doubles as the failure value, so callers cannot tell an unknown duration from a
			// failed call.
			return (Integer)MethodAccess.invoke(mPlayer, "getDuration", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (mPlayer == null) {
			return 0;
		}
		try {
			return (Integer)MethodAccess.invoke(mPlayer, "getVideoHeight", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoWidth() {
		if (mPlayer == null) {
			return 0;
		}
		try {
			return (Integer)MethodAccess.invoke(mPlayer, "getVideoWidth", null, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean isLooping() {
		if (mPlayer == null) {
			return false;
		}
		// Unlike the int getters there is no catch here, so an exception from the reflective call
		// or the unboxing reaches the caller.
		return (Boolean)MethodAccess.invoke(mPlayer, "isLooping", null, (Object[]) null);
	}

	@Override
	public boolean isPlaying() {
		if (mPlayer == null) {
			return false;
		}
		return (Boolean)MethodAccess.invoke(mPlayer, "isPlaying", null, (Object[]) null);
	}

	@Override
	public void start() throws IllegalStateException {
		// With no delegate, start, stop and the other commands return silently instead of throwing
		// the IllegalStateException the signature allows.
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "start", null, (Object[]) null);
	}

	@Override
	public void stop() throws IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "stop", null, (Object[]) null);
	}

	@Override
	public void pause() throws IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "pause", null, (Object[]) null);
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "prepare", null, (Object[]) null);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "prepareAsync", null, (Object[]) null);
	}

	@Override
	public void release() {
		// The inherited MediaPlayer, built by the constructor, holds native resources of its own.
		super.release();
		// The delegate is released after the inherited player; the null check keeps release
		// callable when nothing was loaded.
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "release", null, (Object[]) null);
	}

	@Override
	public void reset() {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "reset", null, (Object[]) null);
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		// The Class array names the primitive int, since the boxed msec argument's own class would
		// be Integer.
		MethodAccess.invoke(mPlayer, "seekTo", new Class[] {int.class}, msec);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setAudioStreamType", new Class[] {int.class}, streamtype);
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		// Each setDataSource overload passes its exact parameter types, so the delegate overload
		// is chosen by name and signature together.
		MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {String.class}, path);
		WLog.d("MTKPlayer", "setDataSource $String");
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {FileDescriptor.class}, fd);
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		// offset and length are boxed to Long as arguments, while the Class array keeps them as
		// primitive long.
		MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {FileDescriptor.class, long.class, long.class}, fd, offset, length);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setDataSource", new Class[] {Context.class, Uri.class}, context, uri);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setDisplay", new Class[] {SurfaceHolder.class}, sh);
	}

	@Override
	public void setLooping(boolean looping) {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setLooping", new Class[] {boolean.class}, looping);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setScreenOnWhilePlaying", new Class[] {boolean.class}, screenOn);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer == null) {
			return;
		}
		MethodAccess.invoke(mPlayer, "setVolume", new Class[] {float.class, float.class}, leftVolume, rightVolume);
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		if (mPlayer == null) {
			return;
		}
		// Stored before registration; a null listener leaves the adapter registered, and the
		// adapter's null check makes each callback a no-op.
		mOnPreparedListener = listener;
		MethodAccess.invoke(mPlayer, "setOnPreparedListener", new Class[] {OnPreparedListener.class}, new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					// Reports the wrapper instead of the delegate's mp argument, so callers see
					// the player object they created.
					mOnPreparedListener.onPrepared(MTKPlayer.this);
				}
			}
        });
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		if (mPlayer == null) {
			return;
		}
		mOnCompletionListener = listener;
		MethodAccess.invoke(mPlayer, "setOnCompletionListener", new Class[] {OnCompletionListener.class}, new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MTKPlayer.this);
				}
			}
        });
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		if (mPlayer == null) {
			return;
		}
		mOnBufferingUpdateListener = listener;
		MethodAccess.invoke(mPlayer, "setOnBufferingUpdateListener", new Class[] {OnBufferingUpdateListener.class}, new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					// percent is passed through unchanged from the delegate.
					mOnBufferingUpdateListener.onBufferingUpdate(MTKPlayer.this, percent);
				}
			}
        });
	}

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		if (mPlayer == null) {
			return;
		}
		mOnVideoSizeChangedListener = listener;
		MethodAccess.invoke(mPlayer, "setOnVideoSizeChangedListener", new Class[] {OnVideoSizeChangedListener.class}, new OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					// width and height come straight from the delegate callback.
					mOnVideoSizeChangedListener.onVideoSizeChanged(MTKPlayer.this, width, height);
				}
			}
        });
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		if (mPlayer == null) {
			return;
		}
		mOnErrorListener = listener;
		MethodAccess.invoke(mPlayer, "setOnErrorListener", new Class[] {OnErrorListener.class}, new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mOnErrorListener != null) {
					// The caller's boolean is returned to the delegate to say whether the error
					// was handled; with no listener, false reports it unhandled.
					return mOnErrorListener.onError(MTKPlayer.this, what, extra);
				}
				return false;
			}
        });
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		if (mPlayer == null) {
			return;
		}
		mOnInfoListener = listener;
		MethodAccess.invoke(mPlayer, "setOnInfoListener", new Class[] {OnInfoListener.class}, new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mOnInfoListener != null) {
					// Info events are forwarded the same way, with false returned when no listener
					// is set.
					return mOnInfoListener.onInfo(MTKPlayer.this, what, extra);
				}
				return false;
			}
        });
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		if (mPlayer == null) {
			return;
		}
		// Seek completion follows the same store-then-register pattern, substituting this wrapper
		// as the source.
		mOnSeekCompleteListener = listener;
		MethodAccess.invoke(mPlayer, "setOnSeekCompleteListener", new Class[] {OnSeekCompleteListener.class}, new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(MTKPlayer.this);
				}
			}
        });
	}
}
