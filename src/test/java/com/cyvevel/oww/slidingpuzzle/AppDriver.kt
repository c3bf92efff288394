package com.cyvevel.oww.slidingpuzzle

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity as a launcher does and drives its views as a user would. */
object AppDriver {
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

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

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

    /** A finger drag from one point to another of the root, in ten steps. */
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
}
