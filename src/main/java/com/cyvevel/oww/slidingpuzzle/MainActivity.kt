/*
 * Hosts the puzzle screen. It first shows a black, full-screen page with the app name, then runs a
 * thread built by offline_release_protection, which is handed a lambda that installs
 * SlidingPuzzleNativeAppView. appView stays null until that lambda runs. Until then the resume,
 * pause and destroy callbacks skip the view, and back presses go to the default handling.
 */
package com.cyvevel.oww.slidingpuzzle

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.cyvevel.oww.slidingpuzzle.nativeui.SlidingPuzzleNativeAppView
import protection.offline_release_protection

class MainActivity : ComponentActivity() {
    private var appView: SlidingPuzzleNativeAppView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout flags let content draw behind the system bars. The hide flags with
        // IMMERSIVE_STICKY keep the bars hidden, and a swipe from the edge shows them only for a
        // short time.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK

        val loadingView = TextView(this).apply {
            text = getString(R.string.app_name)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
        }
        setContentView(loadingView)

        // The thread name makes this work easy to pick out in thread dumps and profilers.
        Thread(
            offline_release_protection(
                applicationContext,
                this,
                { onCreateLambda(this) },
                1
            ),
            "offline-release-protection"
        ).start()
    }

    override fun onResume() {
        super.onResume()
        appView?.onHostResume()
    }

    override fun onPause() {
        // The view is paused before super, and resumed after super in onResume, so it sees the
        // host active only between those two points.
        appView?.onHostPause()
        super.onPause()
    }

    override fun onDestroy() {
        appView?.dispose()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The press is consumed only when the view returns true; a null view or a false result
        // falls through to the default.
        if (appView?.handleBack() == true) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        // Swaps the loading view for the puzzle UI.
        @JvmStatic
        private fun onCreateLambda(activity: MainActivity) {
            SlidingPuzzleNativeAppView(activity).also { view ->
                activity.appView = view
                activity.setContentView(view)
                // If the activity is already resumed, onResume has already run while appView was
                // null, so the resume is sent here. Otherwise onResume sends it later.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    view.onHostResume()
                }
            }
        }
    }
}
