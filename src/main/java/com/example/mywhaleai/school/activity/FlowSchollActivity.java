/*
 * Shows a course name taken from the launching intent, and the start button opens the first module
 * with the course id. Both extras are read in initView, so onStartClass forwards whatever id
 * arrived, even null.
 */
package com.example.mywhaleai.school.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;

/**
 * 课程页：显示课程名称，从第一模块开始上课
 */
public class FlowSchollActivity extends BaseActivity {
    private String courseId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_flow_scholl;
    }

    @Override
    public void initView() {
        courseId = getIntent().getStringExtra("id");
        TextView nameView = findViewById(R.id.tv_flow_name);
        nameView.setText(getIntent().getStringExtra("name"));
    }

    /**
     * 开始上课，进入第一模块
     */
    public void onStartClass(View view) {
        Intent intent = new Intent(this, CourseModuleOneActivity.class);
        // The module number is sent as the text "1".
        intent.putExtra("module", "1");
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }
}
