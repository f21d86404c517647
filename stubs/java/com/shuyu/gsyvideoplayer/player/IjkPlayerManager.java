// Stand-in for GSYVideoPlayer's IjkPlayerManager (com.shuyu.gsyvideoplayer, not served): only the
// log level, passed on to the IjkMediaPlayer stand-in.
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerManager {

    public static void setLogLevel(int logLevel) {
        IjkMediaPlayer.native_setLogLevel(logLevel);
    }
}
