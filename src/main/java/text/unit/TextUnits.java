package text.unit;

public final class TextUnits {
    private TextUnits() {
    }

    /**
     * The unit type in the high 32 bits and the value's float bits in the low 32 bits.
     */
    public static long pack(long unitType, float value) {
        return unitType | (Float.floatToRawIntBits(value) & 4294967295L);
    }

    /**
     * The value in sp.
     */
    public static long fromInt(int value) {
        return pack(4294967296L, value);
    }
}
