/*
 * Holds the goods attached to a shop letter, each with id, name and image; the mailbox page shows
 * the name and image of each.
 */
package com.example.mywhaleai.mailbox.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 商品邮件里的商品
 */
public class GetLetterShopBean extends BaseCommonBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String img;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
