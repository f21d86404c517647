/*
 * Plays a course module's video and pauses it at time marks to run groups of questions, then
 * reports the score and opens the next module. onCreate starts two jobs at once: the course data
 * request and the cover animation. Each sets its own flag, and startPlaybackIfReady only goes on
 * once both flags are true. During a question group the fields items, itemIndex, questionIndex and
 * correctCount hold the progress. The answer callbacks change these fields through the static
 * helpers, then redraw through showCurrentItem. When the video ends, openNextModule sends
 * correctCount and moves on to the next module's screen.
 */
package com.example.mywhaleai.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.client.main.speech.evaluate.ScoreManager;
import app.base.api.ResponseCallback;
import app.core.common.school.CourseApi;
import app.core.common.school.helper.QuestionPlayer;
import app.school.question.page.QuestionViewController;
import core.common.base.util.UserStore;
import app.core.common.util.ShareUtil;
import app.core.common.util.ToastUtil;
import app.core.common.util.StatusBarUtil;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.library.player.VideoPlayer;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.bean.SchoolShareBean;
import com.example.mywhaleai.school.view.QuestionResultView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CourseModuleOneActivity extends BaseActivity implements View.OnClickListener{
    public VideoPlayer videoPlayer;
    public String moduleId;
    public String courseId;
    public ImageView mFullScreen;
    public ImageView coverImage;
    public SchoolData schoolData;
    /**
     * Set to true only by a successful response whose error code is 0. On any other response it
     * stays false and playback never starts.
     */
    public boolean dataLoaded = false;
    public List<SchoolData.DataBeanX.QuestionBeanX> questions;
    /**
     * Set to true when the opening cover animation in revealCover ends. Together with dataLoaded
     * it gates startPlaybackIfReady.
     */
    public boolean animationDone = false;
    public CourseApi presenter;
    public int questionIndex = 0; // 某一道题
    public int itemIndex = 0; // 某一组题

    /**
     * Sent as a string in the answer report. Nothing in this class changes it.
     */
    public int moduleType = 2;
    public RelativeLayout questionPanel; // 多种样式的问题界面
    public TextView titleView; // 问题标题
    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean> items; // 组合一类型的数据
    public ScoreManager scoreManager;
    public QuestionViewController questionController;
    public QuestionResultView resultView;
    /**
     * Counts type 4 and 5 answers that score below 2. It is not reset between groups, so it adds
     * up over the whole module.
     */
    public int correctCount = 0;

    /**
     * These static helpers, down to incrementQuestionIndex, let the anonymous callbacks read and
     * write the activity's state. Each setter returns the value it just assigned.
     */
    public static void dismissQuestions(CourseModuleOneActivity activity) {
        activity.hideQuestionPanel();
    }

    public static boolean setDataLoaded(CourseModuleOneActivity activity, boolean dataLoaded) {
        return activity.dataLoaded = dataLoaded;
    }

    public static void tryStartPlayback(CourseModuleOneActivity activity) {
        activity.startPlaybackIfReady();
    }

    public static ImageView getCoverImage(CourseModuleOneActivity activity) {
        return activity.coverImage;
    }

    public static void showQuestionGroup(CourseModuleOneActivity activity, SchoolData.DataBeanX.QuestionBeanX questionBeanX) {
        activity.loadQuestionGroup(questionBeanX);
    }

    public static int getQuestionIndex(CourseModuleOneActivity activity) {
        return activity.questionIndex;
    }

    public static int setQuestionIndex(CourseModuleOneActivity activity, int questionIndex) {
        return activity.questionIndex = questionIndex;
    }

    public static int setItemIndex(CourseModuleOneActivity activity, int itemIndex) {
        return activity.itemIndex = itemIndex;
    }

    /**
     * This is a post-increment, so it returns the old index. Callers ignore the return value and
     * read the field again afterwards.
     */
    public static int incrementItemIndex(CourseModuleOneActivity activity) {
        return activity.itemIndex ++;
    }

    public static int incrementCorrectCount(CourseModuleOneActivity activity) {
        return activity.correctCount ++;
    }

    public static int getItemIndex(CourseModuleOneActivity activity) {
        return activity.itemIndex;
    }

    public static SchoolData setSchoolData(CourseModuleOneActivity activity, SchoolData schoolData) {
        return activity.schoolData = schoolData;
    }

    public static void refreshCurrentItem(CourseModuleOneActivity activity) {
        activity.showCurrentItem();
    }

    public static boolean setAnimationDone(CourseModuleOneActivity activity, boolean isDone) {
        return activity.animationDone = isDone;
    }

    public static int incrementQuestionIndex(CourseModuleOneActivity activity) {
        return activity.questionIndex++;
    }

    /**
     * Creates the CourseApi on first use and reuses the same instance for the share, data and
     * answer requests.
     */
    public CourseApi getPresenter() {
        if (presenter == null) {
            presenter = new CourseApi(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_module_one;
    }

    /**
     * Shows a loading state, fetches share info for this module and course, and shares only the
     * first entry. A share needs a url, title and image; an empty description is allowed. If the
     * response is null or has an empty list, loading is hidden with no message.
     */
    public final void shareCourse() {
        showLoading();
        getPresenter().getShareInfo(moduleId, courseId, new ResponseCallback<SchoolShareBean>() {
            @Override
            public void onSuccess(SchoolShareBean shareBean) {
                hideLoading();
                if (shareBean != null && shareBean.getData().size() > 0) {
                    String url = shareBean.getData().get(0).getUrl();
                    String title = shareBean.getData().get(0).getTitle();
                    String desc = shareBean.getData().get(0).getMessage();
                    String image = shareBean.getData().get(0).getImages();
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(image)) {
                        ShareUtil.share("3", url, title, desc, image);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.share_error));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(getResources().getString(R.string.share_error));
                hideLoading();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.apply(getWindow());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusBarDarkText = true;
        // If the extras are absent, moduleId and courseId stay null and are passed to every
        // request in that state.
        try {
            Intent intent = getIntent();
            moduleId = intent.getStringExtra("module");
            courseId = intent.getStringExtra("courseId");
        } catch (Exception e ) {}
        videoPlayer = findViewById(R.id.gsyplayer);
        mFullScreen = findViewById(R.id.mFullScreen);
        mFullScreen.setOnClickListener(this);
        coverImage = findViewById(R.id.module_cover);
        // Resets the static QuestionPlayer before any question shows. hideQuestionPanel stops it
        // later.
        QuestionPlayer.reset();
        mFullScreen.setOnClickListener(this);
        questionPanel = findViewById(R.id.questionPanel);
        titleView = findViewById(R.id.questionTitle);
        // The panel's back button hides the questions and resumes the video through
        // hideQuestionPanel.
        questionPanel.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQuestions(CourseModuleOneActivity.this);
            }
        });
        resultView = findViewById(R.id.resultPage);
        loadSchoolData();
        revealCover();
    }

    @Override
    public void onClick(View v) {
        // A tap on the mFullScreen view starts sharing.
        if (v.getId() == R.id.mFullScreen) {
            shareCourse();
        }
    }

    /**
     * On success the response is stored, dataLoaded is set, and playback is tried. A non-zero
     * error code or a null body only shows a toast. A failure only hides the loading state.
     */
    public final void loadSchoolData() {
        showLoading();
        getPresenter().getCourseData(moduleId, courseId, new ResponseCallback<SchoolData>() {
            @Override
            public void onSuccess(SchoolData schoolData) {
                hideLoading();
                if (schoolData != null) {
                    if (schoolData.getError_code() == 0) {
                        setSchoolData(CourseModuleOneActivity.this, schoolData);
                        setDataLoaded(CourseModuleOneActivity.this, true);
                        tryStartPlayback(CourseModuleOneActivity.this);
                    } else {
                        ToastUtil.show("服务器开小差儿了");
                    }
                } else {
                ToastUtil.show("服务器开小差儿了");
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoading();
            }
        });
    }

    /**
     * Called after the data arrives and after the cover animation ends. Only the later call gets
     * past this check. For example, if data arrives at 300 ms and the animation ends at 500 ms,
     * the 300 ms call returns early and the 500 ms call plays.
     */
    public final void startPlaybackIfReady() {
        if (!dataLoaded || !animationDone) {
            return;
        }
        questions = schoolData.getData().getQuestion();
        String videoUrl = schoolData.getData().getVideo();
        // With an empty video url nothing plays, no seek points are set, and no question group can
        // appear.
        if (!TextUtils.isEmpty(videoUrl)) {
            playVideo(videoUrl);
        }

    }

    /**
     * Configures the shared GSY/IJK player, enables accurate seeking so pauses land on the marked
     * times, and registers the question points and the end-of-video callback before playback
     * starts.
     */
    public final void playVideo(String videoUrl) {
        List<VideoOptionModel> vOption = new ArrayList<VideoOptionModel>();
        VideoOptionModel videoOption = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek",1);

        vOption.add(videoOption);
        GSYVideoManager.instance().setOptionModelList(vOption);
        // 视频参数配置
        GSYVideoType.setRenderType(2);
        IjkPlayerManager.setLogLevel(8);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        videoPlayer.setUp(videoUrl, true, "");
        videoPlayer.setIsTouchWiget(false); // 禁用手势
        if (questions != null) {
            List<Integer> seekPoints = new ArrayList<>();
            // The questions that got a seek point, at the same indexes as their points.
            final List<SchoolData.DataBeanX.QuestionBeanX> pointQuestions = new ArrayList<>();
            // Each question's time string is parsed as an integer. Any that fail to parse are
            // skipped in both lists together. For times "12", "x" and "40" the points are [12, 40]
            // and pointQuestions is [q0, q2], so point index 1 opens q2.
            for (SchoolData.DataBeanX.QuestionBeanX item : questions) {
                try {
                    seekPoints.add(Integer.valueOf(item.getTime()));
                    pointQuestions.add(item);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            videoPlayer.setSeekPointsAndShow(seekPoints, true, new VideoPlayer.SeekPointListener() {
                @Override
                public void onSeekPoint(int index) {
                    // The index from the player picks the question group that owns that point.
                    showQuestionGroup(CourseModuleOneActivity.this, pointQuestions.get(index));
                }
            });
        }

        // When the video ends, the score is reported and the next module opens. The player's back
        // button closes this screen.
        videoPlayer.setOnCallBackListerner(new VideoPlayer.CallBackListener() {
            @Override
            public void onCompletion() {
                openNextModule();
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        videoPlayer.startPlayLogic();
    }

    /**
     * 处理题组
     */
    public final void loadQuestionGroup(SchoolData.DataBeanX.QuestionBeanX item) {
        // Hands the group's item list to beginItems, which resets progress and shows the first
        // item once the cover animation ends.
        beginItems(item.getData());
    }

    /**
     * Shows the item at itemIndex in the question panel. A null or empty items list does nothing.
     * An index past the end hides the panel, and that is how a finished run of groups closes.
     */
    public final void showCurrentItem() {
        if (items != null && items.size() > 0) {
            if (itemIndex < items.size()) {
                SchoolData.DataBeanX.QuestionBeanX.DataBean item = items.get(itemIndex);
                // The controller is created once and reused for every later item, so the video
                // view is attached only the first time.
                if (questionController == null) {
                    questionController = new QuestionViewController();
                    questionController.setVideoView(findViewById(R.id.video_view));
                }
                questionPanel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getName())) {
                    titleView.setText(item.getName());
                }
                // Types 4 and 5 are scored through the score manager and go question by question.
                // All other types finish with a single completion callback.
                if (item.getType() == 4 || item.getType() == 5) {
                    questionController.setQuestionIndex(questionIndex);
                    // A new ScoreManager is created each time a type 4 or 5 item is shown. Its
                    // audio source is BASE_PATH plus courseId/moduleId/ and a file named by the
                    // group index, so itemIndex 2 reads "2.wav".
                    scoreManager = new ScoreManager(CourseModuleOneActivity.this);
                    scoreManager.setSource(ScoreManager.BASE_PATH + courseId + "/" + moduleId + "/", itemIndex + ".wav");
                    questionController.setScoreManager(scoreManager);
                    questionController.setAnswerListener(new QuestionViewController.ResultListener() {
                        @Override
                        public void onResult(int score) {
                            // Scores below 2 count as correct, so scores of 0 and 1 raise
                            // correctCount.
                            if (score < 2) {
                                incrementCorrectCount(CourseModuleOneActivity.this);
                            }
                            incrementQuestionIndex(CourseModuleOneActivity.this);
                            // Compares the advanced question index with the current group's
                            // question count. With 3 questions, the third answer moves the index
                            // to 3. That is not less than 3, so the code moves on to the next
                            // group.
                            if (getQuestionIndex(CourseModuleOneActivity.this) < items.get(getItemIndex(CourseModuleOneActivity.this)).getQuestion().size()) {
                                refreshCurrentItem(CourseModuleOneActivity.this);
                            } else { // 进入下一组
                                dismissQuestions(CourseModuleOneActivity.this);
                                if (getItemIndex(CourseModuleOneActivity.this) < items.size()) {
                                    // The group index goes up before the redraw. With 2 groups,
                                    // finishing the last one moves itemIndex from 1 to 2, and
                                    // showCurrentItem then takes its out-of-range branch and hides
                                    // the panel.
                                    incrementItemIndex(CourseModuleOneActivity.this);
                                    setQuestionIndex(CourseModuleOneActivity.this,0);
                                    refreshCurrentItem(CourseModuleOneActivity.this);
                                } else {
                                    setItemIndex(CourseModuleOneActivity.this, 0);
                                    setQuestionIndex(CourseModuleOneActivity.this,0);
                                    refreshCurrentItem(CourseModuleOneActivity.this);
                                }
                            }

                        }
                    });
                } else {
                    questionController.setCompleteListener(new QuestionViewController.CompleteListener() {
                        @Override
                        public void onComplete(boolean isTrue) { // 确定选项，自动下一组
                            // Other item types move straight to the next group on completion. As
                            // in the scored path, passing the last group makes showCurrentItem
                            // hide the panel.
                            if (getItemIndex(CourseModuleOneActivity.this) < items.size()) { // 组别
                                incrementItemIndex(CourseModuleOneActivity.this);
                                refreshCurrentItem(CourseModuleOneActivity.this);
                            } else {
                                dismissQuestions(CourseModuleOneActivity.this);
                            }
                        }
                    });
                }
                // Bound after the index and score manager are set: types 4 and 5 read them on bind.
                questionController.bind(CourseModuleOneActivity.this, questionPanel, resultView, item);
            } else { // 组合索引越界
                hideQuestionPanel();
            }
        }
    }

    public void openNextModule() {
        // The report's result is ignored. The next module opens right away, whether or not the
        // request succeeds. The user must be signed in (UserStore) at this point.
        getPresenter().submitAnswer(UserStore.instance.getUserId(), courseId, moduleId, "3", moduleType+"", correctCount + "", ""
        , new ResponseCallback<CommonStringBean>() {
            @Override
            public void onSuccess(CommonStringBean commonStringBean) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
        // The next screen is CourseActivity, opened with module "2" and the same courseId. finish
        // removes this screen from the back stack.
        Intent intent = new Intent(this, CourseActivity.class);
        intent.putExtra("module", "2");
        intent.putExtra("courseId", courseId);
        startActivity(intent);
        finish();
    }

    /**
     * 展示问题和初始化组合界面
     * 将题组切换，暂停视频
     */
    public final void beginItems(List<SchoolData.DataBeanX.QuestionBeanX.DataBean> dataBeans) {
        // Starting a group resets both indexes, so the first item and its first question show.
        // correctCount is kept.
        items = dataBeans;
        itemIndex = 0; // 重置题目
        questionIndex = 0; // 从该组的第一道题开始
        // The video is paused only if it is playing. The panel then appears after the cover
        // animation, through the listener below.
        if (videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.onVideoPause();
        }
        coverImage.setVisibility(View.VISIBLE);
        Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.cover_disappear);
        startAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the cover at the end of its animation and shows the first item of the new
                // group.
                getCoverImage(CourseModuleOneActivity.this).setVisibility(View.GONE);
                refreshCurrentItem(CourseModuleOneActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverImage.startAnimation(startAnim);
    }

    @Override
    public void onDestroy() {
        // Releases the player, then hides the panel, which also stops the question audio.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        hideQuestionPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared video manager along with the activity.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While questions are on screen, coming back to the activity keeps the video paused.
        // Playback resumes only when the panel is hidden.
        if (questionPanel.getVisibility() == View.VISIBLE) {
            return;
        }
        GSYVideoManager.onResume();
    }

    /**
     * Hides the result view and the question panel and stops the question audio. If the video is
     * not playing, it resumes it so the lesson goes on after the questions.
     */
    public final void hideQuestionPanel() {
        if (resultView != null) {
            resultView.setVisibility(View.GONE);
        }
        questionPanel.setVisibility(View.GONE);
        QuestionPlayer.stop();
        if (!videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.onVideoResume(false);
        }
    }

    /**
     * Uses the same cover animation as beginItems. When it ends, it marks the animation done and
     * tries to start playback, which succeeds only if the course data has already loaded.
     */
    public final void revealCover() {
        coverImage.setVisibility(View.VISIBLE);
        Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.cover_disappear);
        startAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getCoverImage(CourseModuleOneActivity.this).setVisibility(View.GONE);
                setAnimationDone(CourseModuleOneActivity.this, true);
                tryStartPlayback(CourseModuleOneActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverImage.startAnimation(startAnim);
    }

}
