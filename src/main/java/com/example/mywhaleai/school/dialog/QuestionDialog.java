/*
 * Drives one question overlay over the current page. A subclass calls attach once to add the
 * inflated dialog_question layout over the activity content, then per question calls showView plus
 * showImage, showOptions or playThenSpeak, and finally dismiss. Picking questions are judged in
 * the tap handler that showOptions builds; speaking questions are judged in the recognize callback
 * that speak registers on one lazily created ScoreManager. Both paths end in the abstract
 * onAnswer, which each subclass maps onto its own listener. The main-thread handler, the shared
 * selected list and the ScoreManager are per-instance state.
 */
package com.example.mywhaleai.school.dialog;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.client.main.speech.evaluate.ScoreManager;
import app.core.common.school.helper.QuestionPlayer;
import app.core.common.util.DensityUtil;
import app.core.common.util.ImageLoader;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.view.QuestionResultView;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 题目弹框基类：盖在课程页上的一层视图，attach 时加到页面，dismiss 时移除，关闭按钮回调 dismiss()。
 * 点选题（一、三类）选够答案个数后判对错，选项按顺序为 A、B、C…；
 * 看图说话（四、五类）录音识别，识别文本包含答案为对（答案为空时说了就算对），没识别到为没说。
 */
public abstract class QuestionDialog<L extends QuestionDialog.DismissListener> {
    protected final Activity activity;
    protected final View view;
    /**
     * Used without a null check by the close button and by every subclass's onAnswer, so
     * setListener must run before the dialog is shown.
     */
    protected L listener;
    private final TextView titleView;
    private final ImageView imageView;
    private final LinearLayout optionsLayout;
    private final QuestionResultView resultView;
    /**
     * Letters (A, B, …) tapped so far for the current option set, in tap order.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Bound to the main looper so the delayed stopRecord runs on the UI thread; dismiss clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first speak call and reused for all later questions.
     */
    private ScoreManager scoreManager;

