package fontscaling;

/**
 * The non-linear converters, one for each font scale in scales. Each grows small text by the
 * full scale and larger text less, down to a quarter of the growth at 100 sp.
 */
public final class FontScaleConverters {
    /**
     * The font scales that have a converter.
     */
    public static final float[] scales = {1.15f, 1.3f, 1.5f, 1.8f, 2.0f};
    private static final float[] SP = {8f, 10f, 12f, 14f, 18f, 20f, 24f, 30f, 100f};
    private static final float[] GROWTH = {1f, 1f, 1f, 1f, 0.8f, 0.7f, 0.6f, 0.5f, 0.25f};
    private static final FontScaleConverter[] CONVERTERS = new FontScaleConverter[scales.length];

    static {
        for (int index = 0; index < scales.length; index++) {
            float[] dp = new float[SP.length];
            for (int entry = 0; entry < SP.length; entry++) {
                dp[entry] = SP[entry] * (1f + (scales[index] - 1f) * GROWTH[entry]);
            }
            CONVERTERS[index] = new FontScaleConverter(SP, dp);
        }
    }

    private FontScaleConverters() {
    }

    /**
     * The converter for this font scale, or null when the scale has none.
     */
    public static FontScaleConverter forScale(float fontScale) {
        for (int index = 0; index < scales.length; index++) {
            if (Math.abs(scales[index] - fontScale) < 0.001f) {
                return CONVERTERS[index];
            }
        }
        return null;
    }
}
