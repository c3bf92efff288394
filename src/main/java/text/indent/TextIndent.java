/*
 * Pairs two packed text-unit values, one for the first line of a paragraph and one for the
 * remaining lines. Equality and hashing work on the raw longs, and the readable form is built from
 * UnitKt.toDisplayString.
 */
package text.indent;

import text.unit.TextUnits;
import text.unit.UnitKt;

public final class TextIndent {
    public static final TextIndent Zero = new TextIndent(TextUnits.fromInt(0), TextUnits.fromInt(0));
    public final long firstLine;
    public final long restLine;

    public TextIndent(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextIndent)) {
            return false;
        }
        TextIndent other = (TextIndent) obj;
        // Raw long comparison, so two indents match only when both packed values are bit-for-bit
        // identical.
        return UnitKt.isEqual(this.firstLine, other.firstLine) && UnitKt.isEqual(this.restLine, other.restLine);
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.firstLine) * 31;
        return Long.hashCode(this.restLine) + result;
    }

    @Override
    public final String toString() {
        return "TextIndent(firstLine=" + UnitKt.toDisplayString(this.firstLine) + ", restLine=" + UnitKt.toDisplayString(this.restLine) + ")";
    }
}
