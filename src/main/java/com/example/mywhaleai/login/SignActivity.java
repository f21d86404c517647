/*
 * Drives a sign-in screen with two routes: a WeChat code that arrives through a new intent, or a
 * phone number and SMS code typed into a popup dialog. A WeChat user returned without a phone
 * opens a bind dialog. That dialog submits through the same submitLogin path as phone login, with
 * type 1 meaning bind and 2 meaning phone login. Sending an SMS code posts message 1000 or 1001 to
 * a handler that counts the matching field down once a second and relabels that dialog's send
 * button. A successful login saves the first returned user to UserStore, opens the home activity
 * and finishes this one.
 */
package com.example.mywhaleai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.common.WebViewCommonActivity;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.login.bean.SignCodeBean;
import com.example.mywhaleai.main.PageHomeActivity;

import app.base.api.ResponseCallback;
import app.core.common.framework.handler.WeakHandler;
import app.core.common.util.LogUtil;
import core.common.base.config.AppConfig;
import core.common.base.util.UserStore;
import core.whale.app.login.presenter.SignPresenter;
import core.whale.app.util.PhoneUtil;
import core.whale.app.util.WeChatUtil;
import core.whale.app.widget.dialog.PopupDialog;

public class SignActivity extends BaseActivity {

    @BindView(R.id.img_wchat)
    public ImageView img_wchat;
    @BindView(R.id.img_phone)
    public ImageView img_phone;
    @BindView(R.id.layout_service)
    public LinearLayout layout_service;
    @BindView(R.id.layout_service_content)
    public LinearLayout layout_service_content;

    /**
     * The handler reaches the activity through WeakHandler, and handleMessage drops any message
     * whose activity argument is null.
     */
    public ActivityHandler handler = new ActivityHandler(this, SignActivity.this);
    /**
     * 60 doubles as the idle value: each send button refuses while its countdown differs from 60,
     * and the handler puts it back to 60 after it reaches 0.
     */
    public int bindCountdown = 60;
    public int loginCountdown = 60;

    public PopupDialog phoneLoginDialog;
    public PopupDialog bindDialog;
    /**
     * Reassigned each time its dialog is built, so the countdown always relabels the newest
     * dialog's button; the handler null-checks both.
     */
    public TextView bindSendButton;
    public TextView loginSendButton;
    /**
     * Overwritten with the referral field's text on every submit from either dialog.
     */
    public String referralCode;

    public SignPresenter presenter;
    /**
     * Creates the presenter on first use and reuses that one instance for every request.
     */
    public final SignPresenter getPresenter() {
        if (presenter == null) {
            presenter = new SignPresenter(this);
        }
        return presenter;
    }


    @Override
    public int getLayoutId() {
        return 2131492927;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this);

