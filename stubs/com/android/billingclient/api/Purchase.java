// Stand-in for the Play billing library, which needs the Play Store's billing service (see README).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A purchase as the store describes it in JSON: purchaseState (a PurchaseState value),
 * acknowledged, productIds and purchaseToken.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String json;
    private final JSONObject fields;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.fields = new JSONObject(json);
    }

    public int getPurchaseState() {
        return fields.optInt("purchaseState");
    }

    public String getOriginalJson() {
        return json;
    }

    public boolean isAcknowledged() {
        return fields.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return fields.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = fields.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skus.add(ids.optString(i));
        }
        return skus;
    }
}
