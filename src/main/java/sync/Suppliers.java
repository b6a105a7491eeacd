package sync;

/**
 * Holds the Supplier type: a call kept for later, which get() runs and whose result it returns.
 */
public final class Suppliers {
    public interface Supplier {
        Object get();
    }
}
