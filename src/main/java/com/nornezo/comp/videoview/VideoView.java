/*
 * Wraps an inner IVideoView in a full-size FrameLayout, drives it through the IMediaControl calls,
 * and listens to its prepared, info, completion, error and seek events. Each event updates a state
 * code from IMediaListener. The event is then offered first to one weakly held intercept listener,
 * which consumes it by returning true, and otherwise to every weakly held observer. A
 * ProgressHandler polls once a second and reports position, duration and buffer percentage while
 * the inner view plays. A seek requested before preparation is kept for onPrepared, suspend saves
 * the path and position that resume reopens, and some errors are retried by reopening the path.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.media.IMediaPlayer;
import com.media.IVideoView;
import com.media.WasuVideoView;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * video view
 */
public class VideoView extends FrameLayout implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaControl {

    /**
     * Runs on the Looper of the thread that creates it. It holds the inner view and the intercept
     * listener only weakly, and it shares the outer view's observer list itself, so observers
     * added later are reached without updating the handler.
     */
    static class ProgressHandler extends Handler {
        CopyOnWriteArrayList<WeakReference<IMediaListener>>   mListeners;
        WeakReference<IVideoView> mVideoView;
        /**
         * Replaced through setInterceptListener, because the outer view creates a new
         * WeakReference each time its intercept listener changes.
         */
        WeakReference<IMediaInterceptListener> mInterceptListener;
        public void setInterceptListener(WeakReference<IMediaInterceptListener> listener) {
            mInterceptListener = listener;
        }

