/*
 * Runs one question's speaking flow: it shows the question's picture, may play a prompt, then
 * records an answer for the time limit and reports a code to the result listener. bind stores the
 * views, scorer and listener, then loadQuestion picks the path. Playback leads to recording
 * through the player's completion callback. startRecording arms the scorer through evaluateAnswer
 * and posts a timed stop. The scorer's result callback delivers the code, or the stop sends 2 when
 * there is no scorer. Each step asks for microphone and storage permission again, and a refusal
 * shows a message and sends no code.
 */
package app.school.question.page;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.client.main.speech.evaluate.ScoreManager;
import app.core.common.school.helper.QuestionPlayer;
import app.core.common.util.ImageLoader;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.view.MyVideoView;
import com.ysbing.ypermission.PermissionManager;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Duration is static, so the latest startRecording call overwrites it for every instance.
 */
public class QuestionAudioHelper {
    public Context context;
    public String audioPath;
    public SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question;
    public static int duration;
    /**
     * Codes passed to the callback: 0 means matched, 1 means not matched, 2 means no result. Code
     * 2 is also sent when the time limit is not positive or not a number, or there is no scorer.
     */
    public int score=2;
    public ImageView imageView;
    public MyVideoView videoView;
    public ScoreManager scoreManager;
    /**
     * May be null; every call to it is guarded.
     */
    public QuestionViewController.ResultListener callback;

    public QuestionAudioHelper() {
    }


    /**
     * 生成问题视图并绑定结果返回接口
     *
     * @param context
     * @param audPath  跟读音频合成文件
     * @param question
     */
    public void bind(Context context, String audPath, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, ImageView imageView, MyVideoView videoView, ScoreManager scoreManager, QuestionViewController.ResultListener callback) {
        this.context = context;
        audioPath = audPath;
        this.question = question;
        this.imageView = imageView;
        this.videoView = videoView;
        this.scoreManager = scoreManager;
        this.callback = callback;
        // The flow starts as soon as bind is called.
        loadQuestion();
    }

    /**
     * 问题加载
     */
    public final void loadQuestion() {
        if (question != null) {
            // img takes precedence over img1; with neither, the image view is left unchanged.
            if (!TextUtils.isEmpty(question.getImg())) {
                ImageLoader.load(context, question.getImg(), imageView);
            } else {
                if (!TextUtils.isEmpty(question.getImg1())) {
                    ImageLoader.load(context, question.getImg1(), imageView);
                }
            }
            // A non-empty audPath wins over the question's own audio; with neither, recording
            // starts without any playback.
            if (TextUtils.isEmpty(audioPath)) {
                if (TextUtils.isEmpty(question.getAudio())) {//自由录音
                    recordWithPermission(question);
                } else {
                    playAudioWithPermission(question.getAudio(), question);
                }
            } else {//跟读评测
                playAudioWithPermission(audioPath, question);
            }
        }

    }

    public final void playAudioWithPermission(String audio, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        PermissionManager.d(context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.b_2() {
                    @Override
                    public void a() {
                        playAudioFile(audio, question);
                    }

                    @Override
                    public void b(List<PermissionManager.NoPermission> list_noPermission) {
                        super.b(list_noPermission);
                        Toast.makeText(context, context.getResources().getString(R.string.record_permission_no), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public final void recordWithPermission(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        PermissionManager.d(context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.b_2() {
                    @Override
                    public void a() {
                        startRecording(question);
                    }

                    @Override
                    public void b(List<PermissionManager.NoPermission> list_noPermission) {
                        super.b(list_noPermission);
                        Toast.makeText(context, context.getResources().getString(R.string.record_permission_no), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 播放音频文件结束后开始准备录音
     *
     * @param audioName
     */
    public final void playAudioFile(String audioName, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        // Recording starts only from the completion callback, so a prompt that never completes
        // never leads to a recording.
        QuestionPlayer.play(audioName);
        QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mediaPlayer) {
                startRecording(question);
            }
        });
    }

    public final void startRecording(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        if (question != null) {
            // A non-numeric time throws inside this try and is reported as 2.
            try {
                // Stored in the static field before permission is asked, so the granted callback
                // reads whatever value is current at that moment.
                duration = Integer.parseInt(question.getTime());
                PermissionManager.d(context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionManager.b_2() {
                            @Override
                            public void a() {
                                // For a 5 s limit the stop runs 5000 ms later, queued on
                                // imageView.
                                if (duration > 0) {
                                    if (scoreManager!=null) {
                                        // The listener is set before startRecord so that this
                                        // session's result reaches it.
                                        evaluateAnswer(question.getAnswer());
                                        scoreManager.startRecord();
                                    }
                                    videoView.setVisibility(View.VISIBLE);
                                    imageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {  //定时停止录音
                                            if (scoreManager != null) {
                                                // Stopping the scorer is what leads it to call
                                                // onResult, which sends the code.
                                                scoreManager.stopRecord();
                                            } else if (callback != null) {
                                                callback.onResult(2); //无评测，按未说
                                            }
                                            videoView.setVisibility(View.GONE);
                                        }
                                    }, duration * 1000);
                                } else {
                                    // With a zero or negative limit there is no recording and no
                                    // meter, only code 2.
                                    if (callback != null) {
                                        callback.onResult(2);
                                    }
                                }
                            }

                            @Override
                            public void b(List<PermissionManager.NoPermission> list_noPermission) {
                                super.b(list_noPermission);
                                Toast.makeText(context, context.getResources().getString(R.string.record_permission_no), Toast.LENGTH_SHORT).show();
                            }
                        });

            } catch (NumberFormatException e) {
                if (callback != null) {
                    callback.onResult(2); //时长为空或非数字，按未说
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 音频评测
     */
    public void evaluateAnswer(String answer) {
        // Called just before each startRecord, so the answer captured here is the one compared
        // with the scorer's result.
        scoreManager.setRecognizeCallback(new ScoreManager.RecognizeCallback() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The match is a case-sensitive substring test, and an empty expected answer
                    // accepts any non-empty result. Example: with answer "apple", the result "an
                    // apple" gives 0 and "Apple" gives 1.
                    if (TextUtils.isEmpty(answer) || result.contains(answer)) { //对
                        score = 0;
                    } else {
                        score = 1;
                    }
                } else {
                    score = 2;
                }
                if (callback != null) {
                    callback.onResult(score);
                }
            }

            @Override
            public void onVolumeChanged(int db) {
                if (videoView != null) {
                    // Halves the scorer's volume and caps it at 10: 14 shows 7 and 30 shows 10.
                    db = Math.min(db / 2, 10);   //音量
                    videoView.setCount(db);
                }
            }

            // Errors, no-match, partial results and cancel are ignored here; only onResult sends a
            // code.
            @Override
            public void onError(String json) {

            }

            @Override
            public void onNoMatch(String json) {
            }

            @Override
            public void onPartialResult(String json) {
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
