/*
 * Medal requests built on BaseApi. List and status requests carry the current user's id from
 * UserStore, read at call time. Results arrive on the main thread.
 */
package app.core.common.presenter;

import android.content.Context;

import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.main.bean.MedalResultBean;
import com.example.mywhaleai.main.bean.ShareCommonBean;

import java.util.HashMap;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;
import core.common.base.util.UserStore;

/**
 * 勋章请求，用户为当前登录用户
 */
public class MedalPresenter extends BaseApi {
    public MedalPresenter(Context context) {
        super(context);
    }

    public void loadMedals(int page, String pageSize, ResponseCallback<MedalResultBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserStore.instance.getUserId());
        // The page number is converted to a string because every request parameter is a string.
        params.put("page", page + "");
        params.put("page_size", pageSize);
        doGet(ApiUrls.MEDAL_LIST, params, MedalResultBean.class, callback);
    }

    /**
     * 标记勋章已查看，callback 可为 null
     */
    public void updateMedalStatus(String medalId, ResponseCallback<CommonStringBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserStore.instance.getUserId());
        params.put("medal_id", medalId);
        // A null callback is allowed here because BaseApi ignores null callbacks on both success
        // and failure.
        doPost(ApiUrls.MEDAL_STATUS, params, CommonStringBean.class, callback);
    }

    public void loadShareInfo(String medalId, ResponseCallback<ShareCommonBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Share info is requested by medal id alone, with no user id.
        params.put("medal_id", medalId);
        doGet(ApiUrls.MEDAL_SHARE, params, ShareCommonBean.class, callback);
    }
}
