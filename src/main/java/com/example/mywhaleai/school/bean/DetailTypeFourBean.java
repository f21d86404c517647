/*
 * Holds the detail of type 4: only a list of question entries, reusing SchoolData's QuestionBean
 * shape.
 */
package com.example.mywhaleai.school.bean;

import java.util.List;

/**
 * 题型 4 的 detail：逐题看图说话
 */
public class DetailTypeFourBean {
    private List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> question;

    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> getQuestion() {
        return question;
    }
}
