package com.example.mywhaleai.cinema.bean;

import com.example.mywhaleai.base.BaseCommonBean;

/**
 * 添加或取消收藏的返回
 */
public class PersonCollectSetBean extends BaseCommonBean {
}
