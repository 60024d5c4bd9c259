package com.drabeto.cleaner.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few translucent bubbles behind the splash screen.
 */
public class BubbleView extends View {

    /** Centre x, centre y and radius of each bubble, as fractions of the width. */
    private static final float[][] BUBBLES = {{0.2f, 0.3f, 0.08f}, {0.75f, 0.2f, 0.12f}, {0.5f, 0.8f, 0.1f},
            {0.85f, 0.9f, 0.05f}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] bubble : BUBBLES) {
            canvas.drawCircle(bubble[0] * getWidth(), bubble[1] * getHeight(), bubble[2] * getWidth(), paint);
        }
    }
}
