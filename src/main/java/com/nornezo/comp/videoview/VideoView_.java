/*
 * Plays one video URI on its own surface through a MediaPlayer, choosing which MediaPlayer
 * subclass to build from the URL properties. Surface callbacks drive the player's life: the player
 * is opened when a surface exists and playback is wanted, and released when the surface goes away,
 * with the position and play intent kept for the next surface. mCurrentState follows what the
 * player has actually reached, while mTargetState records what callers asked for; onPrepared,
 * onSeekComplete and surfaceCreated read it to start playback late. Every player event is offered
 * first to a single intercept listener, which can swallow it, and then to weakly held observers. A
 * handler loop reports clip-relative progress about once a second while playback is wanted.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nornezo.base.mediaplayer.onMessageListener;
import com.nornezo.common.WError;
import com.nornezo.comp.videoview.mediaplayer.MTKPlayer;
import com.nornezo.module.log.WLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Serves as both the visible SurfaceView and the IMediaControl object; getMediaControl returns the
 * view itself.
 */
public class VideoView_ extends SurfaceView implements IMediaControl {
    private final static String TAG = "VideoView";

    /**
     * Set by setVideoURI, setVideoPath or resume, and read only by openVideo; it survives release,
     * so a later surface or resume reopens the same source.
     */
    private Uri mUri;
    /**
     * mCurrentState changes only through setPlayerStatus, so observers see each transition.
     * mTargetState is changed directly and carries the caller's intent across asynchronous steps.
     */
    private int mCurrentState = 0;
    private int mTargetState = 0;

    // internal player states
    private final static int STATE_ERROR = -1;
    /**
     * isInPlaybackState accepts only PREPARED, BUFFERING, PLAYING and PAUSED, and only while a
     * player object exists.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_BUFFERING = 3;
    private final static int STATE_PLAYING = 4;
    private final static int STATE_PAUSED = 5;
    private final static int STATE_COMPLETED = 6;

    /**
     * Called by release after mMediaPlayer is already null, so the IDLE status that follows a
     * release reaches listeners with a null player.
     */
    private void setPlayerStatus(int status) {
        mCurrentState = status;
        PostOnStatusChanged(mMediaPlayer, status);
    }

    // ----------------------------------------------------------------------
    // All the stuff we need for playing and showing a video
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Null between release and the next openVideo; every use outside openVideo either checks for
     * null or goes through isInPlaybackState.
     */
    protected MediaPlayer mMediaPlayer = null;
    /**
     * Taken from the layout measure specs in onMeasure, not from the stream; getVideoWidth and
     * getVideoHeight ask the player instead.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Reset to 0 on each openVideo and passed unchanged with every progress report.
     */
    private int mCurrentBufferPercentage;
    /**
     * Clip-relative milliseconds to jump to once prepared; seekTo adds mClipStart back. It is
     * cleared when a real seek is issued or playback is stopped.
     */
    protected int mSeekWhenPrepared;
    /**
     * Any type other than VIDEO makes the progress loop call stopPlayback once the position
     * reaches the duration.
     */
    private PlayType mPlayType = PlayType.VIDEO;
    /**
     * Chooses the player implementation in openVideo; null means a plain MediaPlayer.
     */
    private UrlProperty urlProperty;
    /**
     * Set when the surface is destroyed while playing or while playing is wanted, and consumed by
     * the next surfaceCreated, which calls start().
     */
    private boolean mbNeedRestartPlay = false;
    // 是否需要在prepared回调之后释放播放器
    private boolean needStopOnPrepared = false;
    /**
     * surfaceJustCreated and surfaceCreateCount are set only when a surface arrives with no
     * player; stopPlayback needs both, plus a prepare in progress, before it defers the release to
     * onPrepared.
     */
    private boolean surfaceJustCreated = false;
    private int surfaceCreateCount = 0;

    /**
     * Reset to 0 only when the retry limit is reached, so two early failures still count against a
     * later one on the same view.
     */
    private int errorRetryCount;// 自增长，当前播放器已经重试的次数

    /**
     * Absolute player position in ms, never below mClipStart; updated only by the progress loop,
     * so it can lag the player by up to one tick.
     */
    private int mCurrent = 0; // 当前播放时间（ms）
    private int mDuration = 0; // 总时长
    private int mClipStart = 0; // 视频裁减起始点
    private int mClipLength = 0; // 视频裁减长度

