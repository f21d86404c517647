package com.example.mywhaleai.mailbox.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 删除邮件的返回
 */
public class DeleteLetterByIdBean extends BaseCommonBean {
}
