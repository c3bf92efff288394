/*
 * Lays dialog and game views out on a 300×300 dp mdpi screen, where 1 dp is 1 px, and checks exact
 * pixel sizes in square and round variants. It also tests the action-row clicks, the dismiss
 * callback and parent lookup. Every layout goes through measureAt, which forces exact measure
 * specs and places the view at the origin, so child sizes and positions read afterwards are final.
 * Changing any padding, gap or size in these views means updating the numbers here.
 */
package ui.dialog

import android.app.Dialog
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import viewparent.ViewParentGetter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w300dp-h300dp-notround-mdpi")
class ViewHelpersTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Uses apply so it returns the receiver, which lets callers cast the result to the concrete
     * view type.
     */
    private fun View.measureAt(width: Int, height: Int) = apply {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }
    private fun View.size() = listOf(measuredWidth, measuredHeight)
    private fun body() = DialogBody(context, LinearLayout(context), arrayListOf<Any>(View(context), View(context), View(context))).measureAt(300, 300) as DialogBody
    private fun card() = (ChoiceDialogView(context, "t", "m", "ok", {}, {}).measureAt(300, 300) as ChoiceDialogView).container
    /**
     * Only the board and controls are returned. They keep the positions they got from the
     * GameLayoutView laid out here.
     */
    private fun game(): List<View> {
        val board = View(context)
        val controls = ViewUtils.actionRow(context, Pair("a", {}), Pair("b", {}), Pair("c", {}), Pair("d", {}))
        GameLayoutView(context, LinearLayout(context), board, controls).measureAt(300, 300)
        return listOf(board, controls)
    }

    @Test
    fun squareScreenSizes() {
        // On a square screen the card is 280×190, and body rows fill 280 px: the header is 44 high
        // and each item 40. The third item's top adds 42 px, the header, three 4 px gaps and two
        // earlier items, for 178.
        assertEquals(listOf(280, 190), card().size())
        assertEquals(listOf(listOf(280, 44), listOf(280, 40)), body().let { listOf(it.header.size(), (it.items[2] as View).size()) })
        assertEquals(listOf(10, 42 + 44 + 3 * 4 + 2 * 40), body().let { listOf(it.paddingLeft, (it.items[2] as View).top) })
        val (board, controls) = game()
        // The 214 px board is centred horizontally, (300 − 214) / 2 = 43. The controls start 4 px
        // below it at 256, and each button is a 28 px square.
        assertEquals(listOf(214, 214, 43, 38), listOf(board.width, board.height, board.left, board.top))
        assertEquals(listOf(28, 28), (controls as LinearLayout).getChildAt(3).size())
        assertEquals(38 + 214 + 4, controls.top)
    }

    @Test
    @Config(qualifiers = "w300dp-h300dp-round-mdpi")
    fun roundScreenSizes() {
        // On a round screen everything is narrower: the card is 210×204, the rows 204 wide, the
        // padding 48 on the left and 69 on top, and the board 158.
        assertEquals(listOf(210, 204), card().size())
        assertEquals(listOf(listOf(204, 44), listOf(204, 40)), body().let { listOf(it.header.size(), (it.items[2] as View).size()) })
        assertEquals(listOf(48, 69), body().let { listOf(it.paddingLeft, it.paddingTop) })
        assertEquals(158, game()[0].width)
    }

    @Test
    fun actionRowButtonsAreSquaresThatRunTheirAction() {
        var clicked = ""
        val row = ViewUtils.actionRow(context, Pair("继续", { clicked += "继续" }), Pair("返回", { clicked += "返回" }), Pair("c", {}))
            .measureAt(300, 36) as LinearLayout
        // In a row 36 high and 300 wide, each button is a 32 px square. Clicking the second button
        // runs only its own action. Four buttons across 100 px shrink to 21 px each.
        assertEquals(listOf(32, 32), row.getChildAt(0).size())
        row.getChildAt(1).performClick()
        assertEquals("返回", clicked)
        val narrow = ViewUtils.actionRow(context, Pair("a", {}), Pair("b", {}), Pair("c", {}), Pair("d", {})).measureAt(100, 36) as LinearLayout
        assertEquals(21, narrow.getChildAt(0).measuredWidth)
    }

    @Test
    fun dismissCallbackRunsOnEveryDismissal() {
        // Both dismiss and cancel count. The main looper is idled before the check so that both
        // listener calls are delivered, which must total exactly 2.
        var calls = 0
        val dialog = Dialog(Robolectric.setupActivity(android.app.Activity::class.java))
        dialog.setOnDismissListener(DismissCallback { calls++ })
        dialog.show(); dialog.dismiss()
        dialog.show(); dialog.cancel()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, calls)
    }

    @Test
    fun viewParentGetterClimbsOneLevelAndStopsAtTheRoot() {
        // ViewParentGetter returns the parent of what it is given, so the leaf's parent (middle)
        // gives root. Root has no parent, so it gives null.
        val root = FrameLayout(context)
        val middle = FrameLayout(context).also { root.addView(it) }
        val leaf = View(context).also { middle.addView(it) }
        assertSame(root, ViewParentGetter(leaf.parent))
        assertNull(ViewParentGetter(root))
    }
}
