// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the
// standard controls on the subclass's layout: @id/start (icon through updateStartImage),
// @id/layout_bottom, @id/loading, a centred text for the seek bar's time, and a
// dialog before playing a network video off wifi.
package com.shuyu.gsyvideoplayer.video;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    protected View mStartButton;
    protected View mBottomContainer;
    protected View mLoadingProgressBar;
    protected TextView mDialogText;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = findViewById(R.id.start);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mLoadingProgressBar = findViewById(R.id.loading);
    }

    /**
     * 按当前状态更新开始按钮的图标
     */
    protected abstract void updateStartImage();

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    @Override
    protected void hideAllWidget() {
        // Hides only the bottom bar and the start button; the library also hides its top bar,
        // thumbnail and bottom progress line.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void onClickUiToggle() {
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
        }
        startDismissControlViewTimer();
    }

    protected void setUi(int start, int bottom, int loading) {
        setViewShowState(mStartButton, start);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mLoadingProgressBar, loading);
    }

    @Override
    protected void changeUiToNormal() {
        setUi(VISIBLE, INVISIBLE, GONE);
        updateStartImage();
    }

    @Override
    protected void changeUiToPreparingShow() {
        setUi(INVISIBLE, VISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        setUi(VISIBLE, VISIBLE, GONE);
        updateStartImage();
    }

    @Override
    protected void changeUiToPauseShow() {
        setUi(VISIBLE, VISIBLE, GONE);
        updateStartImage();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        setUi(INVISIBLE, VISIBLE, VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        setUi(VISIBLE, VISIBLE, GONE);
        updateStartImage();
    }

    @Override
    protected void changeUiToError() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, GONE);
        updateStartImage();
    }

    @Override
    protected void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("当前不是wifi网络，是否继续播放？")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> startPlayLogic())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    //拖动进度条时的时间显示在中间的文字上
    protected void showDialogText(String text) {
        if (mDialogText == null) {
            mDialogText = new TextView(getContext());
            mDialogText.setTextColor(Color.WHITE);
            mDialogText.setBackgroundColor(0x88000000);
            addView(mDialogText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mDialogText.setText(text);
        mDialogText.setVisibility(VISIBLE);
    }

    protected void dismissDialogText() {
        setViewShowState(mDialogText, GONE);
    }

    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        showDialogText(seekTime + " / " + totalTime);
    }

    @Override
    protected void dismissProgressDialog() {
        dismissDialogText();
    }
}
