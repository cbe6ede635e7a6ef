package app.billing.model;

import org.json.JSONObject;

/**
 * An item the stores sell for this app (store SKU id), with its title and price text.
 */
public class Sku {
    public String id;
    public String title;
    public String price;

    /** Reads {id, title, price}. */
    public static Sku parseJson(JSONObject json) {
        Sku sku = new Sku();
        sku.id = json.optString("id");
        sku.title = json.optString("title");
        sku.price = json.optString("price");
        return sku;
    }
}
