/*
 * Wraps CipherHelper.instance's encrypt and decrypt for callers that hold an activity. An empty
 * key is replaced by the stored e-mail, and any exception becomes an empty string that callers
 * must read as failure. The two-argument overloads always pass an empty key, so they always use
 * the stored e-mail.
 */
package app.backup;

import app.settings.AppActivity;

import app.ads.display.PrefsManager;

import kotlin.jvm.internal.Intrinsics;

public abstract class PasswordCryptoKt {
    public static final String decrypt(AppActivity activity, String encryptedMsg) {
        return decrypt(activity, encryptedMsg, "");
    }

    public static final String encrypt(AppActivity activity, String value) {
        return encrypt(activity, value, "");
    }

    public static final String decrypt(AppActivity activity, String encryptedMsg, String key) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(encryptedMsg, "encryptedMsg");
        Intrinsics.checkNotNullParameter(key, "key");
        String result;
        try {
            // An empty key falls back to the stored e-mail
            if (key.length() == 0) {
                key = PrefsManager.getEmail(activity);
            }

            // An empty plaintext and a failed decryption both come back as an empty string, and
            // restore treats both as failure.
            result = CipherHelper.instance.decrypt(key, encryptedMsg);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    public static final String encrypt(AppActivity activity, String value, String key) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(key, "key");
        String result;
        try {
            // An empty key falls back to the stored e-mail
            if (key.length() == 0) {
                key = PrefsManager.getEmail(activity);
            }

            result = CipherHelper.instance.encrypt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning empty instead of throwing means backup writes an empty file rather than
            // stopping.
            result = "";
        }

        return result;
    }
}
