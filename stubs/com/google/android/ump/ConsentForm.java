// Stand-in for Google UMP consent (user-messaging-platform): ConsentForm. show() puts up a plain
// AlertDialog with one button; its dismissal records the consent as OBTAINED (in the app's
// private SharedPreferences) and calls the dismissed listener with no error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public final class ConsentForm {
    ConsentForm() {}

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app shows ads. Choose Consent to allow the use of your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", null)
                .setOnDismissListener(dialog -> {
                    ConsentInformation.recordObtained(activity);
                    if (listener != null) listener.onConsentFormDismissed(null);
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
