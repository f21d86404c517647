/*
 * Runs the app's home screen. On create it checks for a hot patch and an upgrade, sizes every
 * entry button from the real screen size, and wires the buttons. It then plays an intro video on
 * the first launch, or looping background music on later ones. The view handlers named onGo...,
 * onRanking, onSetting and onMedalPage send a logged-out user to LoginRegisterActivity; otherwise
 * they open a page, show the pay overlay, or speak and toast a message. onResume clamps the music
 * volume, reloads user info (which decides showsPay and the overlay) and the unread badges, and
 * restarts whichever of music or intro exists; onPause and onDestroy pause and release them.
 * Scanning needs camera and vibrate permissions, opens CaptureActivity for a result, and sends the
 * scanned text to scanMovie to open VideoPlayingActivity.
 */
package com.example.mywhaleai.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import core.common.base.config.AppConfig;
import core.common.base.model.HomeModel;
import app.base.api.ResponseCallback;
import core.common.base.module.speech.SpeechHelper;
import app.core.common.util.LogUtil;
import app.core.common.util.ToastUtil;
import core.common.base.util.UserStore;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.cinema.ListCinemaActivity;
import com.example.mywhaleai.cinema.VideoPlayingActivity;
import com.example.mywhaleai.fmstation.FmPageActivity;
import com.example.mywhaleai.library.player.VideoPlayer;
import com.example.mywhaleai.library.zxing.CaptureActivity;
import com.example.mywhaleai.login.LoginRegisterActivity;
import com.example.mywhaleai.login.SignActivity;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.mailbox.MailboxPageActivity;
import com.example.mywhaleai.main.bean.HomeUnReadMessage;
import com.example.mywhaleai.main.bean.ScanMovieBean;
import com.example.mywhaleai.pictures.ClassPictureActivity;
import com.example.mywhaleai.receiver.DealsReceiver;
import com.example.mywhaleai.school.activity.SchoolListActivity;
import com.example.mywhaleai.service.RestService;
import com.example.mywhaleai.setting.PageVerifyActivity;
import com.example.mywhaleai.signin.SignInActivity;
import com.example.mywhaleai.view.DragScaleView;
import com.example.mywhaleai.wxapi.WXEntryActivity;
import com.iflytek.cloud.msc.util.log.DebugLog;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;

/**
 * Holds the intro player, background music, pay overlay and two badges as public mutable fields,
 * which lifecycle methods and click handlers read and write in turn.
 */
