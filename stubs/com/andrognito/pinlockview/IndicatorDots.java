// Stand-in for the PIN keypad library com.andrognito.pinlockview: IndicatorDots, a row of small
// circles showing how many PIN digits are in. FIXED shows pinLength circles, the first ones
// filled; FILL and FILL_WITH_ANIMATION show one filled circle per digit entered. A filled dot
// view is also marked selected (View.isSelected), so a test can count them.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    public static final class IndicatorType {
        public static final int FIXED = 0;
        public static final int FILL = 1;
        public static final int FILL_WITH_ANIMATION = 2;

        private IndicatorType() {}
    }

    private int indicatorType = IndicatorType.FIXED;
    private int pinLength = 4;
    private int filled;
    private int dotColor = Color.WHITE;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        redraw();
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        redraw();
    }

    public int getPinLength() {
        return pinLength;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        this.filled = Math.min(filled, pinLength);
        redraw();
    }

    /** Called by PinLockView as digits come and go. */
    void updateDots(int filled) {
        this.filled = filled;
        redraw();
    }

    /** Called by PinLockView so the dots take the keys' text colour. */
    void setDotColor(int color) {
        this.dotColor = color;
        redraw();
    }

    private void redraw() {
        removeAllViews();
        int count = indicatorType == IndicatorType.FIXED ? pinLength : filled;
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(14 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < count; i++) {
            boolean isFilled = i < filled;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(isFilled ? dotColor : Color.TRANSPARENT);
            circle.setStroke(Math.max(1, Math.round(2 * density)), dotColor);
            View dot = new View(getContext());
            dot.setBackground(circle);
            dot.setSelected(isFilled);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
    }
}
