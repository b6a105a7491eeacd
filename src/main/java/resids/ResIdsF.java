package resids;

public final class ResIdsF {
    /**
     * Resource id.
     */
    public static final int firstId = 0x7f140462;
    /**
     * Resource id.
     */
    public static final int secondId = 0x7f140463;
    /**
     * Resource id.
     */
    public static final int thirdId = 0x7f140465;
}
