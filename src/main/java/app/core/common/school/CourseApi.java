/*
 * Course requests built on BaseApi. Data and share info are fetched with GET requests keyed by
 * module and course id. Answers are submitted as a form POST, and files are uploaded as multipart.
 * Every result arrives on the main thread.
 */
package app.core.common.school;

import android.content.Context;

import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.school.bean.SchoolData;
import com.example.mywhaleai.school.bean.SchoolShareBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.base.api.BaseApi;
import app.base.api.ResponseCallback;
import app.config.ApiUrls;

/**
 * 课程请求
 */
public class CourseApi extends BaseApi {
    public CourseApi(Context context) {
        super(context);
    }

    public void getCourseData(String module, String courseId, ResponseCallback<SchoolData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("course_id", courseId);
        doGet(ApiUrls.COURSE_DATA, params, SchoolData.class, callback);
    }

    public void getShareInfo(String module, String courseId, ResponseCallback<SchoolShareBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("course_id", courseId);
        doGet(ApiUrls.COURSE_SHARE, params, SchoolShareBean.class, callback);
    }

    /**
     * 提交模块学习结果，filePath 为上传后的录音地址
     */
    public void submitAnswer(String userId, String courseId, String module, String stage, String playMode, String correctCount, String filePath, ResponseCallback<CommonStringBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("course_id", courseId);
        params.put("module", module);
        params.put("stage", stage);
        params.put("play_mode", playMode);
        params.put("correct_count", correctCount);
        // Null values in any of these parameters are sent as empty strings by doPost.
        params.put("file_path", filePath);
        doPost(ApiUrls.SUBMIT_ANSWER, params, CommonStringBean.class, callback);
    }

    /**
     * 上传文件，data 为保存后的地址
     */
    public void uploadVideos(String key, List<File> files, ResponseCallback<CommonStringBean> callback) {
        // Sends no text fields, only the files, all under the given key; the result comes back as
        // a CommonStringBean.
        doUpload(ApiUrls.UPLOAD, key, files, new HashMap<>(), CommonStringBean.class, callback);
    }
}
