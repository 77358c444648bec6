/*
 * Shows a bare spinner: a plain Dialog with no title, a transparent window background and a layout
 * whose progress bar is tinted with the app accent color. Back press and outside touches cannot
 * cancel it. mDialog is null while nothing is built; dismiss resets it, so the same instance can
 * be shown again.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.belsaro.android.lib.gui.helper.color.MDTintHelper;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;

class ProgressDialogWaitingTransparent extends AbstractProgressDialog {

	private Context mContext  = null;
	private Dialog mDialog = null;


	ProgressDialogWaitingTransparent(Context ctx) {
		mContext = ctx;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * Show dialog transparent
	 */
	@Override
	public void show() {

		if(mDialog==null) {
			
			try {

				// Assigned before configuration, so if a later step throws, mDialog stays set and
				// later show calls do nothing.
				mDialog = new Dialog(mContext);

				int accentColor = AppGuiCustomization.getInstance().getAccentColor();

				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The transparent background leaves only the progress bar visible.
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				mDialog.setContentView(R.layout.dialog_progress_transparent);
				
				ProgressBar pb = (ProgressBar)mDialog.findViewById(R.id.progressBar);
				pb.setVisibility(View.VISIBLE);
				MDTintHelper.setTint(pb, accentColor);

				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();

			} catch (Throwable e) {
				Logger.e(e);
			}

		}
	}

	/**
	 * Dismiss the dialog
	 */
	@Override
	public void dismiss() {
		// A built dialog that is not showing is left as is and stays assigned.
		if (mDialog != null && isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {}
			mDialog = null;
		}

	}

	/**
	 * @return <code>true</code> if progress dialog is visible, <code>false</code> otherwise
	 */
	public boolean isShowing() {
		if (mDialog != null)
			return mDialog.isShowing();
		return false;
	}


}
