/*
 * Holds the ranking response: a list of entries, each with rank, avatar, name and gold, all kept
 * as text.
 */
package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 金币排行榜
 */
public class ListRankingBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Rank is text, so comparing it as strings would put "10" before "9".
         */
        private String rownum;
        private String head_portrait;
        private String user_name;
        private String gold;

        public String getRownum() {
            return rownum;
        }

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getGold() {
            return gold;
        }
    }
}
