/*
 * Keeps the two thumb positions as fractions 0..1 of the [min, max] span and turns them into
 * values of the bound type only when read. On touch down the nearest thumb is picked; down, move
 * and up then go through trackTouchEvent, which snaps whole-number types to a step, keeps min at
 * or below max and redraws. onDraw maps the fractions to x positions along the padded bar. The
 * listener is reached only through notifyListener, either on each changed value while dragging or
 * once on up or cancel. Because positions are stored as fractions, a width change in layout moves
 * the thumbs proportionally with no update.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs that select a range [selected min, selected max] inside [min, max].
 * The user drags the thumbs; the listener hears of user changes only (on release, or while
 * dragging after setNotifyWhileDragging(true)). The setters only move the thumbs and redraw.
 * Values come back typed like the bounds (Integer bounds give Integer values, rounded to whole
 * steps).
 *
 * @param <T> the number type of the bounds and values
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives the values exactly as getSelectedMinValue and getSelectedMaxValue give them at the
     * moment of the call.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Used for the bar track, for both the range fill and the thumb outline, and for the fill of a
     * pressed thumb, in that order.
     */
    private static final int COLOR_BAR = Color.parseColor("#CCCCCC");
    private static final int COLOR_RANGE = Color.parseColor("#EF2C58");
    private static final int COLOR_THUMB_PRESSED = Color.parseColor("#FAD0DA");

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * Kept only for its runtime type, which picks the boxed type normalizedToValue returns; the
     * two doubles carry all the arithmetic.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    /**
     * Any bound type other than Double or Float counts as whole-numbered and makes drags snap to
     * whole steps.
     */
    private final boolean wholeNumbers;

    /** Thumb positions, 0 (min) .. 1 (max). */
    private double normalizedMinValue = 0d;
    /**
     * Invariant: 0 <= normalizedMinValue <= normalizedMaxValue <= 1, kept by the clamping in
     * valueToNormalized and screenToNormalized and by the min/max steps in the setters and
     * trackTouchEvent.
     */
    private double normalizedMaxValue = 1d;

    private final float thumbRadius;
    private final float barHeight;
    private final float strokeWidth;
    private final float verticalPadding;
    /**
     * One Paint is restyled for every shape, so each draw step sets style and color before it
     * draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * THUMB_NONE between gestures, so a move or up with no thumb chosen on down changes nothing.
     */
    private int pressedThumb = THUMB_NONE;
    /**
     * Off by default: the listener then hears once per gesture, on up or cancel.
     */
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    /**
     * Equal bounds map every value to fraction 0; only absoluteMaxValue's numeric value is used,
     * never its type.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.wholeNumbers = !(absoluteMinValue instanceof Double || absoluteMinValue instanceof Float);

        float density = context.getResources().getDisplayMetrics().density;
        // dp values times density; with density 2 the thumb radius is 24 px, the stroke 4 px, the
        // padding 16 px, and onMeasure's natural height 2 * (24 + 4 + 16) = 88 px plus view
        // padding.
        thumbRadius = 12 * density;
        barHeight = 4 * density;
        strokeWidth = 2 * density;
        verticalPadding = 8 * density;

        setFocusable(true);
        setClickable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * Computed from the fraction on each call; with Integer bounds 0..100 a fraction of 0.255
     * gives Math.round(25.5) = 26.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Moves the min thumb (kept inside the bounds; a value above the max thumb takes the max
     * thumb with it) and redraws. Does not call the listener.
     */
    public void setSelectedMinValue(T value) {
        // Out-of-range values clamp: on 18..60 a value of 70 puts the min thumb, and the max thumb
        // with it, at the right end.
        double normalized = valueToNormalized(value);
        normalizedMinValue = normalized;
        if (normalizedMaxValue < normalized) {
            normalizedMaxValue = normalized;
        }
        // No snapping happens here, only in trackTouchEvent, so a Double value between steps stays
        // where it is set.
        invalidate();
    }

    /**
     * Moves the max thumb (kept inside the bounds; a value below the min thumb takes the min
     * thumb with it) and redraws. Does not call the listener.
     */
    public void setSelectedMaxValue(T value) {
        double normalized = valueToNormalized(value);
        normalizedMaxValue = normalized;
        if (normalizedMinValue > normalized) {
            normalizedMinValue = normalized;
        }
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear map back: on 18..60 a fraction of 0.5 gives 18 + 0.5 * 42 = 39.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // v lies between the bounds, so the narrowing casts to int, short and byte below stay
        // inside the type's range.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        // Double bounds, and any type not listed above, end here.
        return (T) Double.valueOf(v);
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero; every value then maps to the left end.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        double normalized = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
        // On 0..10 a value of -3 gives -0.3, clamped to 0.
        return Math.max(0d, Math.min(1d, normalized));
    }

    /**
     * For whole-number types the thumb lands on the position of a whole value.
     */
    private double snap(double normalized) {
        // Double and Float bars keep the raw finger position; equal bounds have no step to snap
        // to.
        if (!wholeNumbers || absoluteMax == absoluteMin) {
            return normalized;
        }
        // Rounds to the nearest whole step: on 0..10 a fraction of 0.37 is 3.7 steps, rounded to
        // 4, which gives 0.4.
        double steps = Math.round(normalized * (absoluteMax - absoluteMin));
        return steps / (absoluteMax - absoluteMin);
    }

    private float barLeft() {
        // The bar starts a thumb radius plus a stroke width inside the padding, so a thumb at
        // either end is drawn whole.
        return getPaddingLeft() + thumbRadius + strokeWidth;
    }

    private float barWidth() {
        // At least 1 px, so screenToNormalized never divides by zero or a negative width before
        // layout gives the view room.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - strokeWidth - barLeft());
    }

    private float normalizedToScreen(double normalized) {
        // With barLeft 28 and barWidth 200, a fraction of 0.25 lands at x = 78.
        return (float) (barLeft() + normalized * barWidth());
    }

    private double screenToNormalized(float x) {
        // A finger beyond either end clamps to 0 or 1, pinning the thumb at that end.
        double normalized = (x - barLeft()) / barWidth();
        return Math.max(0d, Math.min(1d, normalized));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint the view asks for 200 dp; an AT_MOST or EXACTLY width is
        // taken in full.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * (thumbRadius + strokeWidth + verticalPadding))
                + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // AT_MOST takes the smaller of the natural and the offered height; UNSPECIFIED keeps
            // the natural height.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the content area, so uneven top and bottom padding shifts the bar.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // The whole bar.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_BAR);
        rect.set(barLeft(), centerY - barHeight / 2, barLeft() + barWidth(), centerY + barHeight / 2);
        // The full bar has rounded ends; the range drawn next is a plain rectangle covering it
        // between the thumbs.
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, paint);

        // The selected range.
        paint.setColor(COLOR_RANGE);
        rect.set(minX, centerY - barHeight / 2, maxX, centerY + barHeight / 2);
        canvas.drawRect(rect, paint);

        // Thumbs are drawn last, over bar and range; when they overlap, the max thumb is on top.
        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? COLOR_THUMB_PRESSED : Color.WHITE);
        // The outline stroke straddles the circle edge, half outside the radius, which the
        // stroke-width margin in barLeft and barWidth leaves room for.
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false on the down event makes a disabled bar ignore the whole gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb is chosen once per gesture; if the finger then crosses the other
                // thumb, the moved thumb stops at it.
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point at once, so a tap alone moves it.
                trackTouchEvent(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    trackTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != THUMB_NONE) {
                    trackTouchEvent(event);
                    // Without live notifications the listener hears once here, even when the
                    // values did not change.
                    if (!notifyWhileDragging) {
                        notifyListener();
                    }
                }
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag reports the values reached so far; the cancel event's own
                // position is not applied.
                if (pressedThumb != THUMB_NONE && !notifyWhileDragging) {
                    notifyListener();
                }
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed and ignored; getX() always
                // reads pointer index 0.
                return true;
        }
    }

    /**
     * The thumb closer to x; when both sit at the same place, the one on the side of x.
     */
    private int nearestThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // Equal distances occur when the thumbs overlap, where touching on or left of them picks
        // min and right picks max so both can be pulled apart, or when x is exactly halfway, which
        // picks max.
        if (toMin == toMax) {
            return x <= minX ? THUMB_MIN : THUMB_MAX;
        }
        return toMin < toMax ? THUMB_MIN : THUMB_MAX;
    }

    /**
     * Moves the pressed thumb under the finger (not past the other thumb); notifies while
     * dragging when asked to and the value changed.
     */
    private void trackTouchEvent(MotionEvent event) {
        // Snap first, then bound by the other thumb, so the order min <= max survives every move.
        double normalized = snap(screenToNormalized(event.getX()));
        // Values before the move, compared after it, so live notifications fire only when a value
        // as the caller sees it changes.
        T oldMin = getSelectedMinValue();
        T oldMax = getSelectedMaxValue();
        if (pressedThumb == THUMB_MIN) {
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
        if (notifyWhileDragging
                && (!oldMin.equals(getSelectedMinValue()) || !oldMax.equals(getSelectedMaxValue()))) {
            notifyListener();
        }
    }

    private void notifyListener() {
        // Without a listener the values are only readable through the getters.
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
