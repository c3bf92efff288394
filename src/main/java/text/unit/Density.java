package text.unit;

import common.LayoutMath;

import fontscaling.FontScaleConverter;
import fontscaling.FontScaleConverters;

import geometry.PixelRect;
import geometry.Sizes;

public interface Density {
    public default int roundToPx__R2X_6o(long j) {
        return LayoutMath.roundToInt(toPx__R2X_6o(j));
    }

    public default int roundToPx_0680j_4(float f) {
        float px_0680j_4 = toPx_0680j_4(f);
        // Either infinity maps to Integer.MAX_VALUE instead of being passed to roundToInt.
        return Float.isInfinite(px_0680j_4) ? Integer.MAX_VALUE : LayoutMath.roundToInt(px_0680j_4);
    }

    public default float toDp_GaN1DYA(long j) {
        float value;
        float fontScale;
        // Only values whose unit type is the one UnitKt prints as ".sp" are accepted; any other
        // type throws.
        if (!UnitType.isEqual(UnitKt.unitTypeOf(j), 4294967296L)) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        float[] scales = FontScaleConverters.scales;
        // From a font scale of 1.03 a non-linear converter is used when one exists.
        if (getFontScale() >= 1.03f && !((Boolean) FontScaling.nonLinearDisabled.getValue()).booleanValue()) {
            FontScaleConverter converter = FontScaleConverters.forScale(getFontScale());
            value = UnitKt.getValue(j);
            // When no converter exists for this scale, the linear rule below is used instead.
            if (converter != null) {
                return converter.toDp(value);
            }
            fontScale = getFontScale();
        } else {
            value = UnitKt.getValue(j);
            fontScale = getFontScale();
        }
        // Linear rule: dp = sp * fontScale, e.g. 14 sp at scale 1.5 gives 21 dp.
        return fontScale * value;
    }

    public default float toDp_u2uoSUM(int i) {
        return ((float) i) / getDensity();
    }

    public default long toDpSize_k_rfVVM(long j) {
        // An unspecified size stays unspecified. Otherwise each pixel side is divided by the
        // density.
        return j != Sizes.unspecified ? DpSizeFactory.of(toDp_u2uoSUM_2(Sizes.getWidth(j)), toDp_u2uoSUM_2(Sizes.getHeight(j))) : DpSizes.unspecified;
    }

    public default float toPx__R2X_6o(long j) {
        if (UnitType.isEqual(UnitKt.unitTypeOf(j), 4294967296L)) {
            return toPx_0680j_4(toDp_GaN1DYA(j));
        }
        throw new IllegalStateException("Only Sp can convert to Px");
    }

    public default float toPx_0680j_4(float f) {
        return getDensity() * f;
    }

    public default PixelRect toRect(DpBounds bounds) {
        return new PixelRect(toPx_0680j_4(bounds.left), toPx_0680j_4(bounds.top), toPx_0680j_4(bounds.right), toPx_0680j_4(bounds.bottom));
    }

    public default long toSize_XkaWNTQ(long j) {
        if (j != DpSizes.unspecified) {
            if (j != DpSizes.unspecified) {
                // The width is in the high 32 bits and the height is in the low 32 bits, both as
                // float bits.
                return LayoutMath.size(toPx_0680j_4(Float.intBitsToFloat((int) (j >> 32))), toPx_0680j_4(Float.intBitsToFloat((int) (j & 4294967295L))));
            }
            throw new IllegalStateException("DpSize is unspecified");
        }
        return Sizes.unspecified;
    }

    public default long toSp_0xMU5do(float f) {
        float fontScale;
        float[] scales = FontScaleConverters.scales;
        if (getFontScale() >= 1.03f && !((Boolean) FontScaling.nonLinearDisabled.getValue()).booleanValue()) {
            FontScaleConverter converter = FontScaleConverters.forScale(getFontScale());
            if (converter != null) {
                return TextUnits.pack(4294967296L, converter.toSp(f));
            }
            // Inverse of the linear rule in toDp_GaN1DYA, e.g. 21 dp at scale 1.5 gives 14 sp.
            fontScale = f / getFontScale();
        } else {
            fontScale = f / getFontScale();
        }
        return TextUnits.pack(4294967296L, fontScale);
    }

    /**
     * Converts pixels to dp first, then dp to sp.
     */
    public default long toSp_kPz2Gy4(int i) {
        return toSp_0xMU5do(toDp_u2uoSUM(i));
    }

    public default float toDp_u2uoSUM_2(float f) {
        return f / getDensity();
    }

    public default long toSp_kPz2Gy4_2(float f) {
        return toSp_0xMU5do(toDp_u2uoSUM_2(f));
    }

    public float getDensity();

    public float getFontScale();
}
