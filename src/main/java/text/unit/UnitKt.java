package text.unit;

public abstract class UnitKt {
    public static final UnitType[] unitTypes = {new UnitType(0), new UnitType(4294967296L), new UnitType(8589934592L)};
    /**
     * Unit type 0 with a NaN value marks "unspecified".
     */
    public static final long unspecified = TextUnits.pack(0L, Float.NaN);

    public static final boolean isEqual(long j, long j2) {
        return j == j2;
    }

    public static final long unitTypeOf(long j) {
        // Bits 32–39 select the unit type. Only 0, 1 and 2 are valid; larger values throw
        // ArrayIndexOutOfBoundsException.
        return unitTypes[(int) ((0xff00000000L & j) >>> 32)].value;
    }

    public static final float getValue(long j) {
        // The low 32 bits hold the value as float bits.
        return Float.intBitsToFloat((int) (4294967295L & j));
    }

    public static String toDisplayString(long j) {
        long unitTypeOf = unitTypeOf(j);
        return UnitType.isEqual(unitTypeOf, 0L) ? "Unspecified" : UnitType.isEqual(unitTypeOf, 4294967296L) ? getValue(j) + ".sp" : UnitType.isEqual(unitTypeOf, 8589934592L) ? getValue(j) + ".em" : "Invalid";
    }
}
