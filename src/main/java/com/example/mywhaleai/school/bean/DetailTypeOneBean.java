/*
 * Holds the detail of types 1 to 3: question entries in SchoolData's QuestionBean shape, plus the
 * answer as text.
 */
package com.example.mywhaleai.school.bean;

import java.util.List;

/**
 * 题型 1、2、3 的 detail：选项和答案（逗号分隔，A 为第一个选项）
 */
public class DetailTypeOneBean {
    private List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> question;
    private String answer;

    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
