/*
 * Wraps the share response's list of ShareCommonDataBean entries over the common response fields.
 */
package com.example.mywhaleai.main.bean;

import com.example.mywhaleai.base.BaseCommonBean;

import java.util.List;

/**
 * 分享信息
 */
public class ShareCommonBean extends BaseCommonBean {
    private List<ShareCommonDataBean> data;

    public List<ShareCommonDataBean> getData() {
        return data;
    }
}
