/*
 * Holds the home unread flags as two ints inside one data object; both read 0 until assigned.
 */
package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 首页未读提示：is_letter 有未读邮件，is_model 有未查看的勋章
 */
public class HomeUnReadMessage extends BaseCommonBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int is_letter;
        private int is_model;

        public int getIs_letter() {
            return is_letter;
        }

        public int getIs_model() {
            return is_model;
        }
    }
}
