/*
 * Response wrapper for a lesson's share details, holding a list of ShareCommonDataBean under data.
 */
package com.example.mywhaleai.school.bean;

import com.example.mywhaleai.base.BaseCommonBean;
import com.example.mywhaleai.main.bean.ShareCommonDataBean;

import java.util.List;

/**
 * 课程分享信息
 */
public class SchoolShareBean extends BaseCommonBean {
    private List<ShareCommonDataBean> data;

    public List<ShareCommonDataBean> getData() {
        return data;
    }
}
