/*
 * Holds one static IjkMediaPlayer for the whole app and creates it lazily in init. play resets the
 * player, sets the URL and prepares it asynchronously, and the prepared listener starts playback.
 * Completion is forwarded to whatever listener is current. play clears that listener, so callers
 * set theirs after calling play. release drops the player so the next use creates a fresh one.
 */
package app.core.common.school.helper;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 题目音频播放（全局唯一播放器）
 */
public class QuestionPlayer {
    private static IjkMediaPlayer player;
    private static IMediaPlayer.OnCompletionListener completionListener;

    public static void init() {
        // Listeners are attached only once, when the player is created.
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
        }
    }

    public static IjkMediaPlayer getPlayer() {
        init();
        return player;
    }

    /**
     * 播放新音频，之前的完成监听作废（调用方随后再设置）
     */
    public static void play(String url) {
        init();
        // Clears the previous listener before resetting, so a new listener must be set after this
        // call.
        completionListener = null;
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public static void stop() {
        completionListener = null;
        if (player != null) {
            try {
                // stop in an invalid state throws IllegalStateException, which is logged rather
                // than passed on to the caller.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public static void release() {
        completionListener = null;
        if (player != null) {
            // Nulling the field lets the next getPlayer or play call create a new player through
            // init.
            player.release();
            player = null;
        }
    }
}
