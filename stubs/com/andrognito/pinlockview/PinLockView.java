// Stand-in for the PIN keypad library com.andrognito.pinlockview: PinLockView, a small working
// keypad built in code: rows 1 2 3 / 4 5 6 / 7 8 9 / _ 0 DEL of plain Buttons whose text is the
// digit (the delete key's text is "⌫", content description "delete"). A digit key adds a digit
// (ignored once pinLength digits are in) and calls onPinChange, then onComplete(pin) when the
// PIN is full; the delete key removes the last digit and calls onPinChange, or onEmpty when the
// entry becomes empty. Attached IndicatorDots show how many digits are in.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {
    public static final String DELETE_KEY_TEXT = "\u232B";

    private final List<Button> keys = new ArrayList<>();
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private int textColor = Color.WHITE;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {null, "0", DELETE_KEY_TEXT}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String label : row) {
                LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                if (label == null) {
                    line.addView(new View(context), lp);
                    continue;
                }
                Button key = new Button(context);
                key.setText(label);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(textColor);
                key.setBackgroundColor(Color.TRANSPARENT);
                if (label.equals(DELETE_KEY_TEXT)) {
                    key.setContentDescription("delete");
                    key.setOnClickListener(v -> deleteDigit());
                } else {
                    key.setOnClickListener(v -> addDigit(label.charAt(0)));
                }
                keys.add(key);
                line.addView(key, lp);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Values below 1 are ignored. A longer entry is cut to the new length. */
    public void setPinLength(int pinLength) {
        if (pinLength < 1) return;
        this.pinLength = pinLength;
        if (pin.length() > pinLength) pin.setLength(pinLength);
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
            indicatorDots.updateDots(pin.length());
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        for (Button key : keys) key.setTextColor(color);
        if (indicatorDots != null) indicatorDots.setDotColor(color);
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.indicatorDots = dots;
        if (dots != null) {
            dots.setPinLength(pinLength);
            dots.setDotColor(textColor);
            dots.updateDots(pin.length());
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    /** Clears the entry and the dots; no listener call. */
    public void resetPinLockView() {
        pin.setLength(0);
        if (indicatorDots != null) indicatorDots.updateDots(0);
    }

    private void addDigit(char digit) {
        if (pin.length() >= pinLength) return;
        pin.append(digit);
        String entered = pin.toString();
        if (indicatorDots != null) indicatorDots.updateDots(entered.length());
        boolean complete = entered.length() == pinLength;
        PinLockListener l = listener;
        if (l == null) return;
        l.onPinChange(entered.length(), entered);
        if (complete) l.onComplete(entered);
    }

    private void deleteDigit() {
        if (pin.length() == 0) return;
        pin.setLength(pin.length() - 1);
        String entered = pin.toString();
        if (indicatorDots != null) indicatorDots.updateDots(entered.length());
        PinLockListener l = listener;
        if (l == null) return;
        if (entered.isEmpty()) l.onEmpty();
        else l.onPinChange(entered.length(), entered);
    }
}
