/*
 * Keeps a text view's enabled state in step with a compound button: checking enables it at full
 * opacity, and unchecking disables it and dims it to 40%.
 */
package ui.dialog;

import android.widget.CompoundButton;
import android.widget.TextView;

public final class EnableOnCheck implements CompoundButton.OnCheckedChangeListener {
    public final TextView target;

    public EnableOnCheck(TextView textView) {
        this.target = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.target.setEnabled(isChecked);
        this.target.setAlpha(isChecked ? 1.0f : 0.4f);
    }
}
