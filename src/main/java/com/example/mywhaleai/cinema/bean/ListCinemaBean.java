package com.example.mywhaleai.cinema.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 影院视频列表
 */
public class ListCinemaBean extends BaseCommonBean {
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
