package common;

public final class LayoutMath {
    /**
     * A packed bound of 65535 stands for an unbounded maximum.
     */
    private static final int UNBOUNDED = 65535;

    private LayoutMath() {
    }

    /**
     * Width in the high 32 bits and height in the low 32 bits, both as float bits.
     */
    public static long size(float width, float height) {
        return ((long) Float.floatToRawIntBits(width) << 32) | (Float.floatToRawIntBits(height) & 4294967295L);
    }

    /**
     * Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
     */
    public static int roundToInt(float value) {
        return Math.round(value);
    }

    /**
     * Packs the four bounds into 16 bits each: minWidth, maxWidth, minHeight, maxHeight from the
     * high bits down. Each bound is 0 to 65534, and a maximum may be Integer.MAX_VALUE (unbounded).
     */
    public static long constraints(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        return ((long) bound(minWidth, false) << 48) | ((long) bound(maxWidth, true) << 32)
                | ((long) bound(minHeight, false) << 16) | bound(maxHeight, true);
    }

    /**
     * Bits 1, 2, 4 and 8 of defaults leave minWidth, maxWidth, minHeight and maxHeight at their
     * defaults (0 for a minimum, unbounded for a maximum); a bound not left at its default takes
     * width or height, so 15 gives no bounds at all.
     */
    public static long defaultConstraints(int width, int height, int defaults) {
        return constraints((defaults & 1) != 0 ? 0 : width, (defaults & 2) != 0 ? Integer.MAX_VALUE : width,
                (defaults & 4) != 0 ? 0 : height, (defaults & 8) != 0 ? Integer.MAX_VALUE : height);
    }

    /**
     * The bound unpacked from its 16 bits.
     */
    public static int unpack(long packed, int shift) {
        int value = (int) ((packed >>> shift) & UNBOUNDED);
        return value == UNBOUNDED ? Integer.MAX_VALUE : value;
    }

    private static int bound(int value, boolean maximum) {
        if (maximum && value == Integer.MAX_VALUE) {
            return UNBOUNDED;
        }
        if (value < 0 || value >= UNBOUNDED) {
            throw new IllegalArgumentException("Bound out of range: " + value);
        }
        return value;
    }
}
