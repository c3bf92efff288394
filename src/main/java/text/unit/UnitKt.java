/*
 * Reads packed text-unit longs: bits 32 to 39 select an entry of unitTypes, and the low 32 bits
 * hold the value as float bits.
 */
package text.unit;

public abstract class UnitKt {
    public static final UnitType[] unitTypes = {new UnitType(0), new UnitType(4294967296L), new UnitType(8589934592L)};
    public static final long unspecified = TextUnits.pack(0L, Float.NaN);

    public static final boolean isEqual(long first, long second) {
        return first == second;
    }

    public static final long unitTypeOf(long packed) {
        // The type byte must be 0, 1 or 2, the only valid indexes into unitTypes.
        return unitTypes[(int) ((0xff00000000L & packed) >>> 32)].value;
    }

    public static final float getValue(long packed) {
        return Float.intBitsToFloat((int) (4294967295L & packed));
    }

    public static String toDisplayString(long packed) {
        long unitType = unitTypeOf(packed);
        return UnitType.isEqual(unitType, 0L) ? "Unspecified" : UnitType.isEqual(unitType, 4294967296L) ? getValue(packed) + ".sp" : UnitType.isEqual(unitType, 8589934592L) ? getValue(packed) + ".em" : "Invalid";
    }
}
