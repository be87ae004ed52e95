/*
 * Static helpers called from activities. They check for a camera and its permission, map a stored
 * theme value to the app-wide night mode, map category keys to short labels, read and write whole
 * files as UTF-8, restart the app at the account list, and let the user pick a PIN length from a
 * popup menu. The popup path starts in showChangeDigitsMenu, which inflates the menu and sends
 * each click to onPinLengthSelected; that method updates both the PIN view and its caption. No
 * state is kept between calls.
 */
package app.ads.display;

import app.base.ActivityExtensions;
import app.base.BaseActivity;

import app.settings.AppActivity;

import app.logging.AppLogger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.PinLockView;
import com.midatec.passwords.R;
import com.midatec.passwords.activity.AccountListActivity;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public abstract class AppUtilsKt {
    /**
     * True only when the device reports a camera and the CAMERA runtime permission is already
     * granted. It never asks for the permission, so callers must request it themselves when this
     * returns false.
     */
    public static final boolean hasCameraPermission(BaseActivity baseActivity) {
        Intrinsics.checkNotNullParameter(baseActivity, "<this>");
        return ActivityExtensions.hasCamera(baseActivity) && ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Click handler for the PIN length menu. It appends a digit-count suffix to the localized
     * prompt and sets the matching length; for example, the 6-digit item shows the prompt followed
     * by "(6 Digits)" and sets a length of 6. An unmatched item id leaves the length unchanged and
     * shows the bare prompt. Returning true marks the click as handled.
     */
    private static final boolean onPinLengthSelected(AppActivity appActivity, PinLockView pinLockView, TextView textView, MenuItem menuItem) {
        String prompt = appActivity.getString(R.string.enter_pin_length_for_pin_code);
        Intrinsics.checkNotNullExpressionValue(prompt, "getString(...)");
        String label = prompt;
        switch (menuItem.getItemId()) {
            case R.id.action_pin_length_4_digit:
                label = prompt + "(4 Digits)";
                pinLockView.setPinLength(4);
                break;
            case R.id.action_pin_length_5_digit:
                label = prompt + "(5 Digits)";
                pinLockView.setPinLength(5);
                break;
            case R.id.action_pin_length_6_digit:
                label = prompt + "(6 Digits)";
                pinLockView.setPinLength(6);
                break;
            case R.id.action_pin_length_7_digit:
                label = prompt + "(7 Digits)";
                pinLockView.setPinLength(7);
                break;
            case R.id.action_pin_length_8_digit:
                label = prompt + "(8 Digits)";
                pinLockView.setPinLength(8);
                break;
        }
        textView.setText(label);
        // Resetting clears any digits already entered, so a partly typed PIN is not kept under the
        // new length.
        pinLockView.resetPinLockView();
        return true;
    }

    /**
     * Maps the stored theme preference to a global night mode: 0 forces light, 1 forces dark and 2
     * follows the system. Any other value leaves the current mode as it is. The context is only
     * null-checked, because setDefaultNightMode applies to the whole app rather than to one
     * context.
     */
    public static final void applyTheme(Context context, int themeValue) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        AppLogger.INSTANCE.log("prefAppThemeValue: " + themeValue);
        if (themeValue != 0) {
            if (themeValue == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (themeValue == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Maps a stored category key to a singular display label. Any key other than the three listed
     * gives an empty label, so callers must handle a blank result.
     */
    public static final String categoryLabel(AppActivity appActivity, String category) {
        Intrinsics.checkNotNullParameter(appActivity, "<this>");
        Intrinsics.checkNotNullParameter(category, "category");
        switch (category) {
            case "account_details":
                return "Account";
            case "payment_cards":
                return "Card";
            case "notes":
                return "Note";
            default:
                return "";
        }
    }

    /**
     * Reads the whole file at the given path as UTF-8 text. A missing file throws from the
     * FileInputStream constructor, before the try block. Any failure while reading closes the
     * reader and then rethrows the original error.
     */
    public static final String readFileText(AppActivity appActivity, String filename) throws IOException {
        Intrinsics.checkNotNullParameter(appActivity, "<this>");
        Intrinsics.checkNotNullParameter(filename, "filename");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filename)), Charsets.UTF_8), 8192);
        String text;
        try {
            text = TextStreamsKt.readText(bufferedReader);
        } catch (Throwable e) {
            CloseableKt.closeFinally(bufferedReader, e);
            throw e;
        }
        // On success the reader is closed here; passing a null cause to closeFinally just closes
        // it.
        CloseableKt.closeFinally(bufferedReader, null);
        return text;
    }

    /**
     * Starts the account list and then finishes this activity and every activity below it with the
     * same affinity, so the account list becomes the only screen left in the task.
     */
    public static final void restartToAccountList(BaseActivity baseActivity) {
        Intrinsics.checkNotNullParameter(baseActivity, "<this>");
        Intent intent = ActivityExtensions.createIntent(baseActivity, AccountListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(intent);
        baseActivity.finishAffinity();
    }

    /**
     * Shows the PIN length popup anchored at the given view. The click lambda captures the PIN
     * view and the caption so that a selection updates both. A null anchor view throws before the
     * menu is built.
     */
    public static final void showChangeDigitsMenu(AppActivity appActivity, PinLockView mPinLockView, TextView txtDisplay, View view) {
        Intrinsics.checkNotNullParameter(appActivity, "<this>");
        Intrinsics.checkNotNullParameter(mPinLockView, "mPinLockView");
        Intrinsics.checkNotNullParameter(txtDisplay, "txtDisplay");
        Intrinsics.checkNotNull(view);
        PopupMenu popupMenu = new PopupMenu(appActivity, view);
        popupMenu.getMenuInflater().inflate(R.menu.pin_length_digit_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> AppUtilsKt.onPinLengthSelected(appActivity, mPinLockView, txtDisplay, menuItem));
        popupMenu.show();
    }

    /**
     * Writes the content to the file as UTF-8, creating the file or truncating whatever it held
     * before. Text sits in the 8 KB buffer until close, so the file is complete only after
     * closeFinally has run.
     */
    public static final void writeFileText(AppActivity appActivity, String filename, String content) throws IOException {
        Intrinsics.checkNotNullParameter(appActivity, "<this>");
        Intrinsics.checkNotNullParameter(filename, "filename");
        Intrinsics.checkNotNullParameter(content, "content");
        Writer bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filename)), Charsets.UTF_8), 8192);
        try {
            bufferedWriter.write(content);
        } catch (Throwable e) {
            CloseableKt.closeFinally(bufferedWriter, e);
            throw e;
        }
        // This close flushes the buffered text; without it the file could be left empty or cut
        // short.
        CloseableKt.closeFinally(bufferedWriter, null);
    }
}
