/*
 * Holds a list of videos, each with id, name, cover image and video address, read through getters
 * only; the same shape serves both scan results and the cinema list.
 */
package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 影院的视频：扫码找到的和影院列表里的
 */
public class ScanMovieBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String img;
        private String video;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getVideo() {
            return video;
        }
    }
}
