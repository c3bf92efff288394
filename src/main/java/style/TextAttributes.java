package style;

import text.unit.Direction;

/**
 * A text style: the font size as a packed text unit and the text direction, null while
 * unspecified.
 */
public final class TextAttributes {
    public final long fontSize;
    public final Direction direction;

    public TextAttributes(long fontSize, Direction direction) {
        this.fontSize = fontSize;
        this.direction = direction;
    }
}
