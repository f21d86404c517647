/*
 * Result overlay inflated from view_question_result. showResult picks the right, wrong or not-said
 * text from a code and fills the gold line. The continue button forwards to the most recently set
 * OnOtherManageListener, and showing or hiding the overlay is left to the caller.
 */
package com.example.mywhaleai.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.mywhaleai.R;

/**
 * 答题结果浮层：显示对错和金币，点击继续后回调
 */
public class QuestionResultView extends FrameLayout {
    /**
     * The codes are consecutive, so callers can add an offset: RESULT_RIGHT + 1 is RESULT_WRONG
     * (101) and RESULT_RIGHT + 2 is RESULT_NONE (102).
     */
    public static final int RESULT_RIGHT = 100;
    private static final int RESULT_WRONG = 101;
    private static final int RESULT_NONE = 102;

    private View layoutQuestionResult;
    private TextView resultText;
    private TextView goldText;
    private OnOtherManageListener onOtherManageListener;

    public QuestionResultView(Context context) {
        this(context, null);
    }

    public QuestionResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_question_result, this, true);
        layoutQuestionResult = findViewById(R.id.layout_question_result);
        resultText = findViewById(R.id.tv_question_result);
        goldText = findViewById(R.id.tv_question_gold);
        // 浮层拦截点击，只有继续按钮可关闭
        setClickable(true);
        findViewById(R.id.tv_question_result_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the continue button does nothing.
                if (onOtherManageListener != null) {
                    onOtherManageListener.onOtherManage();
                }
            }
        });
    }

    /**
     * Each call replaces the previous listener, so only the latest question's handler runs.
     */
    public void setOnOtherManageListener(OnOtherManageListener onOtherManageListener) {
        this.onOtherManageListener = onOtherManageListener;
    }

    /**
     * 答对，显示获得的金币
     */
    public void showGold(int gold) {
        showResult(RESULT_RIGHT, gold);
    }

    /**
     * code：100 答对，101 答错，102 未说
     */
    public void showResult(int code, int gold) {
        // Any code other than 101 or 102, including unknown ones, shows the right text.
        if (code == RESULT_WRONG) {
            resultText.setText(R.string.question_result_wrong);
        } else if (code == RESULT_NONE) {
            resultText.setText(R.string.question_result_none);
        } else {
            resultText.setText(R.string.question_result_right);
        }
        // The gold line is filled for every code. Callers pass 0 for wrong or not said, and 0 is
        // still shown in the string.
        goldText.setText(getResources().getString(R.string.question_result_gold, gold));
    }

    /**
     * Exposes the inflated inner layout so callers can reach it directly.
     */
    public View getLayoutQuestionResult() {
        return layoutQuestionResult;
    }

    public interface OnOtherManageListener {
        void onOtherManage();
    }
}
