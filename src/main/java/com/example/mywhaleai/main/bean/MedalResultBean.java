/*
 * Holds one page of medals. Each medal has an id, two images, an earned flag and a viewed status,
 * all as text, plus a selection flag used only in the app.
 */
package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 勋章列表（一页）
 */
public class MedalResultBean extends BaseCommonBean {
    private List<MedalBean> data;

    public List<MedalBean> getData() {
        return data;
    }

    public static class MedalBean {
        private String id;
        private String img;
        private String explain_img;
        /**
         * 1 已获得
         */
        private String is_show;
        /**
         * 0 未查看，1 已查看
         */
        private String status;
        /**
         * 列表中选中，只在本地使用
         */
        public transient boolean seclected;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getExplain_img() {
            return explain_img;
        }

        /**
         * Compared as text, so the earned value is the string "1", not the number 1.
         */
        public String getIs_show() {
            return is_show;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Lets a caller mark a medal viewed locally by setting "1".
         */
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Getter for the local selection flag; the field is also public, so callers may set it
         * directly.
         */
        public boolean isSeclected() {
            return seclected;
        }
    }
}
