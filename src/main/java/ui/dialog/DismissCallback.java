/*
 * Relays a dialog's dismiss event to the CancelCallback given at construction, invoking it on
 * every onDismiss call whatever caused the dismissal.
 */
package ui.dialog;

import android.content.DialogInterface;

import com.cyvevel.oww.slidingpuzzle.nativeui.CancelCallback;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final CancelCallback callback;

    public DismissCallback(CancelCallback cancelCallback) {
        this.callback = cancelCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.callback.invoke();
    }
}
