package ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.WeakHashMap;

import collection.ListUtils;
import com.cyvevel.oww.slidingpuzzle.nativeui.ActionClickListener;
import com.cyvevel.oww.slidingpuzzle.nativeui.CancelCallback;
import com.cyvevel.oww.slidingpuzzle.nativeui.ConfirmCallback;
import function.ClickAction;
import model.ActionItem;

/**
 * Full-size backdrop with a centred card that holds a title, a scrolling message and two buttons.
 */
public final class ChoiceDialogView extends FrameLayout {
    public final LinearLayout container;

    public ChoiceDialogView(Context context, String title, String message, String confirmText, CancelCallback cancelCallback, ConfirmCallback confirmCallback) {
        super(context);
        LinearLayout linearLayout = new LinearLayout(context);
        // Orientation 1 is vertical, so the title, the message and the button row stack from top
        // to bottom.
        linearLayout.setOrientation(1);
        int horizontalPadding = dpToPx(8);
        int verticalPadding = dpToPx(6);
        linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-15197148);
        gradientDrawable.setCornerRadius(dpToPx(8));
        linearLayout.setBackground(gradientDrawable);
        this.container = linearLayout;
        setBackgroundColor(-435615220);
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        textView.setGravity(17);
        textView.setTypeface(null, 1);
        // Width -1 matches the parent, and height -2 wraps the text.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        TextView textView2 = new TextView(context);
        textView2.setText(message);
        textView2.setTextSize(11.5f);
        textView2.setTextColor(-3946029);
        textView2.setGravity(17);
        textView2.setPadding(0, dpToPx(5), 0, dpToPx(5));
        scrollView.addView(textView2, new ViewGroup.LayoutParams(-1, -2));
        // Height 0 with weight 1 gives the message scroller all the space left between the title
        // and the buttons, so long text scrolls inside it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        linearLayout.addView(scrollView, layoutParams);
        LinearLayout linearLayout2 = new LinearLayout(context);
        // The cancel action always comes first with a fixed label, and the confirm action comes
        // second with the caller's label.
        Iterator it = ListUtils.listOf(new ActionItem[]{new ActionItem("取消", cancelCallback), new ActionItem(confirmText, confirmCallback)}).iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            ActionItem actionItem = (ActionItem) next;
            String label = (String) actionItem.first;
            ClickAction clickAction = (ClickAction) actionItem.second;
            TextView textView3 = new TextView(context);
            textView3.setText(label);
            textView3.setTextSize(12.0f);
            textView3.setTextColor(-1);
            textView3.setGravity(17);
            textView3.setContentDescription(label);
            textView3.setClickable(true);
            textView3.setFocusable(true);
            ColorStateList valueOf = ColorStateList.valueOf(1719646719);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            // Index 0 is the cancel button and index 1 is the confirm button, and each gets its
            // own fill colour.
            gradientDrawable2.setColor(index == 0 ? -13617341 : -15242798);
            gradientDrawable2.setCornerRadius(dpToPx(6));
            textView3.setBackground(new RippleDrawable(valueOf, gradientDrawable2, null));
            textView3.setOnClickListener(new ActionClickListener(clickAction, 1));
            // Width 0 with weight 1 splits the row equally between the two buttons.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, dpToPx(34), 1.0f);
            // Only the second button gets a start margin, which forms the gap between the two
            // buttons.
            if (index == 1) {
                layoutParams2.setMarginStart(dpToPx(6));
            }
            linearLayout2.addView(textView3, layoutParams2);
            index = nextIndex;
        }
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, dpToPx(34));
        layoutParams3.topMargin = dpToPx(4);
        linearLayout.addView(linearLayout2, layoutParams3);
        WeakHashMap viewCache = ViewUtils.cache;
        ViewUtils.prepareView(linearLayout);
        addView(linearLayout);
    }

    public final int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centres the card in this view.
        int width = (getWidth() - this.container.getMeasuredWidth()) / 2;
        int height = (getHeight() - this.container.getMeasuredHeight()) / 2;
        LinearLayout linearLayout = this.container;
        linearLayout.layout(width, height, linearLayout.getMeasuredWidth() + width, this.container.getMeasuredHeight() + height);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean screenRound = getResources().getConfiguration().isScreenRound();
        // On round screens the card is 70% wide and 68% high of the shorter side. Otherwise it
        // keeps a 10 dp margin on each side, with at most 280 dp width and 190 dp height. Example:
        // density 2, 720 px wide gives min(680, 560) = 560 px.
        int width = screenRound ? (int) (Math.min(size, size2) * 0.7f) : Math.min(size - dpToPx(20), dpToPx(280));
        int height = screenRound ? (int) (Math.min(size, size2) * 0.68f) : Math.min(size2 - dpToPx(20), dpToPx(190));
        this.container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // This view fills the whole given size, so the backdrop covers everything behind the card.
        setMeasuredDimension(size, size2);
    }
}
