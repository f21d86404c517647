/*
 * Runs a course page that either plays a lesson video with question dialogs at set points or, when
 * the course has no video, walks through all of its questions in order. Course data is fetched
 * once, and its list of timed entries (a time plus groups of questions) feeds both the seek-bar
 * markers and the question flow. A timer posts messages to a handler, which refreshes the seek
 * bar. When the bar's progress equals an entry's time, the video pauses and dispatchNextQuestion
 * picks a dialog by group type. Dialog callbacks move the shared indices groupIndex, questionIndex
 * and timedIndex and call the dispatcher again, and the final path submits the answer count and
 * opens the next page.
 */
package com.example.mywhaleai.school.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base.api.ResponseCallback;
import app.core.common.framework.handler.CountdownTimer;
import app.core.common.framework.handler.WeakHandler;
import app.core.common.school.CourseApi;
import app.school.question.page.AudioRecorder;
import app.core.common.school.helper.QuestionPlayer;
import app.school.question.page.ResultNavigator;
import app.core.common.util.AppContext;
import app.core.common.util.DensityUtil;
import app.core.common.util.LogUtil;
import app.core.common.util.ShareUtil;
import app.core.common.util.StatusBarUtil;
import app.core.common.util.ToastUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.library.player.VideoPlayGSY;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.bean.SchoolShareBean;
import com.example.mywhaleai.school.dialog.QuestionDialogFiveType;
import com.example.mywhaleai.school.dialog.QuestionDialogFourType;
import com.example.mywhaleai.school.dialog.QuestionDialogOneType;
import com.example.mywhaleai.school.dialog.QuestionDialogThreeType;
import com.example.mywhaleai.school.view.QuestionResultView;
import com.example.mywhaleai.view.MyVideoView;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import core.common.base.util.UserStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 课程详情页
 */

