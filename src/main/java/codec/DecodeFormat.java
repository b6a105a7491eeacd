package codec;

/**
 * Options for the {@link android.graphics.Bitmap.Config} to use when decoding a resource, trading
 * memory use against quality.
 */
public enum DecodeFormat {

    /**
     * Always decode to {@link android.graphics.Bitmap.Config#ARGB_8888}.
     */
    @Deprecated
    ALWAYS_ARGB_8888,
    /**
     * Prefer {@link android.graphics.Bitmap.Config#ARGB_8888}.
     */
    PREFER_ARGB_8888,
    /**
     * Prefer {@link android.graphics.Bitmap.Config#RGB_565}.
     */
    PREFER_RGB_565;

    /**
     * The format used when none is given.
     */
    public static final DecodeFormat DEFAULT_FORMAT = DecodeFormat.PREFER_RGB_565;
}
