/*
 * Holds the error code and message every response carries; isSuccess treats code 0 as success.
 */
package com.example.mywhaleai.base;

/**
 * 接口返回的公共字段，error_code 为 0 表示成功
 */
public class BaseCommonBean {
    private int error_code;
    private String error_message;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public boolean isSuccess() {
        // If error_code is never assigned it stays 0, so such a response also counts as success.
        return error_code == 0;
    }
}
