/*
 * Lazily creates the app's single IWXAPI and registers APP_ID with it, so every caller shares one
 * registered instance. isInstalled checks for the WeChat app and shows a toast when it is absent,
 * and login sends a SendAuth request only when it is present. APP_ID is read from resources when
 * the class loads, so AppContext must be set first.
 */
package core.whale.app.util;

import com.example.mywhaleai.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.common.util.AppContext;
import app.core.common.util.ToastUtil;

/**
 * WeChat through its open SDK: the app's registration and the login request.
 */
public class WeChatUtil {

    /**
     * The app's id at WeChat's open platform, a setting (string resource wechat_app_id)
     */
    public static final String APP_ID = AppContext.get().getString(R.string.wechat_app_id);

    public static IWXAPI api;

    /**
     * Created and registered with WeChat on first use.
     */
    public static IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppContext.get(), APP_ID, true);
            // Registration runs only once, right after creation, because later calls find api
            // already set.
            api.registerApp(APP_ID);
        }
        return api;
    }

    /**
     * Tells the user when WeChat is missing.
     */
    public static boolean isInstalled() {
        if (!getApi().isWXAppInstalled()) {
            // The toast is part of the check, so every caller gets it without showing its own.
            ToastUtil.show(AppContext.get().getString(R.string.sign_wechat_missing));
            return false;
        }
        return true;
    }

    /**
     * Asks WeChat for authorisation; the answer comes back through WXEntryActivity.
     */
    public static void login() {
        if (!isInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the fixed state travels with the request to WeChat.
        req.scope = "snsapi_userinfo";
        req.state = "mywhaleai_login";
        getApi().sendReq(req);
    }
}
