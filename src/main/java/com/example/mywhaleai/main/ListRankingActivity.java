/*
 * Shows the gold ranking in a ListView. initView builds a RankingAdapter over the items list, and
 * initData fetches the ranking once, appends it to that same list and tells the adapter to redraw.
 * The adapter holds this list, so items must be changed in place and not replaced.
 */
package com.example.mywhaleai.main;

import android.widget.ListView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.main.bean.ListRankingBean;

import java.util.LinkedList;

import app.base.api.ResponseCallback;
import app.core.common.util.ToastUtil;
import app.ranking.ui.RankingAdapter;
import core.common.base.model.HomeModel;

/**
 * 排行榜页
 */
public class ListRankingActivity extends BaseActivity {
    /**
     * Shared with the adapter, so assigning a new list here would leave the adapter showing the
     * old one.
     */
    public LinkedList<ListRankingBean.DataBean> items = new LinkedList<>();
    public RankingAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_ranking;
    }

    @Override
    public void initView() {
        adapter = new RankingAdapter(items, this);
        ((ListView) findViewById(R.id.lv_ranking)).setAdapter(adapter);
    }

    @Override
    public void initData() {
        showLoading();
        new HomeModel(this).getRankingList(new ResponseCallback<ListRankingBean>() {
            @Override
            public void onSuccess(ListRankingBean bean) {
                hideLoading();
                if (bean == null) {
                    return;
                }
                if (bean.isSuccess() && bean.getData() != null) {
                    // Appends rather than replaces, so a second call to initData would add the
                    // rows again.
                    items.addAll(bean.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(bean.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showToast(message);
            }
        });
    }
}
