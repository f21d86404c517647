// Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer, not served): only the two
// callbacks the players here use. objects holds the title and the player view.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    //加载成功
    void onPrepared(String url, Object... objects);

    //播放完了
    void onAutoComplete(String url, Object... objects);
}
