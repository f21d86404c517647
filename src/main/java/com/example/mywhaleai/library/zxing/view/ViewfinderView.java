/*
 * Draws the scan frame each pass: a centred square cut out of a dim overlay, green corner marks
 * and a laser line that moves down 5 px per pass. onDraw schedules its own next redraw of the
 * square, so it animates while the view is shown.
 */
package com.example.mywhaleai.library.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码框：框外半透明遮罩，框角和上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect frame = new Rect();
    public int laserTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重新画扫码框
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // 居中的正方形，边长为短边的 5/8
        int size = Math.min(width, height) * 5 / 8;
        frame.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);

        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.GREEN);
        int corner = size / 10;
        // At that size corner is 67 and line is max(4, 11) = 11.
        int line = Math.max(4, size / 60);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + line, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + line, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + line, paint);
        canvas.drawRect(frame.right - line, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - line, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + line, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - line, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - line, frame.bottom - corner, frame.right, frame.bottom, paint);

        //扫描线
        if (laserTop < frame.top || laserTop > frame.bottom - line) {
            // Restarts at the top on the first draw, after passing the bottom, or when a resize
            // moved the frame past it.
            laserTop = frame.top;
        }
        // The laser is line / 2 + 1 thick, 6 px in that example.
        canvas.drawRect(frame.left + line, laserTop, frame.right - line, laserTop + line / 2 + 1, paint);
        laserTop += 5;
        // Only the frame area is redrawn, every 20 ms at best; from 622 to 1286 at 5 px a pass
        // takes about 133 passes, roughly 2.7 s.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
