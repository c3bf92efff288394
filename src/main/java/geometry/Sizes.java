/*
 * Unpacks width from the high and height from the low 32 bits of a LayoutMath.size value;
 * unspecified packs NaN into both.
 */
package geometry;

import common.LayoutMath;

/**
 * Pixel sizes packed as LayoutMath.size packs them.
 */
public final class Sizes {
    public static final long unspecified = LayoutMath.size(Float.NaN, Float.NaN);

    private Sizes() {
    }

    public static float getWidth(long size) {
        return Float.intBitsToFloat((int) (size >> 32));
    }

    public static float getHeight(long size) {
        return Float.intBitsToFloat((int) (size & 4294967295L));
    }
}
