// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library (UI library, not
// served here): a small working side menu with only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu on the left.
 *
 * <p>Layout contract: the SlidingMenu has exactly two XML children. The FIRST child is the menu
 * (behind view), the SECOND is the content (above view). After inflation the menu is INVISIBLE
 * (so {@code getMenu().isShown()} is false while closed, while findViewById still finds its views)
 * and {@link #setBehindWidth(int)} pixels wide from the left edge.
 *
 * <p>Opening shows the menu and shifts the content right by the behind width; closing shifts it
 * back and hides the menu. While sliding is enabled, a rightward swipe opens it: from the left edge
 * in {@link #TOUCHMODE_MARGIN}, from anywhere in {@link #TOUCHMODE_FULLSCREEN}; a leftward swipe
 * closes it. While open, a tap on the content closes it (the content gets no touches while open).
 * {@link #toggle()} works whether sliding is enabled or not.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * Called when the menu opens.
     */
    public interface OnOpenListener {
        void onOpen();
    }

    private static final int EDGE_DP = 32;

    private View menu;
    private View content;
    private int behindWidth = -1;
    private boolean open;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenListener onOpenListener;

    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean tapOnContent;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingMenu needs exactly two children (menu, then content), found "
                    + getChildCount());
        }
        menu = getChildAt(0);
        content = getChildAt(1);
        menu.setVisibility(View.INVISIBLE);
        applyBehindWidth();
    }

    public void setBehindWidth(int px) {
        behindWidth = px;
        applyBehindWidth();
    }

    public View getMenu() {
        return menu;
    }

    public void toggle() {
        if (open) {
            close();
        } else {
            open();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled) {
            tracking = false;
        }
    }

    private void applyBehindWidth() {
        if (menu == null || behindWidth < 0) {
            return;
        }
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        FrameLayout.LayoutParams menuParams = params instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) params
                : new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.width = behindWidth;
        menuParams.gravity = Gravity.START | Gravity.TOP;
        menu.setLayoutParams(menuParams);
        if (open && content != null) {
            content.setTranslationX(currentBehindWidth());
        }
    }

    private int currentBehindWidth() {
        if (behindWidth >= 0) {
            return behindWidth;
        }
        return menu != null ? menu.getWidth() : 0;
    }

    private void open() {
        if (menu == null || open) {
            return;
        }
        open = true;
        menu.setVisibility(View.VISIBLE);
        content.setTranslationX(currentBehindWidth());
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    private void close() {
        if (menu == null || !open) {
            return;
        }
        open = false;
        content.setTranslationX(0);
        menu.setVisibility(View.INVISIBLE);
    }

    // Starts a gesture; returns true when this view wants the rest of it.
    private boolean onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        if (open) {
            tapOnContent = downX >= currentBehindWidth();
            tracking = slidingEnabled;
            return tapOnContent;
        }
        tapOnContent = false;
        tracking = slidingEnabled && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= edgeSize);
        return false;
    }

    // Follows a drag; returns true when it opened or closed the menu.
    private boolean onMove(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            tracking = false;
            tapOnContent = false;
            if (!open && dx > 0) {
                open();
                return true;
            }
            if (open && dx < 0) {
                close();
                return true;
            }
        } else if (Math.abs(dy) > touchSlop) {
            tracking = false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev);
            case MotionEvent.ACTION_MOVE:
                return onMove(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev) || tracking || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (open && tapOnContent
                        && Math.abs(ev.getX() - downX) <= touchSlop
                        && Math.abs(ev.getY() - downY) <= touchSlop) {
                    close();
                }
                tracking = false;
                tapOnContent = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                tapOnContent = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
