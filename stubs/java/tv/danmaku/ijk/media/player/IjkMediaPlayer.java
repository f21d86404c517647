// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, not served): the same
// calls, played by android.media.MediaPlayer. Before prepare ends, position and duration are 0 and
// start/pause/seek wait, as in ijkplayer.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_ERROR = 6;
    private static final String TAG = "IjkMediaPlayer";
    private static int sLogLevel = IJK_LOG_ERROR;

    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean mPrepared;
    private boolean mStartOnPrepared;
    private boolean mAccurateSeek;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    public IjkMediaPlayer() {
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mStartOnPrepared) mMediaPlayer.start();
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
        });
        // With no error listener set this returns true, so MediaPlayer then skips the completion
        // listener, whereas ijkplayer treats a missing listener as an unhandled error and reports
        // completion.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mPrepared = false;
            if (sLogLevel <= IJK_LOG_ERROR) Log.e(TAG, "error " + what + ", " + extra);
            return mOnErrorListener == null || mOnErrorListener.onError(this, what, extra);
        });
    }

    /**
     * Only stores the level, which gates this class's single error log, whereas in ijkplayer this
     * call sets the level of its native logger.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * 只认得精准 seek（enable-accurate-seek），其余选项不影响 MediaPlayer
     */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "enable-accurate-seek".equals(name)) {
            mAccurateSeek = value != 0;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (mPrepared) mMediaPlayer.start();
        else mStartOnPrepared = true;
    }

    @Override
    public void pause() {
        mStartOnPrepared = false;
        if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mStartOnPrepared = false;
        if (mPrepared) mMediaPlayer.stop();
        mPrepared = false;
    }

    @Override
    public void reset() {
        mPrepared = false;
        mStartOnPrepared = false;
        mMediaPlayer.reset();
    }

    @Override
    public void release() {
        mPrepared = false;
        mStartOnPrepared = false;
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) return;
        if (mAccurateSeek) mMediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        else mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height));
    }
}
