/*
 * Exercises the sign-in screen's two routes against the ServerRule server. In the WeChat route,
 * WXEntryActivity forwards the auth code to SignActivity as a new intent. In the phone route, a
 * dialog collects the number, the SMS code and a referral code. setUp builds a resumed
 * SignActivity, and its controller is kept so new intents reach that same instance. Outcomes are
 * read from toasts, the visibility of the login icons, the dialogs, the countdown fields and
 * UserStore.
 */
package com.example.mywhaleai.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.ServerRule;
import com.example.mywhaleai.common.WebViewCommonActivity;
import com.example.mywhaleai.main.PageHomeActivity;
import com.example.mywhaleai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import core.common.base.config.AppConfig;
import core.common.base.util.UserStore;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Kept so tests can deliver WeChat answers to the running activity through newIntent.
     */
    private ActivityController<SignActivity> controller;
    private SignActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SignActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void weChatButtonTellsWhenWeChatIsMissing() {
        // The Robolectric device has no WeChat app installed, so the button only toasts the
        // missing message.
        click(activity.img_wchat);
        assertEquals(activity.getString(R.string.sign_wechat_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCodeOfUserWithPhoneSignsInAndOpensHome() {
        // wx-code-1 belongs to a user who has a phone number: the activity signs in as u1 and
        // finishes after starting the home page.
        controller.newIntent(weChatAnswer("wx-code-1"));
        ServerRule.await(activity::isFinishing);
        assertEquals("u1", UserStore.instance.getUserId());
        assertEquals(PageHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginWithoutAUserOrServerShowsTheLoginIconsAgain() {
        controller.newIntent(weChatAnswer("wx-code-unknown"));
        // An unknown code signs nobody in and brings the phone icon back.
        ServerRule.await(() -> activity.img_phone.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.img_phone.getVisibility());

        // With the server stopped the request fails. The WeChat icon is hidden while the request
        // runs, shown again once it fails, and nobody is signed in.
        rule.server.stop();
        controller.newIntent(weChatAnswer("wx-code-1"));
        assertEquals(View.GONE, activity.img_wchat.getVisibility());
        ServerRule.await(() -> activity.img_wchat.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.img_wchat.getVisibility());
        assertFalse(UserStore.instance.isLogin());
    }

    @Test
    public void weChatUserWithoutPhoneBindsOneAndTheDialogCloses() {
        controller.newIntent(weChatAnswer("wx-code-2"));
        // wx-code-2 belongs to a user without a phone, so a bind dialog opens instead of signing
        // in, with the phone icon hidden.
        ServerRule.await(() -> activity.bindDialog != null);
        Dialog dialog = activity.bindDialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.img_phone.getVisibility());

        type(dialog, R.id.bind_edit_phone, "13800000002");
        click(dialog.findViewById(R.id.bind_tv_send_code));
        // The counter rests at 60 and drops once a send is accepted, so a value below 60 marks the
        // code as sent.
        ServerRule.await(() -> activity.bindCountdown < 60);
        // The code the test server issued for this number is read back and typed in.
        type(dialog, R.id.bind_edit_sms, rule.server.smsCode("13800000002"));
        type(dialog, R.id.bind_edit_referral, "WHALE8");
        click(dialog.findViewById(R.id.bind_iv_enter));
        ServerRule.await(activity::isFinishing);

        // Binding closes the dialog and signs in as u2 with the newly bound number.
        assertFalse(dialog.isShowing());
        assertEquals("u2", UserStore.instance.getUserId());
        assertEquals("13800000002", UserStore.instance.getUserInfo().getPhone());
    }

    @Test
    public void phoneLoginChecksNumberCodeAndReferralInOrder() {
        click(activity.img_phone);
        Dialog dialog = activity.phoneLoginDialog;
        View send = dialog.findViewById(R.id.login_tv_send_code);
        View enter = dialog.findViewById(R.id.login_iv_enter);

        // Each check stops the action with its own toast, in this order: empty phone, malformed
        // number (here only 7 digits), empty SMS code, empty referral.
        click(send);
        assertToast(R.string.sign_phone_empty);
        type(dialog, R.id.login_edit_phone, "1380000");
        click(send);
        assertToast(R.string.sign_phone_invalid);
        type(dialog, R.id.login_edit_sms, "123456");
        type(dialog, R.id.login_edit_referral, "WHALE8");
        click(enter);
        // The enter button checks the number before the code and the referral, so the filled code
        // and referral don't help.
        assertToast(R.string.sign_phone_invalid);
        type(dialog, R.id.login_edit_phone, "13800000003");
        type(dialog, R.id.login_edit_sms, "");
        click(enter);
        assertToast(R.string.sign_code_empty);
        type(dialog, R.id.login_edit_sms, "123456");
        type(dialog, R.id.login_edit_referral, "");
        click(enter);
        assertToast(R.string.sign_referral_empty);
        // No send ever passed the checks, so the counter is still at its resting 60.
        assertEquals(60, activity.loginCountdown);
    }

    @Test
    public void phoneLoginShowsTheServerErrorThenSignsInWithTheSentCode() {
        click(activity.img_phone);
        Dialog dialog = activity.phoneLoginDialog;
        type(dialog, R.id.login_edit_phone, "13800000003");
        type(dialog, R.id.login_edit_referral, "WHALE8");
        click(dialog.findViewById(R.id.login_tv_send_code));
        // A code is entered only after the send has been accepted.
        ServerRule.await(() -> activity.loginCountdown < 60);

        type(dialog, R.id.login_edit_sms, "wrong");
        click(dialog.findViewById(R.id.login_iv_enter));
        // A wrong code shows the server's error text as the toast and leaves the user signed out.
        ServerRule.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserStore.instance.isLogin());

        // The real code from the server then signs in as u3 and opens the home page.
        type(dialog, R.id.login_edit_sms, rule.server.smsCode("13800000003"));
        click(dialog.findViewById(R.id.login_iv_enter));
        ServerRule.await(activity::isFinishing);
        assertEquals("u3", UserStore.instance.getUserId());
        assertEquals(PageHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sentCodeCountsDownAndRefusesAResendUntilZero() {
        click(activity.img_phone);
        Dialog dialog = activity.phoneLoginDialog;
        TextView send = dialog.findViewById(R.id.login_tv_send_code);
        type(dialog, R.id.login_edit_phone, "13800000003");
        click(send);
        ServerRule.await(() -> activity.loginCountdown < 60);
        String suffix = activity.getString(R.string.sign_countdown_suffix);
        // The label shows the remaining seconds plus the suffix, and it already reads 59 when the
        // send is accepted.
        assertEquals("59" + suffix, send.getText().toString());
        // Saved so the end of the test can show that the refused resend issued no new code.
        String firstCode = rule.server.smsCode("13800000003");

        click(send);
        // A press during the countdown only toasts the wait message.
        assertToast(R.string.sign_code_wait);
        for (int left = 58; left >= 0; left--) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each simulated second lowers the label by one, from 58 down to 0; e.g. after 10
            // idles it reads 48.
            assertEquals(left + suffix, send.getText().toString());
        }
        // One more second past 0 restores the get-code label and resets the counter to 60.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.sign_get_code), send.getText().toString());
        assertEquals(60, activity.loginCountdown);
        assertEquals(firstCode, rule.server.smsCode("13800000003"));

        // Idle again: a resend is accepted and counts down anew.
        click(send);
        ServerRule.await(() -> activity.loginCountdown < 60);
        assertEquals("59" + suffix, send.getText().toString());
    }

    @Test
    public void serviceLinkOpensTheServicePage() {
        click(activity.layout_service);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent builds the web page activity, whose web view should have loaded the
        // service URL.
        WebViewCommonActivity page = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        assertEquals(AppConfig.SERVICE_URL, shadowOf(page.webView).getLastLoadedUrl());
    }

    /** What WXEntryActivity hands on for WeChat's answer carrying this code. */
    private static Intent weChatAnswer(String code) {
        // create() is enough; onResp is called directly with a hand-made auth response instead of
        // a callback from WeChat.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        // This is the intent SignActivity must receive, so tests pass it to newIntent.
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** ButterKnife's click guard re-opens on the main looper. */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sets the field directly; an empty string clears it, so the screen's empty-field checks can
     * be reached.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void assertToast(int id) {
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }
}
