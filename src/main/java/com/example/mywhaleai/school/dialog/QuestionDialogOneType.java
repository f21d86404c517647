/*
 * Shows a picking question group. The title comes from the group name, group audio plays if
 * present, and each question becomes one image option. Only a right pick reaches the listener,
 * through onNext.
 */
package com.example.mywhaleai.school.dialog;

import android.app.Activity;
import android.text.TextUtils;

import app.core.common.school.helper.QuestionPlayer;

import com.example.mywhaleai.school.bean.SchoolData;

import java.util.Arrays;

/**
 * 一、二类题：选项题，选对进入下一题，选错重选
 */
public class QuestionDialogOneType extends QuestionDialog<QuestionDialogOneType.Listener> {

    private QuestionDialogOneType(Activity activity) {
        super(activity);
    }

    public static QuestionDialogOneType create(Activity activity) {
        return new QuestionDialogOneType(activity);
    }

    public void show(SchoolData.DataBeanX.QuestionBeanX.DataBean group) {
        showView(group.getName());
        if (!TextUtils.isEmpty(group.getAudio())) {
            QuestionPlayer.play(group.getAudio());
        }
        // answer_correct is split on commas, so "A,C" becomes [A, C], and two taps are needed
        // before the pick is judged.
        showOptions(group.getQuestion(), Arrays.asList(group.getAnswer().getAnswer_correct().split(",")));
    }

    @Override
    protected void onAnswer(boolean right) {
        // A wrong pick does nothing here. showOptions has already cleared the selection, so the
        // child just picks again.
        if (right) {
            listener.onNext();
        }
    }

    public interface Listener extends QuestionDialog.DismissListener {
        void onNext();
    }
}
