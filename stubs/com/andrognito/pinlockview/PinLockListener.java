// Stand-in for the PIN keypad library com.andrognito.pinlockview: the keypad's listener.
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** All pinLength digits are in. */
    void onComplete(String pin);

    /** The delete key removed the last digit. */
    void onEmpty();

    /** A digit was added or removed; the entry is not empty. */
    void onPinChange(int pinLength, String intermediatePin);
}
