/*
 * A dp size with NaN in both halves, packed by DpSizeFactory.
 */
package text.unit;

public final class DpSizes {
    public static final long unspecified = DpSizeFactory.of(Float.NaN, Float.NaN);

    private DpSizes() {
    }
}
