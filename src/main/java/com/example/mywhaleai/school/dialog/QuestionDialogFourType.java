/*
 * Shows a type-four speaking question: no title, the question image, then playThenSpeak. Every
 * result is forwarded to Listener.onResult.
 */
package com.example.mywhaleai.school.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.example.mywhaleai.school.bean.SchoolData;

/**
 * 四类题：看图说话，有组音频时跟读组音频，否则先播题目音频
 */
public class QuestionDialogFourType extends QuestionDialog<QuestionDialog.Listener> {

    private QuestionDialogFourType(Activity activity) {
        super(activity);
    }

    public static QuestionDialogFourType create(Activity activity) {
        return new QuestionDialogFourType(activity);
    }

    public void show(String groupAudio, String questionAudio, SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean question, int gold) {
        showView(null);
        showImage(question.getImg());
        // Group audio wins when it is non-empty. For example, groupAudio "" with a question audio
        // plays the question audio, and when both are empty recording starts at once.
        playThenSpeak(TextUtils.isEmpty(groupAudio) ? questionAudio : groupAudio, question, gold);
    }

    @Override
    protected void onAnswer(boolean right) {
        listener.onResult(right);
    }
}
