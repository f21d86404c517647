/*
 * Sends the collect requests for videos, each tagged with the current UserStore id read at call
 * time. loadCollectStatus fetches the user's list by GET, while add and remove POST the video id,
 * and each passes its parsed bean or failure to the callback.
 */
package core.kit.app.mvp.presenter;

import android.content.Context;

import com.example.mywhaleai.cinema.bean.PersonCollectSetBean;
import com.example.mywhaleai.cinema.bean.PersonColletStatuBean;

import java.util.HashMap;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;
import core.common.base.util.UserStore;

/**
 * 视频收藏请求，用户为当前登录用户
 */
public class CollectPresenter extends BaseApi {
    public CollectPresenter(Context context) {
        super(context);
    }

    public void loadCollectStatus(ResponseCallback<PersonColletStatuBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserStore.instance.getUserId());
        // Takes no video id, so the whole list comes back and finding one video in it is left to
        // the caller.
        doGet(ApiUrls.COLLECT_LIST, params, PersonColletStatuBean.class, callback);
    }

    public void addCollect(String id, ResponseCallback<PersonCollectSetBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserStore.instance.getUserId());
        params.put("id", id);
        // Add and remove send the same parameters and expect the same bean; only the ApiUrls path
        // tells them apart.
        doPost(ApiUrls.COLLECT_ADD, params, PersonCollectSetBean.class, callback);
    }

    public void removeCollect(String id, ResponseCallback<PersonCollectSetBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", UserStore.instance.getUserId());
        params.put("id", id);
        doPost(ApiUrls.COLLECT_REMOVE, params, PersonCollectSetBean.class, callback);
    }
}
