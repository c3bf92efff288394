package textutil;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import font.FontResolver;
import style.TextAttributes;
import text.unit.Density;
import text.unit.Direction;
import text.unit.LayoutConstraints;
import text.unit.TextUnits;
import text.unit.UnitKt;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The style with an unspecified font size set to 14 sp and an unspecified text direction set
     * to the layout direction.
     */
    public static TextAttributes resolveDefaults(TextAttributes style, Direction direction) {
        long fontSize = UnitKt.unitTypeOf(style.fontSize) == 0L ? TextUnits.pack(4294967296L, 14.0f) : style.fontSize;
        return new TextAttributes(fontSize, style.direction != null ? style.direction : direction);
    }

    /**
     * Lays the text out with Android's text layout, as wide as the constraints allow (as wide as
     * the text when unbounded) and at most maxLines lines.
     */
    public static StaticLayout measureParagraph(String text, TextAttributes style, long constraints, Density density, FontResolver fonts, int maxLines) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(density.spToPx(style.fontSize));
        paint.setTypeface(fonts.resolve(style));
        int maxWidth = LayoutConstraints.getMaxWidth(constraints);
        int width = maxWidth != Integer.MAX_VALUE ? maxWidth : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        width = Math.max(Math.max(width, LayoutConstraints.getMinWidth(constraints)), 1);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setMaxLines(maxLines)
                .setTextDirection(style.direction == Direction.Rtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                .build();
    }
}