public class CourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden for modules 3 and 4, yet still paused and released on every exit path, so it must
     * stay non-null.
     */
    private VideoPlayGSY videoPlayer;
    private ImageView coverImage;
    private ImageView shareButton;
    public ImageView playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    public SeekBar progressBar;
    private RelativeLayout markerLayout;
    private MyVideoView videoView;
    private LinearLayout videoContainer;
    private QuestionResultView resultView;
    private RelativeLayout contentLayout;

    /**
     * Position of the current question inside the current group; type 4 and 5 dialogs show one
     * question at a time and step this index.
     */
    private int questionIndex = 0;

    /**
     * Index into questionGroups; moving it past the end ends the current timed entry.
     */
    private int groupIndex = 0;
    /**
     * Index into timedQuestions; it only advances in the flow without video or when type 4 or 5
     * handlers run past the last group.
     */
    private int timedIndex = 0;

    /**
     * Each entry holds a time in whole seconds, as a string, and its groups; filled in
     * applySchoolData.
     */
    public List<SchoolData.DataBeanX.QuestionBeanX> timedQuestions;
    /**
     * Groups of the entry being asked; replaced by showQuestionGroup and, in the flow without
     * video, reloaded from timedQuestions at timedIndex on each dispatch.
     */
    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean> questionGroups;

    /**
     * Video length in milliseconds, set in onPrepared; it stays 0 when the course has no video, so
     * "greater than 0" marks the video flow throughout the class.
     */
    private int videoDuration;

    private QuestionDialogOneType oneTypeDialog;
    private QuestionDialogThreeType threeTypeDialog;
    private QuestionDialogFourType fourTypeDialog;
    private QuestionDialogFiveType fiveTypeDialog;

    private CountdownTimer countdownTimer;
    private ProgressHandler progressHandler;
    /**
     * Cleared while the user drags the thumb, so timer refreshes do not move the bar under the
     * finger.
     */
    private boolean progressEnabled = true;

    private CourseApi requestManager;
    private SchoolData schoolData;
    private IjkMediaPlayer mediaPlayer;

    private String courseId;
    private String moduleType;
    /**
     * Sent in finishCourse; it starts at 2 and becomes 1 once the seek bar reports any progress
     * change.
     */
    private int playMode = 2;

    /**
     * Read by ShareHandler when it shares a link.
     */
    private Bitmap shareBitmap;

    public CourseActivity() {
        new ShareHandler(this, this);
    }

    /**
     * On message 1000 it reads url, title and content from the message bundle and shares them as a
     * link with the activity's shareBitmap; without an activity reference the message is dropped.
     */
    public static class ShareHandler extends WeakHandler<CourseActivity> {

        public ShareHandler(Context context, CourseActivity ref) {
            super(context, ref);
        }

        @Override
        public void handleMessage(Message msg, CourseActivity ref) {
            if (ref == null)
                return;
            if (msg.what == 1000) {
                Bundle data = msg.getData();
                ShareUtil.shareLink((String) data.get("url"),
                        (String) data.get("title"),
                        (String) data.get("content"),
                        ref.shareBitmap,
                        1);
            }
        }
    }

    /**
     * Count of correct answers from recordings and type 4 and 5 dialogs; sent as a string when the
     * result is submitted.
     */
    private int correctCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.apply(getWindow());
        // Keeps the screen on while the lesson plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        immersive = true;
        try {
            Intent intent = getIntent();
            // Both extras are strings; moduleType is later parsed with Integer.parseInt, so a
            // missing or non-numeric value throws at the parse below.
            moduleType = intent.getStringExtra("module");
            courseId = intent.getStringExtra("courseId");
        } catch (Exception ex) {
        }
        videoPlayer = findViewById(R.id.video_player);
        playPauseButton = findViewById(R.id.iv_play_pause);
        shareButton = findViewById(R.id.iv_share_class);
        shareButton.setOnClickListener(this);
        currentTimeText = findViewById(R.id.tv_cur_time);
        totalTimeText = findViewById(R.id.tv_total_time);
        progressBar = findViewById(R.id.seekBar);
        markerLayout = findViewById(R.id.rl);
        coverImage = findViewById(R.id.progress_icon);
        videoView = findViewById(R.id.video_view);
        videoContainer = findViewById(R.id.rl_video_main);
        contentLayout = findViewById(R.id.course_layout);
        // Modules 3 and 4 hide the video player and use the main color as background; other
        // modules show the player over a transparent background.
        if (Integer.parseInt(moduleType) == 3 || Integer.parseInt(moduleType) == 4) {
            videoPlayer.setVisibility(View.GONE);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.main_color));
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // The shared question audio player must be ready before any dialog or recording plays
        // audio.
        QuestionPlayer.init();
        mediaPlayer = QuestionPlayer.getPlayer();

        playPauseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        progressHandler = new ProgressHandler(this, this);
        // The request is asynchronous; the cover animation runs while it loads.
        loadSchoolData();
        startCoverAnimation();
        // Sharing is offered only for modules 1 and 2.
        if (!TextUtils.isEmpty(moduleType) && (moduleType.equals("1") || moduleType.equals("2"))) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more progress messages are posted to a destroyed page.
        cancelCountdown();
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Draws one 15 dp dot over the seek bar for each timed entry, and must run after the bar's max
     * is set in onPrepared. Example: bar width 1000 px, paddings 20 px each, max 300 s, time 150
     * gives left = 20 + 960 * 150 / 300 = 500, and the dot is shifted left by half its width to
     * center on that point. The multiply happens before the divide, so integer math keeps
     * precision; a parse failure or a max of 0 throws, is caught, and stops adding markers.
     */
    private void addTimeMarkers() {
        try {
            for (int i = 0; i < timedQuestions.size(); i++) {

                SchoolData.DataBeanX.QuestionBeanX timedQuestion = timedQuestions.get(i);

                int time = Integer.parseInt(timedQuestion.getTime());

                RelativeLayout.LayoutParams layoutParams;
                int iv_index_click_width = DensityUtil.dp2px(this, 15);

                ImageView shade1 = new ImageView(this);
                layoutParams = new RelativeLayout.LayoutParams(iv_index_click_width, iv_index_click_width);

                int left = progressBar.getPaddingLeft() + (progressBar.getWidth()
                        - progressBar.getPaddingLeft() - progressBar.getPaddingRight()) * time / progressBar.getMax();//根据进度和SeekBar长度计算位置
                layoutParams.leftMargin = left - iv_index_click_width / 2;//让中剧与progress对应
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                shade1.setBackgroundResource(R.drawable.dro_iv);
                shade1.setLayoutParams(layoutParams);
                markerLayout.addView(shade1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog for the current position or, when a level is used up, advances and calls
     * itself. In the video flow only groupIndex is checked, and running past the last group
     * dismisses dialogs, hides the result view and resumes playback. Types 1 and 2 share one
     * dialog; other type values show nothing.
     */
    private void dispatchNextQuestion() {
        if (questionGroups == null || questionGroups.size() <= 0) return;

        // Module 2 keeps playing here; other modules pause before a question appears.
        if (Integer.parseInt(moduleType) != 2) {
            if (videoDuration > 0) {
                if (videoPlayer.getGSYVideoManager().isPlaying()) {
                    pausePlayback();
                }
            }
        }

        if (videoDuration > 0) { //视频题目

            if (groupIndex < questionGroups.size()) {
                SchoolData.DataBeanX.QuestionBeanX.DataBean group = questionGroups.get(groupIndex);
                switch (group.getType()) {
                    case 1:
                    case 2:
                        showOneTypeDialog(group);
                        break;
                    case 3:
                        showThreeTypeDialog(group);
                        break;
                    case 4:
                        showFourTypeDialog(group);
                        break;
                    case 5:
                        // Type 5 receives the single question at questionIndex, not the whole
                        // group.
                        showFiveTypeDialog(group.getQuestion().get(questionIndex), group);
                        break;
                }
            } else {
                dismissDialogs();

                if (resultView != null) {
                    resultView.setVisibility(View.GONE);
                }
                if (videoDuration > 0) {
                    resumePlayback();
                }
            }
        } else {
            // Without video every entry is asked in turn. Example: entry 0 with one group of 2
            // questions; when questionIndex reaches 2, groupIndex goes to 1, which is past the
            // end, so timedIndex becomes 1 and both inner indices reset before the recursive call.
            if (timedIndex < timedQuestions.size()) {
                questionGroups = timedQuestions.get(timedIndex).getData();
                if (groupIndex < questionGroups.size()) {
                    SchoolData.DataBeanX.QuestionBeanX.DataBean group = questionGroups.get(groupIndex);
                    if (questionIndex < group.getQuestion().size()) {
                        switch (group.getType()) {
                            case 1:
                            case 2:
                                showOneTypeDialog(group);
                                break;
                            case 3:
                                showThreeTypeDialog(group);
                                break;
                            case 4:
                                showFourTypeDialog(group);
                                break;
                            case 5:
                                showFiveTypeDialog(group.getQuestion().get(questionIndex), group);
                                break;
                        }
                    } else {
                        groupIndex++;
                        questionIndex = 0;
                        dispatchNextQuestion();
                    }
                } else {
                    groupIndex = 0;
                    questionIndex = 0;
                    timedIndex++;
                    dismissDialogs();
                    dispatchNextQuestion();
                }
            } else {
                // All entries are done: with video playback resumes; without video, modules 3 and
                // 4 go on to upload the recording and leave.
                dismissDialogs();
                if (videoDuration > 0) {
                    resumePlayback();
                } else {
                    if (Integer.parseInt(moduleType) == 3||Integer.parseInt(moduleType) == 4) {
                        uploadRecording();
                    }
                }
            }
        }
    }

    /**
     * The result view is created and added to the layout only once, then shown with the score. Its
     * close listener is replaced on each call; closing hides it, moves to the next group and
     * dispatches again.
     */
    private void showResultView(int score) {
        if (resultView == null) {
            resultView = new QuestionResultView(this);
            contentLayout.addView(resultView);
            resultView.getLayoutQuestionResult().setPadding(0, 0, DensityUtil.dp2px(AppContext.get(), 20), 0);
        }
        if (resultView.getVisibility() == View.GONE) {
            resultView.setVisibility(View.VISIBLE);
        }
        resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
            @Override
            public void onOtherManage() {
                resultView.setVisibility(View.GONE);
                groupIndex++;
                dispatchNextQuestion();
            }
        });
        resultView.showGold(score);
    }

    /**
     * Shows the cover icon for one run of the loop animation while course data loads, and hides it
     * when the animation ends.
     */
    private void startCoverAnimation() {
        coverImage.setVisibility(View.VISIBLE);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.selector_course_loop_anima);
        hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coverImage.startAnimation(hyperspaceJumpAnimation);
    }

    /**
     * Starts a new set of groups at group 0 and question 0. Module 2 dispatches
     * at once. Other modules pause the video first. They dispatch at once only for a type 4 group
     * while playing, and otherwise after the looping cover animation ends.
     */
    private void showQuestionGroup(List<SchoolData.DataBeanX.QuestionBeanX.DataBean> groups) {
        this.questionGroups = groups;
        groupIndex = 0;
        questionIndex = 0;
        if (Integer.parseInt(moduleType) == 2) {
            dispatchNextQuestion();
        } else {
            // This empty check covers only non-module-2 courses; module 2 relies on the same check
            // inside dispatchNextQuestion.
            if (questionGroups == null || questionGroups.size() <= 0) return;

            if (videoDuration > 0) { //视频题目
                if (videoPlayer.getGSYVideoManager().isPlaying()) {
                    pausePlayback();
                }
            }

            // Only the first group decides between an immediate dispatch and waiting for the cover
            // animation to end.
            SchoolData.DataBeanX.QuestionBeanX.DataBean group = questionGroups.get(0);
            if (videoPlayer.getGSYVideoManager().isPlaying() && group.getType() == 4) {
                dispatchNextQuestion();
            } else {
                coverImage.setVisibility(View.VISIBLE);
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.selector_course_loop_anima);
                hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        coverImage.setVisibility(View.GONE);
                        dispatchNextQuestion();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                coverImage.startAnimation(hyperspaceJumpAnimation);
            }
        }
    }

    /**
     * Takes all groups, with their types, stored under one time point.
     */
    private void showTimedQuestion(SchoolData.DataBeanX.QuestionBeanX timedQuestion) {
        List<SchoolData.DataBeanX.QuestionBeanX.DataBean> groups = timedQuestion.getData();//获得该时间点下的所有题目，包括题型
        showQuestionGroup(groups);
    }

    /**
     * Set when a timed question fires outside module 2.
     */
    private boolean seekTriggered = false;

    private void setupSeekBar() {
        startCountdown();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the progress in seconds to milliseconds for the time text. Only changes
                // that do not come from the user, such as those set by refreshProgress, can
                // trigger questions, so dragging past a marker asks nothing. The match is on exact
                // strings: progress 30 fires an entry whose time is "30".
                int duration = videoPlayer.getDuration();
                updateProgressDisplay(duration, progress * 1000);

                playMode = 1;
                if (!fromUser) {
                    for (SchoolData.DataBeanX.QuestionBeanX timedQuestion : timedQuestions) {
                        if (timedQuestion.getTime().equals(progress + "")) {
                            if (Integer.parseInt(moduleType) != 2) {
                                seekTriggered = true;
                            }
                            showTimedQuestion(timedQuestion);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressEnabled = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Timer-driven progress updates resume once the finger lifts. The thumb position,
                // in milliseconds, is clamped to 500 ms after the start and 1 s before the end.
                progressEnabled = true;
                int progress = seekBar.getProgress() * 1000;
                if (videoPlayer != null) {
                    // Example: for a 120,000 ms video, a thumb at 120 s gives 120,000, which is
                    // clamped to 119,000; a thumb at 0 gives 500.
                    int maxProgress = videoPlayer.getDuration() - 1000;
                    if (progress > maxProgress)
                        progress = maxProgress;
                    if (progress <= 0)
                        progress = 500;
                    videoPlayer.seekTo(progress);
                }
            }
        });
    }

    /**
     * A timer that is still running is cancelled before a new ProgressTimer is started, so only
     * one timer posts ticks.
     */
    private void startCountdown() {
        if (countdownTimer != null && !countdownTimer.finished) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new ProgressTimer(this, this);
        countdownTimer.start(0, 1000);
    }

    /**
     * Handles message 1 from ProgressTimer by refreshing the bar and texts, but only while a
     * player exists and the user is not dragging.
     */
    public static class ProgressHandler extends WeakHandler<CourseActivity> {

        public ProgressHandler(Context context, CourseActivity ref) {
            super(context, ref);
        }

        @Override
        public void handleMessage(Message msg, CourseActivity ref) {
            if (ref == null) {
                return;
            }
            if (msg.what == 1) {
                if (ref.videoPlayer != null) {
                    if (ref.progressEnabled) {
                        ref.refreshProgress();
                    }
                }
            }

        }
    }

    /**
     * Each tick posts message 1 to the activity's ProgressHandler instead of touching views
     * itself; an OutOfMemoryError while obtaining the message only skips that tick.
     */
    public static class ProgressTimer extends CountdownTimer<CourseActivity> {

        public ProgressTimer(Context context, CourseActivity ref) {
            super(context, ref);
        }

        @Override
        public void onTick(CourseActivity ref) {
                try {
                    Message message = Message.obtain();
                    message.what = 1;
                    ref.progressHandler.sendMessage(message);
                } catch (OutOfMemoryError e) {
                }
        }
    }

    /**
     * Global player options must be set before setUp: accurate seek is turned on through an ijk
     * player option, and render and show types are fixed. UI listener events are ignored.
     * onPrepared stores the duration and sets the bar's max in whole seconds, for example 125,400
     * ms becomes 125, and only then places markers. When playback completes, the course is
     * finished.
     */
    private void setupVideoPlayer(String url) {
        VideoOptionModel option = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        List<VideoOptionModel> options = new ArrayList<>();
        options.add(option);

        GSYVideoManager.instance().setOptionModelList(options);

        GSYVideoType.setRenderType(2);

        IjkPlayerManager.setLogLevel(8);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        //1.设置视频地址
        videoPlayer.setUp(url, true, "");
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.setOnListener(new VideoPlayGSY.UiListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onPauseUi() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onDismissControlTimer() {

            }

            @Override
            public void onUiToggle() {
                videoContainer.getVisibility();
            }

            @Override
            public void onShowProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {

            }
        });
        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // 获取视频总时长
                videoDuration = videoPlayer.getDuration();
                progressBar.setMax(videoDuration / 1000);
                playPauseButton.setBackgroundResource(R.mipmap.home_pause_white_iv);
                addTimeMarkers();
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                pausePlayback();
                finishCourse();
            }
        });
        videoPlayer.startPlayLogic();
    }

    /**
     * Stops both players, sends the result without waiting for its reply, opens the next module's
     * course (module "1" opens "2") and closes this page. The reply only logs the server's error
     * message.
     */
    public void finishCourse() {
        videoPlayer.onVideoPause();
        videoPlayer.release();
        QuestionPlayer.release();
        getRequestManager().submitAnswer(UserStore.instance.getUserId(), courseId, moduleType, "3", playMode + "", correctCount + "", "", new ResponseCallback<CommonStringBean>() {

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(CommonStringBean bean) {
                LogUtil.log(moduleType + "====================" + bean.getError_message());
            }
        });
        ResultNavigator.openCourse(CourseActivity.this, "" + (Integer.parseInt(moduleType) + 1), courseId);
        finish();
    }

    /**
     * The dialog is built once and reused until dismissDialogs clears it. onNext stops question
     * audio and moves to the next group; closing it stops audio, runs onQuestionClosed and
     * dismisses every dialog.
     */
    private void showOneTypeDialog(SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        if (oneTypeDialog == null) {
            oneTypeDialog = QuestionDialogOneType.create(this);
            oneTypeDialog.attach(this);
            oneTypeDialog.setListener(new QuestionDialogOneType.Listener() {

                @Override
                public void onNext() {
                    QuestionPlayer.stop();
                    QuestionPlayer.reset();

                    if (groupIndex < questionGroups.size()) {
                        groupIndex++;

                        dispatchNextQuestion();
                    } else {
                        dismissDialogs();
                        if (videoDuration > 0) {
                            resumePlayback();
                        }
                    }
                }

                @Override
                public void dismiss() {
                    QuestionPlayer.stop();
                    QuestionPlayer.reset();
                    onQuestionClosed();
                    dismissDialogs();
                }
            });
        }
        oneTypeDialog.show(group);
    }

    /**
     * The correct answers arrive as one comma-separated string, so "a,b" becomes the list [a, b].
     * A correct result dismisses dialogs and shows the group's gold, and closing that result view
     * moves to the next group. A wrong result leaves the dialog open.
     */
    private void showThreeTypeDialog(SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        if (threeTypeDialog == null) {
            threeTypeDialog = QuestionDialogThreeType.create(this);
            threeTypeDialog.attach(this);
            threeTypeDialog.setListener(new QuestionDialogThreeType.Listener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        dismissDialogs();
                        showResultView(group.getGold());
                    }
                }

                @Override
                public void dismiss() {
                    dismissDialogs();
                    onQuestionClosed();
                }
            });
        }

        List<String> answers = Arrays.asList(group.getAnswer().getAnswer_correct().split(","));
        threeTypeDialog.show(group.getAudio(), group.getQuestion(), answers, group.getName());
    }

    /**
     * Chooses by the current question's image. Without an image it is a speaking task that
     * dismisses dialogs and records the group's first question, either after the group audio
     * finishes or at once when there is no audio; only a correct recording counts and shows the
     * result view. With an image it shows one question at a time in a dialog.
     */
    private void showFourTypeDialog(SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        //图片不为空，则显示选项，否则直接弹出录音框
        if (TextUtils.isEmpty(group.getQuestion().get(questionIndex).getImg())) {
            dismissDialogs();
            if (!TextUtils.isEmpty(group.getAudio())) {//播放音频
                playQuestionAudio(group.getAudio(), group);
            } else {
                AudioRecorder.startRecording(CourseActivity.this, group.getQuestion().get(0), videoView);
                AudioRecorder.setListener(new AudioRecorder.RecordListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            correctCount++;
                            showResultView(group.getGold());
                        }
                    }
                });
            }
        } else {
            if (fourTypeDialog == null) {
                fourTypeDialog = QuestionDialogFourType.create(this);
                fourTypeDialog.attach(this);
                fourTypeDialog.setListener(new QuestionDialogFourType.Listener() {
                    @Override
                    public void onResult(boolean success) {
                        if (resultView != null) {
                            resultView.setVisibility(View.GONE);
                        }
                        if (success) {
                            correctCount++;
                        }
                        // Steps through the group's questions, then moves to the next group with
                        // questionIndex reset, counting each correct answer along the way.
                        questionIndex++;

                        if (questionIndex < questionGroups.get(groupIndex).getQuestion().size()) {
                            dispatchNextQuestion();
                        } else {
                            dismissDialogs();
                            if (groupIndex < questionGroups.size()) {
                                groupIndex++;
                                questionIndex = 0;
                                dispatchNextQuestion();
                            } else {
                                groupIndex = 0;
                                questionIndex = 0;
                                timedIndex++;
                                dispatchNextQuestion();
                            }
                        }
                    }

                    @Override
                    public void dismiss() {
                        dismissDialogs();
                        onQuestionClosed();
                    }
                });
            }
            // Gold is paid only on the last question: for 3 questions, index 2 is at least 3 - 1
            // and gets the group's gold, while indices 0 and 1 get 0.
            int gold = questionIndex >= questionGroups.get(groupIndex).getQuestion().size() - 1 ? group.getGold() : 0;
            SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question = group.getQuestion().get(questionIndex);
            fourTypeDialog.show(group.getAudio(), question.getAudio(), question, gold);
        }
    }

    /**
     * Works like the image branch of type 4, but also shows the group image. After the last
     * question it dismisses and clears only its own dialog, so the next group builds a new one
     * with a fresh listener.
     */
    private void showFiveTypeDialog(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        if (fiveTypeDialog == null) {
            fiveTypeDialog = QuestionDialogFiveType.create(this);
            fiveTypeDialog.attach(this);
            fiveTypeDialog.setListener(new QuestionDialogFiveType.Listener() {
                @Override
                public void onResult(boolean success) {
                    if (resultView != null) {
                        resultView.setVisibility(View.GONE);
                    }
                    if (success) { //回答正确
                        correctCount++;
                    }
                    questionIndex++;
                    if (questionIndex < questionGroups.get(groupIndex).getQuestion().size()) {
                        dispatchNextQuestion();
                    } else {
                        fiveTypeDialog.dismiss(CourseActivity.this);
                        fiveTypeDialog = null;
                        if (groupIndex < questionGroups.size()) {
                            groupIndex++;
                            questionIndex = 0;
                            dispatchNextQuestion();
                        } else {
                            groupIndex = 0;
                            questionIndex = 0;
                            timedIndex++;
                            dispatchNextQuestion();
                        }
                    }
                }

                @Override
                public void dismiss() {
                    dismissDialogs();
                    onQuestionClosed();
                }
            });
        }
        // Same last-question rule as type 4: only the final question carries the group's gold.
        int gold = questionIndex >= questionGroups.get(groupIndex).getQuestion().size() - 1 ? group.getGold() : 0;
        fiveTypeDialog.show(group.getAudio(), group.getImg(), question.getAudio(), question, gold);
    }

    /**
     * Each open dialog is dismissed and its field cleared, so the next show builds a new one.
     * While the activity is finishing nothing is dismissed and the references stay set.
     */
    private void dismissDialogs() {
        if (oneTypeDialog != null) {
            if (!isFinishing()) {
                oneTypeDialog.dismiss(this);
                oneTypeDialog = null;
            }
        }
        if (threeTypeDialog != null) {
            if (!isFinishing()) {
                threeTypeDialog.dismiss(this);
                threeTypeDialog = null;
            }
        }
        if (fourTypeDialog != null) {
            if (!isFinishing()) {
                fourTypeDialog.dismiss(this);
                fourTypeDialog = null;
            }
        }
        if (fiveTypeDialog != null) {
            if (!isFinishing()) {
                fiveTypeDialog.dismiss(this);
                fiveTypeDialog = null;
            }
        }
    }

    private void onQuestionClosed() {
        if (resultView != null) {
            // Hides any score left on screen before deciding between resuming and leaving.
            resultView.setVisibility(View.GONE);
        }

        // Modules 3 and 4 finish the page when a question is closed, and release the player. For
        // a video course of another module, playback resumes. Without video, the player is
        // released.
        if (videoDuration > 0) {
            QuestionPlayer.release();
            if (Integer.parseInt(moduleType) == 3 || Integer.parseInt(moduleType)==4) {
                videoPlayer.onVideoPause();
                videoPlayer.release();
                finish();
            } else {
                resumePlayback();
            }
        } else {
            videoPlayer.onVideoPause();
            videoPlayer.release();
            QuestionPlayer.release();
            if (Integer.parseInt(moduleType) == 3 || Integer.parseInt(moduleType)==4) {
                finish();
            }
        }
    }

    /**
     * Plays the group audio and starts recording the group's first question only when playback
     * completes; the completion and record listeners are replaced on each call. A correct
     * recording adds to the count and shows the gold.
     */
    private void playQuestionAudio(String url, SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        QuestionPlayer.play(url);
        QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                AudioRecorder.startRecording(CourseActivity.this, group.getQuestion().get(0), videoView);
                AudioRecorder.setListener(new AudioRecorder.RecordListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            correctCount++;
                            showResultView(group.getGold());
                        }
                    }
                });
            }
        });
    }

    /**
     * Acts only while playing, so calling it twice is harmless; it switches the button to the play
     * icon.
     */
    private void pausePlayback() {
        if (videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.onVideoPause();
            videoPlayer.getCurrentPositionWhenPlaying();
            playPauseButton.setBackgroundResource(R.mipmap.home_play_white_iv);
        }
    }

    /**
     * Acts only when not playing; it resumes without seeking and switches the button to the pause
     * icon.
     */
    private void resumePlayback() {
        if (!videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.onVideoResume(false);
            playPauseButton.setBackgroundResource(R.mipmap.home_pause_white_iv);
        }
    }


    /**
     * Called on each timer message. It matches the button icon to the player state, skips the bar
     * and texts while buffering, and moves the bar only when the position is positive and the
     * player is playing or paused. The shown time adds displayLead to the position: at 65,300 ms
     * of 200,000, the bar is set to 65 and the text shows 66,290 ms, that is "01:06".
     */
    private void refreshProgress() {
        int position = videoPlayer.getCurrentPositionWhenPlaying();
        int duration = videoPlayer.getDuration();
        int displayLead = 990;
        if (duration > 0 && progressBar.getProgress() < duration) {
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PAUSE) {
                playPauseButton.setBackgroundResource(R.mipmap.home_play_white_iv);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.home_pause_white_iv);
            }
            // While buffering only the button icon is updated. The bar and the time texts are left
            // as they are.
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING_BUFFERING_START) {
                return;
            }

            if (progressEnabled) {
                int max = duration / 1000;
                progressBar.setMax(max);
                // 获取当前视频播放的总进度，返回毫秒
                if (position > 0 && (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PAUSE || videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING)) {
                    progressBar.setProgress(position / 1000);
                }
            }
            // The position is clamped to the duration before the lead is added;
            // updateProgressDisplay clamps again after it.
            position = position > duration ? duration : position;
            updateProgressDisplay(duration, position + displayLead);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is 0.
     * Example: 3,725,000 gives "01:02:05" and 65,000 gives "01:05". Hours wrap at 24, so 25 hours
     * shows as "01".
     */
    public String formatTime(int time) {
        long ms = time;

        long second = (ms / 1000) % 60;
        long minute = (ms / (60 * 1000)) % 60;
        long hour = (ms / (60 * 60 * 1000)) % 24;

        String result;
        if (hour != 0) {
            result = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            result = String.format("%02d:%02d", minute, second);
        }

        return result;
    }

    public void setCurrentTimeText(int time) {
        if (currentTimeText != null) {
            String text = formatTime(time);
            if (!TextUtils.isEmpty(text)) {
                currentTimeText.setText(text);
            }
        }
    }

    public void setTotalTimeText(int time) {
        if (totalTimeText != null) {
            String text = formatTime(time);
            if (!TextUtils.isEmpty(text)) {
                totalTimeText.setText(text);
            }
        }
    }

    /**
     * The system back action runs first; after it, the video and question audio are stopped and
     * released.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
            videoPlayer.release();
        }
        QuestionPlayer.release();
    }

    /**
     * The play/pause button toggles on the manager's playing state; leaving releases both players
     * before finishing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_share_class:
                shareCourse();
                break;
            case R.id.iv_play_pause:
                if (videoPlayer.getGSYVideoManager().isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            case R.id.iv_back:
                videoPlayer.onVideoPause();
                videoPlayer.release();
                QuestionPlayer.release();
                finish();
                break;
        }

    }

    /**
     * Uses the first share entry only. It needs a url, a title and an image path, and any of them
     * being empty shows the network-error toast. An empty entry list just hides the loading view.
     */
    private void shareCourse() {
        showLoading();
        getRequestManager().getShareInfo(moduleType, courseId, new ResponseCallback<SchoolShareBean>() {
            @Override
            public void onSuccess(SchoolShareBean bean) {
                hideLoading();
                if (bean != null && bean.getData().size() > 0) {
                    String url = bean.getData().get(0).getUrl();
                    String title = bean.getData().get(0).getTitle();
                    String content = bean.getData().get(0).getMessage();
                    String imgPath = bean.getData().get(0).getImages();
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(imgPath)) {
                        ToastUtil.show(getResources().getString(R.string.bn_netError));
                    } else {
                        ShareUtil.share("3", url, title, content, imgPath);
                    }

                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(getResources().getString(R.string.bn_netError));
                hideLoading();
            }
        });
    }

    /**
     * Pauses all video when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While any question dialog is open the video stays paused on return, so the question is
        // not played over.
        if (oneTypeDialog != null || threeTypeDialog != null ||
                fourTypeDialog != null || fiveTypeDialog != null) {
            return;
        }
        GSYVideoManager.onResume();
    }

    /**
     * Created on first use and then reused for every request from this page.
     */
    public CourseApi getRequestManager() {
        if (requestManager == null) {
            requestManager = new CourseApi(this);
        }
        return requestManager;
    }

    /**
     * Only a response with error_code 0 is stored and applied; any other code, or a null body,
     * shows a toast. A failure only hides the loading view.
     */
    private void loadSchoolData() {
        showLoading();
        getRequestManager().getCourseData(moduleType, courseId, new ResponseCallback<SchoolData>() {
            @Override
            public void onSuccess(SchoolData bean) {
                hideLoading();
                if (bean != null) {
                    if (bean.getError_code() == 0) {
                        schoolData = bean;
                        applySchoolData();
                    } else {
                        ToastUtil.show("服务器开小差儿了");
                    }
                } else {
                    ToastUtil.show("服务器开小差儿了");
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        });
    }

    /**
     * With a video url, the player and seek bar are set up and questions are triggered by playback
     * progress. Without one, the video views and share button are hidden and questions start at
     * once from entry timedIndex, which is still 0 here, so the list needs at least one entry.
     */
    private void applySchoolData() {
        timedQuestions = schoolData.getData().getQuestion();
        String url = schoolData.getData().getVideo();
        int size = timedQuestions.size();
        if (!TextUtils.isEmpty(url)) {//视频
            setupVideoPlayer(url);
            setupSeekBar();
        } else {    //非视频题目
            videoContainer.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            showTimedQuestion(timedQuestions.get(timedIndex));
        }
    }

    /**
     * Module 3 submits with no file. Other modules upload recorder/5.mp3 from the app's external
     * files directory and submit with the returned data as the file path, or with an empty path on
     * failure, so the page is left in either case.
     */
    public void uploadRecording() {
        if ("3".equals(moduleType)) {
            submitAnswerAndExit("");
        } else {
            List<File> fileList = new ArrayList<>();
            File file = new File(getExternalFilesDir("recorder").getAbsolutePath() + "/5.mp3");
            fileList.add(file);
            getRequestManager().uploadVideos("videoList", fileList, new ResponseCallback<CommonStringBean>() {
                @Override
                public void onSuccess(CommonStringBean bean) {
                    submitAnswerAndExit(bean.getData());
                    LogUtil.log("bean = " + bean.getData());
                }

                @Override
                public void onFailure(String message) {
                    submitAnswerAndExit("");
                    LogUtil.log("bean message = " + message);

                }
            });
        }
    }

    /**
     * Releases both players and sends the result without waiting for its reply, then routes by
     * module: "3" opens module 4's course and "4" opens the learning result. Every module finishes
     * this page.
     */
    private void submitAnswerAndExit(String filePath) {
        videoPlayer.onVideoPause();
        videoPlayer.release();
        QuestionPlayer.release();
        getRequestManager().submitAnswer(UserStore.instance.getUserId(), courseId, moduleType, "3", "2", correctCount + "", filePath, new ResponseCallback<CommonStringBean>() {
            @Override
            public void onSuccess(CommonStringBean bean) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        switch (moduleType) {
            case "3":
                showLoading();
                ResultNavigator.openCourse(this, "" + (Integer.parseInt(moduleType) + 1), courseId);
                break;
            case "4":
                ResultNavigator.openLearnResult(courseId, true, this);
                break;
        }
        finish();
    }

    /**
     * Caps the shown time at the duration: position 60,990 with duration 60,000 shows "01:00".
     */
    private void updateProgressDisplay(int duration, int position) {
        setCurrentTimeText(position > duration ? duration : position);
        setTotalTimeText(duration);
    }
}
