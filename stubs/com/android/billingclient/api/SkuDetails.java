// Stand-in for the Play billing library, which needs the Play Store's billing service (see README).
package com.android.billingclient.api;

/**
 * What the store tells of a SKU; the stand-in knows no prices, so it names the SKU alone.
 */
public class SkuDetails {
    private final String sku, type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku.substring(sku.lastIndexOf('.') + 1);
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return sku;
    }
}
