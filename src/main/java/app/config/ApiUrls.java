/*
 * Relative endpoint paths, grouped by feature. BaseApi appends each one directly after
 * AppConfig.baseUrl(), so they carry no leading slash.
 */
package app.config;

/**
 * 接口地址，相对于 AppConfig.baseUrl()
 */
public class ApiUrls {
    // 首页
    public static final String GET_USER_INFO = "api/user/info";
    public static final String GET_UNREAD_MESSAGE = "api/user/unread";
    public static final String SCAN_MOVIE = "api/movie/scan";
    public static final String REGISTER = "api/user/register";
    public static final String RANDOM_AVATAR = "api/user/avatar";
    public static final String CINEMA_LIST = "api/movie/list";
    public static final String RANKING_LIST = "api/ranking/list";
    public static final String PICTURE_CATEGORY = "api/picture/category";
    public static final String PICTURE_LIST = "api/picture/list";
    // 登录
    public static final String LOGIN_WECHAT = "api/login/wechat";
    public static final String SMS_CODE = "api/login/sms";
    public static final String BIND_PHONE = "api/login/bind";
    public static final String LOGIN_PHONE = "api/login/phone";
    // 收藏
    public static final String COLLECT_LIST = "api/collect/list";
    public static final String COLLECT_ADD = "api/collect/add";
    public static final String COLLECT_REMOVE = "api/collect/remove";
    // 勋章
    public static final String MEDAL_LIST = "api/medal/list";
    public static final String MEDAL_STATUS = "api/medal/status";
    public static final String MEDAL_SHARE = "api/medal/share";
    // 学校
    public static final String SCHOOL_LIST = "api/school/list";
    /**
     * CourseApi sends COURSE_DATA and COURSE_SHARE as GET requests and SUBMIT_ANSWER as a form
     * POST.
     */
    public static final String COURSE_DATA = "api/school/course";
    public static final String COURSE_SHARE = "api/school/share";
    public static final String SUBMIT_ANSWER = "api/school/answer";
    public static final String WORKS_LIST = "api/school/works";
    /**
     * CourseApi.uploadVideos posts a multipart body here.
     */
    public static final String UPLOAD = "api/upload";
    // 信箱
    public static final String DELETE_LETTER_BY_ID = "api/letter/delete";
    public static final String GET_LETTER_BY_USER_ID = "api/letter/list";
    public static final String GET_LETTER_SHOP = "api/letter/shop";
    public static final String READ_LETTER = "api/letter/read";
}