    /**
     * Created in initVideoView; its messages run on the looper of the thread that builds the view.
     */
    private VideoViewHandler mHandler = null;
    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep the view
     * reachable.
     */
    private static class VideoViewHandler extends Handler {
        /**
         * MSG_PLAY_PROGRESS drives the once-a-second progress loop; MSG_BUFFERING_END is sent 500
         * ms after the player reports that buffering ended.
         */
        public static final int MSG_PLAY_PROGRESS = 1;
        public static final int MSG_BUFFERING_END = 2;

        private WeakReference<VideoView_> mVideoViewRefer = null;

        VideoViewHandler(VideoView_ outVideoView) {
            mVideoViewRefer = new WeakReference<>(outVideoView);
        }

        /**
         * A message that arrives after the view has been collected is logged and dropped.
         */
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            VideoView_ outVideoView = mVideoViewRefer.get();
            if (null != outVideoView) {
                outVideoView.handleMessage(msg);
            } else {
                WLog.i(TAG, " handleMessage() outVideoView WeakReference is null");
            }
        }
    }

    /**
     * seekTo removes pending progress ticks, so this sends one at once to restart the loop from
     * the new position.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);
            mHandler.sendEmptyMessage(VideoViewHandler.MSG_PLAY_PROGRESS);

            // 目标状态为播放中则开始播放
            if (mTargetState == STATE_PLAYING) {
                start();
            }

            PostOnSeekComplete(mp);
        }
    };

    // MediaPlayer初始化成功回调接口
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        // Runs on the player's own thread of callbacks after prepareAsync from openVideo.
        public void onPrepared(MediaPlayer mp) {
            WLog.d(TAG, "onPrepared: " + mTargetState);

            // PREPARED is set before the stop check, so isInPlaybackState is true for initSeek and
            // start below.
            setPlayerStatus(STATE_PREPARED);

            // A stopPlayback that came in during preparation is carried out here, once the player
            // can be released.
            if (needStopOnPrepared) {
                needStopOnPrepared = false;
                release(true);
                return;
            }

            // With a clip of 60000 ms and a 90000 ms stream this gives 60000; with no clip (length
            // 0) it gives 90000.
            mDuration = mClipLength > 0 ? Math.min(mMediaPlayer.getDuration(), mClipLength) : mMediaPlayer.getDuration();
            // The seek comes before start so playback begins at the saved point; a seek also
            // triggers onSeekComplete, which calls start again if playing is wanted.
            initSeek();

            // 目标状态为播放中则开始播放
            if (mTargetState == STATE_PLAYING) {
                start();
            }

            PostOnPrepareComplete(mp);
        }
    };

    // 播放完成后回调接口
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        // Marks COMPLETED and clears the target, so a later surfaceCreated does not reopen the
        // video; PostOnCompletion then releases the player unless the intercept listener handles
        // the event.
        public void onCompletion(MediaPlayer mp) {
            WLog.d(TAG, "onCompletion");
            setPlayerStatus(STATE_COMPLETED);
            mTargetState = STATE_IDLE;
            PostOnCompletion(mp);
        }
    };

    // 播放过程中发生错误回调接口
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        // For a source that fails on every open, the first two failures each reopen the video and
        // the third resets the counter and reports the error, so three attempts are made in all,
        // with the later ones nested inside openVideo.
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            WLog.d(TAG, "onError: " + framework_err + ";" + impl_err);

            switch (framework_err) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case ExtMediaError.MAGIC_BOX_M16C_261:
                case MediaPlayer.MEDIA_ERROR_IO:
                {
                    // retry by reopening the video a limited number of times
                    if (errorRetryCount < 2) {
                        // openVideo() releases the failing player and builds a new one. If there
                        // is no surface, it returns before doing anything, but the attempt still
                        // counts. The count comes first, since a source that fails at once calls
                        // back here from inside openVideo().
                        errorRetryCount++;
                        openVideo();
                        break;
                    } else {
                        // Resetting here and falling through into default makes the failure that
                        // hits the limit the one reported to listeners.
                        errorRetryCount = 0;
                    }
                }

                // Codes outside the retry list are reported on their first occurrence, without a
                // retry.
                default: {
                    setPlayerStatus(STATE_ERROR);
                    mTargetState = STATE_IDLE;
                    PostOnError(mp, framework_err, impl_err);
                    break;
                }
            }

            // return false值mCompletionListener会回调
            return true;
        }
    };

    /**
     * Only stored; the value reaches listeners with the next progress tick.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        // When a player already exists, only its display is rebound; opening a new one waits for a
        // surface with no player and a wish to play.
        public void surfaceCreated(SurfaceHolder holder) {
            WLog.i(TAG, "surfaceCreated CurrentState: " + mCurrentState + " TargetState:" + mTargetState);
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                } catch (IllegalStateException e) {
                    // The player rejected the display in its current state; this is reported to
                    // listeners but the player is kept.
                    PostOnError(mMediaPlayer, WError.makeError(100, 9), 0);
                }
            } else {
                surfaceJustCreated = true;
                surfaceCreateCount++;
                // A URI set before any surface existed is opened here only after start() has set
                // the target to PLAYING.
                if (mTargetState == STATE_PLAYING) {
                    openVideo();
                }
            }

            // Runs after the branches above, so start either acts on a rebound player or only sets
            // the target, which onPrepared of the new player then uses.
            if (mbNeedRestartPlay) {
                start();
                mbNeedRestartPlay = false;
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            WLog.i(TAG, "surfaceChanged w: " + w + " h: " + h + " CurrentState: " + mCurrentState + " TargetState:"
                    + mTargetState);
        }

        // The player cannot outlive the surface, so it is released here; the position and play
        // intent are kept so surfaceCreated can rebuild.
        public void surfaceDestroyed(SurfaceHolder holder) {
            WLog.i(TAG, " surfaceDestroyed CurrentState: " + mCurrentState + " TargetState:" + mTargetState);
            // after we return from this we can't use the surface any more

            mSurfaceHolder = null;

            mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);

            if (isInPlaybackState()) {
                // Saved clip-relative: with mCurrent 25000 and mClipStart 10000 the next prepare
                // seeks to 15000.
                mSeekWhenPrepared = mCurrent - mClipStart;
                WLog.i(TAG, " surfaceDestroyed mSeekWhenPrepared: " + mSeekWhenPrepared);
            }

            if (mCurrentState == STATE_PLAYING || mTargetState == STATE_PLAYING) {
                mbNeedRestartPlay = true;
            }
            // false keeps mTargetState, so a video that was wanted playing is reopened when the
            // surface comes back.
            release(false);
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        // Only the two buffering codes change state; every code is passed on to listeners, and
        // returning false leaves the player's own handling in place.
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            String strInfo = "";
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    strInfo = "MEDIA_INFO_BUFFERING_START";
                    // A new buffering start cancels a pending buffering-end message, so a quick
                    // stall inside the 500 ms window keeps the BUFFERING state.
                    mHandler.removeMessages(VideoViewHandler.MSG_BUFFERING_END);
                    setPlayerStatus(STATE_BUFFERING);
                    break;

                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    strInfo = "MEDIA_INFO_BAD_INTERLEAVING";
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    strInfo = "MEDIA_INFO_BUFFERING_END";
                    // PLAYING is restored only if the state is still BUFFERING when the delayed
                    // message arrives, which smooths short gaps between the two events.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(VideoViewHandler.MSG_BUFFERING_END), 500);
                    break;

                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    strInfo = "MEDIA_INFO_METADATA_UPDATE";
                    break;

                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    strInfo = "MEDIA_INFO_NOT_SEEKABLE";
                    break;

                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    strInfo = "MEDIA_INFO_UNKNOWN";
                    break;

                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    strInfo = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                    break;

                default:
                    break;
            }

            PostOnInfo(mp, what, extra);
            WLog.i(TAG, " OnInfoListener.onInfo what: " + strInfo + " extra: " + extra);

            return false;
        }
    };

    private onMessageListener mMessageListener = new onMessageListener() {
        // Receives only from the player type that takes this listener in openVideo; the four codes
        // map to ad start, ad end and single ad start and end, while other codes are only logged.
        public boolean onMessage(MediaPlayer mp, int what, int arg1, Object arg2) {
            String strInfo = "";
            switch (what) {
                case 1:
                    strInfo = "MESSAGE_INFO_ADVERTISEMENT_BEGIN";
                    PostOnAdStatusChanged(IMediaListener.AD_START, arg1, arg2);
                    break;

                case 2:
                    strInfo = "MESSAGE_INFO_ADVERTISEMENT_END";
                    PostOnAdStatusChanged(IMediaListener.AD_END, arg1, arg2);
                    break;
                case 3:
                    strInfo = "MESSAGE_INFO_AD_SINGLE_PLAY_START";
                    PostOnAdStatusChanged(IMediaListener.AD_SINGLE_START, arg1, arg2);
                    break;
                case 4:
                    strInfo = "MESSAGE_INFO_AD_SINGLE_PLAY_END";
                    PostOnAdStatusChanged(IMediaListener.AD_SINGLE_END, arg1, arg2);
                    break;
            }

            WLog.i(TAG, " OnMessageListener what:" + strInfo);

            return false;
        }
    };

    /**
     * At most one intercept listener, held weakly, so the view does not keep it alive; the default
     * holds null, meaning no interception.
     */
    private WeakReference<IMediaInterceptListener> mInterceptListener = new WeakReference<>(null);

    public IMediaInterceptListener getInterceptListener() {
        return mInterceptListener.get();
    }

    public void setInterceptListener(IMediaInterceptListener l) {
        mInterceptListener = new WeakReference<>(l);
    }

    /**
     * Every constructor passes the application context to the view, so getContext() in openVideo
     * returns that context.
     */
    public VideoView_(Context context) {
        // always work on the application context
        super(context.getApplicationContext());
        initVideoView();
    }

    public VideoView_(Context context, AttributeSet attrs) {
        // Passes through to the three-argument constructor, which runs initVideoView.
        this(context.getApplicationContext(), attrs, 0);
    }

    public VideoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        initVideoView();
    }

    /**
     * Runs during construction, before any observer can be added, so the IDLE status set here
     * reaches none.
     */
    private void initVideoView() {
        mHandler = new VideoViewHandler(this);
        mVideoWidth = 0;
        mVideoHeight = 0;

        getHolder().setKeepScreenOn(true);
        getHolder().setSizeFromLayout();
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed drive opening
        // and releasing the player.
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setPlayerStatus(STATE_IDLE);
        mTargetState = STATE_IDLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A reattached view counts surface creations from zero again, which affects the
        // deferred-stop check in stopPlayback.
        surfaceCreateCount = 0;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size offered by the parent and ignores the stream's aspect
        // ratio; the surface buffer is then fixed to that size.
        mVideoWidth = MeasureSpec.getSize(widthMeasureSpec);
        mVideoHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mVideoWidth, mVideoHeight);

        WLog.i(TAG, " onMeasure mVideoWidth: " + mVideoWidth + " mVideoHeight: " + mVideoHeight);

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    // 准备完成后跳转到保存的播放位置
    private void initSeek() {
        // With a clip start of 10000 and nothing saved, seekTo(0) still moves the player to 10000,
        // the start of the clip.
        if (mSeekWhenPrepared != 0 || mClipStart != 0) {
            WLog.i(TAG, " initSeek mSeekWhenPrepared: " + mSeekWhenPrepared);
            seekTo(mSeekWhenPrepared);
        }
    }

    @Override
    public void setVideoClips(int start, int end) {
        // For example, setVideoClips(10000, 70000) gives mClipStart 10000 and mClipLength 60000.
        mClipStart = start;
        // If end is not after start the length is zero or negative, and every check of mClipLength
        // > 0 then treats the stream as unclipped.
        mClipLength = end - start;
    }

    public void setPlayType(PlayType type) {
        mPlayType = type;
    }

    public void setVideoPath(String url, UrlProperty urlProperty) throws IllegalArgumentException {
        // URLs of 7 characters or fewer are rejected, and urlProperty is stored only for accepted
        // URLs; the URL is trimmed before parsing.
        if (null != url && url.length() > 7) {
            this.urlProperty = urlProperty;
            setVideoURI(Uri.parse(url.trim()));
        } else {
            throw new IllegalArgumentException("url is wrong: " + url);
        }
    }

    public void setVideoURI(Uri uri) {
        // If no surface exists yet openVideo does nothing and the URI waits for surfaceCreated,
        // which opens it only once start() has been called.
        mUri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    public int getVideoWidth() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    private void openVideo() {
        // Opening needs a surface because the display is bound before prepare; the callers retry
        // from surfaceCreated or resume.
        if (mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously

        {
            // ask the music service to pause
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            getContext().sendBroadcast(i);
        }

        // After this call mMediaPlayer is null, so the branch below always builds a fresh player,
        // and the state is IDLE if a player existed.
        release(false);

        try {

            mCurrentBufferPercentage = 0;
            if (null == mMediaPlayer) {
                if (null == urlProperty) {
                    mMediaPlayer = new MediaPlayer();
                } else {
                    // Only the first case installs the message listener that produces ad events;
                    // the other choices produce a plain MediaPlayer or the other subclass.
                    switch (urlProperty.getPreferPlayer()) {
                        case ArcSoft:
                            mMediaPlayer = new com.nornezo.base.mediaplayer.WasuPlayer(32);
                            ((com.nornezo.base.mediaplayer.WasuPlayer) mMediaPlayer).setOnMessageListener(mMessageListener);
                            break;
                        case sony_mtk:
                            mMediaPlayer = new MTKPlayer(getContext());
                            break;
                        case DEFAULT:
                        case SYSTEM:
                        default:
                            mMediaPlayer = new MediaPlayer();
                            break;
                    }
                }
            }

            // Listeners and display are set before the data source so no callback from
            // prepareAsync can be missed.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);   // Screen should be on while playing a video.

            // With no URI the new player stays configured but idle; a later setVideoURI or resume
            // calls openVideo again.
            if (mUri == null) {
                WLog.i(TAG, " openVideo mUri is null");
                return;
            }

            // A player that existed was just released, which leaves the state at IDLE; with no
            // earlier player the old state stands, and only IDLE or COMPLETED go on to prepare.
            if (mCurrentState == STATE_IDLE || mCurrentState == STATE_COMPLETED) {
                WLog.i(TAG, " openVideo mUri: " + mUri);
                mMediaPlayer.setDataSource(mUri.toString());
                mMediaPlayer.prepareAsync();
                // The state becomes PREPARING only after prepareAsync returns, and onPrepared
                // moves it to PREPARED later.
                setPlayerStatus(STATE_PREPARING);

                PostOnStart(mMediaPlayer);
                PostOnPreparing(mMediaPlayer);

            }

        } catch (IOException ex) {
            // Both data-source failures go through mErrorListener as MEDIA_ERROR_UNKNOWN, which
            // falls into the retry branch, so the source is reopened up to twice before listeners
            // hear of it.
            ex.printStackTrace();
            WLog.i(TAG, " setDataSource exception " + ex);
            setPlayerStatus(STATE_ERROR);
            mTargetState = STATE_IDLE;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            WLog.i(TAG, " setDataSource exception " + ex);
            setPlayerStatus(STATE_ERROR);
            mTargetState = STATE_IDLE;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalStateException ex) {
            // Reported straight to listeners with no retry and no state change.
            ex.printStackTrace();
            PostOnError(mMediaPlayer, WError.makeError(100, 9), 0);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }

    @Override
    public int getCurrentADDuration() {
        if (mMediaPlayer instanceof com.nornezo.base.mediaplayer.WasuPlayer) {
            return ((com.nornezo.base.mediaplayer.WasuPlayer) mMediaPlayer).getCurrentADSDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentADPosition() {
        if (mMediaPlayer instanceof com.nornezo.base.mediaplayer.WasuPlayer) {
            return ((com.nornezo.base.mediaplayer.WasuPlayer) mMediaPlayer).getCurrentADSPosition();
        }

        return -1;
    }


    /**
     * Does nothing at all when no player exists, leaving both states as they are. true also clears
     * the target, so no later callback starts playback; false keeps it for a reopen.
     */
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            WLog.d(TAG, "called release");
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.reset();

            mMediaPlayer.release();
            mMediaPlayer = null;
            needStopOnPrepared = false;
            setPlayerStatus(STATE_IDLE);
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public void start() {
        // Setting the target even when not ready lets onPrepared, onSeekComplete or surfaceCreated
        // start playback once the player can.
        WLog.i(TAG, " start isInPlaybackState(): " + isInPlaybackState());
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);
            mHandler.sendEmptyMessage(VideoViewHandler.MSG_PLAY_PROGRESS);
            setPlayerStatus(STATE_PLAYING);
        }

        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // The target becomes PAUSED even if nothing is playing, so a prepare in progress will not
        // start playback on completion.
        if (isPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);
            setPlayerStatus(STATE_PAUSED);
            PostOnPause(mMediaPlayer);
        }

        mTargetState = STATE_PAUSED;
    }

    public void resume(String url) {
        // Empty or null url keeps the previous URI; the saved seek position is kept, so initSeek
        // resumes where suspend or surface loss left off.
        WLog.i(TAG, " resume isInPlaybackState(): " + isInPlaybackState() + " mSeekWhenPrepared: " + mSeekWhenPrepared);
        if (!TextUtils.isEmpty(url)) {
            mUri = Uri.parse(url);
        }
        // Forcing IDLE lets openVideo reach its prepare branch even when no player existed to
        // release.
        setPlayerStatus(STATE_IDLE);
        mTargetState = STATE_PLAYING;

        mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);
        // This tick is ignored while the player is preparing, and the loop is not rescheduled;
        // start() in onPrepared begins it again.
        mHandler.sendEmptyMessage(VideoViewHandler.MSG_PLAY_PROGRESS);
        PostOnResume(mMediaPlayer);
        openVideo();
    }

    public void seekTo(int msec) {
        // msec is clip-relative: 5000 with a clip start of 10000 seeks the player to 15000.
        WLog.i(TAG, " seekTo isInPlaybackState(): " + isInPlaybackState() + " msec: " + (msec + mClipStart)
                + " mCurrentState: " + mCurrentState);
        // 播放器处于可播放状态时可以进度
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec + mClipStart);
            // Ticks stop until onSeekComplete, so progress does not report the old position during
            // the seek.
            mHandler.removeMessages(VideoViewHandler.MSG_PLAY_PROGRESS);
            mSeekWhenPrepared = 0;

            PostOnSeeking(mMediaPlayer);
        } else {
            // 保存seek时间点，待播放器准备完成时应用
            mSeekWhenPrepared = msec;
        }
    }

    // cancel any pending playback operations
    public void stopPlayback() {
        PostOnStop(mMediaPlayer);
        // A stop asked for while a player is still preparing, after a surface has been created
        // more than once, is marked to be carried out in onPrepared.
        if (surfaceCreateCount > 1 && surfaceJustCreated && !needStopOnPrepared && isPreparing()) {
            // 播放器仍在准备中，待onPrepared回调时再释放
            needStopOnPrepared = true;
            surfaceJustCreated = false;
        }

        WLog.i(TAG, " stopPlayback()");

        // Clip window and positions are cleared so the next video plays whole from the start.
        mCurrent = 0;
        mDuration = 0;
        mClipStart = 0;
        mClipLength = 0;
        mSeekWhenPrepared = 0;

        release(true);
    }

    /**
     * <p>
     * 停止播放，参数被忽略
     * </p>
     */
    @Override
    public void stopPlayback(boolean isRefreshAd) {
        stopPlayback();
    }

    @Override
    public void suspend() {
        WLog.d(TAG, "called suspend");
        mSeekWhenPrepared = mCurrent - mClipStart;
        release(true);
    }

    public boolean isPlaying() {
        // Requires both a usable state and the player's own report, so a PAUSED or BUFFERING state
        // with a stopped player reads as not playing.
        if (mMediaPlayer != null) {
            return isInPlaybackState() && mMediaPlayer.isPlaying();
        }

        return false;
    }

    @Override
    public boolean isPreparing() {
        return STATE_PREPARING == mCurrentState;
    }

    @Override
    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING && mCurrentState != STATE_COMPLETED;
    }

    @Override
    public View getMediaControl() {
        return this;
    }

    /**
     * Progress loop. The player position is clamped to at least mClipStart, and duration is
     * computed once and capped at the clip length. With mClipStart 10000, mClipLength 60000 and the
     * player at 25000, listeners get 15000 of 60000.
     */
    public void handleMessage(Message msg) {
        // Ignored if buffering restarted and changed the state in the meantime.
        if (VideoViewHandler.MSG_BUFFERING_END == msg.what && mCurrentState == STATE_BUFFERING) {
            setPlayerStatus(STATE_PLAYING);
        }
        if (VideoViewHandler.MSG_PLAY_PROGRESS == msg.what && isInPlaybackState()) {
            mCurrent = Math.max(mClipStart, mMediaPlayer.getCurrentPosition());

            if (mDuration <= 0) {
                // getDuration can return -1 outside playback; the max keeps the reported length at
                // 0 or more.
                mDuration = Math.max(0, getDuration());
                if (mClipLength > 0) {
                    // 视频裁剪时总时长不超过裁剪长度
                    mDuration = Math.min(mDuration, mClipLength);
                }
            }

            int currentPosition = mCurrent - mClipStart;
            PostOnProgress(currentPosition, mDuration, mCurrentBufferPercentage);

            // For non-VIDEO types, a clip of 60000 ms and a position of 60200 trigger
            // stopPlayback; both values must be positive so a zero or unknown duration never stops
            // playback.
            if (PlayType.VIDEO != mPlayType && currentPosition >= mDuration && currentPosition > 0 && mDuration > 0) {
                stopPlayback();
                return;
            }

            // 播放状态才发送delay消息，保证循环刷新进度，用于实时刷新播放进度条
            if (mTargetState == STATE_PLAYING) {
                Message newMsg = mHandler.obtainMessage(VideoViewHandler.MSG_PLAY_PROGRESS);
                mHandler.sendMessageDelayed(newMsg, 1000);
            }
        }
    }

    // 获得数据传输速率
    public double getBitrate() {
        return 0;
    }

    // 获得帧速率
    public double getFramesPerSecond() {
        return 0;
    }

    public double getPosition() {
        // Seconds as a fraction, from the absolute position: 25500 ms gives 25.5; any failure
        // reading the player gives 0.
        if (null != mMediaPlayer && isInPlaybackState()) {
            try {
                return (mMediaPlayer.getCurrentPosition() / 1000.0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        } else {
            return 0;
        }
    }

    // 观察者数组
    public SparseArray<WeakReference<IMediaListener>> observersArray = new SparseArray<WeakReference<IMediaListener>>();

    public void addObserver(IMediaListener observer) {
        // A second observer with the same hash code is ignored. The entry remains after its
        // observer is collected, so re-adding under that hash needs removeObserver first.
        if (null == observersArray.get(observer.hashCode())) {
            observersArray.put(observer.hashCode(), new WeakReference<IMediaListener>(observer));
        }
    }

    public void removeObserver(IMediaListener observer) {
        // Removes by hash code, so any observer with an equal hash code removes the stored entry.
        observersArray.remove(observer.hashCode());
    }

    public void clearObservers() {
        observersArray.clear();
    }

    /****************************** On事件分发 ********************************/
    private void PostOnStart(MediaPlayer mp) {
        // Each dispatcher below works the same way: the intercept listener sees the event first,
        // and if it returns true the observers are skipped; collected observers are skipped
        // without removal.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStart(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onStart(mp);
            }
        }
    }

    private void PostOnPreparing(MediaPlayer mp) {
        // Sent together with PostOnStart each time openVideo starts a prepare.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPreparing(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onPreparing(mp);
            }
        }
    }

    protected void PostOnPrepareComplete(MediaPlayer mp) {
        // Sent after the initial seek and any start, so observers see the prepared player already
        // positioned.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPrepareComplete(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onPrepareComplete(mp);
            }
        }
    }

    private void PostOnSeeking(MediaPlayer mp) {
        // Sent by seekTo only when a real seek is issued, not when the position is only saved for
        // later.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onSeeking(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onSeeking(mp);
            }

        }
    }

    private void PostOnSeekComplete(MediaPlayer mp) {
        // Follows any start triggered by the completed seek.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onSeekComplete(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onSeekComplete(mp);
            }

        }
    }

    protected void PostOnProgress(int current, int max, int percent) {
        // current and max are clip-relative milliseconds and percent is the last buffering
        // percentage.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onProgress(current, max, percent)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onProgress(current, max, percent);
            }
        }
    }

    private void PostOnPause(MediaPlayer mp) {
        // Sent only when a playing player was actually paused.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onPause(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onPause(mp);
            }
        }
    }

    private void PostOnResume(MediaPlayer mp) {
        // The player passed may be null, since resume sends this before openVideo builds a new
        // one.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onResume(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onResume(mp);
            }
        }
    }

    private void PostOnStop(MediaPlayer mp) {
        // Sent at the start of stopPlayback, before the player is released, so observers still get
        // the live player.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStop(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onStop(mp);
            }
        }
    }

    protected void PostOnCompletion(MediaPlayer mp) {
        // Unless intercepted, this releases the player, clears the target and ends in COMPLETED.
        // An intercept listener that returns true skips the release and the state changes too.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onCompletion(mp)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onCompletion(mp);
            }
        }

        release(true);
        setPlayerStatus(STATE_COMPLETED);

        mTargetState = STATE_IDLE;
    }

    private void PostOnError(MediaPlayer mp, int what, int extra) {
        // Called from surface and openVideo paths with WError codes and from mErrorListener with
        // player codes, after the retry logic.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onError(mp, what, extra)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onError(mp, what, extra);
            }
        }
    }

    private void PostOnInfo(MediaPlayer mp, int what, int extra) {
        // Receives every info code, including ones the info listener only logs.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onInfo(mp, what, extra)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onInfo(mp, what, extra);
            }
        }
    }

    private void PostOnStatusChanged(MediaPlayer mp, int status) {
        // Receives every state change made through setPlayerStatus, including IDLE on release with
        // a null player.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onStatusChanged(mp, status)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onStatusChanged(mp, status);
            }
        }
    }

    protected void PostOnAdStatusChanged(int status, int urlIndex, Object obj) {
        // The third argument is not forwarded; listeners get only the status and the URL index.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onAdStatusChanged(status, urlIndex)) {
                return;
            }
        }

        int totalCount = observersArray.size();

        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onAdStatusChanged(status, urlIndex);
            }
        }

    }

    protected void PostOnWasuError(int errorCode, String msg) {
        // Carries only a code and a message, with no player, and is reached only through
        // postOnWasuError.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onWasuError(errorCode, msg)) {
                return;
            }
        }

        int totalCount = observersArray.size();

        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onWasuError(errorCode, msg);
            }
        }
    }

    protected void PostOnWasuPlayLimit(int error, String msg) {
        // Same pattern as the error dispatcher, for play-limit notices.
        if (mInterceptListener.get() != null) {
            if (mInterceptListener.get().onWasuPlayLimit(error, msg)) {
                return;
            }
        }

        int totalCount = observersArray.size();
        for (int i = 0; i < totalCount; i++) {
            WeakReference<IMediaListener> obsRef = observersArray.valueAt(i);
            if (null != obsRef && null != obsRef.get()) {
                IMediaListener obs = obsRef.get();
                obs.onWasuPlayLimit(error, msg);
            }
        }
    }

    @Override
    public void postOnStart() {
        PostOnStart(mMediaPlayer);
    }

    @Override
    public void postOnPreparing() {
        PostOnPreparing(mMediaPlayer);
    }

    @Override
    public void postOnPrepareComplete() {
        PostOnPrepareComplete(mMediaPlayer);
    }

    @Override
    public void postOnSeeking() {
        PostOnSeeking(mMediaPlayer);
    }

    @Override
    public void postOnSeekcomplete() {
        PostOnSeekComplete(mMediaPlayer);
    }

    @Override
    public void postOnPause() {
        PostOnPause(mMediaPlayer);
    }

    @Override
    public void postOnResume() {
        PostOnResume(mMediaPlayer);
    }

    @Override
    public void postOnStop() {
        PostOnStop(mMediaPlayer);
    }

    @Override
    public void postOnCompletion() {
        PostOnCompletion(mMediaPlayer);
    }

    public void postOnCompletion(MediaPlayer player) {
        // Same as the wrapper above, but the caller names the player that listeners receive;
        // release still acts on the view's own player.
        PostOnCompletion(player);
    }

    @Override
    public void postOnError(int arg1, int arg2) {
        PostOnError(mMediaPlayer, arg1, arg2);
    }

    @Override
    public void postOnInfo(int arg1, int arg2) {
        PostOnInfo(mMediaPlayer, arg1, arg2);
    }

    public void postOnWasuError(int what, String msg) {
        PostOnWasuError(what, msg);
    }

    public void postOnWasuPlayLimit(int what, String msg) {
        PostOnWasuPlayLimit(what, msg);
    }
}
