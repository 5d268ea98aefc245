// Stand-in for com.infteh.comboseekbar.ComboSeekBar of the ComboSeekBar library (UI library, not served here):
// a small working View with only the members the app calls. The labels sit under a bar, one stop per label;
// the selected stop is marked, and a tap (or drag) selects the nearest label.
package com.infteh.comboseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends View {

    private final List<String> labels = new ArrayList<>();
    private int selected;

    private int selectedColor = Color.parseColor("#EF2C58");
    private int barColor = Color.parseColor("#B5B5B5");
    private int textColor = Color.BLACK;
    private float textSize;
    private boolean styleFlag;

    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ComboSeekBar(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textSize = 14 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /**
     * Colours and text size (in pixels). The app passes false as the last argument; this
     * stand-in keeps it without a meaning.
     */
    public void SetStyle(int selectedColor, int barColor, int textColor, int textSize, boolean flag) {
        this.selectedColor = selectedColor;
        this.barColor = barColor;
        this.textColor = textColor;
        this.textSize = textSize;
        this.styleFlag = flag;
        requestLayout();
        invalidate();
    }

    public void setAdapter(List<String> values) {
        labels.clear();
        if (values != null) {
            labels.addAll(values);
        }
        selected = clamp(selected);
        requestLayout();
        invalidate();
    }

    /**
     * Selects a position; out-of-range positions are moved to the nearest label.
     */
    public void setSelection(int position) {
        selected = clamp(position);
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    private int clamp(int position) {
        if (labels.isEmpty()) {
            return Math.max(0, position);
        }
        return Math.max(0, Math.min(labels.size() - 1, position));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int wanted = (int) Math.ceil(getPaddingTop() + 2 * thumbRadius() + 8 * density + textHeight
                + 4 * density + getPaddingBottom());
        int minWidth = (int) (200 * density);
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    private float cellWidth() {
        int count = Math.max(1, labels.size());
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
    }

    private float stopX(int index) {
        return getPaddingLeft() + (index + 0.5f) * cellWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = thumbRadius();
        float barY = getPaddingTop() + radius;
        int count = labels.size();

        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(3 * density);
        float startX = count > 0 ? stopX(0) : getPaddingLeft() + radius;
        float endX = count > 0 ? stopX(count - 1) : getWidth() - getPaddingRight() - radius;
        canvas.drawLine(startX, barY, endX, barY, barPaint);
        if (count == 0) {
            return;
        }

        // One text size for all labels, shrunk until the widest fits its cell.
        float size = textSize;
        textPaint.setTextSize(size);
        float maxWidth = cellWidth() * 0.95f;
        for (String label : labels) {
            float width = textPaint.measureText(label == null ? "" : label);
            if (width > maxWidth && width > 0) {
                size = Math.min(size, textSize * maxWidth / width);
            }
        }
        textPaint.setTextSize(size);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textY = barY + radius + 8 * density - metrics.ascent;

        for (int i = 0; i < count; i++) {
            float x = stopX(i);
            boolean isSelected = i == selected;
            markPaint.setColor(isSelected ? selectedColor : barColor);
            canvas.drawCircle(x, barY, isSelected ? radius : radius * 0.45f, markPaint);
            textPaint.setColor(isSelected ? selectedColor : textColor);
            textPaint.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(labels.get(i) == null ? "" : labels.get(i), x, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || labels.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                selectNearest(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                selectNearest(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                selectNearest(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectNearest(float x) {
        int index = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        index = clamp(index);
        if (index != selected) {
            selected = index;
            invalidate();
        }
    }
}
