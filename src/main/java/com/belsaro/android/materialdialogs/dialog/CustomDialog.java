package com.belsaro.android.materialdialogs.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.DialogAction;

import java.util.Locale;

/**
 * Dialog built by {@link CustomDialogBuilder}, on top of android.app.AlertDialog. Button clicks go
 * through this class, so input validation, auto dismiss and timeouts apply to all of them.
 */
public class CustomDialog extends AlertDialog {

    private static final String TAG = "CUSTOM_DIALOG";

    /**
     * Order used when wiring and colouring buttons; buttonIndex maps each constant to its slot in
     * the builder arrays.
     */
    private static final int[] BUTTONS = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};

    private final CustomDialogBuilder mBuilder;
    /**
     * Bound to the main looper so timeouts run on the UI thread, where the dialog must be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mContentView = null;
    private ProgressBar mProgressBar = null;
    private TextView mProgressLabel = null;
    private EditText mInput = null;
    private TextView mInputCounter = null;
    private ListView mListView = null;

    private Runnable mTimeoutRunnable = null;

    CustomDialog(final CustomDialogBuilder builder) {
        super(builder.context);
        mBuilder = builder;

        if (builder.title != null) {
            setTitle(builder.title);
        }
        setCancelable(builder.cancelable);
        // Touch outside follows the same flag, so a non-cancelable dialog cannot be closed by back
        // or by a tap outside.
        setCanceledOnTouchOutside(builder.cancelable);

        // A plain message uses AlertDialog's own message view; anything else gets the built
        // layout, where the content goes into mContentView.
        final boolean onlyMessage = builder.customView == null && builder.adapter == null
                && !builder.hasInput && !builder.hasProgress;
        if (onlyMessage) {
            if (builder.content != null) {
                setMessage(builder.content);
            }
        } else {
            setView(buildContentView(builder.context));
        }

        // Buttons are created with no listener of their own: clicks are rewired in onStart
        for (int which : BUTTONS) {
            final CharSequence text = builder.buttonTexts[buttonIndex(which)];
            if (text != null) {
                setButton(which, text, (OnClickListener) null);
            }
        }

        if (builder.adapter != null) {
            // The adapter gets a back-reference to this dialog before it is shown.
            builder.adapter.setDialog(this);
        }
    }

    /**
     * @return index 0..2 of a DialogInterface.BUTTON_* constant in the builder's arrays
     */
    static int buttonIndex(final int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                return 0;
            case BUTTON_NEUTRAL:
                return 1;
            case BUTTON_NEGATIVE:
                return 2;
            default:
                // Only the three DialogInterface button constants are accepted.
                throw new IllegalArgumentException("Unknown button " + which);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content
    // ---------------------------------------------------------------------------------------------

    private int dp(final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    private View buildContentView(final Context context) {
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final int hPad = dp(24);
        root.setPadding(hPad, dp(12), hPad, dp(8));

        // An indeterminate spinner sits in a row with the content, so a content view is created
        // even when the content is null.
        final boolean spinnerBesideContent = mBuilder.hasProgress && mBuilder.progressIndeterminate;

        if (mBuilder.content != null || spinnerBesideContent) {
            mContentView = new TextView(context);
            mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            setContentText(mBuilder.content);
        }

        if (spinnerBesideContent) {
            // Spinner on the left, message on its right
            final LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            mProgressBar = new ProgressBar(context);
            mProgressBar.setIndeterminate(true);
            row.addView(mProgressBar, new LinearLayout.LayoutParams(dp(48), dp(48)));
            final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textParams.setMarginStart(dp(16));
            row.addView(mContentView, textParams);
            root.addView(row, matchWrap());
        } else if (mContentView != null) {
            root.addView(mContentView, matchWrap());
        }

        if (mBuilder.hasProgress && !mBuilder.progressIndeterminate) {
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setIndeterminate(false);
            // A negative max is clamped to 0; the label then shows 0%.
            mProgressBar.setMax(Math.max(0, mBuilder.progressMax));
            mProgressBar.setProgress(0);
            final LinearLayout.LayoutParams barParams = matchWrap();
            barParams.topMargin = dp(12);
            root.addView(mProgressBar, barParams);
            mProgressLabel = new TextView(context);
            mProgressLabel.setGravity(Gravity.END);
            root.addView(mProgressLabel, matchWrap());
            updateProgressLabel();
        }

        if (mBuilder.customView != null) {
            // A view can have only one parent and addView throws otherwise, e.g. when the same
            // builder creates a second dialog.
            final ViewGroup oldParent = (ViewGroup) mBuilder.customView.getParent();
            if (oldParent != null) {
                oldParent.removeView(mBuilder.customView);
            }
            root.addView(mBuilder.customView, matchWrap());
        }

        if (mBuilder.hasInput) {
            mInput = new EditText(context);
            mInput.setInputType(mBuilder.inputType);
            // Single line unless the input type includes the multi-line flag.
            mInput.setSingleLine((mBuilder.inputType & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
            root.addView(mInput, matchWrap());
            if (mBuilder.inputMaxLength > 0) {
                mInputCounter = new TextView(context);
                mInputCounter.setGravity(Gravity.END);
                mInputCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                root.addView(mInputCounter, matchWrap());
            }
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rechecked on every edit so the positive button and the counter follow the
                    // text.
                    updateInputState();
                }
            });
        }

        if (mBuilder.adapter != null) {
            mListView = new ListView(context);
            mListView.setAdapter(mBuilder.adapter);
            mListView.setDivider(null);
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                mBuilder.adapter.onItemClicked(position);
                if (mBuilder.listCallback != null) {
                    final MaterialSimpleListItem item = mBuilder.adapter.getItem(position);
                    mBuilder.listCallback.onSelection(this, view, position, item.getContent());
                }
            });
            // The list has its own row padding
            if (root.getChildCount() == 0) {
                // Side padding is dropped only when the list is the only content; other views keep
                // the 24dp margins.
                root.setPadding(0, dp(8), 0, dp(8));
            }
            root.addView(mListView, matchWrap());
        }
        return root;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setContentText(final CharSequence content) {
        if (mContentView == null) {
            return;
        }
        mContentView.setText(content);
        // Empty content hides the view, leaving the spinner alone in its row.
        mContentView.setVisibility(content == null || content.length() == 0 ? View.GONE : View.VISIBLE);
        if (content instanceof Spanned) {
            // Links in a Spanned are only clickable with a movement method.
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links in an HTML message can be followed
        if (mContentView == null && mBuilder.content instanceof Spanned) {
            // In message-only mode the text lives in AlertDialog's own view, which exists only
            // after super.onCreate.
            final TextView message = findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int which : BUTTONS) {
            final Button button = getButton(which);
            if (button != null) {
                // Replacing the button's click listener bypasses AlertDialog's own handler, which
                // dismisses after every click; validation and auto dismiss decide instead. Buttons
                // exist only once the dialog is created, hence onStart.
                button.setOnClickListener(v -> onButtonClick(which));
            }
        }
        applyAccentColor();
        // Sets the initial enabled state of the positive button, now that it exists.
        updateInputState();
    }

    @Override
    protected void onStop() {
        // A pending timeout must not fire once the dialog is closed.
        cancelTimeout();
        super.onStop();
    }

    private void applyAccentColor() {
        final int color = mBuilder.accentColor;
        if (color == 0) {
            return;
        }
        for (int which : BUTTONS) {
            final Button button = getButton(which);
            if (button != null) {
                button.setTextColor(new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                        new int[]{Color.argb(0x61, Color.red(color), Color.green(color), Color.blue(color)), color}));
            }
        }
        if (mProgressBar != null) {
            final ColorStateList sl = ColorStateList.valueOf(color);
            mProgressBar.setProgressTintList(sl);
            mProgressBar.setIndeterminateTintList(sl);
        }
        if (mInput != null) {
            mInput.setBackgroundTintList(ColorStateList.valueOf(color));
            mInput.setHighlightColor(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Buttons
    // ---------------------------------------------------------------------------------------------

    private void onButtonClick(final int which) {
        final int index = buttonIndex(which);

        // Only the positive button checks the input; the other buttons work with any text.
        if (which == BUTTON_POSITIVE && mInput != null) {
            final CharSequence text = mInput.getText();
            if (!isInputValid(text)) {
                mInput.setError(getInputError(text));
                // Invalid input keeps the dialog open and skips the callback, listener and
                // dismiss.
                return;
            }
            if (mBuilder.inputCallback != null) {
                mBuilder.inputCallback.onInput(this, text);
            }
        }

        final DialogInterface.OnClickListener listener = mBuilder.buttonListeners[index];
        if (listener != null) {
            try {
                listener.onClick(this, which);
            } catch (RuntimeException e) {
                Logger.e(TAG, e, "button {} listener failed", which);
                // Rethrown after logging, so the dialog is not dismissed.
                throw e;
            }
        }

        final Boolean buttonAutoDismiss = mBuilder.buttonAutoDismiss[index];
        // A per-button setting overrides the dialog-wide one; null means none was given.
        final boolean autoDismiss = (buttonAutoDismiss != null) ? buttonAutoDismiss : mBuilder.autoDismiss;
        // The listener may already have closed the dialog.
        if (autoDismiss && isShowing()) {
            dismiss();
        }
    }

    /**
     * Acts as if the button of the action had been pressed (listener, input check, auto dismiss).
     * An action without a button just dismisses the dialog.
     */
    public void performAction(final DialogAction action) {
        // No button text means no button exists; the action then only dismisses, without any
        // listener.
        if (action == null || mBuilder.buttonTexts[buttonIndex(action.getWhich())] == null) {
            dismiss();
            return;
        }
        onButtonClick(action.getWhich());
    }

    /**
     * After the given time, if still showing, the dialog performs the action (see
     * {@link #performAction}); a null action just dismisses it. A new timeout replaces the
     * previous one; closing the dialog cancels it.
     */
    public void setTimeout(final int timeoutInMs, final DialogAction action) {
        cancelTimeout();
        mTimeoutRunnable = () -> {
            // Cleared before the action runs, so a timeout set from within the action is kept.
            mTimeoutRunnable = null;
            if (isShowing()) {
                Logger.d(TAG, "timeout expired, action {}", action);
                performAction(action);
            }
        };
        // A negative delay is clamped to 0, so the action runs on the next main-loop pass.
        mHandler.postDelayed(mTimeoutRunnable, Math.max(0, timeoutInMs));
    }

    public void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Input
    // ---------------------------------------------------------------------------------------------

    private boolean isInputValid(final CharSequence text) {
        // Length is measured after trimming, so blanks-only text counts as empty and "  ab "
        // counts as 2.
        final int length = (text == null) ? 0 : text.toString().trim().length();
        if (length == 0) {
            return mBuilder.allowEmptyInput;
        }
        if (mBuilder.inputMinLength > 0 && length < mBuilder.inputMinLength) {
            return false;
        }
        // A max of 0 or less means no upper limit.
        return mBuilder.inputMaxLength <= 0 || length <= mBuilder.inputMaxLength;
    }

    private String getInputError(final CharSequence text) {
        final int length = (text == null) ? 0 : text.toString().trim().length();
        if (mBuilder.inputMaxLength > 0 && length > mBuilder.inputMaxLength) {
            // Shows length/limit, e.g. "12/10" when too long or "2/5" when too short; "*" when the
            // only problem is an empty text.
            return String.format(Locale.getDefault(), "%d/%d", length, mBuilder.inputMaxLength);
        }
        if (mBuilder.inputMinLength > 0) {
            return String.format(Locale.getDefault(), "%d/%d", length, mBuilder.inputMinLength);
        }
        return "*";
    }

    private void updateInputState() {
        if (mInput == null) {
            return;
        }
        final CharSequence text = mInput.getText();
        final boolean valid = isInputValid(text);
        final Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null) {
            positive.setEnabled(valid);
        }
        if (mInputCounter != null) {
            // The counter shows the untrimmed length while validity uses the trimmed one: "  ab "
            // shows 5.
            final int length = (text == null) ? 0 : text.length();
            mInputCounter.setText(String.format(Locale.getDefault(), "%d/%d", length, mBuilder.inputMaxLength));
            mInputCounter.setTextColor(valid ? Color.GRAY : Color.RED);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Progress
    // ---------------------------------------------------------------------------------------------

    private void updateProgressLabel() {
        if (mProgressLabel == null || mProgressBar == null) {
            return;
        }
        final int max = mProgressBar.getMax();
        final int progress = mProgressBar.getProgress();
        // Multiplying as long keeps 100 * progress from overflowing int; progress 30 of max 120
        // gives 25.
        final int percent = (max > 0) ? (int) (100L * progress / max) : 0;
        mProgressLabel.setText(String.format(Locale.getDefault(), "%d%%  %d/%d", percent, progress, max));
    }
}
