/*
 * Shows a type-five speaking question with no title. On an instance's first show with a group
 * audio, it shows the group image and plays that audio, and only the audio's completion moves on
 * to the question image and the prompt-then-speak flow. Later calls, or calls with empty group
 * audio, go straight to the question. Every answer goes to Listener.onResult.
 */
package com.example.mywhaleai.school.dialog;

import android.app.Activity;
import android.text.TextUtils;

import app.core.common.school.helper.QuestionPlayer;

import com.example.mywhaleai.school.bean.SchoolData;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 五类题：先显示组图片播组音频（每组只播一次），再逐题看图说话
 */
public class QuestionDialogFiveType extends QuestionDialog<QuestionDialog.Listener> {
    /**
     * Cleared on the first group playback and never set again, so later show calls on this
     * instance skip the group step even if groupAudio changes.
     */
    private boolean audioPending = true;

    private QuestionDialogFiveType(Activity activity) {
        super(activity);
    }

    public static QuestionDialogFiveType create(Activity activity) {
        return new QuestionDialogFiveType(activity);
    }

    public void show(String groupAudio, String groupImg, String questionAudio, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, int gold) {
        showView(null);
        if (!TextUtils.isEmpty(groupAudio) && audioPending) {
            audioPending = false;
            showImage(groupImg);
            QuestionPlayer.play(groupAudio);
            QuestionPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    showImage(question.getImg());
                    playThenSpeak(questionAudio, question, gold);
                }
            });
        } else {
            showImage(question.getImg());
            playThenSpeak(questionAudio, question, gold);
        }
    }

    @Override
    protected void onAnswer(boolean right) {
        listener.onResult(right);
    }
}
