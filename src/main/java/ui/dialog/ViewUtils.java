package ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewUtils {
    /**
     * Views already passed to prepareView, held weakly so a dropped card can be collected.
     */
    public static final WeakHashMap<View, Boolean> cache = new WeakHashMap<>();

    private ViewUtils() {
    }

    /**
     * Rounds half up, like the dpToPx helpers of the dialog views.
     */
    public static int dp(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * A row of square buttons, one per pair, showing the pair's text and running its action.
     */
    @SafeVarargs
    public static View actionRow(Context context, Pair<String, Function0<Unit>>... items) {
        AutoSizeRow row = new AutoSizeRow(context);
        row.setGravity(Gravity.CENTER);
        for (Pair<String, Function0<Unit>> item : items) {
            String label = item.getFirst();
            Function0<Unit> action = item.getSecond();
            TextView button = new TextView(context);
            button.setText(label);
            button.setTextSize(8.0f);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setMaxLines(2);
            button.setContentDescription(label);
            button.setClickable(true);
            button.setFocusable(true);
            button.setBackground(label.contains("返回") ? backButtonBackground(context)
                    : new RippleDrawable(ColorStateList.valueOf(Color.WHITE), rounded(context, -15395557), null));
            button.setOnClickListener(view -> action.invoke());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(context, 2);
            params.rightMargin = dp(context, 2);
            row.addView(button, params);
        }
        return row;
    }

    /**
     * The background every back button wears.
     */
    public static Drawable backButtonBackground(Context context) {
        return new RippleDrawable(ColorStateList.valueOf(Color.WHITE), rounded(context, -12952215), null);
    }

    /**
     * Scales the view down uniformly from its top-left corner when it is larger than the display,
     * otherwise leaves it at full size.
     */
    public static void fitToScreen(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth();
        int height = view.getHeight();
        float scale = width <= 0 || height <= 0 ? 1.0f
                : Math.min(1.0f, Math.min(metrics.widthPixels / (float) width, metrics.heightPixels / (float) height));
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Clips a card to its rounded background, once per view.
     */
    public static void prepareView(View view) {
        if (cache.put(view, Boolean.TRUE) == null) {
            view.setClipToOutline(true);
        }
    }

    private static GradientDrawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 8));
        return drawable;
    }
}
