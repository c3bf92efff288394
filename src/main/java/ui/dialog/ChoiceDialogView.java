/*
 * Builds a modal choice screen: a full-size frame with its own background colour holds one rounded
 * card. The card stacks a bold title, a scrolling message and a row of two buttons. The first
 * button carries a fixed label and cancelCallback, and the second carries confirmText and
 * confirmCallback, each wired through ActionClickListener. The card is kept in container so that
 * onMeasure can size it exactly and onLayout can center it. The frame reports the full size it is
 * offered.
 */
package ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;

import collection.ListUtils;
import com.cyvevel.oww.slidingpuzzle.nativeui.ActionClickListener;
import com.cyvevel.oww.slidingpuzzle.nativeui.CancelCallback;
import com.cyvevel.oww.slidingpuzzle.nativeui.ConfirmCallback;
import function.ClickAction;
import model.ActionItem;

public final class ChoiceDialogView extends FrameLayout {
    /**
     * The card. onMeasure and onLayout act only on this view, so any further child added to the
     * frame would be neither measured nor placed here.
     */
    public final LinearLayout container;

    public ChoiceDialogView(Context context, String title, String message, String confirmText, CancelCallback cancelCallback, ConfirmCallback confirmCallback) {
        super(context);
        LinearLayout linearLayout = new LinearLayout(context);
        // The title, the message and the button row stack from top to bottom.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int horizontalPadding = dpToPx(8);
        int verticalPadding = dpToPx(6);
        linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-15197148);
        gradientDrawable.setCornerRadius(dpToPx(8));
        linearLayout.setBackground(gradientDrawable);
        this.container = linearLayout;
        setBackgroundColor(-435615220);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(14.0f);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        linearLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(11.5f);
        messageView.setTextColor(-3946029);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dpToPx(5), 0, dpToPx(5));
        scrollView.addView(messageView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the scroll view take only the height the title and
        // button row leave, so a long message scrolls inside the fixed card height instead of
        // growing it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        linearLayout.addView(scrollView, layoutParams);
        LinearLayout buttonRow = new LinearLayout(context);
        // Order matters: index 0 is the cancel action and index 1 is the confirm action, and both
        // the fill colour and the start margin below depend on that index.
        Iterator it = ListUtils.listOf(new ActionItem[]{new ActionItem("取消", cancelCallback), new ActionItem(confirmText, confirmCallback)}).iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // Only reachable if the counter wraps past Integer.MAX_VALUE.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            ActionItem actionItem = (ActionItem) next;
            String label = (String) actionItem.first;
            ClickAction clickAction = (ClickAction) actionItem.second;
            TextView buttonView = new TextView(context);
            buttonView.setText(label);
            buttonView.setTextSize(12.0f);
            buttonView.setTextColor(Color.WHITE);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setContentDescription(label);
            buttonView.setClickable(true);
            buttonView.setFocusable(true);
            ColorStateList rippleColor = ColorStateList.valueOf(1719646719);
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(index == 0 ? -13617341 : -15242798);
            buttonBackground.setCornerRadius(dpToPx(6));
            // With no mask layer, the ripple is clipped to the rounded background.
            buttonView.setBackground(new RippleDrawable(rippleColor, buttonBackground, null));
            buttonView.setOnClickListener(new ActionClickListener(clickAction, 1));
            // Zero width with equal weight splits the row evenly between the two buttons.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, dpToPx(34), 1.0f);
            // Only the second button gets a start margin, which forms the gap between the two.
            if (index == 1) {
                buttonParams.setMarginStart(dpToPx(6));
            }
            buttonRow.addView(buttonView, buttonParams);
            index = nextIndex;
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(34));
        rowParams.topMargin = dpToPx(4);
        linearLayout.addView(buttonRow, rowParams);
        ViewUtils.prepareView(linearLayout);
        addView(linearLayout);
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel, e.g. 6 dp at
     * density 2.75 is 16.5, plus 0.5 gives 17.
     */
    public final int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A card larger than the frame gets negative offsets and extends past both edges.
        int cardLeft = (getWidth() - this.container.getMeasuredWidth()) / 2;
        int cardTop = (getHeight() - this.container.getMeasuredHeight()) / 2;
        this.container.layout(cardLeft, cardTop, this.container.getMeasuredWidth() + cardLeft, this.container.getMeasuredHeight() + cardTop);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean screenRound = getResources().getConfiguration().isScreenRound();
        // Non-round example at density 3 on a 1080 by 1920 px screen: width is min(1020, 840) =
        // 840 and height is min(1860, 570) = 570. A round 454 px screen gets 317 by 308.
        int width = screenRound ? (int) (Math.min(totalWidth, totalHeight) * 0.7f) : Math.min(totalWidth - dpToPx(20), dpToPx(280));
        int height = screenRound ? (int) (Math.min(totalWidth, totalHeight) * 0.68f) : Math.min(totalHeight - dpToPx(20), dpToPx(190));
        this.container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(totalWidth, totalHeight);
    }
}
