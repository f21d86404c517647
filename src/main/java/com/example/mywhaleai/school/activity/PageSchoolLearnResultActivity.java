/*
 * Lists the works for one course. initView sets up a vertical list, and initData then requests the
 * works for the courseId extra, with this activity itself as the callback. onSuccess fills the
 * adapter or shows the server's error, and both callbacks hide the loading indicator that initData
 * shows.
 */
package com.example.mywhaleai.school.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.api.ResponseCallback;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.school.adapter.WorksShowListAdapter;
import com.example.mywhaleai.school.bean.WorksBean;

import core.common.base.model.HomeModel;

/**
 * 学习成果页：本课的作品列表
 */
public class PageSchoolLearnResultActivity extends BaseActivity implements ResponseCallback<WorksBean> {
    private WorksShowListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_school_learn_result;
    }

    @Override
    public void initView() {
        //学完第四模块进来时带转场动画
        if (getIntent().getBooleanExtra("isShowTransition", false)) {
            // Uses the slide animation only when the flag is set; without the extra it defaults to
            // false and the default transition stays.
            overridePendingTransition(R.anim.activity_slide_open_enter, R.anim.activity_slide_open_exit);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_works);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorksShowListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        showLoading();
        // Passing this makes onSuccess and onFailure below the handlers for the reply.
        new HomeModel(this).getWorksList(getIntent().getStringExtra("courseId"), this);
    }

    @Override
    public void onSuccess(WorksBean bean) {
        hideLoading();
        if (bean.isSuccess()) {
            adapter.setList(bean.getData());
        } else {
            showToast(bean.getError_message());
        }
    }

    @Override
    public void onFailure(String message) {
        hideLoading();
        showToast(message);
    }
}
