/*
 * Wraps the server calls of the home and related screens: each method fills a HashMap of
 * parameters and hands it, with an ApiUrls path and a bean class, to BaseApi's doGet or doPost,
 * which answers through the callback. Methods that need the current user read the id from
 * UserStore at call time, so they send an empty id when nobody is signed in.
 */
package core.common.base.model;

import android.content.Context;

import com.example.mywhaleai.PictureClass.PictureCategoryBean;
import com.example.mywhaleai.PictureClass.PictureClassListBean;
import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.login.bean.GetUserInfoBean;
import com.example.mywhaleai.main.bean.HomeUnReadMessage;
import com.example.mywhaleai.main.bean.ListRankingBean;
import com.example.mywhaleai.main.bean.ScanMovieBean;
import com.example.mywhaleai.school.bean.WorksBean;

import java.util.HashMap;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;
import core.common.base.util.UserStore;

/**
 * 首页及各页面的请求
 */
public class HomeModel extends BaseApi {
    public HomeModel(Context context) {
        super(context);
    }

    public void getUserInfo(String userId, ResponseCallback<GetUserInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The id comes from the caller rather than UserStore, so any user id can be asked for.
        doGet(ApiUrls.GET_USER_INFO, params, GetUserInfoBean.class, callback);
    }

    public void getUnReadMessage(ResponseCallback<HomeUnReadMessage> callback) {
        HashMap<String, String> params = new HashMap<>();
        // UserStore gives an empty string, never null, when nobody is signed in.
        params.put("user_id", UserStore.instance.getUserId());
        doGet(ApiUrls.GET_UNREAD_MESSAGE, params, HomeUnReadMessage.class, callback);
    }

    /**
     * 按扫码结果查找视频
     */
    public void scanMovie(String code, ResponseCallback<ScanMovieBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        // The scanned code is sent as given, with no check for null or blank text.
        doGet(ApiUrls.SCAN_MOVIE, params, ScanMovieBean.class, callback);
    }

    /**
     * 注册：昵称、性别、生日、头像，返回新用户
     */
    public void register(String userName, String sex, String birthday, String headPortrait, ResponseCallback<GetUserInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("head_portrait", headPortrait);
        // Unlike the reads, registration goes through doPost and carries no user id, since the
        // user is only being created.
        doPost(ApiUrls.REGISTER, params, GetUserInfoBean.class, callback);
    }

    /**
     * 随机头像，data 为图片地址
     */
    public void getRandomAvatar(ResponseCallback<CommonStringBean> callback) {
        doGet(ApiUrls.RANDOM_AVATAR, new HashMap<>(), CommonStringBean.class, callback);
    }

    public void getCinemaList(ResponseCallback<ScanMovieBean> callback) {
        // The cinema list is parsed into ScanMovieBean, the same bean a scan result uses.
        doGet(ApiUrls.CINEMA_LIST, new HashMap<>(), ScanMovieBean.class, callback);
    }

    public void getRankingList(ResponseCallback<ListRankingBean> callback) {
        doGet(ApiUrls.RANKING_LIST, new HashMap<>(), ListRankingBean.class, callback);
    }

    public void getPictureCategories(ResponseCallback<PictureCategoryBean> callback) {
        doGet(ApiUrls.PICTURE_CATEGORY, new HashMap<>(), PictureCategoryBean.class, callback);
    }

    public void getPictureList(String categoryId, ResponseCallback<PictureClassListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        // A null categoryId is put into the map as is, since HashMap accepts null values.
        doGet(ApiUrls.PICTURE_LIST, params, PictureClassListBean.class, callback);
    }

    /**
     * 一节课的作品
     */
    public void getWorksList(String courseId, ResponseCallback<WorksBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        // Works are fetched per course, so the caller supplies the course id and no user id is
        // added.
        doGet(ApiUrls.WORKS_LIST, params, WorksBean.class, callback);
    }
}
