package com.belsaro.android.materialdialogs.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * Builds a {@link CustomDialog}: title, content text, custom view, list, input field, progress
 * bar and up to three buttons, coloured with an accent colour. Setters chain; {@link #create()}
 * builds the dialog, {@link #show()} builds and shows it.
 * <p>
 * Buttons dismiss the dialog after their listener ran unless auto dismiss is off (for all buttons
 * with {@link #setAutoDismiss(boolean)}, or for one button with the boolean argument). A button
 * set with a null listener just closes the dialog.
 */
public class CustomDialogBuilder {

    private static final String TAG = "CUSTOM_DIALOG_BUILDER";

    /**
     * Called after the list adapter's own callback when a row is tapped.
     */
    public interface ListCallback {
        /**
         * text is the content of the tapped item.
         */
        void onSelection(CustomDialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * Used for resource lookups and passed to the dialog as its context.
     */
    final Context context;

    CharSequence title = null;
    CharSequence content = null;
    View customView = null;
    /**
     * 0 means theme colours, so a fully transparent black cannot be chosen as accent.
     */
    int accentColor = 0;
    boolean cancelable = true;
    boolean autoDismiss = true;

    // Buttons, indexed by CustomDialog.buttonIndex(which)
    final CharSequence[] buttonTexts = new CharSequence[3];
    /**
     * A null entry means the button has no listener and just runs auto dismiss.
     */
    final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    /**
     * Boolean so null can mean "follow autoDismiss"; only the three-argument setters store a
     * value.
     */
    final Boolean[] buttonAutoDismiss = new Boolean[3];

    // List
    MaterialSimpleListAdapter adapter = null;
    ListCallback listCallback = null;

    // Input
    boolean hasInput = false;
    /**
     * setInputRange with a min above 0 turns this off.
     */
    boolean allowEmptyInput = true;
    OnDialogInput inputCallback = null;
    int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Values of 0 or less disable the min check.
     */
    int inputMinLength = -1;
    /**
     * Values of 0 or less disable the max check and hide the counter.
     */
    int inputMaxLength = -1;

    // Progress
    boolean hasProgress = false;
    boolean progressIndeterminate = true;
    /**
     * Ignored when indeterminate; a negative value becomes 0 in the dialog.
     */
    int progressMax = 0;

    public CustomDialogBuilder(final Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setTitle(final CharSequence title) {
        this.title = title;
        return this;
    }

    public CustomDialogBuilder setTitle(@StringRes final int titleRes) {
        // getText keeps the styling of string resources.
        return setTitle(context.getText(titleRes));
    }

    /**
     * @param content message text; a Spanned (e.g. from Html.fromHtml) keeps its styles and links
     */
    public CustomDialogBuilder setContent(final CharSequence content) {
        this.content = content;
        return this;
    }

    public CustomDialogBuilder setContent(@StringRes final int contentRes) {
        return setContent(context.getText(contentRes));
    }

    /**
     * @param view custom content shown below the message
     */
    public CustomDialogBuilder setView(final View view) {
        this.customView = view;
        return this;
    }

    /**
     * @param color colour of the buttons, progress bar and input field (0: theme colours)
     */
    public CustomDialogBuilder setAccentColor(final int color) {
        this.accentColor = color;
        return this;
    }

    /**
     * @param cancelable whether back and a touch outside close the dialog
     */
    public CustomDialogBuilder setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * @param autoDismiss whether buttons close the dialog after their listener (default true)
     */
    public CustomDialogBuilder setAutoDismiss(final boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    // --------------------------------------------------------------------------------------------
    // Buttons
    // --------------------------------------------------------------------------------------------

    private CustomDialogBuilder setButton(final int which, final CharSequence text, final Boolean autoDismiss,
                                          final DialogInterface.OnClickListener listener) {
        final int index = CustomDialog.buttonIndex(which);
        // A null text means no button is created; performAction for that action only dismisses.
        buttonTexts[index] = text;
        // Null from the two-argument setters, so the dialog-wide autoDismiss applies.
        buttonAutoDismiss[index] = autoDismiss;
        buttonListeners[index] = listener;
        return this;
    }

    public CustomDialogBuilder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, text, null, listener);
    }

    public CustomDialogBuilder setPositiveButton(final CharSequence text, final boolean autoDismiss,
                                                 final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, text, autoDismiss, listener);
    }

    public CustomDialogBuilder setPositiveButton(@StringRes final int textRes, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    public CustomDialogBuilder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, text, null, listener);
    }

    public CustomDialogBuilder setNegativeButton(final CharSequence text, final boolean autoDismiss,
                                                 final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, text, autoDismiss, listener);
    }

    public CustomDialogBuilder setNegativeButton(@StringRes final int textRes, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textRes), listener);
    }

    public CustomDialogBuilder setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, text, null, listener);
    }

    public CustomDialogBuilder setNeutralButton(final CharSequence text, final boolean autoDismiss,
                                                final DialogInterface.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, text, autoDismiss, listener);
    }

    public CustomDialogBuilder setNeutralButton(@StringRes final int textRes, final DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getText(textRes), listener);
    }

    // --------------------------------------------------------------------------------------------
    // List
    // --------------------------------------------------------------------------------------------

    /**
     * Shows the adapter's rows as a list.
     *
     * @param callback optional, called after the adapter's own callback
     */
    public CustomDialogBuilder adapter(final MaterialSimpleListAdapter adapter, final ListCallback callback) {
        this.adapter = adapter;
        this.listCallback = callback;
        return this;
    }

    // --------------------------------------------------------------------------------------------
    // Input
    // --------------------------------------------------------------------------------------------

    /**
     * Adds a text field. When the positive button is pressed with a valid text the callback gets
     * it, then the button's own listener runs.
     *
     * @param allowEmptyInput whether an empty text is accepted (otherwise the positive button is
     *                        disabled while the field is empty)
     */
    public CustomDialogBuilder setInput(final boolean allowEmptyInput, final OnDialogInput callback) {
        // Without this call the range and input type settings have no effect, since no field is
        // built.
        this.hasInput = true;
        // Calling setInput after setInputRange replaces the value setInputRange set.
        this.allowEmptyInput = allowEmptyInput;
        this.inputCallback = callback;
        return this;
    }

    /**
     * @param inputType InputType flags of the text field
     */
    public CustomDialogBuilder setInputType(final int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Accepted text length: the positive button is disabled and the length shown in red outside
     * min..max. A max of 0 or less means no upper limit.
     */
    public CustomDialogBuilder setInputRange(final int minLength, final int maxLength) {
        this.inputMinLength = minLength;
        this.inputMaxLength = maxLength;
        if (minLength > 0) {
            // A positive min implies empty text is rejected; calling setInput afterwards can turn
            // this back on.
            this.allowEmptyInput = false;
        }
        return this;
    }

    // --------------------------------------------------------------------------------------------
    // Progress
    // --------------------------------------------------------------------------------------------

    /**
     * Adds a progress bar: a spinner beside the content when indeterminate, otherwise a horizontal
     * bar from 0 to max with a percentage.
     */
    public CustomDialogBuilder setProgress(final boolean indeterminate, final int max) {
        this.hasProgress = true;
        this.progressIndeterminate = indeterminate;
        this.progressMax = max;
        return this;
    }

    // --------------------------------------------------------------------------------------------
    // Build
    // --------------------------------------------------------------------------------------------

    public CustomDialog create() {
        // Each call builds a new dialog from the current state; a custom view moves to the newest
        // dialog.
        return new CustomDialog(this);
    }

    public CustomDialog show() {
        final CustomDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
