/*
 * A standard GSY player view with a configurable bottom bar and optional seek points measured in
 * seconds. Construction reads the showExtraViews attribute, turns on accurate seeking in the
 * shared GSYVideoManager and wires the start and back views. When playback is prepared, the
 * progress bar maximum is set to the duration in milliseconds and, if enabled, one mark is drawn
 * per seek point. During playback, onProgressChanged reports each seek point reached to
 * SeekPointListener, while completion, back clicks and pauses go to CallBackListener and
 * PauseListener.
 */
package com.example.mywhaleai.library.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.example.mywhaleai.R;
import app.core.common.util.DensityUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放控件类
 */
public class VideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Shown during buffering when extra views are on, and hidden on pause and while playing.
     */
    public View bottomView;
    public ImageView startImage;
    /**
     * Read from the first attribute of the VideoPlayer styleable. When false, the music switch,
     * bottom bar and back view are hidden and double-tap is ignored.
     */
    public boolean showExtraViews = true;
    public CallBackListener callBackListener;
    public PauseListener pauseListener;
    /**
     * Positions in whole seconds. The same list drives both the marks on the bar and the listener
     * callbacks.
     */
    public List<Integer> seekPoints;
    public SeekPointListener seekPointListener;
    /**
     * The last seek point reached by playback; it is only written in onProgressChanged.
     */
    public int currentSeekPoint;
    public SeekBar seekBar;
    /**
     * The second last seen by onProgressChanged, so that each second is handled only once.
     */
    public int lastProgressSecond;
    /**
     * Set only by setSeekPointsAndShow; onPrepared draws the marks only when it is true.
     */
    public boolean showSeekPoints;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoPlayer(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 添加进度节点的标记
     */
    public final void addSeekPointMarks() {
        // A null or empty list draws nothing.
        if (seekPoints != null && seekPoints.size() != 0) {
            RelativeLayout addFrame = findViewById(R.id.add_frame);
            // A new prepare draws the marks again, so the old ones go first.
            addFrame.removeAllViews();
            for (int point : seekPoints) {
                int dp15 = DensityUtil.dp2px(getContext(), 15);//标记点大小

                ImageView addPoint = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp15, dp15);
                //  设置左边距
                layoutParams.leftMargin = (int) ((long) point * 1000 * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / getDuration())
                        + seekBar.getPaddingLeft() - dp15 / 2;
                //  垂直居中显示
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                addPoint.setBackgroundResource(R.drawable.shape_video_seek_point);
                addPoint.setLayoutParams(layoutParams);

                addFrame.addView(addPoint);
            }
        }
    }

    /**
     * 初始化一些控件
     *
     * @param context
     * @param attrs
     */
    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Only the first attribute is read; when it is absent, the default is true.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayer, 0, 0);
            showExtraViews = array.getBoolean(0, true);
            array.recycle();
        }

        //开启精准快进、快退
        VideoOptionModel option = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(option);
        // This replaces the option list on the shared GSYVideoManager instance, discarding any
        // list set before.
        GSYVideoManager.instance().setOptionModelList(list);

        View backView = findViewById(R.id.video_back);
        startImage = findViewById(R.id.start);
        seekBar = findViewById(R.id.progress);
        View switchMusic = findViewById(R.id.switch_music);
        bottomView = findViewById(R.id.layout_bottom);

        // Clicks on the start and back views arrive in onClick, which dispatches by view id.
        startImage.setOnClickListener(this);
        backView.setOnClickListener(this);

        //是否可以滑动调整
        setIsTouchWiget(false);
        //显示拖动进度文字
        setShowDragProgressTextOnSeekBar(true);

        if (showExtraViews) {
            switchMusic.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
        } else {
            switchMusic.setVisibility(GONE);
            bottomView.setVisibility(GONE);
            // Without the extra views (the home intro) there is no back either.
            backView.setVisibility(GONE);
            touchDoubleUp();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_normal;
    }


    @Override
    public void touchDoubleUp() {
        // The base class's double-tap handling runs only when extra views are shown.
        if (showExtraViews) {
            super.touchDoubleUp();
        }
    }

    @Override
    public void updateStartImage() {
        // In the error state the icon is left as it was.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            startImage.setImageResource(2131558622);//暂停图标
        } else if (mCurrentState != CURRENT_STATE_ERROR) {
            startImage.setImageResource(2131558623);//播放图标
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the two ids below get extra handling on top of
        // that.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.start:
                clickStartIcon();
                break;
            case R.id.video_back:
                // The player is released before the host is told, so playback has already stopped
                // when onBackClick runs.
                release();
                if (callBackListener != null) callBackListener.onBackClick();
                break;
        }
    }

    public void setOnCallBackListerner(CallBackListener callBackListerner) {
        this.callBackListener = callBackListerner;
    }

    public void setOnPauseListerner(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    /**
     * Sets the points and the listener but leaves showSeekPoints unchanged, so marks appear only
     * if an earlier call turned them on.
     */
    public void setSeekPoints(List<Integer> seekPoints, SeekPointListener seekPointListener) {
        this.seekPointListener = seekPointListener;
        this.seekPoints = seekPoints;
    }

    public void setSeekPointsAndShow(List<Integer> seekPoints, boolean showSeekPoints, SeekPointListener seekPointListener) {
        this.seekPointListener = seekPointListener;
        this.seekPoints = seekPoints;
        this.showSeekPoints = showSeekPoints;
    }

    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        // Pausing and playing both hide the bottom bar; buffering shows it again when extra views
        // are on.
        bottomView.setVisibility(GONE);
    }

    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        bottomView.setVisibility(GONE);
    }

    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        if (showExtraViews) {
            bottomView.setVisibility(VISIBLE);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Progress is in milliseconds because onPrepared sets the bar maximum to the duration;
        // e.g. 45300 becomes second 45.
        int progressSecond = progress / 1000;
        if (lastProgressSecond == progressSecond) return;
        lastProgressSecond = progressSecond;
        // The second is recorded before these checks, so a user drag also moves
        // lastProgressSecond. Points fire only on playback progress, never on drags, and only when
        // both a list and a listener are set.
        if (fromUser || seekPoints == null || seekPoints.size() <= 0 || seekPointListener == null) return;
        // The match uses the player's position rather than the bar value: with points [10, 45] and
        // a position of 45.3 s, index 1 is reported.
        int currentTime = getCurrentPositionWhenPlaying() / 1000;
        for (int i = 0; i < seekPoints.size(); i++) {
            if (seekPoints.get(i) == currentTime) {
                if (currentSeekPoint != seekPoints.get(i)) {
                    currentSeekPoint = seekPoints.get(i);
                }
                // The listener receives the index in the list, not the second.
                seekPointListener.onSeekPoint(i);
                break;
            }
        }
    }

    //播放完毕
    public void onAutoCompletion() {
        super.onAutoCompletion();

        if (callBackListener != null) callBackListener.onCompletion();
    }

    //暂停播放
    public void onVideoPause() {
        super.onVideoPause();

        if (pauseListener != null) pauseListener.onPause();
    }

    //视频正式播放
    public void onPrepared() {
        super.onPrepared();

        // Makes the bar count in milliseconds, the scale that onProgressChanged and the mark
        // positions both assume.
        if (mProgressBar != null) mProgressBar.setMax(getDuration());

        if (showSeekPoints) {
            // Marks are drawn here because they need the duration and the laid-out bar width.
            addSeekPointMarks();
        }
    }

    /**
     * 播放完毕与返回点击监听
     */
    public interface CallBackListener {
        void onCompletion();

        void onBackClick();
    }

    /**
     * 暂停播放监听
     */
    public interface PauseListener {
        void onPause();
    }

    /**
     * 播放到进度节点监听器
     */
    public interface SeekPointListener {
        void onSeekPoint(int pos);
    }
}
