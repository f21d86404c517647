/*
 * Builds a three-column grid of up to nine tappable option cells from a DetailTypeSixBean and
 * judges each tap against the stored answer. setData keeps the trimmed answer, clears the old
 * cells and inflates one cell per question entry, showing its image and a letter taken from its
 * index. A click compares that letter with the answer, colours the cell right or wrong and reports
 * the result to the listener set beforehand.
 */
package com.example.mywhaleai.school.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.DetailTypeSixBean;
import com.example.mywhaleai.school.bean.SchoolData;

import java.util.List;

import app.core.common.util.ImageLoader;

/**
 * 题型 6：九宫格选一格，answer 为格子字母（A 为第一格）
 */
public class SchoolQuestionNineVIew extends GridLayout {
    /**
     * Trimmed answer letter; a null answer becomes empty, which no cell letter can equal, so every
     * tap is then judged wrong.
     */
    private String answer;
    private OnSelectedListener onSelectedListener;

    public SchoolQuestionNineVIew(Context context) {
        this(context, null);
    }

    public SchoolQuestionNineVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three columns turn nine cells into a 3×3 grid, since cells added with UNDEFINED specs
        // flow row by row.
        setColumnCount(3);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setData(DetailTypeSixBean bean) {
        answer = bean.getAnswer() == null ? "" : bean.getAnswer().trim();
        removeAllViews();
        List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> cells = bean.getQuestion();
        if (cells == null) {
            return;
        }
        // Entries past the ninth are ignored, so the letters run only from A to I.
        for (int i = 0; i < cells.size() && i < 9; i++) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.item_school_question_option, this, false);
            cell.setLayoutParams(new LayoutParams(spec(UNDEFINED), spec(UNDEFINED)));
            if (!TextUtils.isEmpty(cells.get(i).getImg())) {
                ImageLoader.load(getContext(), cells.get(i).getImg(), (ImageView) cell.findViewById(R.id.iv_option_img));
            }
            ((TextView) cell.findViewById(R.id.tv_option_letter)).setText(letter(i));
            // Copy of the index for the click listener; a tap on the third cell (i = 2) compares
            // "C" with the answer.
            int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match is exact and case-sensitive, so an answer of "c" never matches the
                    // third cell.
                    boolean success = letter(position).equals(answer);
                    // The colour stays after the tap; only the next setData, which rebuilds every
                    // cell, clears it.
                    v.setBackgroundColor(getResources().getColor(success ? R.color.question_option_right : R.color.question_option_wrong));
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(success);
                    }
                }
            });
            addView(cell);
        }
    }

    /**
     * Offsets the character code from 'A', so 0 gives "A" and 8 gives "I".
     */
    private static String letter(int position) {
        return String.valueOf((char) ('A' + position));
    }

    public interface OnSelectedListener {
        void onSelected(boolean success);
    }
}
