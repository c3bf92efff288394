package text.unit;

import common.LayoutMath;

public final class DpSizeFactory {
    private DpSizeFactory() {
    }

    /**
     * A size in dp, packed like a pixel size.
     */
    public static long of(float width, float height) {
        return LayoutMath.size(width, height);
    }
}
