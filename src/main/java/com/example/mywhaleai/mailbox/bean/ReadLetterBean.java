package com.example.mywhaleai.mailbox.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 阅读邮件的返回
 */
public class ReadLetterBean extends BaseCommonBean {
}
