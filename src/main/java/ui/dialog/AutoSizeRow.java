/*
 * Horizontal row that, before each measure pass, rewrites every child's layout params to one
 * shared square side and then lets LinearLayout measure as usual.
 */
package ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class AutoSizeRow extends LinearLayout {
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int divisor = childCount;
        // Clamping to 1 keeps the division below defined when the row has no children.
        if (divisor < 1) {
            divisor = 1;
        }
        // Every child gets the same square side that fits into the row.
        int min = Math.min((int) (childCount > 3 ? density * 28.0f : density * 32.0f), (int) ((size / divisor) - (4 * density)));
        // For example, at density 2 with 400 px and 5 children, the cap is 56 and the share is 72,
        // so each side is 56.
        if (min < 1) {
            min = 1;
        }
        for (int index = 0; index < childCount; index++) {
            ViewGroup.LayoutParams layoutParams = getChildAt(index).getLayoutParams();
            layoutParams.width = min;
            layoutParams.height = min;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AutoSizeRow(Context context) {
        super(context);
    }
}
