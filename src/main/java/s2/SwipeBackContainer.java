package s2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that turns a rightward swipe from its left edge into one Back of its activity.
 * The gesture is judged in onInterceptTouchEvent, so subclasses may consume every touch in
 * onTouchEvent.
 */
public class SwipeBackContainer extends FrameLayout {
    private float startX;
    private float startY;
    private boolean tracking;

    public SwipeBackContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width in px of the strip along the left edge where a swipe-back may start.
     */
    public float backEdgeWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                tracking = startX <= backEdgeWidth();
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                // Mostly horizontal and past 48 dp to the right: one Back, and the rest of the
                // gesture is taken from the children.
                if (tracking && dx > 48 * getResources().getDisplayMetrics().density && dx > Math.abs(dy) * 1.35f) {
                    tracking = false;
                    if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
                    return true;
                }
                return false;
            default:
                tracking = false;
                return false;
        }
    }
}
