/*
 * Gates the eye-care switch behind a multiplication question. initView binds the switch to
 * MaskState and asks the first question, and onVerify compares the typed text with the stored
 * product. A correct answer hides the question block and shows the switch; a wrong one shows a
 * toast and replaces the question, so the old one cannot simply be retried.
 */
package com.example.mywhaleai.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.main.MaskState;

import java.util.Random;

/**
 * 设置页：家长先答一道乘法题，通过后显示护眼开关
 */
public class PageVerifyActivity extends BaseActivity {
    private final Random random = new Random();
    /**
     * Product of the current question's factors, replaced by every newQuestion.
     */
    private int answer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_page_verify;
    }

    @Override
    public void initView() {
        Switch eyeCare = findViewById(R.id.sw_eye_care);
        eyeCare.setChecked(MaskState.isOn());
        // Every toggle writes straight to MaskState; setChecked runs before the listener is
        // attached, so the initial value is not written back.
        eyeCare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                MaskState.setOn(checked);
            }
        });
        newQuestion();
    }

    // Two factors from 6 to 19, too big to answer at a glance.
    private void newQuestion() {
        // nextInt(14) gives 0 to 13, so each factor is 6 to 19 and the answer 36 to 361; 7 and 12,
        // for example, give 84.
        int a = 6 + random.nextInt(14);
        int b = 6 + random.nextInt(14);
        answer = a * b;
        ((TextView) findViewById(R.id.tv_question)).setText(getString(R.string.verify_question, a, b));
        ((EditText) findViewById(R.id.et_answer)).setText("");
    }

    public void onVerify(View view) {
        // Only surrounding spaces are forgiven: " 84 " passes, while "084" or an empty field
        // fails.
        if (String.valueOf(answer).equals(((EditText) findViewById(R.id.et_answer)).getText().toString().trim())) {
            findViewById(R.id.ll_verify).setVisibility(View.GONE);
            findViewById(R.id.sw_eye_care).setVisibility(View.VISIBLE);
        } else {
            showToast(getString(R.string.verify_wrong));
            newQuestion();
        }
    }
}
