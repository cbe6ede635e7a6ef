package app.core.common.billing.iab;

/**
 * The store's inventory (owned items and item details). IabActivity only declares a field of
 * this type; no member of it is used.
 */
public class InventoryHelper {
}
