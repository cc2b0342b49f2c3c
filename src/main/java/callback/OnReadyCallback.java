/*
 * Lets a caller wait until loadProductPrices has finished its query.
 */
package callback;

/**
 * Told when the product prices have been loaded (or the query has ended without them).
 */
public interface OnReadyCallback {
    void onReady();
}
