/*
 * One week of lessons: its week number, a start_time string and the list of lessons for that week.
 */
package com.example.mywhaleai.school.bean;

import java.util.List;

/**
 * 一周的课程
 */
public class SchoolListWeekBean {
    private int week;
    private String start_time;
    private List<SchoolListData> data;

    public int getWeek() {
        return week;
    }

    public String getStart_time() {
        return start_time;
    }

    public List<SchoolListData> getData() {
        return data;
    }
}
