/*
 * Plain holder for one share entry: type, link, title, message and images, all text and read-only.
 * It does not extend BaseCommonBean.
 */
package com.example.mywhaleai.main.bean;

/**
 * 一条分享内容，status 为分享类型
 */
public class ShareCommonDataBean {
    private String status;
    private String url;
    private String title;
    private String message;
    private String images;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImages() {
        return images;
    }
}
