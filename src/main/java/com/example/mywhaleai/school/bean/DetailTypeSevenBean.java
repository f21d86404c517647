/*
 * Holds the detail of type 7: question entries in SchoolData's QuestionBean shape, with no
 * separate answer.
 */
package com.example.mywhaleai.school.bean;

import java.util.List;

/**
 * 题型 7 的 detail：连线，每题的 img 连到自己的 img1
 */
public class DetailTypeSevenBean {
    private List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> question;

    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> getQuestion() {
        return question;
    }
}
