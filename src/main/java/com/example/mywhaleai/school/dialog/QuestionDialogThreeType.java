/*
 * Shows a picking question with the given title, optional audio, options and answer letters. Each
 * judged pick, right or wrong, goes to Listener.onResult.
 */
package com.example.mywhaleai.school.dialog;

import android.app.Activity;
import android.text.TextUtils;

import app.core.common.school.helper.QuestionPlayer;

import com.example.mywhaleai.school.bean.SchoolData;

import java.util.List;

/**
 * 三类题：多选，选中的和 answers 完全一致为对
 */
public class QuestionDialogThreeType extends QuestionDialog<QuestionDialog.Listener> {

    private QuestionDialogThreeType(Activity activity) {
        super(activity);
    }

    public static QuestionDialogThreeType create(Activity activity) {
        return new QuestionDialogThreeType(activity);
    }

    public void show(String audio, List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> questions, List<String> answers, String name) {
        showView(name);
        if (!TextUtils.isEmpty(audio)) {
            QuestionPlayer.play(audio);
        }
        // answers is passed through unchanged, so its letters must equal the A, B, C labels, with
        // no extra spaces.
        showOptions(questions, answers);
    }

    @Override
    protected void onAnswer(boolean right) {
        listener.onResult(right);
    }
}
