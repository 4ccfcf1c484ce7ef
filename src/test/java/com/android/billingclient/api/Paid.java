package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test code alone: gives the billing stand-in a subscription, as if the user had paid for it.
 */
public class Paid {
    public static void give(String json) throws JSONException {
        BillingClient.subscriptions.add(new Purchase(json, ""));
    }

    public static void none() {
        BillingClient.subscriptions.clear();
    }
}
