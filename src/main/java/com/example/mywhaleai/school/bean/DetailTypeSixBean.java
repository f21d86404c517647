/*
 * Holds the detail of type 6: grid entries in SchoolData's QuestionBean shape and the answer as
 * text.
 */
package com.example.mywhaleai.school.bean;

import java.util.List;

/**
 * 题型 6 的 detail：九宫格，选对 answer（A 为第一格）
 */
public class DetailTypeSixBean {
    private List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> question;
    /**
     * "C", for example, means the third cell.
     */
    private String answer;

    public List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
