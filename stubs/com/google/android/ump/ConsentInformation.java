// Stand-in for Google UMP consent (user-messaging-platform): ConsentInformation. The update
// succeeds on the main looper, as the consent service's answer would arrive; a form is always
// available; the status is REQUIRED until the consent form has been shown and dismissed, then
// OBTAINED. The status lives in the app's private SharedPreferences file "ump_stand_in".
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params == null) {
                onFailure.onConsentInfoUpdateFailure(new FormError(1, "Missing request parameters"));
            } else {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return prefs(context).getInt(KEY_STATUS, ConsentStatus.REQUIRED);
    }

    static void recordObtained(Context context) {
        prefs(context).edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {}
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
