/*
 * Draws up to ten bars of rising height to show a level; setCount clamps the value and requests a
 * redraw, and onDraw paints that many bars from the left.
 */
package com.example.mywhaleai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.mywhaleai.R;

/**
 * 录音音量动画：setCount(0..10) 画出对应数量的音量条
 */
public class MyVideoView extends View {
    private static final int MAX_COUNT = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.record_level_bar));
    }

    public void setCount(int count) {
        // Clamped to 0..10, so -3 draws nothing and 15 draws all ten bars.
        this.count = Math.max(0, Math.min(count, MAX_COUNT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 十格等宽，从左到右逐条变高
        float slot = (float) getWidth() / MAX_COUNT;
        // Example: a width of 200 gives slots of 20 and bars of 12, centred with 4 px free on each
        // side.
        float barWidth = slot * 0.6f;
        int height = getHeight();
        for (int i = 0; i < count; i++) {
            float left = i * slot + (slot - barWidth) / 2;
            // Bar i is (i + 1) tenths of the height, so with height 100 the third bar (i = 2) is
            // 30 tall, drawn up from the bottom edge.
            float barHeight = height * (i + 1) / (float) MAX_COUNT;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }
}
