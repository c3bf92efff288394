/*
 * Converts between pixels, dp and sp for an implementer that supplies getDensity and getFontScale.
 * Dp and pixels differ by the density factor alone. Sp reaches dp through the font scale, either
 * linearly or, from a font scale of 1.03 with non-linear scaling not disabled, through a converter
 * from FontScaleConverters when one exists. Sp-to-pixel conversion goes through dp first, and the
 * sp paths reject packed values of any other unit type.
 */
package text.unit;

import common.LayoutMath;

import fontscaling.FontScaleConverter;
import fontscaling.FontScaleConverters;

import geometry.PixelRect;
import geometry.Sizes;

public interface Density {
    public default int roundSpToPx(long sp) {
        return LayoutMath.roundToInt(spToPx(sp));
    }

    /**
     * Either infinity becomes Integer.MAX_VALUE rather than being rounded.
     */
    public default int roundDpToPx(float dp) {
        float px = dpToPx(dp);
        return Float.isInfinite(px) ? Integer.MAX_VALUE : LayoutMath.roundToInt(px);
    }

    public default float spToDp(long sp) {
        float value;
        float fontScale;
        // The unit type must be the one UnitKt.toDisplayString prints as ".sp"; em and unspecified
        // values throw.
        if (!UnitType.isEqual(UnitKt.unitTypeOf(sp), 4294967296L)) {
            throw new IllegalStateException("Only Sp can convert to Px");
        }
        // From a font scale of 1.03 a non-linear converter is used when one exists.
        if (getFontScale() >= 1.03f && !FontScaling.nonLinearDisabled.getValue()) {
            FontScaleConverter converter = FontScaleConverters.forScale(getFontScale());
            value = UnitKt.getValue(sp);
            if (converter != null) {
                return converter.toDp(value);
            }
            fontScale = getFontScale();
        } else {
            value = UnitKt.getValue(sp);
            fontScale = getFontScale();
        }
        // Linear path, e.g. 20 sp at font scale 0.9 gives 18 dp.
        return fontScale * value;
    }

    public default float pxToDp(int px) {
        return px / getDensity();
    }

    public default long sizeToDpSize(long size) {
        // Each pixel dimension is divided by density, e.g. 84 px at density 2.625 gives 32 dp. The
        // unspecified size maps to the unspecified dp size.
        return size != Sizes.unspecified ? DpSizeFactory.of(pxToDp(Sizes.getWidth(size)), pxToDp(Sizes.getHeight(size))) : DpSizes.unspecified;
    }

    public default float spToPx(long sp) {
        if (UnitType.isEqual(UnitKt.unitTypeOf(sp), 4294967296L)) {
            return dpToPx(spToDp(sp));
        }
        throw new IllegalStateException("Only Sp can convert to Px");
    }

    public default float dpToPx(float dp) {
        return getDensity() * dp;
    }

    public default PixelRect toRect(DpBounds bounds) {
        return new PixelRect(dpToPx(bounds.left), dpToPx(bounds.top), dpToPx(bounds.right), dpToPx(bounds.bottom));
    }

    public default long dpSizeToSize(long dpSize) {
        if (dpSize != DpSizes.unspecified) {
            if (dpSize != DpSizes.unspecified) {
                // Width comes from the high 32 bits and height from the low 32 bits, each read as
                // float bits and scaled by density.
                return LayoutMath.size(dpToPx(Float.intBitsToFloat((int) (dpSize >> 32))), dpToPx(Float.intBitsToFloat((int) (dpSize & 4294967295L))));
            }
            throw new IllegalStateException("DpSize is unspecified");
        }
        return Sizes.unspecified;
    }

    public default long dpToSp(float dp) {
        float sp;
        if (getFontScale() >= 1.03f && !FontScaling.nonLinearDisabled.getValue()) {
            FontScaleConverter converter = FontScaleConverters.forScale(getFontScale());
            if (converter != null) {
                // The converter result is packed with the same unit type that spToDp accepts.
                return TextUnits.pack(4294967296L, converter.toSp(dp));
            }
            // Inverse of the linear rule in spToDp, e.g. 21 dp at scale 1.5 gives 14 sp.
            sp = dp / getFontScale();
        } else {
            sp = dp / getFontScale();
        }
        return TextUnits.pack(4294967296L, sp);
    }

    public default long pxToSp(int px) {
        return dpToSp(pxToDp(px));
    }

    public default float pxToDp(float px) {
        return px / getDensity();
    }

    public default long pxToSp(float px) {
        return dpToSp(pxToDp(px));
    }

    public float getDensity();

    public float getFontScale();
}
