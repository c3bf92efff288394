/*
 * Checks unit conversion through Density, packed text-unit values, TextIndent equality,
 * line-height-based constraints and constraint packing. Native graphics mode makes StaticLayout
 * measure real glyphs, so the reference heights here match what LineOffsets measures. A local
 * anonymous Density supplies only a density and a font scale. Every sp value is built by packing
 * the unit tag below with a float through TextUnits.pack.
 */
package text

import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import common.LayoutMath
import font.FontResolver
import geometry.Sizes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import style.TextAttributes
import text.indent.TextIndent
import text.layout.LineOffsets
import text.unit.Density
import text.unit.Direction
import text.unit.DpBounds
import text.unit.DpSizeFactory
import text.unit.DpSizes
import text.unit.LayoutConstraints
import text.unit.TextUnits
import text.unit.UnitKt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLibraryTest {
    /**
     * 2^32, the unit-type tag that unitTypeOf returns for sp values. Doubling it gives a unit that
     * prints as em and that spToPx refuses.
     */
    private val sp = 4294967296L
    private fun sp(value: Float) = TextUnits.pack(sp, value)
    /**
     * Only the two scale values are supplied, so every conversion called on this object depends on
     * these two numbers alone.
     */
    private fun density(density: Float, fontScale: Float) = object : Density {
        override fun getDensity() = density
        override fun getFontScale() = fontScale
    }

    @Test
    fun densityConvertsSpLinearlyOrThroughTheConverterAndBack() {
        // At density 2 and font scale 1, sp converts linearly: 14 sp gives 28 px and 28 px gives
        // back 14 sp. At font scale 2, 8 sp still doubles to 16 dp, but 100 sp grows by a smaller
        // ratio, so large sizes scale non-linearly. dpToSp still inverts it for 30 sp.
        val plain = density(2f, 1f)
        assertEquals(28f, plain.spToPx(sp(14f)), 0f)
        assertEquals(28, plain.roundSpToPx(sp(14f)))
        assertEquals(sp(14f), plain.pxToSp(28))
        val large = density(2f, 2f)
        assertEquals(16f, large.spToDp(sp(8f)), 0.001f)
        assertTrue(large.spToDp(sp(100f)) / 100f < large.spToDp(sp(8f)) / 8f)
        assertEquals(30f, UnitKt.getValue(large.dpToSp(large.spToDp(sp(30f)))), 0.001f)
        // Converting an em value to px throws, and the message is part of the contract.
        val error = runCatching { plain.spToPx(TextUnits.pack(2 * sp, 2f)) }.exceptionOrNull()
        assertEquals("Only Sp can convert to Px", error?.message)
        // Size conversions multiply or divide by density, and the unspecified values map to each
        // other both ways. toRect doubles each edge at density 2.
        assertEquals(LayoutMath.size(20f, 40f), plain.dpSizeToSize(DpSizeFactory.of(10f, 20f)))
        assertEquals(DpSizeFactory.of(10f, 20f), plain.sizeToDpSize(LayoutMath.size(20f, 40f)))
        assertEquals(Sizes.unspecified, plain.dpSizeToSize(DpSizes.unspecified))
        assertEquals(DpSizes.unspecified, plain.sizeToDpSize(Sizes.unspecified))
        val rect = plain.toRect(DpBounds(1f, 2f, 3f, 4f))
        assertEquals(listOf(2f, 4f, 6f, 8f), listOf(rect.left, rect.top, rect.right, rect.bottom))
    }

    @Test
    fun fontScaleRulesThresholdAndFallback() {
        // Font scales 1.02 and 1.1 give exactly 14 × scale, and 1.1 inverts back to 14 sp. At
        // 1.15, 30 sp lands strictly between 30 and 34.5 dp, so this scale takes a different path
        // from plain multiplication.
        assertEquals(14f * 1.02f, density(1f, 1.02f).spToDp(sp(14f)), 0.001f)
        assertEquals(14f * 1.1f, density(1f, 1.1f).spToDp(sp(14f)), 0.001f)
        assertEquals(14f, UnitKt.getValue(density(1f, 1.1f).dpToSp(14f * 1.1f)), 0.001f)
        val converted = density(1f, 1.15f).spToDp(sp(30f))
        assertTrue(converted > 30f && converted < 30f * 1.15f)
        // An infinite density clamps to Int.MAX_VALUE instead of overflowing.
        assertEquals(Int.MAX_VALUE, density(Float.POSITIVE_INFINITY, 1f).roundDpToPx(1f))
    }

    @Test
    fun unitsDecodeAndPrint() {
        assertEquals(sp, UnitKt.unitTypeOf(sp(14f)))
        assertEquals(14f, UnitKt.getValue(sp(14f)), 0f)
        assertEquals("14.0.sp", UnitKt.toDisplayString(sp(14f)))
        assertEquals("2.0.em", UnitKt.toDisplayString(TextUnits.pack(2 * sp, 2f)))
        assertEquals("Unspecified", UnitKt.toDisplayString(UnitKt.unspecified))
    }

    @Test
    fun textIndentComparesHashesAndPrints() {
        // Equality and hashCode depend on the unit as well as the value: a 0 em rest line is not
        // equal to Zero.
        assertEquals(TextIndent.Zero, TextIndent(sp(0f), sp(0f)))
        assertEquals(TextIndent.Zero.hashCode(), TextIndent(sp(0f), sp(0f)).hashCode())
        assertNotEquals(TextIndent.Zero, TextIndent(sp(0f), TextUnits.pack(2 * sp, 0f)))
        assertEquals("TextIndent(firstLine=0.0.sp, restLine=0.0.sp)", TextIndent.Zero.toString())
    }

    @Test
    fun lineBoundsUseTheMeasuredLineHeightsOnce() {
        // Counts font lookups. The three lineBounds calls below lead to exactly two resolutions.
        var resolved = 0
        val fonts = FontResolver { resolved++; Typeface.DEFAULT }
        val offsets = LineOffsets(Direction.Ltr, TextAttributes(UnitKt.unspecified, null), density(2f, 1f), fonts)
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 28f }
        // Reference heights come from one-line and two-line layouts. Their difference is the
        // height of each extra line.
        val one = StaticLayout.Builder.obtain("Hg", 0, 2, paint, 1000).build().height
        val two = StaticLayout.Builder.obtain("Hg\nHg", 0, 5, paint, 1000).build().height
        assertTrue(one > 0 && two > one)
        val constraints = LayoutMath.constraints(5, 300, 7, 1000)
        // For one line, the constraints come back unchanged.
        assertEquals(LayoutMath.constraints(5, 300, 7, 1000), offsets.lineBounds(1, constraints))
        val three = offsets.lineBounds(3, constraints)
        // For three lines, the minimum height is the first line plus two extra lines, one + 2 ×
        // (two − one). The widths and the maximum height are kept as given.
        assertEquals(one + 2 * (two - one), LayoutConstraints.getMinHeight(three))
        assertEquals(listOf(5, 300, 1000), listOf(LayoutConstraints.getMinWidth(three), LayoutConstraints.getMaxWidth(three), LayoutConstraints.getMaxHeight(three)))
        // The computed minimum height is capped at a maximum height of 10.
        assertEquals(10, LayoutConstraints.getMinHeight(offsets.lineBounds(3, LayoutMath.constraints(0, 300, 0, 10))))
        assertEquals(2, resolved)
    }

    @Test
    fun constraintsPackExactlyAndDefaultToNoBounds() {
        // The default constraints leave width and height unbounded, from 0 to Int.MAX_VALUE.
        val none = LayoutMath.defaultConstraints(0, 0, 15)
        assertEquals(listOf(0, Int.MAX_VALUE, 0, Int.MAX_VALUE), listOf(LayoutConstraints.getMinWidth(none),
            LayoutConstraints.getMaxWidth(none), LayoutConstraints.getMinHeight(none), LayoutConstraints.getMaxHeight(none)))
        // Values near 2^16 still round-trip exactly, a negative minimum width fails, and
        // roundToInt rounds 2.5 up to 3.
        val fixed = LayoutMath.constraints(65534, 65534, 1, 2)
        assertEquals(listOf(65534, 65534, 1, 2), listOf(LayoutConstraints.getMinWidth(fixed),
            LayoutConstraints.getMaxWidth(fixed), LayoutConstraints.getMinHeight(fixed), LayoutConstraints.getMaxHeight(fixed)))
        assertTrue(runCatching { LayoutMath.constraints(-1, 0, 0, 0) }.isFailure)
        assertEquals(3, LayoutMath.roundToInt(2.5f))
    }
}
