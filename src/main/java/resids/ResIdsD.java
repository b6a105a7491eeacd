package resids;

public final class ResIdsD {
    /**
     * Resource id.
     */
    public static final int firstId = 0x7f0d006a;
    /**
     * Resource id.
     */
    public static final int secondId = 0x7f0d006b;
    /**
     * Resource id.
     */
    public static final int thirdId = 0x7f0d006c;
    /**
     * Resource id.
     */
    public static final int fourthId = 0x7f0d006d;
}
