/*
 * Shows a password-recovery dialog in which the user types an email address. Pressing the send
 * button validates the address and, if it matches the pattern, sends a recovery request through
 * ServiceUtilClient using the server URL and area from AppLogin. The dialog does not close itself
 * on the send button, so it stays open while the input is invalid. The request's outcome is posted
 * to mMessageHandler, which shows a toast or sets the inline message and can dismiss the dialog.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.KeyboardUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.support.os.OSHandler;
import com.belsaro.mdc.android.support.serviceutil.PasswordRecoverMessage;
import com.belsaro.mdc.android.support.serviceutil.ServiceUtilClient;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecoverPasswordDialog {


	private MdcBaseActivity mdcBaseActivity = null;
	private LayoutInflater inflater = null;
	private EditText txtUser = null;
	private TextView txtMessage = null;
	private CustomDialog dialog = null;
	private OSHandler mMessageHandler = null;

	/**
	 * Cleared when a send starts and set again only after a validation failure, so once a request
	 * is sent both buttons ignore further clicks.
	 */
	private boolean mCanClick = true;

	public RecoverPasswordDialog(MdcBaseActivity parentActivity){
		mdcBaseActivity = parentActivity;
		inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*
		 * Useful for handling any message
		 */
		mMessageHandler = new OSHandler() {
			// Reads what showMessage packs into the message: the text in obj, a toast flag in arg1
			// and a dismiss flag in arg2. Any exception here, for example txtMessage not yet
			// inflated, is swallowed.
			public void handleMessage(Message msg) {
				try{
					String msgText = (String)msg.obj;
					boolean isToast = msg.arg1 > 0;
					boolean toDismiss = msg.arg2 > 0;
					if(isToast){
						mdcBaseActivity.showToast(msgText);
					}else{
						txtMessage.setText(msgText);
					}
					if(toDismiss) dismiss();
				}catch(Exception e){}
			}
		};
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}

	public void show(){

		final View view = inflater.inflate(R.layout.dialog_recover_password, null);
		TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.txtUserIL);
		textInputLayout.setHint(mdcBaseActivity.getString(R.string.hint_recover_pwd_dialog_email));

		txtUser = (EditText) view.findViewById(R.id.txtUser);
		txtUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		txtMessage.setText("");

		String diagTitle = mdcBaseActivity.getString(R.string.title_recover_pwd_dialog);
		String cancelButtonText = mdcBaseActivity.getString(R.string.lbl_cancel);
		String sendRequestButtonText = mdcBaseActivity.getString(R.string.lbl_recover_pwd_dialog_btn);

		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(mdcBaseActivity);

			// Auto-dismiss is off, so pressing a button leaves the dialog open and closing happens
			// only through dismiss().
			builder.setAutoDismiss(false);
			builder.setCancelable(false);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setTitle(diagTitle);
			builder.setView(view);
			builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mCanClick){
						negativeActionPerformed();
					}
				}
			});
			builder.setPositiveButton(sendRequestButtonText, false, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mCanClick){
						positiveActionPerformed();
					}
				}
			});
			dialog = builder.show();
		}catch(Exception e){
			Logger.d("RecoverPasswordDialog.show() error : " + e.getMessage());
		}
	}


	private void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	private boolean isValidEmail(String email) { 
		String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" 
				+"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"; 

		Pattern pattern = Pattern.compile(emailPattern);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * timerBeforeMessage is a delay in milliseconds, and 0 or less posts at once. For example,
	 * showMessage(text, 0, true, true) sets arg1=1 and arg2=1, giving a toast followed by a
	 * dismiss.
	 */
	private void showMessage(String message, int timerBeforeMessage, boolean closeAfterMessage, boolean isToast){
		Message msg = mMessageHandler.obtainMessage();
		msg.obj = message;
		msg.arg1 = isToast?1:0;//isToast
		msg.arg2 = closeAfterMessage?1:0; //to close
		if(timerBeforeMessage > 0){
			mMessageHandler.sendMessageDelayed(msg, timerBeforeMessage);
		}else{
			mMessageHandler.sendMessage(msg);
		}
	}


	private void canClick(){
		mCanClick = true;
	}

	private void cantClick(){
		mCanClick = false;
	}


	private void negativeActionPerformed() {
		dismiss();
	}


	private void positiveActionPerformed() {

		KeyboardUtils.hideKeyboard(mdcBaseActivity, txtUser); 

		// Clicks are blocked before validation so a second press cannot start a parallel request.
		cantClick();

		String txtQual = txtUser.getText().toString();
		String emailAddress = StringUtils.trim(txtQual);

		//1) Check email format 
		boolean isValidEmailFormat = isValidEmail(emailAddress);
		// On an invalid address the error is shown on the field and clicks are re-enabled so the
		// user can correct it, and the dialog stays open.
		if(!isValidEmailFormat){
			txtUser.setError(mdcBaseActivity.getString(R.string.msg_recover_pwd_dialog_error_invalid_email));
			canClick();
			return;
		}

		AppLogin appLogin = AppLogin.getInstance();
		AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
		appLogin.getUserParams();

		//2) Message to be included in email
		String lang = Locale.getDefault().getLanguage();
		PasswordRecoverMessage pwdMail = new PasswordRecoverMessage(lang);

		//3) Send post request
		ServiceUtilClient sendMessageCallback = new ServiceUtilClient(mdcBaseActivity);
		// Success and failure both show a toast and close the dialog. On failure only the generic
		// message is shown, not errorTxt.
		sendMessageCallback.sendPasswordRecoverMessage(connParams.getServerUrl(), connParams.getServerArea(), emailAddress, pwdMail, new ServiceUtilClient.MessageCallback() {
			@Override
			public void onSuccess() {
				String msgDone = mdcBaseActivity.getString(R.string.msg_recover_pwd_dialog_done);
				showMessage(msgDone, 0, true, true);
			}
			@Override
			public void onFailure(String errorTxt) {
				String msgError = mdcBaseActivity.getString(R.string.msg_recover_pwd_dialog_error_general);
				showMessage(msgError, 0, true, true);
			}
		});

	}
}