    protected QuestionDialog(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_question, null);
        titleView = view.findViewById(R.id.tv_question_title);
        imageView = view.findViewById(R.id.iv_question_image);
        optionsLayout = view.findViewById(R.id.ll_question_options);
        resultView = view.findViewById(R.id.question_result);
        // The close button only notifies the listener; removing the view is left to whoever
        // handles dismiss().
        view.findViewById(R.id.iv_question_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dismiss();
            }
        });
    }

    /**
     * 作答结果：一类答对进入下一题，其他类回调 onResult
     */
    protected abstract void onAnswer(boolean right);

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void attach(Activity activity) {
        // Hidden until showView, so the overlay never flashes empty content after it is attached.
        view.setVisibility(View.GONE);
        // Added full size to the activity content root, so it covers the whole page.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss(Activity activity) {
        // Pending callbacks are dropped first, so a queued stopRecord cannot run after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        QuestionPlayer.stop();
        if (scoreManager != null) {
            // Detaching the callback before stopping keeps a late recognition result from opening
            // the result overlay on the removed view.
            scoreManager.setRecognizeCallback(null);
            scoreManager.stopRecord();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(view);
    }

    protected void showView(String title) {
        titleView.setText(title);
        // Hides a result overlay left over from the previous question.
        resultView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        // Raises the overlay above any sibling that was added to the content root after attach.
        view.bringToFront();
    }

    protected void showImage(String url) {
        imageView.setVisibility(View.VISIBLE);
        // With an empty url the image view is still made visible but keeps whatever it last
        // showed.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(activity, url, imageView);
        }
    }

    /**
     * 每个选项一张图，点一下选中，再点取消；选够 answers 的个数后判对错并清空
     */
    protected void showOptions(List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options, List<String> answers) {
        // Resets the selection and the option views, so each call starts a fresh pick.
        selected.clear();
        optionsLayout.removeAllViews();
        optionsLayout.setVisibility(View.VISIBLE);
        // Each option is 80dp square with size/10 (8dp) of margin on both sides.
        int size = DensityUtil.dp2px(activity, 80);
        for (int i = 0; i < options.size(); i++) {
            // Index 0 gives A, 1 gives B, and so on; answers must use the same letters.
            String letter = String.valueOf((char) ('A' + i));
            ImageView option = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 10, 0, size / 10, 0);
            optionsLayout.addView(option, params);
            if (!TextUtils.isEmpty(options.get(i).getImg())) {
                ImageLoader.load(activity, options.get(i).getImg(), option);
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on a selected option removes its letter and restores full
                    // opacity, without judging.
                    if (selected.remove(letter)) {
                        v.setAlpha(1f);
                        return;
                    }
                    selected.add(letter);
                    v.setAlpha(0.5f);
                    // Judging starts once as many letters are picked as there are answers. The
                    // comparison ignores order: for answers [A, C], picking C then A is right,
                    // while A then B is wrong.
                    if (selected.size() >= answers.size()) {
                        boolean right = new HashSet<>(selected).equals(new HashSet<>(answers));
                        // The selection and every option's alpha are cleared before onAnswer, so a
                        // wrong pick can simply be redone.
                        selected.clear();
                        for (int j = 0; j < optionsLayout.getChildCount(); j++) {
                            optionsLayout.getChildAt(j).setAlpha(1f);
                        }
                        onAnswer(right);
                    }
                }
            });
        }
    }

    /**
     * 先播音频（为空则不播），播完开始说
     */
    protected void playThenSpeak(String audio, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, int gold) {
        // Without audio, recording starts immediately.
        if (TextUtils.isEmpty(audio)) {
            speak(question, gold);
            return;
        }
        QuestionPlayer.play(audio);
        // speak runs only from the completion callback, so recording begins after the prompt has
        // finished playing.
        QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                speak(question, gold);
            }
        });
    }

    /**
     * 录音 time 秒后识别；结果浮层：答对显示 gold，答错、没说不给金币，点继续后回调
     */
    protected void speak(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, int gold) {
        // The recording source is set once: BASE_PATH + "course/" with the file name answer.wav,
        // shared by every question.
        if (scoreManager == null) {
            scoreManager = new ScoreManager(activity);
            scoreManager.setSource(ScoreManager.BASE_PATH + "course/", "answer.wav");
        }
        // Replaced on every call, so only the current question's answer and gold are used when
        // judging.
        scoreManager.setRecognizeCallback(new ScoreManager.RecognizeCallback() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onNoMatch(String reason) {
            }

            @Override
            public void onResult(String result) {
                //0 答对  1 答错  2 未说
                int code = TextUtils.isEmpty(result) ? 2 : (TextUtils.isEmpty(question.getAnswer()) || result.contains(question.getAnswer()) ? 0 : 1);
                resultView.setVisibility(View.VISIBLE);
                // The continue button hides the overlay before reporting, so the next question
                // starts with it closed.
                resultView.setOnOtherManageListener(new QuestionResultView.OnOtherManageListener() {
                    @Override
                    public void onOtherManage() {
                        resultView.setVisibility(View.GONE);
                        onAnswer(code == 0);
                    }
                });
                // RESULT_RIGHT + code maps 0, 1 and 2 to 100, 101 and 102; gold is shown only when
                // the answer is right, otherwise 0.
                resultView.showResult(QuestionResultView.RESULT_RIGHT + code, code == 0 ? gold : 0);
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onPartialResult(String partialResult) {
            }
        });
        // Recording needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. The a() override starts
        // recording; the b() override only shows a toast.
        PermissionManager.d(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.b_2() {
                    @Override
                    public void a() {
                        scoreManager.startRecord();
                        // Recording length comes from question.getTime(), which must be a whole
                        // number of seconds: "5" stops the recording after 5000 ms, and stopping
                        // it delivers the result.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scoreManager.stopRecord();
                            }
                        }, Integer.parseInt(question.getTime()) * 1000L);
                    }

                    @Override
                    public void b(List<PermissionManager.NoPermission> list_noPermission) {
                        super.b(list_noPermission);
                        // The question stays open with no result, so nothing reaches onAnswer.
                        Toast.makeText(activity, activity.getResources().getString(R.string.record_permission_no), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Minimal listener, used by the close button for every question type.
     */
    public interface DismissListener {
        void dismiss();
    }

    /**
     * 三、四、五类的回调
     */
    public interface Listener extends DismissListener {
        /**
         * Receives every judged answer, right or wrong.
         */
        void onResult(boolean success);
    }
}
