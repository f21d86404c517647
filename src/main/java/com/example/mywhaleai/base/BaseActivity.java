/*
 * Base for the app's activities. onCreate inflates getLayoutId, then calls initView and initData
 * in that order, so views exist before data loading starts. Window flags set by subclasses are
 * applied afterwards in onPostCreate. The loading spinner and dim mask are added lazily to the
 * android.R.id.content frame, then only shown or hidden.
 */
package com.example.mywhaleai.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.core.common.util.StatusBarUtil;

/**
 * 页面基类：加载布局，初始化视图和数据，提供加载框、提示和护眼遮罩
 */
public abstract class BaseActivity extends FragmentActivity {
    //首页
    protected boolean isHomePage;
    //沉浸式状态栏
    protected boolean immersive;
    //状态栏深色文字
    protected boolean statusBarDarkText;
    //全屏
    protected boolean fullScreen;
    protected boolean hasCreated;
    //二级页面
    protected boolean isSubPage;
    protected boolean initialized;
    protected boolean viewInitialized;

    //加载框，整个页面只有一个
    private View loadingView;
    //护眼遮罩
    private View maskView;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView's findViewById calls depend on the layout being set first.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public void initView() {
    }

    public void initData() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子类在 super.onCreate 之后才设置标记，这里再应用到窗口
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Either flag makes the status bar transparent, so dark text is drawn over the page
        // content.
        if (immersive || statusBarDarkText) {
            StatusBarUtil.apply(getWindow());
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the check; it is OR-ed
        // onto the flags StatusBarUtil just set.
        if (statusBarDarkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // The spinner is created once and reused; later calls only raise and show it.
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            content().addView(progressBar, params);
            loadingView = progressBar;
        }
        // bringToFront keeps it above views added later, such as the mask; whichever was shown
        // last sits on top.
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示护眼遮罩：一层暗色，不拦截点击
     */
    public void showMask() {
        if (maskView == null) {
            maskView = new View(this);
            // Alpha 90 of 255 is about 35 percent black.
            maskView.setBackgroundColor(Color.argb(90, 0, 0, 0));
            // Not clickable, so touches fall through to the views beneath.
            maskView.setClickable(false);
            content().addView(maskView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        maskView.bringToFront();
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏护眼遮罩
     */
    public void hideMask() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * android.R.id.content is the FrameLayout holding the inflated layout, so overlays added here
     * cover the whole page.
     */
    private FrameLayout content() {
        return findViewById(android.R.id.content);
    }
}
