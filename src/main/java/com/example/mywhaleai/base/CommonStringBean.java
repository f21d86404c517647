/*
 * Response whose data is a single string, plus the common error fields.
 */
package com.example.mywhaleai.base;

/**
 * data 为字符串的返回
 */
public class CommonStringBean extends BaseCommonBean {
    private String data;

    public String getData() {
        return data;
    }
}
