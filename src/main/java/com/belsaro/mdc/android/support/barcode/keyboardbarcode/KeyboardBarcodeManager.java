/*
 * Turns an EditText that receives keyboard-style barcode input into barcode events: a TextWatcher
 * spots a line break typed at the end of the text, and onNewBarcode pulls out the newest code,
 * rewrites the field and posts it to the callback through a handler 100 ms later. In bulk mode the
 * field keeps every code as a space-separated list of "(code)" entries, and a code already in the
 * list is dropped. Otherwise the field is cleared after each scan. The mCanWrite flag is shared
 * between onNewBarcode and the callback handler, so scans typed before a pending callback runs are
 * rolled back.
 */
package com.belsaro.mdc.android.support.barcode.keyboardbarcode;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.support.os.OSHandler;

public class KeyboardBarcodeManager {
	private EditText mTxt;

	private static final boolean SKIP_ALREADY_EXIST_BARCODE_IN_BULK_MODE = true;

	private static final String BARCODES_SEPARATOR = " ";
	private static final String BARCODE_PREFIX = "(";
	private static final String BARCODE_SUFFIX = ")";

	private boolean mBulkMode;
	private IntegratedBarcodeCallback mCallback = null;

	private OSHandler mRequestFocusHandler = null;
	private OSHandler mCallBackHandler = null;

	/**
	 * Text the field should show after the last accepted scan; it is restored when a scan is
	 * rejected. Outside bulk mode it is the prefix cut off the next scan.
	 */
	private String mLastValue = "";
	/**
	 * Set false when a scan is accepted and back to true only when the callback handler runs or a
	 * bulk duplicate is skipped, even when no callback is registered.
	 */
	private boolean mCanWrite = true;

	private FrmMdcApp mFrmMdcApp;

	public KeyboardBarcodeManager(FrmMdcApp frmMdcApp,boolean isBulkMode, final EditText txt) {
		mFrmMdcApp = frmMdcApp;
		mTxt = txt;
		mBulkMode = isBulkMode;

		mRequestFocusHandler = new OSHandler() {
			@Override
			public void handleMessage(Message msg) {
				txt.requestFocus();
			}
		};

		// Runs after the 100 ms delay from fireCallbackEvent, reopening input before handing the
		// code to the listener.
		mCallBackHandler = new OSHandler() {
			@Override
			public void handleMessage(Message msg) {
				mCanWrite = true;
				if (mCallback!=null) {
					mCallback.onBarcodeData(msg.obj.toString());
				}
			}
		};

		mTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s==null || s.length()==0) return;
				char ch = s.charAt(s.length()-1);
				// Only a trailing '\n' or '\r' ends a code; text typed without one just
				// accumulates in the field.
				if (ch=='\n' || ch=='\r') {
					onNewBarcode();
				}
			}
		});
		String currentText = trimAndRemoveNewLine(mTxt.getText().toString());
		mLastValue = currentText;
		// Text already in the field is kept as the start of the bulk list, with a separator
		// appended so the next code starts as a new token.
		if (mBulkMode && (!currentText.isEmpty())) {
			setText(mTxt,mLastValue+BARCODES_SEPARATOR);
		};
	}

	public void removeLastScannedCode() {
		String value = mTxt.getText().toString().trim();
		int pos = value.lastIndexOf(BARCODE_PREFIX);
		// Cuts from the last "(" onwards, e.g. "(A) (B)" becomes "(A) "; with no "(" the field is
		// emptied.
		String newValue = (pos>=0)? value.substring(0, pos).trim()+BARCODES_SEPARATOR : "";
		mLastValue = newValue;
		mTxt.setText(newValue);
		mTxt.setSelection(newValue.length());
	}

	public void setBarcodeCallback(IntegratedBarcodeCallback cb) {
		mCallback = cb;
	}

	private void onNewBarcode() {
		// A scan arriving while a callback is still pending is undone by restoring the last
		// accepted text.
		if (!mCanWrite) {
			setText(mTxt,mLastValue);
			return;
		}
		mCanWrite = false;

		String value = trimAndRemoveNewLine(mTxt.getText().toString());
		if (mBulkMode) {
			StringTokenizer barcodes = new StringTokenizer(value,BARCODES_SEPARATOR);
			int last = barcodes.size();
			String newValue = "";
			// Every token before the final one is an earlier code and is normalised to "(code) ",
			// e.g. "(A) B" gives "(A) " with "B" as the new code.
			for (int w=1; w<last; w++) {
				String barcodeStr = StringUtils.trim(barcodes.getString(w));
				if (barcodeStr.isEmpty()) continue;
				if (!barcodeStr.startsWith(BARCODE_PREFIX)) {
					newValue+=BARCODE_PREFIX+barcodeStr+BARCODE_SUFFIX+BARCODES_SEPARATOR;
				} else {
					newValue+=barcodeStr+BARCODES_SEPARATOR;
				}
			}
			String lastBarcode = barcodes.getString(last);

			setText(mTxt,newValue);

			// In bulk mode we handle duplicate barcodes in a special way...
			boolean isLastIsDuplicated = lastBarcode.isEmpty() || (newValue.indexOf(BARCODE_PREFIX+lastBarcode+BARCODE_SUFFIX)>=0);

			if (SKIP_ALREADY_EXIST_BARCODE_IN_BULK_MODE && isLastIsDuplicated) {
				// We exit and waiting until the next barcode that is different from the duplicate one (we keep only distinct codes).
				mCanWrite = true;
				mRequestFocusHandler.sendEmptyMessageDelayed(0, 10);
				return;
			}
			mLastValue = newValue+BARCODE_PREFIX+lastBarcode+BARCODE_SUFFIX+BARCODES_SEPARATOR;
			setText(mTxt,mLastValue);
			fireCallbackEvent(lastBarcode);
		} else {
			// Takes whatever was typed after mLastValue as the code, then empties the field.
			String lastBarcode = value.substring(mLastValue.length());
			mLastValue = "";
			setText(mTxt,"");
			fireCallbackEvent(lastBarcode);
		}
	}

	private void fireCallbackEvent(String result) {
		Message msg = mCallBackHandler.obtainMessage();
		msg.obj = result;
		mCallBackHandler.sendMessageDelayed(msg, 100);
	}

	public interface IntegratedBarcodeCallback {
		public void onBarcodeData(String value);
	}

	/**
	 * Only line breaks are removed; spaces stay, and null gives "".
	 */
	private String trimAndRemoveNewLine(String value) {
		if (value!=null) {
			// Both '\n' and '\r' are removed.
			return value.replace("\n", "").replace("\r", "");
		}
		return "";
	}

	private void setText(EditText txt, String value) {
		txt.setText(value);
		// Moving the cursor to the end makes the next typed characters append after the existing
		// codes.
		txt.setSelection(txt.getText().toString().length());
	}

}
