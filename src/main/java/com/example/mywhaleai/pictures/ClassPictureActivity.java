/*
 * Shows picture categories in a horizontal strip and the classes of the chosen category in a
 * three-column grid, and tapping a class plays its videos. initData loads the categories and then
 * loads the classes of the first one at once. Every later category tap calls loadClasses again,
 * which replaces the grid. playClass turns a class's comma-separated video list into matching
 * lists of urls and favourite ids and passes them to VideoPlayingActivity. initView must run
 * first, because it creates api and both adapters.
 */
package com.example.mywhaleai.pictures;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.PictureClass.PictureCategoryBean;
import com.example.mywhaleai.PictureClass.PictureClassListBean;
import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.cinema.VideoPlayingActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.api.ResponseCallback;
import app.core.common.util.ImageLoader;
import app.core.common.util.ToastUtil;
import core.common.base.model.HomeModel;

/**
 * 图鉴页：分类，分类下的课程，点击播放课程视频
 */
public class ClassPictureActivity extends BaseActivity {
    /**
     * Created in initView and shared by all requests.
     */
    public HomeModel api;
    public BaseQuickAdapter<PictureCategoryBean.Category, BaseViewHolder> categoryAdapter;
    public BaseQuickAdapter<PictureClassListBean.DataBean, BaseViewHolder> classAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_picture;
    }

    @Override
    public void initView() {
        api = new HomeModel(this);
        categoryAdapter = new BaseQuickAdapter<PictureCategoryBean.Category, BaseViewHolder>(R.layout.item_picture) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PictureCategoryBean.Category item) {
                holder.setText(R.id.tv_picture_name, item.getName());
                ImageLoader.load(getContext(), item.getImg(), holder.getView(R.id.iv_picture));
            }
        };
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Each tap sends a new request, and the grid keeps the old classes until the reply
                // arrives.
                loadClasses(categoryAdapter.getItem(position).getId());
            }
        });
        RecyclerView categories = findViewById(R.id.rv_category);
        categories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categories.setAdapter(categoryAdapter);

        classAdapter = new BaseQuickAdapter<PictureClassListBean.DataBean, BaseViewHolder>(R.layout.item_picture) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, PictureClassListBean.DataBean item) {
                holder.setText(R.id.tv_picture_name, item.getName());
                ImageLoader.load(getContext(), item.getImg(), holder.getView(R.id.iv_picture));
            }
        };
        classAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                playClass(classAdapter.getItem(position));
            }
        });
        RecyclerView classes = findViewById(R.id.rv_picture_class);
        // Classes fill a three-column grid, unlike the single-row category strip.
        classes.setLayoutManager(new GridLayoutManager(this, 3));
        classes.setAdapter(classAdapter);
    }

    /**
     * 加载分类，并显示第一个分类的课程
     */
    @Override
    public void initData() {
        showLoading();
        api.getPictureCategories(new ResponseCallback<PictureCategoryBean>() {
            @Override
            public void onSuccess(PictureCategoryBean bean) {
                hideLoading();
                if (bean == null) {
                    return;
                }
                // The categories are shown, and the first one loaded, only when the list is not
                // empty; a successful empty list shows nothing and no toast.
                if (bean.isSuccess() && bean.getData() != null && bean.getData().size() > 0) {
                    categoryAdapter.setList(bean.getData());
                    loadClasses(bean.getData().get(0).getId());
                } else if (!bean.isSuccess()) {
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

    public void loadClasses(String categoryId) {
        api.getPictureList(categoryId, new ResponseCallback<PictureClassListBean>() {
            @Override
            public void onSuccess(PictureClassListBean bean) {
                // Unlike initData, no loading indicator is shown or hidden here.
                if (bean == null) {
                    return;
                }
                if (bean.isSuccess()) {
                    // setList replaces the grid with the new category's classes.
                    classAdapter.setList(bean.getData());
                } else {
                    ToastUtil.show(bean.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * video_list 是逗号分隔的地址；每个视频的收藏 id 都是这节课的 id
     */
    public void playClass(PictureClassListBean.DataBean item) {
        // A null or empty list shows an error toast instead of opening a player with no address.
        if (TextUtils.isEmpty(item.getVideo_list())) {
            showToast(getString(R.string.video_play_error));
            return;
        }
        // "a.mp4,b.mp4" gives urls [a.mp4, b.mp4]; split keeps empty parts in the middle but drops
        // trailing ones, so "a,,b" gives three entries and "a,b," gives two.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(item.getVideo_list().split(",")));
        ArrayList<String> collectIds = new ArrayList<>();
        // One id per url keeps both lists the same length: two videos give collect_ids [id, id].
        for (int i = 0; i < urls.size(); i++) {
            collectIds.add(item.getId());
        }
        Intent intent = new Intent(this, VideoPlayingActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putStringArrayListExtra("collect_ids", collectIds);
        // Passed as the string "0", not an int, so it must be read back as a string extra.
        intent.putExtra("po", "0");
        intent.putExtra("name", item.getName());
        startActivity(intent);
    }
}
