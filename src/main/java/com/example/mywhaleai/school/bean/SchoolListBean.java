/*
 * Response wrapper whose data field holds one week of school lessons.
 */
package com.example.mywhaleai.school.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 学校课程列表（一周）
 */
public class SchoolListBean extends BaseCommonBean {
    private SchoolListWeekBean data;

    public SchoolListWeekBean getData() {
        return data;
    }
}
