package fontscaling;

/**
 * Maps font sizes in sp to dp by a lookup table, interpolating linearly between its entries.
 * Past the last entry the last entry's ratio holds, and negative sizes mirror positive ones.
 */
public final class FontScaleConverter {
    private final float[] fromSp;
    private final float[] toDp;

    public FontScaleConverter(float[] fromSp, float[] toDp) {
        this.fromSp = fromSp;
        this.toDp = toDp;
    }

    public float toDp(float sp) {
        return lookup(fromSp, toDp, sp);
    }

    public float toSp(float dp) {
        return lookup(toDp, fromSp, dp);
    }

    private static float lookup(float[] keys, float[] values, float key) {
        float size = Math.abs(key);
        float sign = Math.signum(key);
        int last = keys.length - 1;
        if (size >= keys[last]) {
            return sign * size * values[last] / keys[last];
        }
        // Below the first entry the line runs from 0 to it.
        float fromKey = 0.0f;
        float fromValue = 0.0f;
        int index = 0;
        while (size >= keys[index]) {
            fromKey = keys[index];
            fromValue = values[index];
            index++;
        }
        float fraction = (size - fromKey) / (keys[index] - fromKey);
        return sign * (fromValue + fraction * (values[index] - fromValue));
    }
}