public class PageHomeActivity extends BaseActivity {
    /**
     * One Intent slot reused by most navigation handlers; each overwrites it right before
     * startActivity, so it holds whichever intent was built last.
     */
    public Intent intent;
    /**
     * Set to this in onCreate; handlers and callbacks use it for intents, MediaPlayer.create and
     * toasts, so they depend on onCreate having run.
     */
    public Context context;
    //启动扫码页时的请求码
    public int REQUEST_CODE_SCAN = 1000;
    //扫码页返回时的结果码，在onActivityResult中校验
    public int RESULT_CODE_SCAN = 1001;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; 0 means no press
     * yet, which onBackPressed treats as the first press.
     */
    public long lastBackPressTime;
    /**
     * Camera, vibrate and microphone; the scan button builds its own array with only camera and
     * vibrate.
     */
    public static String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO};
    /**
     * 用户是否需要支付
     */
    public boolean showsPay;


    /**
     * Both badges are found in onCreate and shown or hidden by loadUnreadMessages, which onResume
     * calls after onCreate has assigned them.
     */
    public ImageView letterBadge;
    public ImageView modelBadge;
    /**
     * Null until the first getApi call; read it through getApi rather than directly.
     */
    public HomeModel api;

    /**
     * Creates the HomeModel on first use and returns the same instance afterwards, so the user
     * info, unread and scan requests share one model.
     */
    public HomeModel getApi() {
        if (api == null) {
            api = new HomeModel(this);
        }
        return api;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isHomePage = true;
        //检查热启动更新
        checkPatchUpdate();
        //检查应用升级
        Beta.checkUpgrade(false, false);

        DragScaleView layout_head_bar = findViewById(R.id.heard_bar);
        Button btn_my = findViewById(R.id.btn_my);
        Button btn_school = findViewById(R.id.btn_school);
        Button btn_picture = findViewById(R.id.btn_picture);
        Button btn_cinema = findViewById(R.id.btn_cinema);
        Button btn_mail = findViewById(R.id.btn_mail);
        Button btn_science = findViewById(R.id.btn_science);
        Button btn_answer = findViewById(R.id.btn_answer);
        Button btn_game = findViewById(R.id.btn_game);
        RelativeLayout layout_fm_pass = findViewById(R.id.btn_fm_pass);
        letterBadge = findViewById(R.id.iv_letter_badge);
        modelBadge = findViewById(R.id.model_badge);
        ImageView bt_login = findViewById(R.id.bt_login);
        ImageView iv_anim = findViewById(R.id.iv_anim);

        // Glide loads the login_anim drawable into iv_anim, bound to this activity's lifecycle.
        Glide.with(this).load(R.drawable.login_anim).into(iv_anim);
        ImageView bt_sign = findViewById(R.id.bt_sign);
        // hideOverlay and showOverlay skip their work while this is still null.
        overlayLayout = findViewById(R.id.overlay_container);

        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including system bar areas, so every
        // size and margin below scales with the whole screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        RelativeLayout.LayoutParams btn_myLayoutParams = (RelativeLayout.LayoutParams) btn_my.getLayoutParams();
        // Each value is the screen size times a fraction over 1334 (width) or 750 (height), plus a
        // fixed pixel offset; multiplying before dividing keeps integer precision. Example at
        // 2400x1080: width 60 + 2400*237/1334 = 60 + 426 = 486, height 1080*175/750 = 252,
        // leftMargin 2400*255/1334 = 458, topMargin 1080*210/750 = 302.
        btn_myLayoutParams.width = 60 + (screenWidth * 237) / 1334;
        btn_myLayoutParams.height = (screenHeight * 175) / 750;
        btn_myLayoutParams.leftMargin = (screenWidth * 255) / 1334;
        btn_myLayoutParams.topMargin = (screenHeight * 210) / 750;
        btn_my.setLayoutParams(btn_myLayoutParams);

        RelativeLayout.LayoutParams btn_schoolLayoutParams = (RelativeLayout.LayoutParams) btn_school.getLayoutParams();
        btn_schoolLayoutParams.width = 40 + (screenWidth * 103) / 1334;
        btn_schoolLayoutParams.height = 20 + (screenHeight * 94) / 750;
        // The -20 and -40 pixel offsets shift this button left and up by fixed amounts that do not
        // scale with the screen.
        btn_schoolLayoutParams.leftMargin = (screenWidth * 544) / 1334 - 20;
        btn_schoolLayoutParams.topMargin = (screenHeight * 159) / 750 - 40;
        btn_school.setLayoutParams(btn_schoolLayoutParams);

        RelativeLayout.LayoutParams btn_pictureLayoutParams = (RelativeLayout.LayoutParams) btn_picture.getLayoutParams();
        btn_pictureLayoutParams.width = 60 + (screenWidth * 105) / 1334;
        btn_pictureLayoutParams.height = 60 + (screenHeight * 93) / 750;
        btn_pictureLayoutParams.leftMargin = (screenWidth * 354) / 1334;
        btn_pictureLayoutParams.topMargin = (screenHeight * 436) / 750;
        btn_picture.setLayoutParams(btn_pictureLayoutParams);

        RelativeLayout.LayoutParams btn_cinemaLayoutParams = (RelativeLayout.LayoutParams) btn_cinema.getLayoutParams();
        // The two +20 terms add a fixed 40 pixels to the scaled width.
        btn_cinemaLayoutParams.width = 20 + (screenWidth * 130) / 1334 + 20;
        btn_cinemaLayoutParams.height = 60 + (screenHeight * 123) / 750;
        btn_cinemaLayoutParams.leftMargin = (screenWidth * 492) / 1334 + 20;
        btn_cinemaLayoutParams.topMargin = (screenHeight * 436) / 750;
        btn_cinema.setLayoutParams(btn_cinemaLayoutParams);

        RelativeLayout.LayoutParams btn_mailLayoutParams = (RelativeLayout.LayoutParams) btn_mail.getLayoutParams();
        btn_mailLayoutParams.width = 20 + (screenWidth * 153) / 1334;
        btn_mailLayoutParams.height = (screenHeight * 226) / 750;
        btn_mailLayoutParams.leftMargin = (screenWidth * 633) / 1334;
        btn_mailLayoutParams.topMargin = (screenHeight * 227) / 750;
        btn_mail.setLayoutParams(btn_mailLayoutParams);

        RelativeLayout.LayoutParams btn_scienceLayoutParams = (RelativeLayout.LayoutParams) btn_science.getLayoutParams();
        btn_scienceLayoutParams.width = (screenWidth * 108) / 1334;
        btn_scienceLayoutParams.height = (screenHeight * 78) / 750;
        btn_scienceLayoutParams.leftMargin = (screenWidth * 777) / 1334;
        btn_scienceLayoutParams.topMargin = (screenHeight * 144) / 750;
        btn_science.setLayoutParams(btn_scienceLayoutParams);

        RelativeLayout.LayoutParams btn_gameLayoutParams = (RelativeLayout.LayoutParams) btn_game.getLayoutParams();
        btn_gameLayoutParams.width = 60 + (screenWidth * 70) / 1334;
        btn_gameLayoutParams.height = (screenHeight * 216) / 750;
        btn_gameLayoutParams.leftMargin = (screenWidth * 933) / 1334;
        btn_gameLayoutParams.topMargin = (screenHeight * 159) / 750;
        btn_game.setLayoutParams(btn_gameLayoutParams);

        RelativeLayout.LayoutParams btn_answerLayoutParams = (RelativeLayout.LayoutParams) btn_answer.getLayoutParams();
        btn_answerLayoutParams.width = 20 + (screenWidth * 103) / 1334;
        btn_answerLayoutParams.height = 60 + (screenHeight * 173) / 750;
        btn_answerLayoutParams.leftMargin = (screenWidth * 812) / 1334;
        btn_answerLayoutParams.topMargin = (screenHeight * 359) / 750;
        btn_answer.setLayoutParams(btn_answerLayoutParams);

        RelativeLayout.LayoutParams layout_fm_passLayoutParams = (RelativeLayout.LayoutParams) layout_fm_pass.getLayoutParams();
        // Shares leftMargin 933/1334 with btn_game, so the two sit in one column, this one lower
        // at 453/750 minus 40 pixels.
        layout_fm_passLayoutParams.width = 50 + (screenWidth * 56) / 1334;
        layout_fm_passLayoutParams.height = 80 + (screenHeight * 55) / 750;
        layout_fm_passLayoutParams.leftMargin = (screenWidth * 933) / 1334;
        layout_fm_passLayoutParams.topMargin = (screenHeight * 453) / 750 - 40;
        layout_fm_pass.setLayoutParams(layout_fm_passLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
        // The overlay spans the full real screen so that, once brought to front, it covers every
        // entry button and catches taps anywhere.
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        overlayLayout.setLayoutParams(layoutParams);

        //使用SharedPreferences来记录程序是否首次运行
        SharedPreferences pref = getSharedPreferences("share", MODE_PRIVATE);
        //取得相应的值，如果没有该值，说明还未写入，用true作为默认值
        boolean isFirstRun = pref.getBoolean("isFirstRun", true);
        //取得编辑器
        SharedPreferences.Editor editor = pref.edit();
        // The flag is put before setupVideoPlayer and committed after it; commit writes
        // synchronously, so every later launch reads false and takes the music branch.
        if (isFirstRun) {
            //如果是第一次启动，播放开场视频
            System.out.println("第一次运行");
            //然后往SharedPreferences对象中写入数据
            editor.putBoolean("isFirstRun", false);
            // The only call to setupVideoPlayer, so videoPlayer stays null on every launch except
            // the first.
            setupVideoPlayer();
            //不要忘了提交
            editor.commit();
        } else {
            // On later launches the looping background music starts here. On a first run it only
            // starts from the video's onCompletion callback, so mediaPlayer stays null until then.
            mediaPlayer = MediaPlayer.create(context, R.raw.login_bg);
            mediaPlayer.start();
            mediaPlayer.setLooping(true); // 设置音乐循环播放
        }
        bt_login.setOnClickListener(v -> {
            // Logged-in users go to SignInActivity; logged-out users go to SignActivity rather
            // than the LoginRegisterActivity the other handlers use.
            if (UserStore.instance.isLogin()) {
                SignInActivity.Companion.start(this);
            } else {
                intent = new Intent(context, SignActivity.class);
                startActivity(intent);
            }
        });

        bt_sign.setOnClickListener(v -> {
            // Runs without any login check, unlike the other entry buttons.
            WXEntryActivity.launchWeChat();

        });

        // 设置点击监听器
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it; the other path that hides it is loadUserInfo
                // finding that no payment is required.
                hideOverlay();
            }
        });


        // The same DealsReceiver instance is unregistered in onDestroy; the two calls must stay
        // paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerPowerReceiver();
        SpeechHelper.init(this);
        //设置讯飞日志开关
        DebugLog.setShowLog(AppConfig.isDebug);
        // prepare follows init, with the log switch set in between from AppConfig.isDebug.
        SpeechHelper.prepare();
        // Besides wiring the scan button, this also starts the rest reminder service.
        setupScanButton();
    }

    /**
     * 检查热启动更新
     */
    public final void checkPatchUpdate() {
        // From Android M storage access is a runtime permission; on older versions it is granted
        // at install, so the patch query runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否有存储权限
            String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions(storagePermissions)) {
                SophixManager.getInstance().queryAndLoadNewPatch();
            } else {
                // Request code 0 routes the answer to case 0 of onRequestPermissionsResult, which
                // loads the patch on grant or offers the settings screen.
                ActivityCompat.requestPermissions(this, storagePermissions, 0);
            }
        } else {
            SophixManager.getInstance().queryAndLoadNewPatch();
        }
    }

    /**
     * 启动休息提醒定时模块
     */
    public final void startRestService() {
        // Only logged-in users whose stored switch_rest is true start the service, with the stored
        // rest_time string passed as the "time" extra.
        if (UserStore.instance.isLogin()) {
            boolean switchRest = UserStore.instance.getUserInfo().getSwitch_rest();
            String timeRest = UserStore.instance.getUserInfo().getRest_time();
            if (switchRest) {
                Intent timeIntent = new Intent(PageHomeActivity.this, RestService.class).putExtra("type", "start_time").putExtra("isStart", switchRest).putExtra("time", timeRest);
                // From Android O background service starts are restricted, so the foreground
                // variant is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(timeIntent);
                } else {
                    startService(timeIntent);
                }
            }
        }
    }

    /**
     * 设置扫码按钮
     */
    public final void setupScanButton() {
        ImageView button = findViewById(R.id.btn_scan);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserStore.instance.isLogin()) {
                    String[] scanPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
                    // If either permission is missing, the request uses code 1000 and returns; on
                    // grant, case 1000 of onRequestPermissionsResult opens the scanner without a
                    // second tap.
                    if (!hasPermissions(scanPermissions)) {
                        ActivityCompat.requestPermissions(PageHomeActivity.this, scanPermissions, 1000);
                        return;
                    }
                    intent = new Intent(PageHomeActivity.this, CaptureActivity.class);
                    // The scanner's answer arrives in onActivityResult, which reads scan_result
                    // when the result code equals RESULT_CODE_SCAN.
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                    // overridePendingTransition follows startActivityForResult so the slide
                    // animation applies to this transition.
                    overridePendingTransition(R.anim.activity_slide_open_enter, R.anim.activity_slide_open_exit);
                } else {
                    intent = new Intent(context, LoginRegisterActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Called here, so the rest service start runs once per onCreate, after the scan button is
        // wired.
        startRestService();
    }

    /**
     * 跳转到信箱页
     */
    public void onGoMail(View view) {
        if (UserStore.instance.isLogin()) {
            // This local Intent shadows the field, so the field is left unchanged on this path.
            Intent intent = new Intent(this, MailboxPageActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到影院页
     */
    public void onGoCinema(View view) {
        if (UserStore.instance.isLogin()) {
            intent = new Intent(context, ListCinemaActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到校园，需要支付时显示遮罩层
     */
    public void onGoSchool(View view) {
        if (UserStore.instance.isLogin()) {
            // showsPay starts false and only becomes true after loadUserInfo gets shows_pay 1, so
            // a tap before that response opens SchoolListActivity.
            if (showsPay) {
                showOverlay();
            } else {
                intent = new Intent(context, SchoolListActivity.class);
                startActivity(intent);
            }
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到有声页
     */
    public void onGoFM(View view) {
        if (UserStore.instance.isLogin()) {
            intent = new Intent(context, FmPageActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 答题入口，暂只播报提示
     */
    public void onGoAnswer(View view) {
        if (UserStore.instance.isLogin()) {
            // onGoAnswer, onGoGame, onGoScience and onGoMy open no page for a logged-in user; each
            // speaks and toasts a fixed message through logEventAndToast.
            logEventAndToast("dati", "敬请期待智慧对决吧！");
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 游乐入口，暂只播报提示
     */
    public void onGoGame(View view) {
        if (UserStore.instance.isLogin()) {
            logEventAndToast("youle", "小小智慧家们正在修行哦！");
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 科技入口，暂只播报提示
     */
    public void onGoScience(View view) {
        if (UserStore.instance.isLogin()) {
            logEventAndToast("keji", "科技馆馆长去太空遨游啦！");
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到图鉴页
     */
    public void onGoPicture(View view) {
        if (UserStore.instance.isLogin()) {
            intent = new Intent(context, ClassPictureActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到排行榜页
     */
    public void onRanking(View view) {
        if (UserStore.instance.isLogin()) {
            // ListRankingActivity is not imported, so it resolves from this package.
            intent = new Intent(context, ListRankingActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * “我”的入口，暂只播报提示
     */
    public void onGoMy(View view) {
        if (UserStore.instance.isLogin()) {
            logEventAndToast("xiaowu", "我的鲸洞还在装修哦！");
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到设置验证页面
     */
    public void onSetting(View view) {
        if (UserStore.instance.isLogin()) {
            intent = new Intent(context, PageVerifyActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到 勋章
     */
    public void onMedalPage(View view) {
        if (UserStore.instance.isLogin()) {
            // MyMedalActivity likewise resolves from this package; it is opened with the same
            // slide animation as the scanner.
            intent = new Intent(this, MyMedalActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_slide_open_enter, R.anim.activity_slide_open_exit);
        } else {
            intent = new Intent(context, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Looping login_bg music. It stays null on a first run until the intro completes, and
     * onDestroy releases it but leaves the reference set.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Full-screen pay overlay, shown by onGoSchool when showsPay is true and hidden by a tap or by
     * loadUserInfo.
     */
    public RelativeLayout overlayLayout;

    /**
     * Stops any speech in progress so the new prompt replaces it instead of overlapping, then
     * speaks mess with t as the first argument and shows the same text as a toast.
     */
    public final void logEventAndToast(String t, String mess) {
        if (SpeechHelper.isSpeaking()) SpeechHelper.stop();
        SpeechHelper.speak(t, mess);
        Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set only by setupVideoPlayer; onResume and onPause use its null check to tell a first run's
     * intro from the music path.
     */
    public VideoPlayer videoPlayer;
    /**
     * Flipped on each setupVideoPlayer call; false means the next call fills the parent.
     */
    public boolean videoExpanded = false;

    /**
     * 初始化视频播放控件
     */
    public final void setupVideoPlayer() {
        videoPlayer = findViewById(R.id.custom_video_player);
        videoPlayer.setVisibility(View.VISIBLE);

        // An android.resource URI built from the package name and the raw id, so the intro plays
        // from the bundled v1 resource.
        String videoUrl = "android.resource://" + getPackageName() + "/" + R.raw.v1;
        videoPlayer.setUp(videoUrl, false, "");

        // 设置播放器控制回调
        videoPlayer.setOnCallBackListerner(new VideoPlayer.CallBackListener() {
            @Override
            public void onCompletion() {
                // 播放完成时回调
                videoPlayer.setVisibility(View.GONE);
                // The player is released once the intro ends, and the music starts right after;
                // from then on mediaPlayer is non-null, so onResume and onPause take the music
                // path first.
                videoPlayer.release();
                mediaPlayer = MediaPlayer.create(context, R.raw.login_bg);
                mediaPlayer.start();
                mediaPlayer.setLooping(true); // 设置音乐循环播放
            }

            @Override
            public void onBackClick() {
            }
        });

        // Playback starts before the layout below is applied, so the size change takes effect on
        // the already running player.
        videoPlayer.startPlayLogic();

        // Example: on the first call videoExpanded is false, so the player gets match_parent with
        // all four parent-align rules and the flag becomes true; a second call would shrink it to
        // 300x400 pixels, centred, and reset the flag.
        if (!videoExpanded) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            videoPlayer.setLayoutParams(layoutParams);
            videoExpanded = true;
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 400);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            videoPlayer.setLayoutParams(layoutParams);
            videoExpanded = false;
        }
    }

    /**
     * 初始化用户信息
     */
    public final void loadUserInfo() {

        if (UserStore.instance.isLogin()) {
            // Sends the stored user id; the callback below runs for each onResume while the user
            // is logged in.
            getApi().getUserInfo(UserStore.instance.getUserId(), new ResponseCallback<GetUserInfoBean>() {
                @Override
                public void onSuccess(GetUserInfoBean infoBean) {
                    try {
                        //数据为空
                        if (infoBean == null || infoBean.getData() == null || infoBean.getData().size() == 0) {
                            showsPay = false;
                        } else {
                            GetUserInfoBean.UserInfoBean infoData = infoBean.getData().get(0);
                            // Only the value 1 turns payment on; any other value turns it off.
                            if (infoData.getShows_pay() == 1) {
                                showsPay = true;
                            } else {
                                showsPay = false;
                            }
                            // Copies gold and id into the stored user info instead of replacing
                            // it, so other stored fields, such as the switch_rest and rest_time
                            // read by startRestService, are kept.
                            GetUserInfoBean.UserInfoBean userInfoBean = UserStore.instance.getUserInfo();
                            userInfoBean.setGold(infoData.getGold());
                            userInfoBean.setId(infoData.getId());
                            UserStore.instance.saveUserInfo(userInfoBean);
                        }
                        //不需要支付时，直接隐藏
                        if (!showsPay) {
                            hideOverlay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A failed request only logs, so showsPay keeps its earlier value.
                    LogUtil.log("获取用户信息失败" + msg);
                }
            });
        }
    }

    /**
     * 隐藏遮罩层
     */
    public final void hideOverlay() {
        if (overlayLayout != null) {
            // Clearing clickable stops the gone overlay from consuming taps meant for the buttons.
            overlayLayout.setClickable(false);
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示遮罩层
     */
    public final void showOverlay() {
        if (overlayLayout != null) {
            // bringToFront raises the overlay above its siblings so it sits over the entry buttons
            // and intercepts taps.
            overlayLayout.bringToFront();
            overlayLayout.setClickable(true);
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查给定的权限数组中的所有权限是否都已被授予。
     *
     * @param permissions 权限数组
     * @return 如果所有权限都已被授予则返回true，否则返回false
     */
    public final boolean hasPermissions(String[] permissions) {
        // Returns at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // 音量超过最大音量的3/5时降到3/5
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Example: with maxVolume 15 the cap is 15*3/5 = 9, so a volume of 12 is lowered to 9 and
        // a volume of 9 is left alone; integer division makes a maximum of 7 cap at 4.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (volume > (maxVolume * 3) / 5) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * 3) / 5, AudioManager.FLAG_PLAY_SOUND);
        }

        if (MaskState.isOn()) {
            showMask();
        } else {
            hideMask();
        }

        // Both loads run on every resume, so showsPay and the badges update after returning from
        // other pages.
        loadUserInfo();
        loadUnreadMessages();
        // The music is checked first; the video branch is reached only on a first run before the
        // intro has completed.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else if (videoPlayer != null) {
            // The intro paused in onPause goes on until it completes and starts the music.
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.onVideoResume();
        }

    }

    /**
     * 获取最新未读消息
     */
    public final void loadUnreadMessages() {
        //获取最新未读消息
        getApi().getUnReadMessage(new ResponseCallback<HomeUnReadMessage>() {
            @Override
            public void onSuccess(HomeUnReadMessage messageBean) {
                if (messageBean != null) {
                    if (messageBean.getData() != null) {
                        // A flag of 1 shows the badge and any other value hides it; a null
                        // response or null data leaves both badges unchanged, and a failure only
                        // logs.
                        if (1 == messageBean.getData().getIs_letter()) {
                            letterBadge.setVisibility(View.VISIBLE);
                        } else {
                            letterBadge.setVisibility(View.GONE);
                        }

                        if (messageBean.getData().getIs_model() == 1) {
                            modelBadge.setVisibility(View.VISIBLE);
                        } else {
                            modelBadge.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.log("getUnReadMessage==" + msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is compared, not the request code; extras are read from the
        // returned intent, and TextUtils.isEmpty skips both a null and an empty scan_result.
        if (resultCode == RESULT_CODE_SCAN) {
            Bundle bundle = intent.getExtras();
            String scanResult = bundle.getString("scan_result");
            if (!TextUtils.isEmpty(scanResult)) {
                handleScanResult(scanResult);
            }
        }
    }

    /**
     * 处理扫码结果
     */
    public final void handleScanResult(String scanResult) {
        // showLoading comes before the request, and each callback path calls hideLoading.
        showLoading();
        // All spaces are removed before the lookup, so "AB 12 34" is queried as "AB1234", while
        // the toasts show the text as scanned.
        getApi().scanMovie(scanResult.replace(" ", ""), new ResponseCallback<ScanMovieBean>() {
            @Override
            public void onSuccess(ScanMovieBean scanMovieBean) {
                hideLoading();
                // A null response, null data or an empty list all produce the same not-found
                // toast.
                if (scanMovieBean == null || scanMovieBean.getData() == null || scanMovieBean.getData().size() <= 0) {
                    ToastUtil.show("暂未发现资源，扫描结果：" + scanResult);
                } else {
                    // Only the first item is used; if its video URL is empty the user gets the
                    // not-found toast and nothing opens.
                    if (TextUtils.isEmpty(scanMovieBean.getData().get(0).getVideo())) {
                        ToastUtil.show("暂未发现资源，扫描结果：" + scanResult);
                        return;
                    }
                    // Each list holds a single element, the first item's id and video URL, passed
                    // with "po" as the string "0" and is_scanning set to true.
                    ArrayList<String> scanIds = new ArrayList<>();
                    ArrayList<String> scanUrls = new ArrayList<>();
                    scanIds.add(scanMovieBean.getData().get(0).getId());
                    scanUrls.add(scanMovieBean.getData().get(0).getVideo());
                    Intent intent = new Intent(PageHomeActivity.this, VideoPlayingActivity.class);
                    intent.putStringArrayListExtra("collect_ids", scanIds);
                    intent.putStringArrayListExtra("urls", scanUrls);
                    intent.putExtra("po", "0");
                    intent.putExtra("is_scanning", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show("暂未发现资源，扫描结果：" + scanResult);
                hideLoading();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The intro video is hidden and paused only while it is actually playing. The music is
        // paused whenever it exists, and onResume restarts either.
        if (videoPlayer != null && videoPlayer.getGSYVideoManager().isPlaying()) {
            videoPlayer.setVisibility(View.GONE);
            videoPlayer.onVideoPause();
        }
        if (mediaPlayer != null) {
            // Only paused here, so onResume can call start on the same player.
            mediaPlayer.pause();
        }
    }
    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed before the player is released.
        super.onDestroy();
        //解除监听
        unregisterReceiver(DealsReceiver.getInstance());
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
    @Override
    // 处理回退事件
    public void onBackPressed() {
        // 判断是否是第一次回退
        if (lastBackPressTime == 0) {
            // Example: a press at t = 0 shows the toast; a second press at 1500 ms finishes the
            // activity; a second press at 2500 ms instead resets the timer and shows the toast
            // again.
            lastBackPressTime = System.currentTimeMillis();
            showToast(getResources().getString(R.string.tv_close));
        } else {
            // 判断是否在2秒内连续点击两次回退键
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                showToast(getResources().getString(R.string.tv_close));

            }
        }
    }

    /**
     * 动态注册充电广播
     */
    public final void registerPowerReceiver() {
        // Listens for charger connected and disconnected at the highest priority value; the
        // singleton receiver object is the same one unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        //插入充电器
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        //拔出充电器
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // 设置最大的优先权值（int的最大值）
        intentFilter.setPriority(Integer.MAX_VALUE);
        // 注册广播
        registerReceiver(DealsReceiver.getInstance(), intentFilter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 comes from checkPatchUpdate and code 1000 from the scan button; other codes are
        // ignored.
        switch (requestCode) {
            case 0: {
                // Results follow the order of the request, so only the first one is checked:
                // READ_EXTERNAL_STORAGE here and CAMERA in case 1000.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SophixManager.getInstance().queryAndLoadNewPatch();
                } else {
                    // On denial a dialog offers a Settings button that opens this app's details
                    // screen through a "package:" URI; Cancel just dismisses it.
                    new AlertDialog.Builder(this)
                            .setMessage("未获得权限，无法获得补丁升级功能")
                            .setPositiveButton("设置",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                }
                break;
            }
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the scanner directly, without the slide animation used by the button
                    // path.
                    startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                } else {
                    ToastUtil.show(getResources().getString(R.string.tv_scan_permission));
                }
                break;
        }
    }


}
