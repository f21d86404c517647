// Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer, not served): the show type
// (how the picture fits the view) and the render type. This stand-in draws on a SurfaceView for
// every render type.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    //默认显示比例：按视频比例完整显示
    public static final int SCREEN_TYPE_DEFAULT = 0;

    private static int sShowType = SCREEN_TYPE_DEFAULT;
    private static int sRenderType = 0;

    public static int getShowType() {
        return sShowType;
    }

    public static void setShowType(int type) {
        sShowType = type;
    }

    public static int getRenderType() {
        return sRenderType;
    }

    public static void setRenderType(int renderType) {
        sRenderType = renderType;
    }
}
