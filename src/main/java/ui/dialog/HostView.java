package ui.dialog;

import android.view.ViewParent;

/**
 * A view that hosts touch-handling children and can keep its parent from intercepting them.
 */
public interface HostView {
    ViewParent getParent();
}
