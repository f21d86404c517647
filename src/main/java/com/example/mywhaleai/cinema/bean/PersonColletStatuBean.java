/*
 * Response listing the videos the user has collected; each entry carries only an id.
 */
package com.example.mywhaleai.cinema.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 用户收藏的视频
 */
public class PersonColletStatuBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One collected video, identified by its id string.
     */
    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
