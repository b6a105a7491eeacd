/*
 * Holds one int resource id as a compile-time constant.
 */
package resids;

public final class ResIdsA {
    /**
     * Resource id.
     */
    public static final int id = 0x7f060062;
}
