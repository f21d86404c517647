// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer, not served): the one
// shared player (an IjkMediaPlayer stand-in on android.media.MediaPlayer) and the player view that
// owns it now.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();

    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private IjkMediaPlayer mediaPlayer;
    private GSYVideoPlayer listener;

    public static GSYVideoManager instance() {
        return sInstance;
    }

    /**
     * 暂停当前播放
     */
    public static void onPause() {
        if (instance().listener != null) instance().listener.onVideoPause();
    }

    /**
     * 恢复当前播放
     */
    public static void onResume() {
        if (instance().listener != null) instance().listener.onVideoResume();
    }

    /**
     * 释放所有播放
     */
    public static void releaseAllVideos() {
        GSYVideoPlayer old = instance().listener;
        instance().releaseMediaPlayer();
        if (old != null) old.onCompletion();
    }

    /**
     * 退出全屏：本替身没有全屏窗口，返回键照常处理
     */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public GSYVideoPlayer listener() {
        return listener;
    }

    /**
     * 新建播放器并异步准备，回调交给 listener
     */
    public void prepare(Context context, String url, Map<String, String> headers, GSYVideoPlayer listener) {
        // Unlike the library, whose manager creates and prepares the player on its own handler
        // thread and posts callbacks back to the main thread, this stub does all of it on the
        // calling thread.
        releaseMediaPlayer();
        this.listener = listener;
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        if (optionModelList != null) {
            for (VideoOptionModel option : optionModelList) {
                // Only the int value of each option is applied here; the library passes a string
                // value for options that were built with one.
                player.setOption(option.getCategory(), option.getName(), option.getValueInt());
            }
        }
        player.setOnPreparedListener(mp -> listener.onPrepared());
        player.setOnCompletionListener(mp -> listener.onAutoCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            listener.onError(what, extra);
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            listener.onInfo(what, extra);
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(percent));
        player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(width, height));
        try {
            player.setDataSource(context, Uri.parse(url), headers);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public void seekTo(long position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