        public ProgressHandler(IVideoView videoView, CopyOnWriteArrayList<WeakReference<IMediaListener>> listeners, WeakReference<IMediaInterceptListener>  interceptListener) {
            mVideoView = new WeakReference<>(videoView);
            mListeners = listeners;
            mInterceptListener = interceptListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mListeners == null || mVideoView == null  || mInterceptListener == null) {
                return;
            }
            // While the inner view is reachable, each message schedules the next one 1000 ms
            // later, before the playing check, so polling continues through pauses but reports
            // only while playing. Once the view has been collected, nothing more is scheduled and
            // a final report of 0, 0, 0 goes out.
            if (mVideoView.get() != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendEmptyMessage(0);
                    }
                }, 1000);
                if(!mVideoView.get().isPlaying()){
                    return ;
                }
            }

            int duration = 0;
            int current = 0;
            int percent = 0;
            IVideoView videoView = mVideoView.get();
            if (videoView != null) {
                duration = videoView.getDuration();
                current = videoView.getCurrentPosition();
                percent = videoView.getBufferPercentage();
            }

            // A true return from the intercept listener consumes this tick, so no observer sees
            // it.
            if (mInterceptListener.get() != null && mInterceptListener.get().onProgress(current, duration, percent)) {
                // take over the notification
                return;
            }

            for(WeakReference<IMediaListener> i : mListeners) {
                IMediaListener l = i.get();
                if(l != null) {
                    l.onProgress(current, duration, percent);
                }
            }
        }
    }

    IVideoView mVideoView;

    /**
     * Weak references mean a caller must keep its own reference, or its listener silently stops
     * getting events. The copy-on-write list lets removeObserver delete entries while it iterates.
     */
    CopyOnWriteArrayList<WeakReference<IMediaListener>>   mSubscribers = new CopyOnWriteArrayList<>();

    /**
     * Starts as an empty reference rather than null, so each post method only has to check get().
     */
    private WeakReference<IMediaInterceptListener> mInterceptListener = new WeakReference<>(null);

    /**
     * The last path opened by setVideoPath or by resume with a path. The error retry reopens this
     * path, and suspend saves it.
     */
    private String mVideoPath;

    private String mSuspendVideoPath;

    /**
     * A value of -1 means no pending position. Any other value is a seek target that onPrepared
     * applies before starting playback.
     */
    private int mSuspendTimeMills  = -1;

    /**
     * Set by onPrepared and cleared by suspend and stopPlayback. seekTo uses it to choose between
     * seeking now and deferring the seek.
     */
    private boolean isPrepared;

    /**
     * Counts reopen attempts after errors. It returns to 0 only when an error is finally reported.
     */
    private int errorRetryCount;

    private int mCurrentState = IMediaListener.STATE_IDLE;

    private ProgressHandler progressHandler;

    public VideoView(Context context) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mVideoView = new WasuVideoView(context);
        addView(mVideoView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnSeekCompleteListener(this);

        // mCurrentState is already IDLE here, so this call sends no notification.
        setPlayerStatus(IMediaListener.STATE_IDLE);

        progressHandler = new ProgressHandler(mVideoView, mSubscribers, mInterceptListener);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Notifies only on a real change, so a repeated call such as start while already PLAYING sends
     * nothing.
     */
    private void setPlayerStatus(int status) {
        if(mCurrentState != status) {
            mCurrentState = status;
            PostOnStatusChanged(null, mCurrentState);
        }
    }

    /**
     * isPrepared is set before the pending seek is handled, so the seekTo below goes straight to
     * the inner player. For example, seekTo(30000) during preparation stores 30000; here the view
     * seeks to 30000, clears the stored value to -1 and starts, sending PREPARED and then PLAYING.
     * Without a pending seek, nothing starts playback here.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        isPrepared = true;
        setPlayerStatus(IMediaListener.STATE_PREPARED);
        if(mSuspendTimeMills != -1) {
            this.seekTo(mSuspendTimeMills);
            this.start();
        }

        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);

        postOnPrepareComplete();
    }


    /**
     * Maps buffering start to BUFFERING and buffering end to PLAYING, then passes every info code
     * on, including those two.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            setPlayerStatus(IMediaListener.STATE_BUFFERING);
            break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            setPlayerStatus(IMediaListener.STATE_PLAYING);
            break;
        }
        postOnInfo(what, extra);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        progressHandler.removeMessages(0);
        setPlayerStatus(IMediaListener.STATE_PLAYBACK_COMPLETED);
        postOnCompletion();
    }

    /**
     * Server-died, IO, timeout and unknown errors reopen mVideoPath and start again while fewer
     * than two retries have been made. The first and second errors each reopen the path; a third
     * is reported as ERROR and resets the count to 0. Any other code, or any error with no stored
     * path, is reported at once.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        progressHandler.removeMessages(0);

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                // retry the same path up to twice before reporting the error
                if(TextUtils.isEmpty(mVideoPath) || errorRetryCount >= 2) {
                    errorRetryCount = 0;
                    setPlayerStatus(IMediaListener.STATE_ERROR);
                    postOnError(what, extra);
                }
                else {
                    // The position is read before reopening. The seek runs only when a duration is
                    // known, and seekTo acts at once if isPrepared is still true from the earlier
                    // preparation.
                    int cur = getCurrentPosition();
                    ++errorRetryCount;
                    if(getDuration() > 0) {
                        // Passing null resets the preferred player to DEFAULT and sends onStart
                        // and onPreparing to the observers again.
                        setVideoPath(mVideoPath, null);
                        seekTo(cur);
                    }
                    else {
                        setVideoPath(mVideoPath, null);
                    }
                    start();
                }
            }
            break;
            default: {
                setPlayerStatus(IMediaListener.STATE_ERROR);
                postOnError(what, extra);
            }
            break;
        }
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        postOnSeekcomplete();

    }

    /**
     * An empty path throws, while a missing inner view is ignored. Observers get onStart before
     * the player choice is applied, and they get PREPARING and onPreparing around the opening of
     * the path.
     */
    @Override
    public void setVideoPath(String path, UrlProperty property) throws IllegalArgumentException{
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("video path is empty!");
        }
        if (mVideoView == null) {
            return;
        }
        postOnStart();
        if (property != null) {
            // A null property selects DEFAULT, but a property whose preferred player is null keeps
            // whatever the inner view was set to before. SYSTEM and the value listed with it both
            // select the system player.
            PreferPlayer player = property.getPreferPlayer();
            if (player != null) {
                switch (player) {
                    case SYSTEM:
                    case ArcSoft:
                        mVideoView.setPreferPlayer(IVideoView.PreferPlayer.SYSTEM);
                        break;
                    case sony_mtk:
                        mVideoView.setPreferPlayer(IVideoView.PreferPlayer.MTKPlayer);
                        break;
                    case IJK:
                        mVideoView.setPreferPlayer(IVideoView.PreferPlayer.IJKPlayer);
                        break;
                    case Exo:
                        mVideoView.setPreferPlayer(IVideoView.PreferPlayer.EXOPlayer);
                        break;
                    case DEFAULT:
                        mVideoView.setPreferPlayer(IVideoView.PreferPlayer.DEFAULT);
                        break;
                }
            }
        } else {
            mVideoView.setPreferPlayer(IVideoView.PreferPlayer.DEFAULT);
        }

        setPlayerStatus(IMediaListener.STATE_PREPARING);
        mVideoView.setVideoPath(path, null);
        // Stored after opening, because the error retry and suspend reuse it. resume with an
        // explicit path stores its path too.
        mVideoPath = path;

        postOnPreparing();
    }

    @Override
    public void setVideoClips(int startPosition, int endPositon) {
        if (mVideoView == null) {
            return;
        }
        // reserved
    }

    /**
     * Sets PLAYING before the inner start, whether or not the view is prepared.
     */
    @Override
    public void start() {
        if (mVideoView == null) {
            return;
        }
        setPlayerStatus(IMediaListener.STATE_PLAYING);
        mVideoView.start();
    }



    /**
     * Without a path, this reopens the path saved by suspend, or throws if there is none, and
     * leaves the seek and the start to onPrepared. For example, suspend at 45000 ms followed by
     * resume(null) seeks to 45000 once prepared. With a path, it opens that path and starts it at
     * once. Neither branch changes the state code or sends onStart.
     */
    @Override
    public void resume(String videoPath) {
        if (mVideoView == null) {
            return;
        }
        if(TextUtils.isEmpty(videoPath)) {
            if(TextUtils.isEmpty(mSuspendVideoPath)) {
                throw new IllegalStateException("call resume in a wrong state! did you call suspend before?");
            }
            mVideoView.setVideoPath(mSuspendVideoPath, null);
            // Cleared so that a second resume without a path throws.
            mSuspendVideoPath = null;
            postOnResume();
        }
        else {
            // A position that suspend saved belongs to its own path, not to another one.
            if (mSuspendVideoPath != null && !mSuspendVideoPath.equals(videoPath)) {
                mSuspendTimeMills = -1;
            }
            mVideoView.setVideoPath(videoPath, null);
            mVideoPath = videoPath;
            mVideoView.start();
            postOnResume();
        }
    }

    @Override
    public void pause() {
        if (mVideoView == null) {
            return;
        }
        setPlayerStatus(IMediaListener.STATE_PAUSED);
        mVideoView.pause();
        postOnPause();
    }

    /**
     * Saves the path and position, then stops the inner view without changing the state code or
     * notifying observers. Clearing isPrepared makes a later seekTo be stored instead of sent.
     */
    @Override
    public void suspend() {
        if (mVideoView == null) {
            return;
        }
        mSuspendVideoPath = mVideoPath;
        mSuspendTimeMills = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        isPrepared = false;
    }

    /**
     * Before preparation, only the last requested position is kept, and onSeeking is not sent for
     * it.
     */
    @Override
    public void seekTo(int msec) {
        if (mVideoView == null) {
            return;
        }
        if(isPrepared) {
            mVideoView.seekTo(msec);
            postOnSeeking();

            mSuspendTimeMills = -1;
        }
        else {
            mSuspendTimeMills = msec;
        }
    }

    /**
     * Observers hear onStop before the inner view stops. Progress polling is not cancelled here;
     * it keeps rescheduling but reports only while isPlaying is true.
     */
    @Override
    public void stopPlayback() {
        if (mVideoView == null) {
            return;
        }
        setPlayerStatus(IMediaListener.STATE_IDLE);
        postOnStop();
        mVideoView.stopPlayback();
        isPrepared = false;
    }

    @Override
    public void stopPlayback(boolean isRefreshAd) {
        stopPlayback();
    }

    @Override
    public int getDuration() {
        if (mVideoView == null) {
            return 0;
        }
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mVideoView == null) {
            return 0;
        }
        return mVideoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        if (mVideoView == null) {
            return false;
        }
        return mVideoView.isPlaying();
    }

    @Override
    public boolean isPreparing() {
        // True whenever onPrepared has not run since the last suspend or stop, including before
        // any path is set.
        return !isPrepared;
    }

    @Override
    public void setPlayType(PlayType playType) {
        if (mVideoView == null) {
            return;
        }
        switch (playType) {
            default:
                break;
        }
    }

    /**
     * Ad timing and video size are not tracked here, so this method and the next three return 0.
     */
    @Override
    public int getCurrentADDuration() {
        return 0;
    }

    @Override
    public int getCurrentADPosition() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * Answers the same as isPlaying, so a paused view reports false.
     */
    @Override
    public boolean isInPlaybackState() {
        if (mVideoView == null) {
            return false;
        }
        return mVideoView.isPlaying();
    }

    @Override
    public View getMediaControl() {
        return this;
    }

    /**
     * Duplicates are not filtered, so adding a listener twice delivers each event to it twice.
     */
    @Override
    public void addObserver(IMediaListener listener) {
        if(listener == null) {
            return;
        }
        mSubscribers.add(new WeakReference<>(listener));
    }

    /**
     * Compares by equals and removes every matching entry, duplicates included.
     */
    @Override
    public void removeObserver(IMediaListener listener) {
        if(listener == null) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null && l.equals(listener)) {
                mSubscribers.remove(i);
            }
        }
    }

    /**
     * The handler holds the previous reference object, so the new one must be pushed to it as
     * well. Passing null ends interception.
     */
    @Override
    public void setInterceptListener(IMediaInterceptListener listener) {
        mInterceptListener = new WeakReference<>(listener);
        if(progressHandler != null) {
            progressHandler.setInterceptListener(mInterceptListener);
        }
    }

    /**
     * Like each post method below, this asks the intercept listener first and stops if it returns
     * true. Otherwise each observer that is still reachable is called, always with a null media
     * player.
     */
    @Override
    public void postOnStart() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onStart(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onStart(null);
            }
        }
    }

    @Override
    public void postOnPreparing() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onPreparing(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onPreparing(null);
            }
        }
    }

    @Override
    public void postOnPrepareComplete() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onPrepareComplete(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onPrepareComplete(null);
            }
        }
    }

    /**
     * Sent only when seekTo reaches the inner player, never for a deferred seek.
     */
    @Override
    public void postOnSeeking() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onSeeking(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onSeeking(null);
            }
        }
    }

    @Override
    public void postOnSeekcomplete() {
        if (mInterceptListener.get() != null && mInterceptListener.get().onSeekComplete(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onSeekComplete(null);
            }
        }
    }

    @Override
    public void postOnPause() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onPause(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onPause(null);
            }
        }
    }

    @Override
    public void postOnResume() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onResume(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onResume(null);
            }
        }
    }

    @Override
    public void postOnStop() {
        if(mInterceptListener.get() != null && mInterceptListener.get().onStop(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onStop(null);
            }
        }
    }

    @Override
    public void postOnCompletion() {
        if (mInterceptListener.get() != null && mInterceptListener.get().onCompletion(null)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onCompletion(null);
            }
        }
    }

    /**
     * Reached from onError only after the retries are used up, or for codes that are not retried.
     */
    @Override
    public void postOnError(int errorCode, int extraCode) {
        if (mInterceptListener.get() != null && mInterceptListener.get().onError(null, errorCode, extraCode)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onError(null, errorCode, extraCode);
            }
        }
    }

    @Override
    public void postOnInfo(int what, int extra) {
        if (mInterceptListener.get() != null && mInterceptListener.get().onInfo(null, what, extra)) {
            return;
        }
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onInfo(null, what, extra);
            }
        }
    }

    /**
     * Gets its status from setPlayerStatus, whose media player argument is always null.
     */
    private void PostOnStatusChanged(MediaPlayer mp, int status) {
        // 拦截器已处理该通知时不再向上通知
        if (mInterceptListener.get() != null && mInterceptListener.get().onStatusChanged(mp, status)) {
            return;
        }
        // 否则向上扩散
        for(WeakReference<IMediaListener> i : mSubscribers) {
            IMediaListener l = i.get();
            if(l != null) {
                l.onStatusChanged(mp, status);
            }
        }
    }

}
