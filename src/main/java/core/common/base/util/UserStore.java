/*
 * Keeps the signed-in user as one JSON string under the key "user" in private preferences. Every
 * read parses it afresh, and the login state is just whether the stored id is non-empty.
 */
package core.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.google.gson.Gson;

import app.client.main.util.JsonUtil;
import app.core.common.util.AppContext;

/**
 * 登录用户，保存在 SharedPreferences
 */
public class UserStore {
    public static final UserStore instance = new UserStore();

    private SharedPreferences prefs() {
        // Fetched from AppContext on every call rather than held in a field.
        return AppContext.get().getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        String id = getUserInfo().getId();
        return id == null ? "" : id;
    }

    /**
     * 未登录时返回空的用户信息
     */
    public GetUserInfoBean.UserInfoBean getUserInfo() {
        GetUserInfoBean.UserInfoBean bean = JsonUtil.fromJson(prefs().getString("user", null), GetUserInfoBean.UserInfoBean.class);
        // When nothing is stored, or JsonUtil returns null, a new bean is returned, so callers
        // never see null.
        return bean == null ? new GetUserInfoBean.UserInfoBean() : bean;
    }

    public void saveUserInfo(GetUserInfoBean.UserInfoBean bean) {
        // apply writes in the background but updates the in-memory preferences at once, so the
        // next getUserInfo already sees the new user.
        prefs().edit().putString("user", new Gson().toJson(bean)).apply();
    }
}
