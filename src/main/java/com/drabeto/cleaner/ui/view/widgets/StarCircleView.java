/*
 * Draws a stroked ring centred in the view and two filled dots on it. updateAngles sets the dots'
 * angles and triggers a redraw; until then they sit at 0 and 180 degrees.
 */
package com.drabeto.cleaner.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with two marks on it, placed at the given angles.
 */
public class StarCircleView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float firstAngle;
    private float secondAngle = 180;

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x80FFFFFF);
        markPaint.setColor(0xFFFFEB3B);
    }

    /**
     * Places the two marks, in degrees.
     */
    public void updateAngles(float first, float second) {
        firstAngle = first;
        secondAngle = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dots have a radius of twice the stroke width and the ring is inset by that much, so a
        // dot on the ring just touches the view edge. At xhdpi the stroke is 8 px and a dot 16 px,
        // so a 200 px square view gives a ring radius of 84.
        float mark = ringPaint.getStrokeWidth() * 2;
        float radius = Math.min(cx, cy) - mark;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        for (float angle : new float[]{firstAngle, secondAngle}) {
            // Angle 0 is at the right and angles grow clockwise, since canvas y points down.
            double rad = Math.toRadians(angle);
            canvas.drawCircle(cx + radius * (float) Math.cos(rad), cy + radius * (float) Math.sin(rad), mark, markPaint);
        }
    }
}