        viewInitialized = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ButterKnife.bind(this);
    }

    /**
     * A non-empty "code" extra starts the WeChat login. The service section and login icons stay
     * hidden until a dialog is dismissed or the login fails or returns no user.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String code = intent.getStringExtra("code");
            LogUtil.log("SignActivity code:" + code);
            if (!TextUtils.isEmpty(code)) {
                setServiceVisibility(false);
                loginWithCode(code);
            }
        }
    }

    @OnClick({R.id.img_wchat, R.id.img_phone, R.id.layout_service})
    public void onViewClicked(View view) {
        // Each case matches one of the three ids in @OnClick; any other id does nothing.
        switch (view.getId()) {
            case R.id.img_wchat:
                WeChatUtil.login();
                break;
            case R.id.img_phone:
                showPhoneLoginDialog();
                break;
            case R.id.layout_service:
                Intent newIntent = new Intent(this, WebViewCommonActivity.class);
                // The service page opens in the shared web view activity, which receives its
                // address under the "url" extra.
                newIntent.putExtra("url", AppConfig.SERVICE_URL);
                startActivity(newIntent);
                break;
        }
    }

    /**
     * A returned user with an empty phone but a non-empty id must bind a phone first. Everyone
     * else is saved and sent home. An empty data list or a failed request brings the hidden views
     * back.
     */
    public final void loginWithCode(String code) {
        getPresenter().loginByWeChat(code, new ResponseCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(GetUserInfoBean bean) {
                if (bean != null) {
                    // With id "u1" and an empty phone, the bind dialog opens for "u1"; with a
                    // non-empty phone, or with both id and phone empty, the user is saved and sent
                    // home.
                    if (bean.getData().size() > 0) {
                        if (TextUtils.isEmpty(bean.getData().get(0).getPhone()) && !TextUtils.isEmpty(bean.getData().get(0).getId())) {
                            showBindDialog(bean.getData().get(0).getId());
                        } else {
                            UserStore.instance.saveUserInfo(bean.getData().get(0));
                            showToast(getResources().getString(2131755195));

                            startActivity(new Intent(SignActivity.this, PageHomeActivity.class));
                            // Finishing removes the sign-in screen, so Back from the home screen
                            // does not return here.
                            finish();
                        }
                    } else {
                        // A null bean skips this branch, so the hidden views stay hidden.
                        setServiceVisibility(true);
                    }
                }
                UserStore.instance.getUserInfo().getSwitch_rest();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
                setServiceVisibility(true);
            }
        });
    }

    /**
     * Checks for an empty phone, then a bad format, and toasts before any request is made. Type 1
     * starts the bind countdown (message 1000); any other type starts the login countdown (1001),
     * so type 2 posts 1001.
     */
    public final void sendVerifyCode(String phone, int type) {

        if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(2131755172));
            return;
        }

        if (!PhoneUtil.INSTANCE.isPhoneNumber(phone)) {
            showToast(getResources().getString(2131755170));
            return;
        }

        SignPresenter presenter = getPresenter();
        presenter.getSmsCode(phone, new ResponseCallback<SignCodeBean>() {
            @Override
            public void onSuccess(SignCodeBean response) {
                // Only a response with data starts the countdown. Without data, an error_code of 1
                // shows the server message, and any other code shows nothing.
                if (response != null && response.getData() != null) {
                    response.getData().isExist();
                    // The code is sent: start that dialog's resend countdown.
                    handler.sendEmptyMessage(type == 1 ? 1000 : 1001);
                } else if (response != null && response.getError_code() == 1) {
                    showToast(response.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * Checks the phone, its format, the SMS code and the referral code in that order, and stops at
     * the first failure with its own toast, so a referral code is required. Type 1 binds the phone
     * to userId; otherwise phone login runs and userId goes unused.
     */
    public final void submitLogin(int type, String phone, String userId, String code, String referralCode) {

        if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(2131755172));
            return;
        } else if (!PhoneUtil.INSTANCE.isPhoneNumber(phone)) {
            showToast(getResources().getString(2131755170));
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast(getResources().getString(2131755169));
            return;
        } else if (TextUtils.isEmpty(referralCode)) {
            showToast(getResources().getString(2131755168));
            return;
        }

        ResponseCallback<GetUserInfoBean> callback = new ResponseCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(GetUserInfoBean response) {
                if (response != null) {
                    // error_code 0 means success; for any other code a message is shown only if
                    // the server sent a non-empty one.
                    if (response.getError_code() == 0) {
                        if (type == 1) {
                            // Only type 1 closes its dialog here, and that dialog's dismiss
                            // listener shows the service views again just before the screen
                            // finishes.
                            bindDialog.dismiss();
                        }

                        showToast(getResources().getString(2131755190));
                        UserStore.instance.saveUserInfo(response.getData().get(0));
                        startActivity(new Intent(SignActivity.this, PageHomeActivity.class));
                        finish();

                    } else {
                        if (!TextUtils.isEmpty(response.getError_message())) {
                            showToast(response.getError_message());
                        }
                    }
                }

            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        };
        if (type == 1) {
            getPresenter().bindPhone(phone, userId, code, referralCode, callback);
        } else {
            getPresenter().loginByPhone(phone, code, referralCode, callback);
        }
    }

    /**
     * 展示绑定弹出框
     */
    public final void showBindDialog(String userId) {
        // Each call inflates a fresh dialog and replaces both bindDialog and bindSendButton, so
        // the fields always point at the latest dialog.
        View view = LayoutInflater.from(this).inflate(2131492968, null);
        bindDialog = new PopupDialog(this, view, false, true, Gravity.CENTER);

        EditText editAccount = view.findViewById(2131297087);
        EditText editSms = view.findViewById(2131297086);
        bindSendButton = view.findViewById(2131297101);
        ImageView imgClear = view.findViewById(2131297090);
        ImageView imgExit = view.findViewById(2131297088);
        ImageView imgEnter = view.findViewById(2131297092);
        EditText editReferral = view.findViewById(R.id.bind_edit_referral);

        imgClear.setOnClickListener((v) -> editAccount.setText(""));

        // While bindCountdown is running (not 60), a further send is refused with a toast.
        bindSendButton.setOnClickListener(v -> {
            //手机验证码点击发送前的判断
            if (bindCountdown != 60) {
                showToast(getResources().getString(2131755174));
                return;
            }
            String phone = editAccount.getText().toString();
            sendVerifyCode(phone, 1);
        });

        imgExit.setOnClickListener((V) -> {
            bindDialog.dismiss();
        });

        imgEnter.setOnClickListener((v) -> {
            String phone = editAccount.getText().toString();
            String sms = editSms.getText().toString();
            // The referral text is stored in the field before the submit checks run.
            referralCode = editReferral.getText().toString();
            submitLogin(1, phone, userId, sms, referralCode);
        });

        // Any dismissal, whether by the exit icon or a successful bind, brings back the views that
        // onNewIntent hid.
        bindDialog.setOnDismissListener(dialog -> {
            setServiceVisibility(true);
        });

        bindDialog.show();
    }


    /**
     * Switches the service content, not the clickable layout_service, together with both login
     * icons; GONE also removes them from the layout.
     */
    public final void setServiceVisibility(boolean visible) {
        if (visible) {
            layout_service_content.setVisibility(View.VISIBLE);
            img_wchat.setVisibility(View.VISIBLE);
            img_phone.setVisibility(View.VISIBLE);
        } else {
            layout_service_content.setVisibility(View.GONE);
            img_wchat.setVisibility(View.GONE);
            img_phone.setVisibility(View.GONE);
        }
    }

    public final void showPhoneLoginDialog() {
        // Mirrors showBindDialog with its own view ids and loginCountdown/1001, and submits as
        // type 2 with no user id.
        View view = LayoutInflater.from(this).inflate(2131492970, null);
        phoneLoginDialog = new PopupDialog(this, view, false, true, Gravity.CENTER);

        EditText editAccount = view.findViewById(2131297094);
        EditText editSms = view.findViewById(2131297093);
        loginSendButton = view.findViewById(2131297100);
        ImageView imgClear = view.findViewById(2131297097);
        ImageView imgExit = view.findViewById(2131297095);
        ImageView imgEnter = view.findViewById(2131297099);
        EditText editReferral = view.findViewById(R.id.login_edit_referral);


        imgClear.setOnClickListener((v) -> editAccount.setText(""));

        loginSendButton.setOnClickListener(v -> {
            //手机验证码点击发送前的判断
            if (loginCountdown != 60) {
                showToast(getResources().getString(2131755174));
                return;
            }
            String phone = editAccount.getText().toString();
            sendVerifyCode(phone, 2);
        });

        imgExit.setOnClickListener((V) -> phoneLoginDialog.dismiss());

        imgEnter.setOnClickListener((v) -> {
            String phone = editAccount.getText().toString();
            String sms = editSms.getText().toString();
            referralCode = editReferral.getText().toString();
            submitLogin(2, phone, null, sms, referralCode);
        });

        phoneLoginDialog.setOnDismissListener(dialog -> {
            setServiceVisibility(true);
        });

        phoneLoginDialog.show();
    }

    /**
     * Being static, the class holds no hidden reference to the activity; it reaches the activity
     * only through WeakHandler's argument.
     */
    public static class ActivityHandler extends WeakHandler<SignActivity> {
        public ActivityHandler(Context mContext, SignActivity signActivity) {
            super(mContext, signActivity);
        }

        @Override
        public void handleMessage(Message msg, SignActivity context) {
            if (context == null) {
                return;
            }
            // Trace: the first 1000 from sendVerifyCode turns 60 into 59, shows "59" plus the
            // suffix and reposts after 1000 ms. The tick at 1 leaves 0, and the next tick resets
            // to 60, so the button is free again about 60 seconds after the send.
            switch (msg.what) {
                case 1000:
                    // Only this countdown's messages are removed, so a 1001 countdown still queued
                    // runs on.
                    if (context.bindCountdown == 0) {
                        //倒计时结束，后续不再接收handler消息
                        removeMessages(1000);
                        context.bindCountdown = 60;

                        if (context.bindSendButton != null) {
                            context.bindSendButton.setText(context.getResources().getString(2131755166));
                        }
                    } else {
                        context.bindCountdown--;
                        if (context.bindSendButton != null) {
                            context.bindSendButton.setText(context.bindCountdown + context.getResources().getString(2131755196));
                        }

                        // Each tick schedules exactly one follow-up, so one message per countdown
                        // is in flight.
                        sendEmptyMessageDelayed(1000, 1000);
                    }
                    break;
                case 1001:
                    if (context.loginCountdown == 0) {
                        //倒计时结束，后续不再接收handler消息
                        removeMessages(1001);
                        context.loginCountdown = 60;

                        if (context.loginSendButton != null) {
                            context.loginSendButton.setText(context.getResources().getString(2131755166));
                        }
                    } else {
                        context.loginCountdown--;
                        if (context.loginSendButton != null) {
                            context.loginSendButton.setText(context.loginCountdown + context.getResources().getString(2131755196));
                        }

                        sendEmptyMessageDelayed(1001,1000);
                    }
                    break;
            }
        }
    }
}
