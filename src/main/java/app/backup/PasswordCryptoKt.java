package app.backup;

import app.settings.AppActivity;

import app.ads.display.PrefsManager;

import kotlin.jvm.internal.Intrinsics;

public abstract class PasswordCryptoKt {
    public static final String decrypt(AppActivity in, String encryptedMsg) {
        return decrypt(in, encryptedMsg, "");
    }

    public static final String encrypt(AppActivity in, String value) {
        return encrypt(in, value, "");
    }

    public static final String decrypt(AppActivity in, String encryptedMsg, String key) {
        Intrinsics.checkNotNullParameter(in, "<this>");
        Intrinsics.checkNotNullParameter(encryptedMsg, "encryptedMsg");
        Intrinsics.checkNotNullParameter(key, "key");
        String result;
        try {
            // An empty key falls back to the stored e-mail
            if (key.length() == 0) {
                key = PrefsManager.getEmail(in);
            }

            result = CipherHelper.instance.decrypt(key, encryptedMsg);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    public static final String encrypt(AppActivity in, String value, String key) {
        Intrinsics.checkNotNullParameter(in, "<this>");
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(key, "key");
        String result;
        try {
            // An empty key falls back to the stored e-mail
            if (key.length() == 0) {
                key = PrefsManager.getEmail(in);
            }

            result = CipherHelper.instance.encrypt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }
}
