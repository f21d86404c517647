/*
 * Holds the verification-code response, whose only payload is a data object with one boolean flag
 * read through isExist.
 */
package com.example.mywhaleai.login.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 发送验证码的返回，exist 表示手机号已注册
 */
public class SignCodeBean extends BaseCommonBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean exist;

        public boolean isExist() {
            return exist;
        }
    }
}
