package text.unit;

/**
 * A text unit type: its bits as they stand in a packed text unit.
 */
public final class UnitType {
    public final long value;

    public UnitType(long value) {
        this.value = value;
    }

    public static boolean isEqual(long first, long second) {
        return first == second;
    }
}
