/*
 * Holds the user-info response: a list of user records on top of the common response fields. Each
 * record carries identity, avatar, gold balance, a pay flag and rest settings, read through
 * getters, and only id and gold have setters.
 */
package com.example.mywhaleai.login.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 用户信息
 */
public class GetUserInfoBean extends BaseCommonBean {
    /**
     * getData returns this list exactly as held, so callers must handle null or an empty list.
     */
    private List<UserInfoBean> data;

    public List<UserInfoBean> getData() {
        return data;
    }

    public static class UserInfoBean {
        private String id;
        private String user_name;
        private String phone;
        private String head_portrait;
        /**
         * Gold is kept as text, not a number, and setGold lets a caller overwrite it in place.
         */
        private String gold;
        /**
         * 1 需要支付
         */
        private int shows_pay;
        private boolean switch_rest;
        private String rest_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getGold() {
            return gold;
        }

        public void setGold(String gold) {
            this.gold = gold;
        }

        public int getShows_pay() {
            return shows_pay;
        }

        public boolean getSwitch_rest() {
            return switch_rest;
        }

        public String getRest_time() {
            return rest_time;
        }
    }
}
