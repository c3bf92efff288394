/*
 * STAND-IN for the offline release protection, outside code that cannot be had here.
 * It always refuses: run() never calls the callback, so the app stays on its loading view.
 */
package protection;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class offline_release_protection implements Runnable {
    public offline_release_protection(Context context, Activity activity, Function0<Unit> onGranted, int mode) {
    }

    @Override
    public void run() {
        Log.w("offline-release-protection", "release check refused; the app stays on its loading view");
    }
}
