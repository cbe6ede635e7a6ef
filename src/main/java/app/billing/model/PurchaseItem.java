package app.billing.model;

import app.support.MarketLauncher;

import org.json.JSONObject;

/**
 * A payment method (gateway) offered by the server for a purchase.
 */
public class PurchaseItem {

    /**
     * The kinds of gateway. The ordinals are fixed by GatewayAdapter's icons: 0 the bank gateway,
     * 2, 3, 4 and 6 stores (their billing service is in the store's package), 7 the ch_sdk gateway.
     * The code names no gateway for 1 and 5 (they get no flow). payRequest is the index in ApiResponseHandler.ENDPOINTS
     * of the gateway's pay request (the first of its pair), -1 for none.
     */
    public enum Type {
        BANK(null, 33),
        UNNAMED_1(null, -1),
        BAZAAR(MarketLauncher.Store.BAZAAR, 21),
        JHUB(MarketLauncher.Store.JHUB, 23),
        MYKET(MarketLauncher.Store.MYKET, 31),
        UNNAMED_5(null, -1),
        IRANAPPS(MarketLauncher.Store.IRANAPPS, 36),
        CH_SDK(null, -1);

        public final MarketLauncher.Store store;
        public final int payRequest;

        Type(MarketLauncher.Store store, int payRequest) {
            this.store = store;
            this.payRequest = payRequest;
        }
    }

    public String id;
    public Type type;
    public String title;
    public String description;

    /** Reads {id, type, title, description}; an unknown type reads as null. */
    public static PurchaseItem parseJson(JSONObject json) {
        PurchaseItem item = new PurchaseItem();
        item.id = json.optString("id");
        int type = json.optInt("type", -1);
        item.type = type >= 0 && type < Type.values().length ? Type.values()[type] : null;
        item.title = json.optString("title");
        item.description = json.optString("description");
        return item;
    }
}
