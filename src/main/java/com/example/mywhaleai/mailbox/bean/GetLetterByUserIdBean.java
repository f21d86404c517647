/*
 * Holds the letter-list response: a list of letters, each with id, title, content, type, read flag
 * and time. Only is_read has a setter, which lets the mailbox page mark a letter read locally
 * after the server confirms it.
 */
package com.example.mywhaleai.mailbox.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 用户的邮件列表
 */
public class GetLetterByUserIdBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        /**
         * 1 普通邮件，2 商品邮件
         */
        private String type;
        /**
         * 1 已读
         */
        private int is_read;
        private String time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }

        /**
         * As an int it defaults to 0, which the mailbox page treats as unread.
         */
        public int getIs_read() {
            return is_read;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public String getTime() {
            return time;
        }
    }
}
