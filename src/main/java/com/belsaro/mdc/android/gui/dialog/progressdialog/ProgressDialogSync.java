/*
 * Shows a non-cancelable progress dialog with the sync title and a fixed sync message, built
 * through CustomDialogBuilder with the app accent color. The isShow flag keeps a second show from
 * building another dialog, and show and dismiss are synchronized on the instance. Dismissing also
 * unregisters the instance from the default EventBus when it is registered there.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;
import android.widget.TextView;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;

import org.greenrobot.eventbus.EventBus;

class ProgressDialogSync extends AbstractProgressDialog {

    private boolean isShow = false;
    private CustomDialog mDialog = null;

    private Context mContext = null;
    private TextView txtSyncMessage = null;


    ProgressDialogSync(Context context) {
        mContext = context;
    }

    public boolean isShowing() {
        return isShow;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Show dialog if it not already showed
     */
    @Override
    public synchronized void show() {

        if( !isShow ) {
            try {

                String title = mContext.getString(R.string.title_dialog_sync);
                String msgStart = mContext.getResources().getString(R.string.msg_dialog_sync_now_sync);

                CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
                builder.setAccentColor( AppGuiCustomization.getInstance().getAccentColor());

                // An empty title string leaves the dialog without a title.
                if( !title.isEmpty() )
                    builder.setTitle(title);

                builder.setProgress(true, 0);
                builder.setContent(msgStart);
                builder.setCancelable(false);

                mDialog = builder.show();

                // Set only after builder.show returns, so if building throws the flag stays false
                // and a later show call tries again.
                isShow = true;

            } catch (Throwable e) {
                Logger.e(e);
            }

        }
    }


    /**
     * Dismiss dialog
    */
    @Override
    public synchronized void dismiss() {
        // Cleared before anything else, so a later show builds a new dialog even if dismissing the
        // current one fails.
        isShow = false;
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if( mDialog != null ) {
            try {
                mDialog.dismiss();
            } catch(Throwable ignore){}
            mDialog = null;
        }
    }


}
