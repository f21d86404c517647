/*
 * Lists cinema films in a three-column grid. initView builds the adapter and grid, and initData
 * fetches the list through HomeModel while the loading spinner shows. A tap calls playFilm, which
 * passes every loaded film to VideoPlayingActivity so playback can move through the whole list.
 */
package com.example.mywhaleai.cinema;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.main.bean.ScanMovieBean;

import java.util.ArrayList;

import app.base.api.ResponseCallback;
import app.core.common.util.ImageLoader;
import app.core.common.util.ToastUtil;
import core.common.base.model.HomeModel;

/**
 * 影院页：服务器的影片列表，点击从这一部开始播放整个列表
 */
public class ListCinemaActivity extends BaseActivity {
    public HomeModel api;
    public BaseQuickAdapter<ScanMovieBean.DataBean, BaseViewHolder> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_cinema;
    }

    @Override
    public void initView() {
        api = new HomeModel(this);
        adapter = new BaseQuickAdapter<ScanMovieBean.DataBean, BaseViewHolder>(R.layout.item_cinema) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, ScanMovieBean.DataBean item) {
                // Each cell shows the film name and its image loaded from the item's img URL.
                holder.setText(R.id.tv_cinema_name, item.getName());
                ImageLoader.load(getContext(), item.getImg(), holder.getView(R.id.iv_cinema));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> a, @NonNull View view, int position) {
                playFilm(position);
            }
        });
        RecyclerView list = findViewById(R.id.rv_cinema);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Every callback path hides the spinner, including a null bean.
        showLoading();
        api.getCinemaList(new ResponseCallback<ScanMovieBean>() {
            @Override
            public void onSuccess(ScanMovieBean bean) {
                hideLoading();
                if (bean == null) {
                    return;
                }
                if (bean.isSuccess()) {
                    // setList replaces the adapter's items, which playFilm later reads in order;
                    // on an error code the grid keeps what it showed before.
                    adapter.setList(bean.getData());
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

    /**
     * 地址和收藏 id 按列表顺序传给播放页，po 为点中的位置
     */
    public void playFilm(int position) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> collectIds = new ArrayList<>();
        // The two lists stay parallel: index i of urls and of collect_ids belongs to the i-th film
        // in adapter order.
        for (ScanMovieBean.DataBean item : adapter.getData()) {
            urls.add(item.getVideo());
            collectIds.add(item.getId());
        }
        Intent intent = new Intent(this, VideoPlayingActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("collect_ids", collectIds);
        // The position goes as a string, not an int; tapping the second of three films sends "1",
        // and the name comes from that same item.
        intent.putExtra("po", String.valueOf(position));
        intent.putExtra("name", adapter.getItem(position).getName());
        startActivity(intent);
    }
}
