package ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class AutoSizeRow extends LinearLayout {
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float f = getResources().getDisplayMetrics().density;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        // The divisor is at least 1, so a row without children does not divide by zero.
        int childCount2 = getChildCount();
        if (childCount2 < 1) {
            childCount2 = 1;
        }
        // Every child gets the same square side that fits into the row.
        int min = Math.min((int) (childCount > 3 ? f * 28.0f : f * 32.0f), (int) ((size / childCount2) - (4 * f)));
        if (min < 1) {
            min = 1;
        }
        int childCount3 = getChildCount();
        for (int index = 0; index < childCount3; index++) {
            ViewGroup.LayoutParams layoutParams = getChildAt(index).getLayoutParams();
            layoutParams.width = min;
            layoutParams.height = min;
        }
        // The params are set before super.onMeasure so this same pass uses the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AutoSizeRow(Context context) {
        super(context);
    }
}
