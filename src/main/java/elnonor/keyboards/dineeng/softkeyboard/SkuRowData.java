package elnonor.keyboards.dineeng.softkeyboard;

/**
 * One row of the purchase list. The SKU's type, which Frag hands on too, is not shown.
 */
public class SkuRowData {
    private final String sku, title, price, description;

    public SkuRowData(String sku, String title, String price, String description, String type) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
