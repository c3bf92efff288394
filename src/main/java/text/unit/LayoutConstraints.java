/*
 * Each getter shifts the packed long to one bound's 16 bits: minWidth at 48, maxWidth at 32,
 * minHeight at 16, maxHeight at 0; LayoutMath.unpack turns the 65535 mark into Integer.MAX_VALUE.
 */
package text.unit;

import common.LayoutMath;

/**
 * Reads the bounds that LayoutMath.constraints packs.
 */
public final class LayoutConstraints {
    private LayoutConstraints() {
    }

    public static int getMinWidth(long constraints) {
        return LayoutMath.unpack(constraints, 48);
    }

    public static int getMaxWidth(long constraints) {
        return LayoutMath.unpack(constraints, 32);
    }

    public static int getMinHeight(long constraints) {
        return LayoutMath.unpack(constraints, 16);
    }

    public static int getMaxHeight(long constraints) {
        return LayoutMath.unpack(constraints, 0);
    }
}
