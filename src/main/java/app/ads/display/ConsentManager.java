/*
 * Runs the ad consent flow through the User Messaging Platform as soon as the object is
 * constructed. The constructor requests a consent info update. On success, if a form is available,
 * loadForm fetches it, and the form is shown only while the consent status is REQUIRED. Dismissing
 * a shown form calls loadForm again, so the form keeps reloading and reappearing until the status
 * is no longer REQUIRED. Failures at either step are only logged.
 */
package app.ads.display;

import app.logging.AppLogger;

import app.settings.AppActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentManager {
    private final AppActivity activity;
    private ConsentInformation consentInfo;

    public ConsentManager(AppActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        // The request tells the platform that the user is not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        Intrinsics.checkNotNullExpressionValue(consentInformation, "getConsentInformation(...)");
        this.consentInfo = consentInformation;
        this.consentInfo.requestConsentInfoUpdate(activity, params, () -> onConsentInfoUpdated(this), formError -> onConsentInfoUpdateFailed(formError));
    }

    private static final void onConsentInfoUpdated(ConsentManager manager) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        if (!manager.consentInfo.isConsentFormAvailable()) {
            AppLogger.INSTANCE.log("ConsentForm not available");
        } else {
            AppLogger.INSTANCE.log("ConsentForm available");
            manager.loadForm();
        }
    }

    private static final void onConsentInfoUpdateFailed(FormError formError) {
        AppLogger.INSTANCE.log("ConsentForm Error: " + formError.getMessage());
    }

    /**
     * A loaded form is shown only while consent is still required; otherwise it is dropped without
     * being shown.
     */
    private static final void onConsentFormLoaded(ConsentManager manager, ConsentForm consentForm) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        if (manager.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(manager.activity, formError -> onConsentFormDismissed(manager, formError));
        }
    }

    /**
     * Any dismissal error is ignored. Reloading sends the new form back through
     * onConsentFormLoaded, which checks the updated status again before showing it.
     */
    private static final void onConsentFormDismissed(ConsentManager manager, FormError formError) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        manager.loadForm();
    }

    private static final void onConsentFormLoadFailed(FormError formError) {
        AppLogger.INSTANCE.log("loadForm Error: " + formError.getMessage());
    }

    private final void loadForm() {
        UserMessagingPlatform.loadConsentForm(this.activity, consentForm -> onConsentFormLoaded(this, consentForm), formError -> onConsentFormLoadFailed(formError));
    }
}
