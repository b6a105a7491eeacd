package resids;

public final class ResIdsB {
    /**
     * Resource id.
     */
    public static final int firstId = 0x7f0800f0;
    /**
     * Resource id.
     */
    public static final int secondId = 0x7f0800f3;
}
