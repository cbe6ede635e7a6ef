package app.core.common.billing.iab;

/**
 * Loads the store's inventory. IabActivity only names the type of its result,
 * {@link Callback}, as a parameter; no member of either is used.
 */
public class ResourceLoader {

    /** The loaded inventory handed to a listener; null where nothing was loaded. */
    public interface Callback {
    }
}
