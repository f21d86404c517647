/*
 * Builds the query for the school course list and hands it to BaseApi's doGet, which reports a
 * SchoolListBean to the callback.
 */
package app.shared.common.presenter;

import android.content.Context;

import com.example.mywhaleai.school.bean.SchoolListBean;

import java.util.HashMap;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;

/**
 * 学校课程列表请求
 */
public class SchoolListPresenter extends BaseApi {
    public SchoolListPresenter(Context context) {
        super(context);
    }

    /**
     * week 为 0 时取当前周
     */
    public void loadList(String userId, int week, ResponseCallback<SchoolListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Sent as a string, so week 0 becomes "0".
        params.put("week", week + "");
        doGet(ApiUrls.SCHOOL_LIST, params, SchoolListBean.class, callback);
    }
}
