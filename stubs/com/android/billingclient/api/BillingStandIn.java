// Stand-in for Google Play Billing (billing-ktx): the test-only entry point of the stand-in
// (no part of the real library; main code never calls it). A test may make a purchase exist
// (queryPurchasesAsync then returns it and a billing flow reports OK with it) and choose the
// response code a billing flow reports. The state lives in the app's private SharedPreferences
// file "billing_stand_in", so it does not outlive a Robolectric test.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStandIn {
    private static final String PREFS = "billing_stand_in";
    private static final String KEY_JSON = "purchase_json";
    private static final String KEY_SIGNATURE = "purchase_signature";
    private static final String KEY_FLOW_RESPONSE = "flow_response";

    private BillingStandIn() {}

    /** Makes {@code purchase} the one purchase the store knows of; null removes it. */
    public static void setPurchase(Context context, Purchase purchase) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (purchase == null) {
            editor.remove(KEY_JSON).remove(KEY_SIGNATURE);
        } else {
            editor.putString(KEY_JSON, purchase.getOriginalJson()).putString(KEY_SIGNATURE, purchase.getSignature());
        }
        editor.commit();
    }

    /** Chooses the BillingResponseCode that the next billing flows report through onPurchasesUpdated. */
    public static void setFlowResponse(Context context, int responseCode) {
        prefs(context).edit().putInt(KEY_FLOW_RESPONSE, responseCode).commit();
    }

    static Purchase purchase(Context context) {
        String json = prefs(context).getString(KEY_JSON, null);
        if (json == null) return null;
        try {
            return new Purchase(json, prefs(context).getString(KEY_SIGNATURE, ""));
        } catch (JSONException e) {
            throw new IllegalStateException("stored purchase is not JSON", e);
        }
    }

    static int flowResponse(Context context, int defaultCode) {
        return prefs(context).getInt(KEY_FLOW_RESPONSE, defaultCode);
    }

    /** Marks the stored purchase with this token acknowledged; false when there is none. */
    static synchronized boolean acknowledge(Context context, String purchaseToken) {
        Purchase purchase = purchase(context);
        if (purchase == null || !purchase.getPurchaseToken().equals(purchaseToken)) return false;
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            prefs(context).edit().putString(KEY_JSON, json.toString()).commit();
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException("stored purchase is not JSON", e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
