/*
 * Holds four px edges as final floats; nothing checks their order, so right may lie left of left.
 */
package geometry;

/**
 * A rectangle in px.
 */
public final class PixelRect {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public PixelRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
