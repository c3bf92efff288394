/*
 * Works out height constraints for a given number of text lines by measuring one-line and two-line
 * sample text in the style resolved for the layout direction. The two measured heights live in
 * mutable fields that start as NaN, meaning not yet measured. The first lineBounds call fills them
 * and later calls reuse them. The widths and maximum height of the incoming constraints pass
 * through unchanged.
 */
package text.layout;

import common.LayoutMath;

import font.FontResolver;

import style.TextAttributes;

import text.unit.Density;
import text.unit.Direction;
import text.unit.LayoutConstraints;

import textutil.MathUtils;

public final class LineOffsets {
    public static LineOffsets cache;
    public final Direction layoutDirection;
    public final TextAttributes style;
    public final Density density;
    public final FontResolver fontResolver;
    public final TextAttributes resolvedStyle;
    public float lineSpacing;
    public float oneLineHeight;

    public LineOffsets(Direction layoutDirection, TextAttributes style, Density density, FontResolver fontResolver) {
        this.layoutDirection = layoutDirection;
        this.style = style;
        this.density = density;
        this.fontResolver = fontResolver;
        this.resolvedStyle = MathUtils.resolveDefaults(style, layoutDirection);
        this.lineSpacing = Float.NaN;
        this.oneLineHeight = Float.NaN;
    }

    public final long lineBounds(int lines, long constraints) {
        float oneLineHeight = this.oneLineHeight;
        float lineSpacing = this.lineSpacing;
        // One- and two-line heights are measured once and cached.
        if (Float.isNaN(oneLineHeight) || Float.isNaN(lineSpacing)) {
            oneLineHeight = MathUtils.measureParagraph(SampleText.oneLine, this.resolvedStyle, LayoutMath.defaultConstraints(0, 0, 15), this.density, this.fontResolver, 1).getHeight();
            // Spacing is the extra height the second line adds, e.g. 38 for two lines minus 20 for
            // one gives 18.
            lineSpacing = MathUtils.measureParagraph(SampleText.twoLines, this.resolvedStyle, LayoutMath.defaultConstraints(0, 0, 15), this.density, this.fontResolver, 2).getHeight() - oneLineHeight;
            this.oneLineHeight = oneLineHeight;
            this.lineSpacing = lineSpacing;
        }
        int minHeight = 0;
        if (lines != 1) {
            // For 3 lines with oneLineHeight 20 and spacing 18 this gives 56. A negative result
            // leaves the minimum at 0, and anything above maxHeight is clipped to it.
            int rounded = LayoutMath.roundToInt((lines - 1) * lineSpacing + oneLineHeight);
            if (rounded >= 0) {
                minHeight = rounded;
            }
            int maxHeight = LayoutConstraints.getMaxHeight(constraints);
            if (minHeight > maxHeight) {
                minHeight = maxHeight;
            }
        } else {
            // A single line keeps the caller's own minimum height.
            minHeight = LayoutConstraints.getMinHeight(constraints);
        }
        return LayoutMath.constraints(LayoutConstraints.getMinWidth(constraints), LayoutConstraints.getMaxWidth(constraints), minHeight, LayoutConstraints.getMaxHeight(constraints));
    }
}
