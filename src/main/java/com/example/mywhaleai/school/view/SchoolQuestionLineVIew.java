/*
 * A matching game built from two vertical image columns 120dp apart. The left column shows each
 * question's img in order; the right column shows every img1 in shuffled order, each tagged with
 * its question index. A left tap arms selectedLeft, a right tap turns it into an entry in lines,
 * and dispatchDraw paints each entry over the children. When every left image is linked, the
 * listener learns whether each one went to its own img1.
 */
package com.example.mywhaleai.school.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.mywhaleai.R;
import com.example.mywhaleai.school.bean.DetailTypeSevenBean;
import com.example.mywhaleai.school.bean.SchoolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.common.util.DensityUtil;
import app.core.common.util.ImageLoader;

/**
 * 题型 7：连线。左列为每题的 img，右列为打乱的 img1；先点左图再点右图连一条线，
 * 全部连完后回调，每题的 img 都连到自己的 img1 才算答对
 */
public class SchoolQuestionLineVIew extends LinearLayout {
    private final LinearLayout leftColumn;
    private final LinearLayout rightColumn;
    /**
     * One paint shared by every line; dispatchDraw only changes its colour per line.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 已连的线：{左列序号, 右图所属的题号}
    private final List<int[]> lines = new ArrayList<>();
    /**
     * Left index waiting for a right tap, or -1 when none is armed.
     */
    private int selectedLeft = -1;
    private OnSelectedListener onSelectedListener;

    public SchoolQuestionLineVIew(Context context) {
        this(context, null);
    }

    public SchoolQuestionLineVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The 3dp stroke is converted to pixels once.
        paint.setStrokeWidth(DensityUtil.dp2px(context, 3));
        leftColumn = new LinearLayout(context);
        leftColumn.setOrientation(VERTICAL);
        rightColumn = new LinearLayout(context);
        rightColumn.setOrientation(VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This margin is the gap that the lines cross.
        rightParams.leftMargin = DensityUtil.dp2px(context, 120);
        addView(leftColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightColumn, rightParams);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setData(DetailTypeSevenBean bean) {
        leftColumn.removeAllViews();
        rightColumn.removeAllViews();
        // Clearing lines and selectedLeft lets a reused view start over; the invalidate at the end
        // erases the old lines.
        lines.clear();
        selectedLeft = -1;
        List<SchoolData.DataBeanX.QuestionBeanX.DataBean.QuestionBean> questions = bean.getQuestion();
        // With no questions, both columns stay empty and no callback can fire.
        if (questions == null) {
            return;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            order.add(i);
            int left = i;
            leftColumn.addView(image(questions.get(i).getImg(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A left image that already has a line cannot be armed again. Tapping another
                    // free left image replaces the armed one.
                    if (lineOf(left) == null) {
                        selectedLeft = left;
                    }
                }
            }));
        }
        // Only the right column is shuffled. order holds question indexes, so each right image
        // still knows which question it belongs to.
        Collections.shuffle(order);
        for (int question : order) {
            View image = image(questions.get(question).getImg1(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect(question);
                }
            });
            // The Integer tag lets dispatchDraw find this image with findViewWithTag, whatever its
            // position after shuffling.
            image.setTag(question);
            rightColumn.addView(image);
        }
        invalidate();
    }

    private ImageView image(String url, OnClickListener listener) {
        ImageView image = new ImageView(getContext());
        int size = DensityUtil.dp2px(getContext(), 80);
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = DensityUtil.dp2px(getContext(), 10);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(getContext(), url, image);
        }
        image.setOnClickListener(listener);
        return image;
    }

    /**
     * Linear scan that returns the line starting at this left index, or null.
     */
    private int[] lineOf(int left) {
        for (int[] line : lines) {
            if (line[0] == left) {
                return line;
            }
        }
        return null;
    }

    private void connect(int question) {
        // A right tap with nothing armed is ignored.
        if (selectedLeft < 0) {
            return;
        }
        // Each right image takes only one line. A second tap on it is ignored, and the armed left
        // stays armed.
        for (int[] line : lines) {
            if (line[1] == question) {
                return;
            }
        }
        // Lines are only ever added; nothing but setData removes them, so a link cannot be undone.
        lines.add(new int[]{selectedLeft, question});
        selectedLeft = -1;
        invalidate();
        // When the line count equals the left column size, every image is linked. For example,
        // with three questions, lines {0,0}, {1,2}, {2,1} report false because 1 ≠ 2.
        if (lines.size() == leftColumn.getChildCount()) {
            boolean success = true;
            for (int[] line : lines) {
                success &= line[0] == line[1];
            }
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(success);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lines appear on top of the images.
        super.dispatchDraw(canvas);
        for (int[] line : lines) {
            View left = leftColumn.getChildAt(line[0]);
            View right = rightColumn.findViewWithTag(line[1]);
            // Skips a line whose views cannot be found.
            if (left == null || right == null) {
                continue;
            }
            // Each line is coloured as soon as it is drawn: right when the left index equals the
            // question tagged on the right image.
            paint.setColor(getResources().getColor(line[0] == line[1] ? R.color.question_line_right : R.color.question_line_wrong));
            // Both ends are mapped into this view's coordinates by adding the column's offset. The
            // line runs from the right edge of the left image to the left edge of the right image,
            // at their vertical centres.
            canvas.drawLine(leftColumn.getLeft() + left.getRight(), leftColumn.getTop() + left.getTop() + left.getHeight() / 2f,
                    rightColumn.getLeft() + right.getLeft(), rightColumn.getTop() + right.getTop() + right.getHeight() / 2f, paint);
        }
    }

    public interface OnSelectedListener {
        void onSelected(boolean success);
    }
}
