/*
 * Draws a circular progress pie: a white filled disc under a blue wedge whose sweep in degrees
 * comes from setLevel. Bounds must be set before draw, because onBoundsChange builds both
 * rectangles, and setBorderWidth must come before that for its width to shrink them.
 */
package com.alverio.meyou.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class TimerDrawable extends Drawable {
    final float START_ANGLE = 0;
    float previoussDrawTo = 0;
    Paint mPaint;
    RectF mBoundsF;
    DisplayMetrics dm;
    float mDrawTo;
    RectF mInnerBoundsF;

    public TimerDrawable(DisplayMetrics dm) {
        previoussDrawTo = 0;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dm = dm;
    }

    public void setBorderWidth(float dpWidth) {
        float density = dm.density;
        // Converts dp to pixels; for example, density 2.0 and 3dp give a 6px stroke. Both shapes
        // are filled, so this width only sets the inset in onBoundsChange.
        float strokeWidth = density * dpWidth;
        mPaint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int argb) {
        mPaint.setColor(argb);
    }

    @Override
    public void draw(Canvas canvas) {
        // Rotating by -90 about the centre points angle 0 straight up, so the wedge starts at
        // twelve o'clock and grows clockwise.
        canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());
        mPaint.setShadowLayer(0.0f, 0f, 0f, 0);
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(mBoundsF, mPaint);


        mPaint.setShadowLayer(0.0f, 0f, 0f, 0);
        mPaint.setColor(Color.parseColor("#42C6F7"));
        mPaint.setStyle(Paint.Style.FILL);
        // useCenter set to true closes the arc through the centre, drawing a pie slice rather than
        // a curved line.
        canvas.drawArc(mInnerBoundsF, START_ANGLE, mDrawTo, true, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mInnerBoundsF = new RectF(bounds);
        mBoundsF = mInnerBoundsF;
        // Half the stroke, rounded to nearest: a 6px stroke gives (int)(3 + 0.5) = 3px trimmed
        // from each side.
        int inset = (int) ((mPaint.getStrokeWidth() / 2) + 0.5f);
        mInnerBoundsF.inset(inset, inset);
    }

    public void setLevel(float value, float max) {
        // value is used directly as the sweep angle in degrees; for example, 90 fills the quarter
        // from the top to three o'clock.
        mDrawTo = 0.0f + value;
        previoussDrawTo = mDrawTo;
    }

    @Override
    protected boolean onLevelChange(int level) {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mPaint.getAlpha();
    }
}
