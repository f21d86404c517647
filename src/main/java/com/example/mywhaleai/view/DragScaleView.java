/*
 * A RelativeLayout that adds no behaviour and, having only the attribute constructor, is meant to
 * be inflated from layout XML.
 */
package com.example.mywhaleai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 首页头部栏的容器
 */
public class DragScaleView extends RelativeLayout {

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
