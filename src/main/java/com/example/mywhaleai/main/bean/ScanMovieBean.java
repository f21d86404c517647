package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 扫码找到的视频
 */
public class ScanMovieBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String video;

        public String getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }
    }
}
