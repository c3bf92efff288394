package font;

import android.graphics.Typeface;

import style.TextAttributes;

/**
 * Turns a text style into the typeface it is drawn and measured with.
 */
public interface FontResolver {
    Typeface resolve(TextAttributes style);
}
