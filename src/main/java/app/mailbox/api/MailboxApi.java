package app.mailbox.api;

import android.content.Context;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;
import core.common.base.util.UserStore;

import com.example.mywhaleai.mailbox.bean.DeleteLetterByIdBean;
import com.example.mywhaleai.mailbox.bean.GetLetterByUserIdBean;
import com.example.mywhaleai.mailbox.bean.GetLetterShopBean;
import com.example.mywhaleai.mailbox.bean.ReadLetterBean;

import java.util.HashMap;

public class MailboxApi extends BaseApi {
    public MailboxApi(Context context) {
        super(context);
    }

    /**
     * 手动删除邮件
     * @param id
     * @param callback
     */
    public void  deleteLetter(String id,ResponseCallback<DeleteLetterByIdBean> callback) {
        // The id goes into the map exactly as given; a null id is stored as a null value, since
        // HashMap accepts it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        doPost(ApiUrls.DELETE_LETTER_BY_ID, params, DeleteLetterByIdBean.class, callback);
    }

    /**
     * 邮箱列表
     * @param callback
     */
    public void getLetters(ResponseCallback<GetLetterByUserIdBean> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is read from UserStore on every call rather than passed by the caller, so the
        // list follows whoever is signed in at that moment.
        params.put("user_id", UserStore.instance.getUserId());
        // This is the only GET here; the other calls send their parameters by POST.
        doGet(ApiUrls.GET_LETTER_BY_USER_ID, params, GetLetterByUserIdBean.class, callback);
    }

    /**
     * 商品邮件查询
     * @param callback
     */
    public void getShopLetters(String id,String type, ResponseCallback<GetLetterShopBean> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id",id);
        params.put("type",type);
        doPost(ApiUrls.GET_LETTER_SHOP, params, GetLetterShopBean.class, callback);
    }

    /**
     * 阅读该邮件
     * @param callback
     */
    public void readLetter(String id,ResponseCallback<ReadLetterBean> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        doPost(ApiUrls.READ_LETTER, params, ReadLetterBean.class, callback);

    }
}
