/*
 * A minimal GSY video player view that leaves almost all of the base player's own controls undrawn
 * and forwards its UI state changes to one optional UiListener. The host sets the listener with
 * setOnListener. From then on, play, pause, error, buffering, screen taps, seek drags and the
 * control-hide timer all reach it. The only UI this class changes itself is the loading spinner in
 * loadingLayout.
 */
package com.example.mywhaleai.library.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.mywhaleai.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

//视频播放类（GSY系统）
public class VideoPlayGSY  extends GSYVideoPlayer {

    /**
     * Optional. Every call on it is null-checked, so with no listener set the events are simply
     * dropped.
     */
    public UiListener listener;
    /**
     * Looked up by id among the player's own views; only the playing and buffering callbacks show
     * or hide it.
     */
    public LinearLayout loadingLayout;

    /**
     * Each constructor runs initView only after the base constructor has finished, so the id
     * lookup happens on a fully constructed player.
     */
    public VideoPlayGSY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView();
    }

    public VideoPlayGSY(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayGSY(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化一些控件
     */
    public final void initView() {
        //加载动画布局
        loadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_normal_gsy;
    }

    /**
     * Empty overrides like this one stop the base player from drawing its own widgets or dialogs
     * for that event.
     */
    @Override
    public void hideAllWidget() {
    }

    @Override
    public void startPlayLogic() {
        // With lazy set-up the source was only stored earlier, so it is applied now, just before
        // prepareVideo, and prepare always sees a source.
        if (mSetUpLazy) {
            // 播放地址、是否缓存、缓存路径、请求头、视频名称
            super.setUp(mOriginUrl, mCache, mCachePath, mMapHeadData, mTitle);
        }
        super.prepareVideo();
    }

    /**
     * The tap toggles no controls here; showing or hiding them is left entirely to the listener.
     */
    @Override
    public void onClickUiToggle() {
        if (listener!=null) listener.onUiToggle();
    }

    @Override
    public void changeUiToNormal() {
    }

    @Override
    public void changeUiToPreparingShow() {
    }

    /**
     * Playing means loading has ended, so the spinner is hidden before the listener is told.
     */
    @Override
    public void changeUiToPlayingShow() {
        loadingLayout.setVisibility(View.GONE);//隐藏加载圆圈
        if (listener != null)
            listener.onPlaying();
    }

    @Override
    public void changeUiToError() {
        if (listener != null)
            listener.onError();
    }

    @Override
    public void changeUiToPauseShow() {
        if (listener != null)
            listener.onPauseUi();
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        // A buffer point of exactly 100 hides the spinner; any other value, e.g. 40, keeps it
        // visible while buffering continues.
        if (getBuffterPoint() == 100)
            loadingLayout.setVisibility(View.GONE);//隐藏加载圆圈
        else
            loadingLayout.setVisibility(View.VISIBLE);//显示加载圆圈
        if (listener != null)
            listener.onBuffering();
    }

    @Override
    public void changeUiToCompleteShow() {
    }

    @Override
    public void touchDoubleUp() {
    }

    @Override
    public void startDismissControlViewTimer() {
        // The base timer still starts, and the listener is told only after that.
        super.startDismissControlViewTimer();
        if (listener!=null) listener.onDismissControlTimer();
    }

    @Override
    public void showWifiDialog() {
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // The seek-drag values pass through unchanged so the listener can draw its own progress
        // popup; the base dialog is never shown because super is not called.
        if (listener!=null) listener.onShowProgressDialog(deltaX,seekTime,seekTimePosition,totalTime,totalTimeDuration);
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    @Override
    public void showBrightnessDialog(float percent) {
    }

    @Override
    public void dismissProgressDialog() {
    }

    @Override
    public void dismissVolumeDialog() {
    }

    @Override
    public void dismissBrightnessDialog() {
    }

    /**
     * 设置监听
     */
    public void setOnListener(UiListener listener) {
        this.listener = listener;
    }

    /**
     * UI状态变化监听
     */

    public interface UiListener {
        void onDismissControlTimer();//开始隐藏控制栏计时

        void onUiToggle();//点击屏幕，切换控制UI显示

        void onPlaying();//正在播放

        void onError();//出现错误

        void onPauseUi();//暂停播放

        void onBuffering();//缓存中

        void onShowProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration);
    }
}
