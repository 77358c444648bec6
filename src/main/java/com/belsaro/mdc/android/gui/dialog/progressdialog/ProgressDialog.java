/*
 * Keeps a static registry of the progress dialogs currently shown, so that screens can open one by
 * type and later close all of them at once. Each show call posts work through OSUiThread.run,
 * builds a new dialog of the kind chosen by the type constant, shows it and records it in
 * mListOfDialogs. dismissDialogs posts a task, optionally delayed, that dismisses every recorded
 * dialog and empties the list. Every access to the list holds the list's own monitor. Because each
 * show call creates a new dialog, repeated calls stack several dialogs until the next
 * dismissDialogs.
 */
package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.app.Activity;
import android.content.Context;

import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.support.os.OSUiThread;

import java.util.ArrayList;

/**
 * Utility class to manage progress dialogs
 */
public class ProgressDialog {

    /**
     * WAITING and WAITING_APP both open the transparent spinner, WAITING_MESSAGE and
     * WAITING_GET_LOCATION the message dialog, and WAITING_SYNC the sync dialog.
     */
    private static final int PROGRESS_TYPE_WAITING = 1;
    private static final int PROGRESS_TYPE_WAITING_APP = 2;
    private static final int PROGRESS_TYPE_WAITING_MESSAGE = 3;
    private static final int PROGRESS_TYPE_WAITING_SYNC = 4;
    private static final int PROGRESS_TYPE_WAITING_GET_LOCATION = 5;

    private final static int MIN_DISMISS_DELAY_MS = 100;
    /**
     * Holds every dialog shown since the last dismissDialogs, in show order.
     */
    private static final ArrayList<AbstractProgressDialog> mListOfDialogs = new ArrayList<>();
    
    private ProgressDialog() {}
    
    
    public static void showSyncDialog(Context context) {
        _showDialog(context, PROGRESS_TYPE_WAITING_SYNC, "");
    }
    public static void showWaitingDialog(Context context) {
    	_showDialog(context, PROGRESS_TYPE_WAITING, "");
    }
    public static void showWaitingDialogMessage(Context context) {
        _showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, "");
    }
    public static void showWaitingDialogMessage(Context context, String message) {
        _showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, message);
    }
    public static void showWaitingDialogMessage(Context context, int alreadyStartedProgress, String message) {
        _showDialog(context, PROGRESS_TYPE_WAITING_MESSAGE, message);
    }
    public static void showWaitingDialogLoadingApp(Context context) {
    	_showDialog(context, PROGRESS_TYPE_WAITING_APP, "");
    }
    public static void showWaitingDialogGetLocation(Context context) {
    	_showDialog(context, PROGRESS_TYPE_WAITING_GET_LOCATION, "");
    }

    /**
     * Same as dismissDialogs(0).
     */
    public static void dismissDialogs() {
    	_dismissWaitingDialogHelper(0);
    }
    
    public static void dismissDialogs(int delayMillis) {
    	_dismissWaitingDialogHelper(delayMillis);
    }
    
    /**
     * Each recorded dialog is dismissed first and the list is cleared afterwards, so the next show
     * call starts with an empty registry.
     */
    private static void _dismissWaitingDialogHelper(int delayMillis) {

        OSUiThread.run(()-> {
            synchronized (mListOfDialogs){
                try {
                    for(AbstractProgressDialog dialog : mListOfDialogs) {
                        _dismissDlg(dialog);
                    }
                    mListOfDialogs.clear();
                } catch(Throwable ignore) {}
            }
        }, delayMillis);
    }
    
    /**
     * The dialog is dismissed only when its context is an Activity that is not destroyed; any
     * exception from the cast or from dismiss is swallowed here, so the loop always reaches the
     * other dialogs.
     */
    private static void _dismissDlg(AbstractProgressDialog dlg) {
    	try {
    		if (!((Activity)dlg.getContext()).isDestroyed()) {
    			dlg.dismiss();
    		}

		} catch (Throwable ignore) {}
    }
    
    
    /**
     * A type with no matching case shows and records nothing.
     */
    private static void _showDialog(final Context ctx, final int type, final String msg) {

       OSUiThread.run(()-> {
           try {
               synchronized (mListOfDialogs) {
                   switch(type) {
                       case PROGRESS_TYPE_WAITING_APP:{
                           ProgressDialogWaitingTransparent dlg = new ProgressDialogWaitingTransparent(ctx);
                           dlg.show();
                           mListOfDialogs.add(dlg);
                           break;
                       }
                       case PROGRESS_TYPE_WAITING_MESSAGE:{
                           ProgressDialogWaiting dlg = new ProgressDialogWaiting(ctx);
                           dlg.show(msg);
                           mListOfDialogs.add(dlg);
                           break;
                       }
                       case PROGRESS_TYPE_WAITING_SYNC:{
                           ProgressDialogSync dlg = new ProgressDialogSync(ctx);
                           dlg.show();
                           mListOfDialogs.add(dlg);
                           break;
                       }
                       case PROGRESS_TYPE_WAITING_GET_LOCATION:{
                           ProgressDialogWaiting dlg = new ProgressDialogWaiting(ctx);
                           // For this type the msg argument is ignored and the text comes from a
                           // string resource.
                           dlg.show(ctx.getResources().getString(R.string.msg_dialog_update_position));
                           mListOfDialogs.add(dlg);
                           break;
                       }
                       case PROGRESS_TYPE_WAITING:{
                           ProgressDialogWaitingTransparent dlg = new ProgressDialogWaitingTransparent(ctx);
                           dlg.show();
                           mListOfDialogs.add(dlg);
                           break;
                       }
                   }
               }
           }catch (Throwable e){
               // If construction or show throws, the add is skipped and that dialog is not
               // recorded.
               e.printStackTrace();
           }
       });
    }
    
}
