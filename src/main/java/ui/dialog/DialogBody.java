/*
 * Lays out a header above a non-empty list of item views, giving every child the full padded
 * width. onMeasure sets the padding (proportional on round screens, fixed dp otherwise), caps the
 * header height and splits the remaining height evenly among the items. onLayout then stacks the
 * children down from the top padding, using the padding that onMeasure stored.
 */
package ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogBody extends ViewGroup {
    public final LinearLayout header;
    public final ArrayList items;

    public DialogBody(Context context, LinearLayout linearLayout, ArrayList arrayList) {
        super(context);
        this.header = linearLayout;
        this.items = arrayList;
        // A non-empty list also keeps the per-item division in onMeasure from dividing by zero.
        if (arrayList.isEmpty()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        addView(linearLayout);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            addView((View) it.next());
        }
    }

    public final int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        this.header.layout(paddingLeft, paddingTop, this.header.getMeasuredWidth() + paddingLeft, this.header.getMeasuredHeight() + paddingTop);
        int measuredHeight = this.header.getMeasuredHeight() + paddingTop;
        // Spacing is recomputed from the laid-out height with the same formula as in onMeasure.
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (innerHeight < 1) {
            innerHeight = 1;
        }
        int spacing = Math.min(dpToPx(4), innerHeight / 24);
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            // The gap comes before each item, so one gap also separates the header from the first
            // item.
            view.layout(paddingLeft, measuredHeight + spacing, view.getMeasuredWidth() + paddingLeft, view.getMeasuredHeight() + measuredHeight + spacing);
            measuredHeight += view.getMeasuredHeight() + spacing;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean screenRound = getResources().getConfiguration().isScreenRound();
        // Round screens use padding proportional to the screen size.
        int horizontalPadding = screenRound ? (int) (totalWidth * 0.16f) : dpToPx(10);
        // For example, on a round screen 454 px tall at density 2, 23% gives 104 and 72 plus 27
        // gives 99, so the top padding is 104.
        int topPadding = screenRound ? Math.max((int) (totalHeight * 0.23f), dpToPx(36) + ((int) (0.06f * totalHeight))) : dpToPx(42);
        int bottomPadding;
        if (screenRound) bottomPadding = (int) (totalHeight * 0.16f);
        else bottomPadding = dpToPx(12);
        setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        int width = totalWidth - getPaddingLeft() - getPaddingRight();
        if (width < 1) {
            width = 1;
        }
        int height = totalHeight - getPaddingTop() - getPaddingBottom();
        if (height < 1) {
            height = 1;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // The header takes at most 44 dp and at most a third of the inner height.
        int headerHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(dpToPx(44), height / 3), View.MeasureSpec.EXACTLY);
        this.header.measure(widthSpec, headerHeightSpec);
        int spacing = Math.min(dpToPx(4), height / 24);
        int maxItemHeight = dpToPx(40);
        int available = height - this.header.getMeasuredHeight();
        // For example, at density 2 with 300 px inner height and 3 items: the header is 88 and
        // spacing is 8, so (212 - 24) / 3 = 62, which is under the 80 cap.
        int itemHeight = Math.min(maxItemHeight, (available - (this.items.size() * spacing)) / this.items.size());
        // When the header and gaps use up all the height, items still get 1 px each and may run
        // past the bottom padding.
        if (itemHeight < 1) {
            itemHeight = 1;
        }
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ((View) it.next()).measure(widthSpec, View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(totalWidth, totalHeight);
    }
}
