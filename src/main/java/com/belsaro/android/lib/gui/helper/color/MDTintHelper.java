package com.belsaro.android.lib.gui.helper.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * Tints framework widgets with one colour, the way material dialogs colour their widgets with the
 * accent colour.
 */
public class MDTintHelper {

    private MDTintHelper() {
        // Prevent class instantiation
    }

    /**
     * Tints the progress, its secondary progress and (when indeterminate) the spinner.
     */
    public static void setTint(final ProgressBar progressBar, final int color) {
        if (progressBar == null) {
            return;
        }
        final ColorStateList sl = ColorStateList.valueOf(color);
        progressBar.setProgressTintList(sl);
        progressBar.setSecondaryProgressTintList(sl);
        progressBar.setIndeterminateTintList(sl);
        // Drawables set before the tint list may ignore it: tint them directly too
        final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, mode);
        }
        if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setColorFilter(color, mode);
        }
    }

    /**
     * Tints the thumb and the track of a seek bar.
     */
    public static void setTint(final SeekBar seekBar, final int color) {
        if (seekBar == null) {
            return;
        }
        final ColorStateList sl = ColorStateList.valueOf(color);
        seekBar.setThumbTintList(sl);
        seekBar.setProgressTintList(sl);
    }

    /**
     * Tints the button of a check box / radio button / switch: the colour when checked, grey when
     * not, half transparent when disabled.
     */
    public static void setTint(final CompoundButton box, final int color) {
        if (box == null) {
            return;
        }
        final int unchecked = Color.GRAY;
        final ColorStateList sl = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}
        }, new int[]{
                adjustAlpha(unchecked, 0.4f),
                unchecked,
                color
        });
        box.setButtonTintList(sl);
    }

    /**
     * Tints the underline / background of an edit text and its cursor handles: the colour when
     * focused, grey otherwise.
     */
    public static void setTint(final EditText editText, final int color) {
        if (editText == null) {
            return;
        }
        final ColorStateList sl = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_focused},
                new int[]{}
        }, new int[]{
                adjustAlpha(Color.GRAY, 0.4f),
                Color.GRAY,
                color
        });
        editText.setBackgroundTintList(sl);
        editText.setHighlightColor(adjustAlpha(color, 0.4f));
    }

    private static int adjustAlpha(final int color, final float factor) {
        final int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
