package com.belsaro.android.fancybuttons;

import android.content.Context;
import android.text.Layout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that can say if there is an text ellipsis before draw. That is, you
 * can register an EllipsisListener that will be notified once ellipsisStateChanged
 * and you can also check if it has ellipses with calling <code>hadEllipses()</code>
 */
class FancyButtonTextView extends AppCompatTextView {
    public static final String TAG = "FANCY_BUTTON_TEXT_VIEW";

    public interface EllipsisListener {
        void ellipsisStateChanged(boolean ellipsized);
    }

    private EllipsisListener ellipsesListener = null;
    private boolean ellipses;

    FancyButtonTextView(Context context) {
        super(context);
    }

    void setEllipsesListener(EllipsisListener listener) {
        // A null listener is rejected here; removeEllipsesListener is the only way to clear it.
        if (listener == null) {
            throw new NullPointerException();
        }
        this.ellipsesListener = listener;
    }

    void removeEllipsesListener() {
        this.ellipsesListener = null;
    }

    boolean hadEllipses() {
        return this.ellipses;
    }

    /**
     * Layout the TextView (including its layout of text) and also notify
     * the ellipses listener and change the state of <code>hadEllipses()</code>
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);

        // The flag is recomputed on every layout pass, so a text change that removes the ellipsis
        // clears it before the listener is told.
        ellipses = false;

        Layout layout = getLayout();

        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked, because truncation from a max-lines limit shows
                // up as an ellipsis on the final visible line.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    ellipses = true;
                }
            }
        }

        // The listener is called on every layout, not only when the state flips, so it may receive
        // the same value several times in a row.
        if (ellipsesListener != null) {
            ellipsesListener.ellipsisStateChanged(ellipses);
        }
    }
}
