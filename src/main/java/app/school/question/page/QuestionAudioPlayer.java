/*
 * Plays a question's prompt audio, then records the spoken answer for a time read from the
 * question and reports a result code of 0, 1 or 2 to a listener. bind stores the collaborators and
 * calls playCurrent, which picks an audio source. Playback and recording each go through
 * PermissionManager.d, and the audio completion listener then calls startRecording. startRecording
 * installs the recognition callback through evaluateAnswer before starting the ScoreManager
 * recording, and a delayed task stops it after the configured seconds. The context and duration
 * fields are static, so every instance shares the values set last.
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

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.view.MyVideoView;
import com.ysbing.ypermission.PermissionManager;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class QuestionAudioPlayer {
    /**
     * Holds the last result code; starts at 2.
     */
    private int score = 2;

    /**
     * Replaces the ScoreManager's recognition callback so that only final text and volume changes
     * are acted on; record start, no-match, error, cancel and partial results are ignored. It
     * reads scoreManager, so bind must have run first.
     */
    public void evaluateAnswer(String correctAnswer) {
        // 调用 ScoreManager 的语音识别方法

        scoreManager.setRecognizeCallback(new ScoreManager.RecognizeCallback() {

            @Override
            public void onRecordStart() {
            }


            @Override
            public void onNoMatch(String reason) {
            }

            @Override
            public void onResult(String result) {
                // 根据识别文本判定：0 答对，1 答错，2 未说

                if (!TextUtils.isEmpty(result)) {
                    // Matching is a substring test. With answer "apple", the text "an apple"
                    // scores 0 and "pear" scores 1. An empty or null answer accepts any non-empty
                    // text as 0, and empty recognized text gives 2.
                    if (TextUtils.isEmpty(correctAnswer) ||
                            result.contains(correctAnswer)) { // 简单匹配答案
                        score = 0;
                    } else {
                        score = 1;
                    }
                } else {
                    score = 2;
                }
                if (resultListener != null) {
                    resultListener.onResult(score);
                }
            }


            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onVolumeChanged(int volume) {
                // 音量变化时更新录音动画
                if (videoView != null) {
                    // The volume is halved and capped at 10 for the animation level: volume 7
                    // gives 3, and volume 30 gives 15, which is capped to 10.
                    int mic = Math.min(volume / 2, 10);
                    videoView.setCount(mic);
                }
            }


            @Override
            public void onPartialResult(String partialResult) {
            }

        });


    }

    /**
     * Static, so it is shared by every instance. startRecording writes it before requesting
     * permission, and the permission callback and the delayed stop read it afterwards.
     */
    private static int countdownSeconds; // 录音时长（秒）
    private QuestionViewController.ResultListener resultListener; // 结果回调

    private SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question;
    private String audioUrl;
    /**
     * Static as well, so each bind overwrites it for all instances. All three permission requests
     * and their toasts use it.
     */
    private static Context context;

    private ImageView imageView;
    private ScoreManager scoreManager;
    private MyVideoView videoView;

    /**
     * Replaces every collaborator and starts playback at once. With a null listener, results are
     * still computed but never delivered.
     */
    public void bind(Context context, String audioUrl, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question
            , ImageView imageView
            , MyVideoView videoView
            , ScoreManager scoreManager
            , QuestionViewController.ResultListener resultListener) {

        this.context = context;
        this.audioUrl = audioUrl;
        this.question = question;
        this.imageView = imageView;
        this.videoView = videoView;
        this.scoreManager = scoreManager;
        this.resultListener = resultListener;
        // 播放对应音频
        playCurrent();
    }

    /**
     * 播放当前音频并处理逻辑
     */
    private void playCurrent() {

        // Without a question there is nothing to play or record, and the listener gets no result.
        if (question == null) {
            return;
        }


        // A non-empty audioUrl wins, then the question's own audio; with neither, recording starts
        // without playback. For example, an empty audioUrl and a question audio path plays that
        // path first, then records.
        if (TextUtils.isEmpty(audioUrl)) {
            if (TextUtils.isEmpty(question.getAudio())) {
                // 无音频，直接开启录音
                recordWithPermission(question);
            } else {
                // 播放题目音频，结束后开启录音
                playWithPermission(question.getAudio(), question);
            }
        } else {
            // 播放外部音频，结束后开启录音
            playWithPermission(audioUrl, question);
        }
    }

    /**
     * 播放音频并在完成后启动录音
     */
    private void playAudioThenRecord(String audioPath, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        // Recording is chained to the completion callback rather than started here, so the answer
        // is taken after the prompt ends.
        QuestionPlayer.play(audioPath);
        QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                startRecording(question);
            }
        });
    }

    /**
     * 按题目配置的时长录音并评测答案
     */
    private void startRecording(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {


        if (question == null) {
            return;
        }
        try {
            // A non-numeric time throws here and is caught below. The listener then gets 2.
            countdownSeconds = Integer.parseInt(question.getTime());

            // The duration is parsed before the permission request, so the callback sees this
            // question's value. A time of "5" makes the stop task run after 5000 ms.
            PermissionManager.d(QuestionAudioPlayer.context, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new PermissionManager.b_2() {
                @Override
                public void a() {
                    // 无录音时长时直接判定未回答
                    if (countdownSeconds <= 0) {
                        if (resultListener != null) {
                            resultListener.onResult(2);
                        }

                        return;
                    }

                    // 启动录音并评测
                    if (scoreManager != null) {
                        // The callback is installed before startRecord so no result is missed.
                        // Without a ScoreManager nothing is recorded, but the animation and timed
                        // stop still run.
                        evaluateAnswer(question.getAnswer());
                        scoreManager.startRecord();
                    }

                    // 显示录音动画
                    videoView.setVisibility(View.VISIBLE);
                    // 录音时长
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 录音结束，停止动画
                            if (scoreManager != null) {
                                // With a ScoreManager, the result is left to the callback set by
                                // evaluateAnswer, and this task reports nothing itself. Only
                                // without one does it report 2.
                                scoreManager.stopRecord();
                            } else if (resultListener != null) {
                                resultListener.onResult(2); // 无评测，判定未回答
                            }
                            videoView.setVisibility(View.GONE);
                        }
                    }, countdownSeconds * 1000); // 按配置时长录音
                }

                @Override
                public void b(List<PermissionManager.NoPermission> list) {
                    super.b(list);
                    // The denial case shows a short toast from a string resource and sends no
                    // result code to the listener.
                    Toast.makeText(QuestionAudioPlayer.context, QuestionAudioPlayer.context.getResources().getString(R.string.VM_112), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (NumberFormatException e) {
            // 时长为空或非数字，判定未回答
            if (resultListener != null) {
                resultListener.onResult(2);
            }
        } catch (Exception e) {

            // Any other failure is only printed, and the listener gets no result.
            e.printStackTrace();
        }
    }


    /**
     * 申请权限后播放音频，完成后启动录音
     */
    private void playWithPermission(String audioPath, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {

        // The a override calls playAudioThenRecord. startRecording later requests the same
        // permissions again before it records.
        PermissionManager.d(QuestionAudioPlayer.context, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionManager.b_2() {
            @Override
            public void a() {
                playAudioThenRecord(audioPath, question);
            }

            @Override
            public void b(List<PermissionManager.NoPermission> list) {
                super.b(list);
                Toast.makeText(QuestionAudioPlayer.context, QuestionAudioPlayer.context.getResources().getString(R.string.VM_112), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 申请权限后直接启动录音
     */
    private void recordWithPermission(SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question) {
        // Used when there is no audio at all. The a override calls startRecording, which makes its
        // own permission request.
        PermissionManager.d(QuestionAudioPlayer.context, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionManager.b_2() {
            @Override
            public void a() {
                startRecording(question);
            }

            @Override
            public void b(List<PermissionManager.NoPermission> list) {
                super.b(list);
                Toast.makeText(QuestionAudioPlayer.context, QuestionAudioPlayer.context.getResources().getString(R.string.VM_112), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
