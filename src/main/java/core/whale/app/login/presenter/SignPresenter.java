/*
 * Sends the login requests through BaseApi, all by POST: WeChat code login, SMS code request,
 * phone binding and phone login. bindPhone and loginByPhone send the phone number with an SMS code
 * and a referral code, and every call except getSmsCode returns a GetUserInfoBean.
 */
package core.whale.app.login.presenter;

import android.content.Context;

import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.login.bean.SignCodeBean;

import java.util.HashMap;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;

/**
 * 登录请求
 */
public class SignPresenter extends BaseApi {
    public SignPresenter(Context context) {
        super(context);
    }

    /**
     * 微信授权 code 登录
     */
    public void loginByWeChat(String code, ResponseCallback<GetUserInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        doPost(ApiUrls.LOGIN_WECHAT, params, GetUserInfoBean.class, callback);
    }

    public void getSmsCode(String phone, ResponseCallback<SignCodeBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        doPost(ApiUrls.SMS_CODE, params, SignCodeBean.class, callback);
    }

    /**
     * 微信用户绑定手机号
     */
    public void bindPhone(String phone, String userId, String code, String referralCode, ResponseCallback<GetUserInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // bindPhone alone sends a user id, which the caller passes in rather than this class
        // reading UserStore.
        params.put("user_id", userId);
        params.put("code", code);
        params.put("referral_code", referralCode);
        doPost(ApiUrls.BIND_PHONE, params, GetUserInfoBean.class, callback);
    }

    public void loginByPhone(String phone, String code, String referralCode, ResponseCallback<GetUserInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // referralCode is put in the map even when null or empty, since HashMap accepts null
        // values.
        params.put("referral_code", referralCode);
        doPost(ApiUrls.LOGIN_PHONE, params, GetUserInfoBean.class, callback);
    }
}
