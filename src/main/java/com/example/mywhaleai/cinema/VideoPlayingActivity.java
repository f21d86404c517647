/*
 * Plays a list of video URLs from the intent one at a time, with a custom control bar,
 * previous/next arrows and a collect toggle. onCreate calls bindViews, which binds the views, then
 * runs readIntentExtras and then setupPlayer; that order matters because setupPlayer reads the
 * urls and position that the extras fill in. A weak handler runs two timed messages. One is a
 * one-second progress tick that refreshes the time label and seek bar and pauses the last video
 * near its end. The other hides the controls two seconds after the most recent interaction. The
 * shared fields position, isEnded, isSeeking and isCollected link clicks, seeks, auto-advance and
 * the collect queries.
 */
package com.example.mywhaleai.cinema;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.cinema.bean.PersonCollectSetBean;
import com.example.mywhaleai.cinema.bean.PersonColletStatuBean;
import com.example.mywhaleai.library.player.VideoPlayGSY;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import core.kit.app.mvp.presenter.CollectPresenter;
import app.base.api.ResponseCallback;
import app.shared.common.module.analytics.Analytics;
import app.core.common.framework.handler.WeakHandler;
import core.kit.app.utils.TimeFormatter;
import app.core.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views are null until bindViews runs from onCreate; every other method assumes they are
     * bound.
     */
    public VideoPlayGSY player;
    public ImageView playBtn;
    public ImageView perBtn;
    public ImageView nextBtn;
    public ImageView collectBtn;
    public TextView startTv;
    public TextView endTv;
    public SeekBar seekBar;
    public LinearLayout controllayout;
    public RelativeLayout bt_layout;
    /**
     * The playlist comes from the "urls" extra, and collectIds is read from "collect_ids";
     * position indexes both lists in parallel.
     */
    public List<String> urls;
    public List<String> collectIds;
    /**
     * The index starts from the "po" string extra and then moves through the arrows and
     * onAutoComplete, whose bounds checks keep it within 0 to urls.size() - 1.
     */
    public int position;
    public String name;
    /**
     * Set from the "is_scanning" extra. While true, taps don't toggle the controls, and no collect
     * status is queried at start or on auto-advance.
     */
    public boolean isScanning = false;
    private static final int MSG_WHAT_UI_VISIBLE = 1000;
    private static final int MSG_WHAT_PROGRESS = 1001;
    /**
     * Built with this activity as both context and target. handleMessage ignores a null target.
     */
    public ProgressHandler mProgressH = new ProgressHandler(this, this);
    public CollectPresenter presenter;
    /**
     * Mirrors the server status from the last queryCollectStatus; collect_btn uses it to choose
     * between remove and add.
     */
    public boolean isCollected = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so onProgressChanged reacts
     * only to user drags and not to the tick's setProgress calls.
     */
    public boolean isSeeking = false;
    /**
     * Set when the last video reaches its end window. Releasing the seek bar or pressing the
     * previous arrow clears it; while it is set, the play button only shows a toast.
     */
    public boolean isEnded = false;

    /**
     * MSG_WHAT_PROGRESS posts itself again on every tick, so the tick keeps running until
     * onDestroy removes all messages.
     */
    public static class ProgressHandler extends WeakHandler<VideoPlayingActivity> {
        public ProgressHandler(Context ctx, VideoPlayingActivity target) {
            super(ctx, target);
        }

        @Override
        public void handleMessage(Message msg, VideoPlayingActivity target) {
            if (target == null) {
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_UI_VISIBLE:
                    target.hideControls();
                    break;
                case MSG_WHAT_PROGRESS:
                    target.startTv.setText(TimeFormatter.format(target.player.getCurrentPositionWhenPlaying(), "mm:ss"));
                    // Progress is a percentage: 30000 ms of 120000 ms gives 30000*100/120000 = 25.
                    // The division is skipped while the duration is still 0.
                    if (target.player.getDuration() != 0)
                        target.seekBar.setProgress(target.player.getCurrentPositionWhenPlaying() * 100 / target.player.getDuration());
                    // On the last video, once its duration is known (it is 0 while preparing),
                    // within 1200 ms of the end, it pauses and shows controls; for example
                    // 58900 + 1200 = 60100 > 60000. isEnded keeps the toast to once, since this
                    // check repeats every tick.
                    if (target.position == (target.urls.size() - 1) && target.player.getDuration() != 0 && (target.player.getCurrentPositionWhenPlaying() + 1200) > target.player.getDuration()) {
                        target.player.onVideoPause();
                        if (!target.isEnded) {
                            ToastUtil.showLong(target.getResources().getString(R.string.is_last_video));
                        }
                        target.isEnded = true;
                        target.showControls();
                    }
                    // The tick is posted again even after the end pause, so the time label keeps
                    // tracking any later seek.
                    sendEmptyMessageDelayed(MSG_WHAT_PROGRESS, 1000);
                    break;
            }
        }
    }

    /**
     * Dropping any pending hide before posting a new one means the controls vanish 2 seconds after
     * the latest interaction, not the first.
     */
    public final void resetHideTimer() {
        mProgressH.removeMessages(MSG_WHAT_UI_VISIBLE);
        mProgressH.sendEmptyMessageDelayed(MSG_WHAT_UI_VISIBLE, 2 * 1000);
    }

    public final void hideControls() {
        controllayout.setVisibility(View.GONE);
        bt_layout.setVisibility(View.GONE);
    }

    /**
     * Sets the open icon and isCollected on the first id match, otherwise the closed icon, also
     * for an empty list. A null result changes neither.
     */
    public final void queryCollectStatus(String collectId) {
        showLoading();
        // The presenter returns the whole collected list and ids are matched locally. The callback
        // compares against the captured collectId, so moving to another video before the reply
        // does not change which id is checked.
        getPresenter().loadCollectStatus(new ResponseCallback<PersonColletStatuBean>() {
            @Override
            public void onSuccess(PersonColletStatuBean data) {
                hideLoading();
                if (data != null) {
                    // Returning on a match skips the reset below, so the closed icon is set only
                    // when no item matches.
                    for (PersonColletStatuBean.DataBean item : data.getData()) {
                        if (collectId.equals(item.getId())) {
                            collectBtn.setBackground(getResources().getDrawable(R.mipmap.arrow_collect_open));
                            isCollected = true;
                            return;
                        }
                    }
                    isCollected = false;
                    collectBtn.setBackground(getResources().getDrawable(R.mipmap.arrow_collect_close));
                }
            }

            @Override
            public void onFailure(String data) {
                hideLoading();
                ToastUtil.show("获取收藏信息失败");
            }
        });
    }

    /**
     * Any exception falls through to the generic error toast, for example parseInt failing on a
     * missing "po" extra. In scanning mode the method returns before validation, so no collect
     * lookup or analytics event happens.
     */
    public final void readIntentExtras() {
        try {
            urls = getIntent().getStringArrayListExtra("urls");
            collectIds = getIntent().getStringArrayListExtra("collect_ids");
            position = Integer.parseInt(getIntent().getStringExtra("po"));
            name = getIntent().getStringExtra("name");
            isScanning = getIntent().getBooleanExtra("is_scanning", false);
            if (isScanning) {
                return;
            }
            // With 3 ids, a "po" of "3" fails position < 3 and reaches the error toast. A valid
            // index tracks an analytics event only when name is non-empty.
            if (collectIds.size() > 0 && position < collectIds.size()) {
                if (!TextUtils.isEmpty(name)) {
                    Analytics.track("videoplayinghint" + collectIds.get(position), name);
                }
                queryCollectStatus(collectIds.get(position));
                return;
            }
        } catch (Exception e) {
        }
        ToastUtil.show(getResources().getString(R.string.video_play_error));
    }

    /**
     * Lazily creates a single CollectPresenter on first use and reuses it for every collect call.
     */
    public CollectPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CollectPresenter(this);
        }
        return presenter;
    }

    public final void setupPlayer() {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        VideoOptionModel option = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> options = new ArrayList<>();
        options.add(option);
        player.setOnListener(new VideoPlayGSY.UiListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onShowProgressDialog(float finalSeekRatio, String deltaText, int seekTime, String newTime, int totalTime) {

            }

            // Syncs the play button icon with the player: the pause icon while playing, the play
            // icon otherwise.
            @Override
            public void onDismissControlTimer() {
                if (player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                    playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_pause_normal));
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_play_normal));
                }
            }

            @Override
            public void onUiToggle() {
                if (isScanning) {
                    return;
                }
                if (controllayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
                resetHideTimer();
                updateProgress();
            }

            @Override
            public void onPauseUi() {

            }
        });
        player.setIsTouchWiget(false);
        player.setVideoAllCallBack(new VideoAllCallBack() {
            // Called when a video finishes: move on to the next one, if any
            @Override
            public void onAutoComplete(String url, Object... objects) {
                // There is no wrap-around: on the last video nothing happens here.
                if (position < urls.size() - 1) {
                    position++;
                    player.setUp(urls.get(position), true, "");
                    player.startPlayLogic();
                    if (!isScanning) queryCollectStatus(collectIds.get(position));
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {

            }
        });
        // Playback starts before the scanning check, so scanning mode plays with the control bar
        // hidden and never registers the seek listener or posts the timers.
        player.setUp(urls.get(position), true, "");
        player.startPlayLogic();
        if (isScanning) {
            controllayout.setVisibility(View.GONE);
            return;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (isSeeking) {
                    // While the user drags, the labels preview the target time. For example,
                    // progress 40 of a 90000 ms video shows 40*90000/100 = 36000 ms.
                    startTv.setText(TimeFormatter.format(seekBar.getProgress() * player.getDuration() / 100, "mm:ss"));
                    endTv.setText(TimeFormatter.format(player.getDuration(), "mm:ss"));
                    showControls();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending hide so the controls stay up during the drag; each release
                // branch below posts it again.
                mProgressH.removeMessages(MSG_WHAT_UI_VISIBLE);
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isEnded = false;
                // A release at 0 seeks to 1 ms and then falls through to the resume check.
                if (seekBar.getProgress() == 0) {
                    player.seekTo(1);
                    mProgressH.sendEmptyMessageDelayed(MSG_WHAT_UI_VISIBLE, 2 * 1000);
                } else if ((seekBar.getProgress() == 99) || (seekBar.getProgress() == 100)) {
                    // A release at 99 or 100 jumps to one second before the end and pauses. With a
                    // 60000 ms duration that seeks to 59000, and 59000 + 1200 > 60000, so on the
                    // last video the next tick shows the toast and sets isEnded. The tick is
                    // restarted one second out, and the early return skips the resume so playback
                    // stays paused.
                    player.seekTo(player.getDuration() - 1000);
                    player.onVideoPause();
                    mProgressH.sendEmptyMessageDelayed(MSG_WHAT_UI_VISIBLE, 2 * 1000);
                    mProgressH.removeMessages(MSG_WHAT_PROGRESS);
                    mProgressH.sendEmptyMessageDelayed(MSG_WHAT_PROGRESS, 1000);
                    isSeeking = false;
                    return;
                } else {
                    // Middle values map linearly: progress 25 of an 80000 ms video seeks to 20000
                    // ms.
                    player.seekTo(seekBar.getProgress() * player.getDuration() / 100);
                    mProgressH.sendEmptyMessageDelayed(MSG_WHAT_UI_VISIBLE, 2 * 1000);
                }
                // A seek made while paused resumes playback, including a seek made after the end
                // pause.
                if (player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PAUSE) {
                    player.onVideoResume();
                }
                isSeeking = false;
            }
        });
        // Refreshes the labels at once instead of waiting for the first tick one second later.
        updateProgress();
        //延时隐藏控制面板
        mProgressH.sendEmptyMessageDelayed(MSG_WHAT_UI_VISIBLE, 2 * 1000);
        mProgressH.sendEmptyMessageDelayed(MSG_WHAT_PROGRESS, 1000);
    }

    /**
     * The views must be bound before readIntentExtras, whose collect query updates collectBtn, and
     * before setupPlayer, which drives the controls.
     */
    public final void bindViews() {
        player = findViewById(R.id.player);
        playBtn = findViewById(R.id.play_btn);
        perBtn = findViewById(R.id.left_arrow);
        nextBtn = findViewById(R.id.right_arrow);
        collectBtn = findViewById(R.id.collect_btn);
        startTv = findViewById(R.id.tv_play_start_time);
        endTv = findViewById(R.id.end_time);
        seekBar = findViewById(R.id.play_seekbar);
        controllayout = findViewById(R.id.control_bar);
        bt_layout = findViewById(R.id.bt_layout);
        playBtn.setOnClickListener(this);
        perBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        readIntentExtras();
        setupPlayer();
    }

    /**
     * On success, the status is queried again instead of setting isCollected directly, so the icon
     * and the flag follow the server's answer.
     */
    public final void addCollect(String uuid) {
        showLoading();
        getPresenter().addCollect(uuid, new ResponseCallback<PersonCollectSetBean>() {
            @Override
            public void onSuccess(PersonCollectSetBean data) {
                hideLoading();
                queryCollectStatus(uuid);
            }

            @Override
            public void onFailure(String data) {
                hideLoading();
                ToastUtil.show("收藏失败，请稍后再试");
            }
        });
    }

    /**
     * The mirror of addCollect: a successful removal also queries the status again. On failure
     * isCollected and the icon stay unchanged.
     */
    public final void removeCollect(String uuid) {
        showLoading();
        getPresenter().removeCollect(uuid, new ResponseCallback<PersonCollectSetBean>() {
            @Override
            public void onSuccess(PersonCollectSetBean data) {
                hideLoading();
                queryCollectStatus(uuid);
            }

            @Override
            public void onFailure(String data) {
                hideLoading();
                ToastUtil.show("取消收藏失败，请稍后再试");
            }
        });
    }

    public final void showControls() {
        controllayout.setVisibility(View.VISIBLE);
        bt_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the controls are hidden. Otherwise it also sets the total-time label,
     * which the tick never updates.
     */
    public final void updateProgress() {
        if (controllayout.getVisibility() == View.VISIBLE) {
            startTv.setText(TimeFormatter.format(player.getCurrentPositionWhenPlaying(), "mm:ss"));
            endTv.setText(TimeFormatter.format(player.getDuration(), "mm:ss"));
            if (player.getDuration() != 0)
                seekBar.setProgress(player.getCurrentPositionWhenPlaying() * 100 / player.getDuration());
            if (player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_pause_normal));
            } else {
                playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_play_normal));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_out_videoplaying;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCreated = true;
        bindViews();
    }

    @Override
    public void onBackPressed() {
        // When GSYVideoManager.backFromWindowFull(this) returns true, the back press is consumed and
        // the activity stays.
        if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player manager along with the activity; onResume resumes it.
        com.shuyu.gsyvideoplayer.GSYVideoManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every handler message stops the progress tick, which would otherwise keep
        // posting itself and reading the player after the release.
        mProgressH.removeCallbacksAndMessages(null);
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.shuyu.gsyvideoplayer.GSYVideoManager.onResume();
    }

    @Override
    public void onClick(View view) {
        // Every click ends by restarting the hide timer, including clicks that only show a
        // boundary toast.
        switch (view.getId()) {
            case R.id.play_btn:
                // After the last video ends, play only repeats the toast until a seek or the
                // previous arrow clears isEnded.
                if (isEnded) {
                    ToastUtil.show(getResources().getString(R.string.is_last_video));
                    break;
                }
                // A null manager counts as not playing, so the click resumes. The icon is set here
                // directly instead of waiting for onDismissControlTimer.
                if ((player.getGSYVideoManager() != null) && player.getGSYVideoManager().isPlaying()) {
                    player.onVideoPause();
                    playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_play_normal));
                } else {
                    player.onVideoResume();
                    playBtn.setBackground(getResources().getDrawable(R.mipmap.ic_pause_normal));
                }
                break;
            case R.id.left_arrow:
                if (position == 0) {
                    ToastUtil.show(getResources().getString(R.string.is_first_video));
                    break;
                }
                position--;
                // Only the previous arrow needs to clear isEnded: isEnded is set only on the last
                // video, and the next arrow is refused there.
                isEnded = false;
                player.setUp(urls.get(position), true, "");
                player.startPlayLogic();
                queryCollectStatus(collectIds.get(position));
                break;
            case R.id.right_arrow:
                if (position == (urls.size() - 1)) {
                    ToastUtil.show(getResources().getString(R.string.is_last_video));
                    break;
                }
                position++;
                player.setUp(urls.get(position), true, "");
                player.startPlayLogic();
                queryCollectStatus(collectIds.get(position));
                break;
            case R.id.collect_btn:
                // isCollected is set only by the status query, so a second tap before the query
                // returns repeats the same add or remove.
                if (isCollected) {
                    removeCollect(collectIds.get(position));
                } else {
                    addCollect(collectIds.get(position));
                }
                break;
            default:
                break;
        }
        resetHideTimer();
    }
}
