/*
 * Keeps four dp edges as given; nothing checks that left lies before right or top above bottom.
 */
package text.unit;

/**
 * A rectangle in dp.
 */
public final class DpBounds {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public DpBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
