/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the intent to the shared IWXAPI,
 * which calls onResp, and a successful SendAuth response forwards its code to SignActivity before
 * this activity finishes. launchWeChat opens the WeChat app only when WeChatUtil.isInstalled
 * reports it present, that check itself showing a toast otherwise.
 */
package com.example.mywhaleai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.mywhaleai.login.SignActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import core.whale.app.util.WeChatUtil;

/**
 * WeChat's entry activity: WeChat returns its answers here.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Opens WeChat, or tells the user it is missing.
     */
    public static void launchWeChat() {
        if (WeChatUtil.isInstalled()) {
            WeChatUtil.getApi().openWXApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK does not accept the intent, the activity closes at once instead of waiting
        // for a callback.
        if (!WeChatUtil.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        WeChatUtil.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * An accepted authorisation hands its code to SignActivity, which receives it in onNewIntent.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, SignActivity.class);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            // CLEAR_TOP with SINGLE_TOP closes activities above an existing SignActivity and
            // reuses that instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Finishes after every response, so cancelled, failed or other responses end here without
        // further effect.
        finish();
    }
}
