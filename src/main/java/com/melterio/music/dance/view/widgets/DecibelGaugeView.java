/*
 * Draws a half-circle gauge from 0 to 100 with eleven labelled ticks and a needle whose angle
 * follows currentDb. setDbValue clamps the input and animates currentDb toward it through
 * setAnimProgress. Each frame value is stored there and the view is invalidated, so onDraw
 * repaints the needle at the interpolated angle.
 */
package com.melterio.music.dance.view.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DecibelGaugeView extends View {
    private Paint paintArc;
    private Paint paintLine;
    private Paint paintScale;
    private Paint paintText;
    private float currentDb = 0;
    private final int MAX_DB = 100;
    private RectF arcRect = new RectF();

    public DecibelGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArc.setColor(Color.parseColor("#CCCCCC"));
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(8);

        paintScale = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintScale.setColor(0xFF000000);
        paintScale.setStrokeWidth(4);

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(0xFFFF0000);
        paintLine.setStrokeWidth(10);
        paintLine.setStrokeCap(Paint.Cap.ROUND);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(0xFF444444);
        paintText.setTextSize(32);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores its spec and is half the width plus 100 px, which leaves room for the
        // bottom labels and the hub; for example, a width of 600 gives a height of 400.
        int height = (int) (width / 2f + 100);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // The center sits half the width down from the top, so the upper half-circle fits; for a
        // width of 600 the center is (300, 300) and the radius is 240.
        float centerY = centerX;
        float radius = centerX - 60;

        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Starting at 180° and sweeping 180° traces the upper half, because Android angles grow
        // clockwise from the positive x axis with y pointing down.
        canvas.drawArc(arcRect, 180, 180, false, paintArc);

        // 刻度
        for (int i = 0; i <= 10; i++) {
            // Eleven ticks spaced 18° apart. For example, i=5 is at 270°, the top of the arc,
            // labelled "50".
            float angle = 180 + 180f / 10 * i;
            float radian = (float) Math.toRadians(angle);
            float startX = centerX + radius * (float) Math.cos(radian);
            float startY = centerY + radius * (float) Math.sin(radian);
            float endX = centerX + (radius - 30) * (float) Math.cos(radian);
            float endY = centerY + (radius - 30) * (float) Math.sin(radian);
            canvas.drawLine(startX, startY, endX, endY, paintScale);

            String text = String.valueOf(i * 10);
            // Labels sit 40 px outside the arc; the y value is the text baseline, and paintText's
            // alignment centers each label horizontally.
            float textX = centerX + (radius + 40) * (float) Math.cos(radian);
            float textY = centerY + (radius + 40) * (float) Math.sin(radian);
            canvas.drawText(text, textX, textY, paintText);
        }

        // 指针
        canvas.save();
        // Moving the origin to the center lets the needle be drawn as a plain horizontal line and
        // then rotated; save and restore keep this transform off the hub circle.
        canvas.translate(centerX, centerY);
        // Because currentDb is a float, the ratio is not truncated: 25 gives 225°, pointing up and
        // left, while 0 points left and 100 points right.
        float sweepAngle = 180 + (currentDb / MAX_DB) * 180;
        canvas.rotate(sweepAngle);
        canvas.drawLine(0, 0, radius - 40, 0, paintLine);
        canvas.restore();

        // 圆心
        canvas.drawCircle(centerX, centerY, 15, paintScale);
    }

    public void setDbValue(float newDb) {
        // Clamps the value to the range 0 to MAX_DB, so 130 becomes 100 and -5 becomes 0, then
        // animates from the current value over 200 ms.
        newDb = Math.max(0, Math.min(newDb, MAX_DB));
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "animProgress", currentDb, newDb);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    // Public so that ObjectAnimator can find the "animProgress" setter by reflection.
    public void setAnimProgress(float value) {
        this.currentDb = value;
        invalidate();
    }
}
