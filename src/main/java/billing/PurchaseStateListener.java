package billing;

/**
 * Told when a product changes. The state holds flags: 1 the product's store details changed, 2
 * its purchase state changed.
 */
public interface PurchaseStateListener {
    /**
     * Test each flag with a bitwise and, since both may be set.
     */
    void onStateChanged(int state, ProductEntry product);
}
