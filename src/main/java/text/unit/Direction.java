package text.unit;

/**
 * The layout direction.
 */
public enum Direction {
    Ltr,
    Rtl
}
