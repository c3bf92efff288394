package com.cyvevel.oww.slidingpuzzle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvevel.oww.slidingpuzzle.components.SlidingPuzzleBoardView
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as a launcher does and drives its views as a user would. */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    fun launch(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): ActivityController<MainActivity> {
        controller.setup()
        Thread.getAllStackTraces().keys.filter { it.name == "offline-release-protection" }.forEach { it.join() }
        idle()
        return controller
    }

    /** What the protection check would hand over: MainActivity's own onCreateLambda. */
    fun unlock(activity: MainActivity): MainActivity {
        MainActivity::class.java.getDeclaredMethod("onCreateLambda", MainActivity::class.java)
            .apply { isAccessible = true }.invoke(null, activity)
        idle()
        return activity
    }

    /** Launches behind the check, with the privacy agreement already given unless told otherwise. */
    fun start(agreed: Boolean = true): ActivityController<MainActivity> {
        if (agreed) SlidingPuzzleEngine.setPrivacyAgreed(app, true)
        return launch().also { unlock(it.get()) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun passSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun texts(root: View): List<String> =
        views(root).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    fun find(root: View, text: String): View = views(root).first {
        it.isShown && (it.contentDescription?.toString() == text || (it as? TextView)?.text?.toString() == text)
    }

    fun click(root: View, text: String) {
        find(root, text).performClick()
        idle()
    }

    fun board(root: View) = views(root).filterIsInstance<SlidingPuzzleBoardView>().first { it.isShown }

    /** Window coordinates of the centre of a cell of the shown board, or of a point in it. */
    fun cell(root: View, index: Int, size: Int, dx: Float = 0.5f): Pair<Float, Float> {
        val board = board(root)
        val at = IntArray(2).also { board.getLocationInWindow(it) }
        val side = board.width / size.toFloat()
        return Pair(at[0] + (index % size + dx) * side, at[1] + (index / size + 0.5f) * side)
    }

    fun tap(root: View, index: Int, size: Int) = cell(root, index, size).let { swipe(root, it.first, it.second, it.first, it.second) }

    /** A finger drag from one point to another, in ten steps. */
    fun swipe(root: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        for (step in 1..10) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0))
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0))
        idle()
    }

    /** The colour a board view paints near the top-left corner of a cell. */
    fun tileColor(board: SlidingPuzzleBoardView, index: Int, size: Int): Int {
        val bitmap = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
        board.draw(Canvas(bitmap))
        val side = board.width / size
        return bitmap.getPixel(index % size * side + 4, index / size * side + 4)
    }

    /** Saves a game as the app saves it, on the app's clock; the solution is the ordered board. */
    fun saveGame(board: IntArray, difficulty: Int = 0, moves: Int = 0, secondsAgo: Long = 0L) {
        val startTime = System.currentTimeMillis() - secondsAgo * 1000L
        val size = Math.sqrt(board.size.toDouble()).toInt()
        val solution = IntArray(board.size) { if (it == board.size - 1) 0 else it + 1 }
        SlidingPuzzleEngine.saveGame(app, SlidingPuzzleEngine.PuzzleState(size, board, board.copyOf(), solution, difficulty, startTime, moves, board.contentEquals(solution)))
    }

    /** A 3×3 game one move, tile 8 at index 8, from solved. */
    val nearlySolved get() = intArrayOf(1, 2, 3, 4, 5, 6, 7, 0, 8)
}
