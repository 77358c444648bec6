/*
 * Static helpers that build and show modal dialogs through CustomDialogBuilder: a message dialog
 * with up to three buttons and an optional timeout, and a single-line text input dialog. Results
 * reach the caller only through a DialogCallback. Negative and neutral clicks are delivered only
 * when that callback is a CompleteDialogCallback. Any exception while building or showing is
 * logged and swallowed, so callers get no error signal.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.materialdialogs.DialogAction;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.android.materialdialogs.dialog.OnDialogInput;
import com.belsaro.mdc.android.app.AppGuiCustomization;

public class MessageDialog {

	

	

	public abstract static class DialogCallback{
		/**
		 * Called on the positive action: it returns the string inputed by user or empty string ""
		 * @param result
		 */
		public abstract void onPositiveButton(String result);
	}
	
	public abstract static class CompleteDialogCallback extends DialogCallback{
		/**
		 * Called only if negative action text is set
		 */
		public abstract void onNegativeButton();
		
		/**
		 * Called only if neutral action text is set
		 */
		public abstract void onNeutralButton();
	}

	/**
	 * Private constructor, since the class is used only through its static methods.
	 */
	private MessageDialog(){

	}
	
	
	/**
	 * The title is set only when it is non-blank, and the message is rendered as HTML. A timeout
	 * is armed only when timeoutInMs and timeoutAction are both positive.
	 */
	public static void showDialog(final Context context, String title, String message, 
			String positiveActionText, 
			String negativeActionText, 
			String neutralActionText, 
			int timeoutInMs, int timeoutAction, 
			final DialogCallback callback){
		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			//titolo
			if(title != null && title.trim().length() > 0){
				builder.setTitle(title);
			}
			//messaggio con supporto all'html
			builder.setContent(Html.fromHtml(message));
			builder.setCancelable(false);
			builder.setPositiveButton(
					positiveActionText, 
					true, 
					(dialog, which) -> {
				// A plain message dialog has no input field, so the positive result is always the
				// empty string.
				if(callback != null) callback.onPositiveButton("");
			});
			//alcuni messaggi possono non mostrare la negativeAction
			if(negativeActionText != null && negativeActionText.trim().length() > 0){
				builder.setNegativeButton(
						negativeActionText, 
						true, 
						(dialog, which) ->{
							// A plain DialogCallback has no negative hook, so the click is ignored
							// unless the callback is a CompleteDialogCallback.
							if(callback != null && callback instanceof CompleteDialogCallback){
								((CompleteDialogCallback)callback).onNegativeButton();
							}
						});
			}
			//alcuni messaggi possono non mostrare la neutralAction
			if(neutralActionText != null && neutralActionText.trim().length() > 0){
				builder.setNeutralButton(
						neutralActionText,
						true, 
						(dialog, which) -> {
							// instanceof is false for null, so a null callback is skipped here
							// without a separate check.
							if(callback instanceof CompleteDialogCallback){
								((CompleteDialogCallback)callback).onNeutralButton();
							}
						});
			}
			CustomDialog completeDialog = builder.show();
			if(timeoutInMs > 0 && timeoutAction > 0){
				// Maps timeoutAction 1, 2 and 3 to POSITIVE, NEGATIVE and NEUTRAL, and any other
				// positive value passes null as the action. For example, timeoutInMs 5000 with
				// timeoutAction 2 hands the dialog the negative action with a 5000 ms timeout.
				completeDialog.setTimeout(timeoutInMs, (timeoutAction==1 ? DialogAction.POSITIVE : timeoutAction==2 ? DialogAction.NEGATIVE : timeoutAction==3 ? DialogAction.NEUTRAL : null));
			}
		}catch(Exception e){
			Logger.e(e);
		}
	}


	/**
	 * The typed text arrives through the OnDialogInput listener, not through the positive button,
	 * which is given no listener of its own.
	 */
	public static void showInputDialog(
			final Context context,
			String title, String message, 
			boolean showAsPassword,
			int minInputLength, int maxInputLength,
			String positiveActionText, 
			String negativeActionText, 
			final DialogCallback callback){

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			
			//titolo
			if(title != null && title.trim().length() > 0){
				builder.setTitle(title);
			}
			//messaggio con supporto all'html
			builder.setContent(Html.fromHtml(message));
			builder.setCancelable(false);
			
			if(showAsPassword){
				builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				builder.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			// A negative value on either side skips the range. For example, passing -1 for both
			// leaves the length unconstrained by this method.
			if(minInputLength >= 0 && maxInputLength >= 0){
				builder.setInputRange(minInputLength, maxInputLength);
			}
			
			builder.setInput(false, new OnDialogInput() {
				@Override
				public void onInput(CustomDialog dialog, CharSequence input) {
					if(callback != null){
						// The entered text is converted to a String and reported as the positive
						// result.
						callback.onPositiveButton(input.toString());
					}
				}
			});
			
			builder.setPositiveButton(positiveActionText, null);

			//alcuni messaggi possono non mostrare la negativeAction
			if(negativeActionText != null && negativeActionText.trim().length() > 0){
				builder.setNegativeButton(negativeActionText, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null && callback instanceof CompleteDialogCallback){
							((CompleteDialogCallback)callback).onNegativeButton();
						}
					}	
				});
			}
			
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.show();
		}catch(Exception e){
			Logger.e(e);
		}
	}
}
