package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (the Play Store is a host app). It answers unpaid:
 * it owns no purchase and refuses every buy request (BILLING_UNAVAILABLE, 3). Only a test's own
 * call to addOwnedPurchase gives it a purchase; a buy request for that product then answers
 * ITEM_ALREADY_OWNED (7) and getPurchases lists it.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    public void addOwnedPurchase(String json, String signature) {
        purchaseData.add(json);
        signatures.add(signature);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        for (String json : purchaseData) {
            try {
                if (sku.equals(new JSONObject(json).optString("productId"))) {
                    bundle.putInt("RESPONSE_CODE", 7);
                }
            } catch (JSONException e) {
                // A purchase that is not JSON names no product.
            }
        }
        return bundle;
    }

    /**
     * Ignores type and continuation token, giving all purchases in one page without
     * INAPP_PURCHASE_ITEM_LIST, unlike the Play Store.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return bundle;
    }
}
