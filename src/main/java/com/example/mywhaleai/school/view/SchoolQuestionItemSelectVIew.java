/*
 * A horizontal row of equal-width option items, each with an image and a letter. bindData resets
 * all state and counts how many option letters are among the trimmed answers. select then colours
 * a tapped option as right or wrong. A wrong tap replays the stem audio and reports false every
 * time; a right tap counts once, and true is reported when every right option has been tapped.
 */
package com.example.mywhaleai.school.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.SchoolData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.common.school.helper.QuestionPlayer;
import app.core.common.util.ImageLoader;

/**
 * 题型 3：选出全部正确选项（字母，A 为第一个）；选错标红并重播题干
 */
public class SchoolQuestionItemSelectVIew extends LinearLayout {
    private String audio;
    /**
     * Stored trimmed, so " C" from a split answer string still matches the letter C.
     */
    private final Set<String> answers = new HashSet<>();
    /**
     * Positions of right options already tapped. It is a set, so repeated taps are not counted
     * twice.
     */
    private final Set<Integer> chosen = new HashSet<>();
    /**
     * Counts only options whose letter is an answer. An answer letter with no option, such as D
     * among three options, is never counted, so success does not wait for it.
     */
    private int rightCount;
    private OnSelectedListener onSelectedListener;

    public SchoolQuestionItemSelectVIew(Context context) {
        this(context, null);
    }

    public SchoolQuestionItemSelectVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void bindData(String audio, List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> options, List<String> answers) {
        this.audio = audio;
        this.answers.clear();
        for (String answer : answers) {
            this.answers.add(answer.trim());
        }
        chosen.clear();
        // Resetting here lets a reused view start a fresh question.
        rightCount = 0;
        removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_school_question_option, this, false);
            // Width 0 with weight 1 splits the row equally among all options.
            item.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (!TextUtils.isEmpty(options.get(i).getImg())) {
                ImageLoader.load(getContext(), options.get(i).getImg(), (ImageView) item.findViewById(R.id.iv_option_img));
            }
            ((TextView) item.findViewById(R.id.tv_option_letter)).setText(letter(i));
            if (this.answers.contains(letter(i))) {
                rightCount++;
            }
            int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, v);
                }
            });
            addView(item);
        }
    }

    private void select(int position, View item) {
        if (answers.contains(letter(position))) {
            // add returns false on a second tap of the same right option, so nothing is recoloured
            // or reported again.
            if (!chosen.add(position)) {
                return;
            }
            item.setBackgroundColor(getResources().getColor(R.color.question_option_right));
            // 正确选项全部选出才算答对
            if (chosen.size() == rightCount && onSelectedListener != null) {
                onSelectedListener.onSelected(true);
            }
        } else {
            // The wrong option stays marked, and chosen is kept, so right options already found
            // still count toward success.
            item.setBackgroundColor(getResources().getColor(R.color.question_option_wrong));
            if (!TextUtils.isEmpty(audio)) {
                QuestionPlayer.play(audio);
            }
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(false);
            }
        }
    }

    private static String letter(int position) {
        // 0 gives A and 1 gives B, matching the letters that bindData puts on the items.
        return String.valueOf((char) ('A' + position));
    }

    public interface OnSelectedListener {
        void onSelected(boolean success);
    }
}
