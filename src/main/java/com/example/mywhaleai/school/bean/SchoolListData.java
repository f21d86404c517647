/*
 * Model for one lesson in a week's lesson list. Name, open flag and star count only have getters.
 * Week and start_time also have setters, so a caller can write them onto an entry after it is
 * built.
 */
package com.example.mywhaleai.school.bean;

/**
 * 一节课；week、start_time 只在每周第一节上设置
 */
public class SchoolListData {
    private String id;
    private String name;
    /**
     * 1 已开放
     */
    private String is_show;
    private int star;
    private int week;
    private String start_time;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIs_show() {
        return is_show;
    }

    public int getStar() {
        return star;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
