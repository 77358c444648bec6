/*
 * Shows a non-cancelable progress dialog with a message, either at once or after a delay. A
 * non-null mDialog marks the dialog as built; dismiss does not clear it, so one instance is shown
 * at most once. mIsDismissed lets a dismiss issued before the delay runs out stop the delayed
 * show.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;
import android.os.Message;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.support.os.OSHandler;

class ProgressDialogWaiting extends AbstractProgressDialog {
	
	private Context mContext = null;
	private CustomDialog mDialog = null;
	private boolean mIsDismissed = false;

	ProgressDialogWaiting(Context ctx) {
		mContext = ctx;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void show() {
		show("");
	}

	public void show(String msg) {

		// Once built, later calls do nothing, even with a different message.
		if( mDialog != null )
			return;

		try {

			// A message of only spaces trims to empty and is replaced by the default waiting text.
			msg = StringUtils.trim(msg);
			if( msg.isEmpty())
				msg = mContext.getResources().getString(R.string.msg_dialog_waiting);

			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setAccentColor( AppGuiCustomization.getInstance().getAccentColor());
			builder.setProgress(true, 0);
			builder.setCancelable(false);
			builder.setContent(msg);

			mDialog = builder.show();

		}catch( Throwable ignore){}
	}

	public void showDelayed(int delayMs) {
		showDelayed(delayMs, "");
	}

	/**
	 * Show dialog with delay and custom msg
	 */
	public void showDelayed(int delayMs, final String msg) {
		// Each call creates its own handler and posts a single empty message after delayMs.
		OSHandler showDialogHAndler = new OSHandler() {

			@Override
			public void handleMessage(Message message) {
				// If dismiss ran during the delay, the dialog is never shown.
				if (!mIsDismissed) {
					show(msg);
				}
			}
		};

		showDialogHAndler.sendEmptyMessageDelayed(0, delayMs);
	}

	/**
	 * Dismiss progress dialog
	 */
	@Override
	public void dismiss() {
		mIsDismissed = true;
		// Nothing happens when the dialog was never built or is already hidden.
		if (mDialog != null && isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	public boolean isShowing() {
		if (mDialog != null)
			return mDialog.isShowing();
		return false;
	}

}
