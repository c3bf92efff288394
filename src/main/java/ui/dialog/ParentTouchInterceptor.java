/*
 * On every touch, asks the host view's parent not to intercept the gesture, then returns false so
 * that the touched view still handles the event normally.
 */
package ui.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class ParentTouchInterceptor implements View.OnTouchListener {
    public final HostView parentView;

    public ParentTouchInterceptor(HostView hostView) {
        this.parentView = hostView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.parentView.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
