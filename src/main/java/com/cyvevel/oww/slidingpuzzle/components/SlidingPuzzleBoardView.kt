/*
 * Draws a square sliding-puzzle grid and turns touches into swipe and tap callbacks. updateState
 * copies a puzzle state in and redraws. onSizeChanged centres the largest square that fits and
 * derives the cell size from it. onDraw paints each cell from the copied board, where 0 is the
 * blank. Both updateState and onSizeChanged recompute cellSize and text size from the shared size
 * and boardSize, so the layout comes out the same whichever runs last. onTouchEvent remembers
 * where a press starts and, on release, reports either a swipe or a tap on the same cell.
 */
package com.cyvevel.oww.slidingpuzzle.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SlidingPuzzleBoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The deltas point against the finger: a swipe right gives (0, -1) and a swipe up gives (1,
     * 0).
     */
    var onSwipe: ((rowDelta: Int, colDelta: Int) -> Unit)? = null
    /**
     * Receives the row-major cell index, row * size + col.
     */
    var onTileTap: ((index: Int) -> Unit)? = null

    private var size = 4
    /**
     * Values in row-major order, with 0 marking the blank cell.
     */
    private var board = IntArray(4 * 4)
    /**
     * Cell index to highlight; -1 means none.
     */
    private var selected = -1
    private var solved = false

    private val boardBounds = RectF()
    private val cellBounds = RectF()
    /**
     * Distance in pixels beyond which a gesture counts as a swipe and not a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var downIndex = -1
    /**
     * Stays true while a press that began on a cell has not moved past touchSlop.
     */
    private var tapCandidate = false
    /**
     * Stays 0 until the first layout, and onDraw draws nothing while it is 0.
     */
    private var boardSize = 0f
    private var cellSize = 0f

    private val boardPaint = fillPaint(Color.rgb(22, 28, 36))
    private val tilePaint = fillPaint(Color.rgb(30, 38, 51))
    private val selectedPaint = fillPaint(Color.rgb(59, 140, 255))
    private val solvedPaint = fillPaint(Color.rgb(0, 199, 119))
    private val blankPaint = fillPaint(Color.rgb(9, 10, 12))
    private val gridPaint = strokePaint(Color.rgb(46, 61, 82))
    private val textPaint = createTextPaint(Color.WHITE, Typeface.DEFAULT_BOLD)

    init {
        isClickable = true
        isFocusable = true
        contentDescription = "数字华容道棋盘"
    }

    /**
     * Copies the board, so later changes to the caller's array stay hidden until the next update.
     * With isPlayable false, every tile is drawn in the solved colour whatever the state says.
     * A new size takes effect at once, also after layout.
     */
    fun updateState(state: SlidingPuzzleEngine.PuzzleState, selected: Int = -1, isPlayable: Boolean = true) {
        size = state.size
        // Before layout this gives 0, and onSizeChanged fills it in later. For example, an 800 px
        // board with size 4 gives 200 px cells and 100 px text, and size 5 gives 160 px cells and
        // 67.2 px text.
        cellSize = boardSize / size
        textPaint.textSize = cellSize * if (size >= 5) 0.42f else 0.50f
        board = state.board.copyOf()
        this.selected = selected
        solved = state.isSolved || !isPlayable
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, w = 1080 and h = 1500 give a 1080 px square with left 0 and top 210.
        boardSize = min(w, h).toFloat()
        val left = (w - boardSize) / 2f
        val top = (h - boardSize) / 2f
        boardBounds.set(left, top, left + boardSize, top + boardSize)
        cellSize = boardSize / size

        // The grid line is never thinner than 1 px; at density 1 the 0.8 dp width rounds up to 1.
        gridPaint.strokeWidth = max(1f, dp(0.8f))
        textPaint.textSize = cellSize * if (size >= 5) 0.42f else 0.50f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downIndex = indexAt(event.x, event.y)
                // Returning false for a press outside the board declines the gesture, so its later
                // events are not sent here.
                tapCandidate = downIndex >= 0
                return tapCandidate
            }

            MotionEvent.ACTION_CANCEL -> {
                tapCandidate = false
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Moving past slop only cancels the tap. The swipe is decided on UP from the total
                // displacement.
                if (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) {
                    tapCandidate = false
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // A finger that moves past slop and then returns ends with neither a swipe nor a
                // tap, because tapCandidate is already false.
                if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    // Ties go horizontal. For example, dx = 40 and dy = -40 give onSwipe(0, -1).
                    if (abs(dx) >= abs(dy)) {
                        onSwipe?.invoke(0, if (dx > 0f) -1 else 1)
                    } else {
                        onSwipe?.invoke(if (dy > 0f) -1 else 1, 0)
                    }
                } else if (tapCandidate) {
                    val index = indexAt(event.x, event.y)
                    // The tap must end on the cell where it began; lifting over a neighbouring
                    // cell does nothing.
                    if (index == downIndex) {
                        // The highlight shows at once. The next updateState replaces it with its
                        // own selected argument, which defaults to -1.
                        selected = index
                        onTileTap?.invoke(index)
                        performClick()
                    }
                }
                tapCandidate = false
                return true
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (boardSize <= 0f) return

        canvas.save()
        // The clip keeps every drawing inside the board square.
        canvas.clipRect(boardBounds)
        canvas.drawRect(boardBounds, boardPaint)

        for (row in 0 until size) {
            for (col in 0 until size) {
                val cell = row * size + col
                val left = boardBounds.left + col * cellSize
                val top = boardBounds.top + row * cellSize
                // The 1 dp inset on each side leaves gaps between tiles through which boardPaint
                // shows.
                cellBounds.set(
                    left + dp(1f),
                    top + dp(1f),
                    left + cellSize - dp(1f),
                    top + cellSize - dp(1f)
                )
                // If the board is shorter than size * size, the missing cells are drawn as blanks.
                val value = board.getOrNull(cell) ?: 0
                // Order matters here. The blank keeps its colour even when the board is solved,
                // and solved overrides the selection.
                val fill = when {
                    value == 0 -> blankPaint
                    solved -> solvedPaint
                    cell == selected -> selectedPaint
                    else -> tilePaint
                }
                canvas.drawRect(cellBounds, fill)

                if (value != 0) {
                    textPaint.color = if (cell == selected && !solved) Color.BLACK else Color.WHITE
                    // Ascent is negative, so subtracting half of (ascent + descent) puts the
                    // glyph's vertical middle on the cell centre.
                    val baseline = top + cellSize / 2f - (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f
                    canvas.drawText(value.toString(), left + cellSize / 2f, baseline, textPaint)
                }
                canvas.drawRect(cellBounds, gridPaint)
            }
        }
        canvas.restore()
    }

    override fun performClick(): Boolean {
        // Calls super so click listeners and accessibility events still fire, then always reports
        // the click as handled.
        super.performClick()
        return true
    }

    private fun indexAt(x: Float, y: Float): Int {
        // Returns -1 for touches outside the board or before layout.
        if (!boardBounds.contains(x, y) || cellSize <= 0f) return -1
        val col = ((x - boardBounds.left) / cellSize).toInt()
        val row = ((y - boardBounds.top) / cellSize).toInt()
        // The range check keeps the result inside the grid even if the float division comes out at
        // exactly size.
        return if (row in 0 until size && col in 0 until size) row * size + col else -1
    }

    private fun fillPaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }

    private fun strokePaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
    }

    private fun createTextPaint(color: Int, typeface: Typeface): Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            this.color = color
            this.typeface = typeface
        }

    /**
     * Converts dp to pixels; at density 2.75, 1 dp is 2.75 px.
     */
    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
