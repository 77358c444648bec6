/*
 * Builds and checks the privacy-policy and terms-of-use area of a screen. setPrivacyAndTermsPanel
 * takes the screen's Type and reads that type's link URLs, label texts and checkbox switches from
 * app resources. It then shows only the pieces those values call for. Tapping a visible label
 * opens its URL in FrmWebView through the activity. checkPrivacyAndTerms later reads back the same
 * chkPrivacy and chkTerms views and relies on the visibility that setup gave them, so setup must
 * run on that view tree first.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.gui.FrmWebView;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;

public class PanelPrivacyAndTerms {
	
	public static final String TAG = "PRIVACY_PANEL";
	
	/**
	 * Selects which group of resource keys is read; ABOUT supplies only URLs and labels, so its
	 * checkbox flags stay false and both checkboxes stay hidden.
	 */
	public enum Type  {
		B2B_ACTIVATION,
		B2B_LOGIN,
		B2C_SIGNUP,
		B2C_LOGIN,
		ABOUT
	}

	/**
	 * Only static helpers; never instantiated.
	 */
	private PanelPrivacyAndTerms() {
		
	}
	
	public static void setPrivacyAndTermsPanel(final MdcBaseActivity activity, View rootView, Type type) {
		// Passes 0, which keeps the layout's own colours.
		setPrivacyAndTermsPanel(activity, rootView, type, 0);
	}
	
	/**
	 * All five views must exist under rootView; a missing one throws, and any exception is only
	 * logged, leaving the panel configured as far as it got.
	 */
	public static void setPrivacyAndTermsPanel(final MdcBaseActivity activity, View rootView, Type type, int textColor) {
		try {
			// Get controls
			LinearLayout llPrivacyEndTerms 	= rootView.findViewById(R.id.llPrivacyEndTerms);
			CheckBox 	 chkPrivacy 		= rootView.findViewById(R.id.chkPrivacy);
			TextView 	 lblPrivacy 		= rootView.findViewById(R.id.lblPrivacy);
			CheckBox 	 chkTerms 			= rootView.findViewById(R.id.chkTerms);		
			TextView 	 lblTerms 			= rootView.findViewById(R.id.lblTerms);	
			
			// 0 means no override, so a fully transparent colour cannot be requested this way; any
			// other ARGB value tints both checkbox buttons and colours both labels.
			if (textColor != 0) {
				chkPrivacy.setButtonTintList(ColorStateList.valueOf(textColor));
				lblPrivacy.setTextColor(textColor);
				chkTerms.setButtonTintList(ColorStateList.valueOf(textColor));
				lblTerms.setTextColor(textColor);
			}
			
			// Hide all elements
			llPrivacyEndTerms.setVisibility(View.GONE);
			chkPrivacy.setVisibility(View.GONE);
			lblPrivacy.setVisibility(View.GONE);
			lblTerms.setVisibility(View.GONE);
			chkTerms.setVisibility(View.GONE);

			// Variables
			String 	urlPrivacy = "";
			String 	urlTerms = "";
			String 	textPrivacy = "";
			String 	textTerms = "";

			boolean enabledPrivacy = false;
			boolean enabledTerms = false;
			
			// For example, B2C_SIGNUP with a non-empty privacy URL, an empty terms URL and
			// check_b2c_signup_privacy true ends with the panel, chkPrivacy and lblPrivacy visible
			// and lblTerms hidden; chkTerms follows only its own flag.
			if (type == Type.B2B_ACTIVATION) {
				urlPrivacy =  StringUtils.trim(activity.getResources().getString(R.string.url_b2b_activation_privacy));
				urlTerms = StringUtils.trim(activity.getResources().getString(R.string.url_b2b_activation_terms));
				enabledPrivacy = activity.getResources().getBoolean(R.bool.check_b2b_activation_privacy);
				enabledTerms = activity.getResources().getBoolean(R.bool.check_b2b_activation_terms);
				textTerms = StringUtils.trim(activity.getResources().getString(R.string.lbl_b2b_activation_terms));
				textPrivacy= StringUtils.trim(activity.getResources().getString(R.string.lbl_b2b_activation_privacy));
			}
			else if (type == Type.B2B_LOGIN) {
				urlPrivacy =  StringUtils.trim(activity.getResources().getString(R.string.url_b2b_login_privacy));
				urlTerms = StringUtils.trim(activity.getResources().getString(R.string.url_b2b_login_terms));
				enabledPrivacy = activity.getResources().getBoolean(R.bool.check_b2b_login_privacy);
				enabledTerms = activity.getResources().getBoolean(R.bool.check_b2b_login_terms);
				textTerms = activity.getResources().getString(R.string.lbl_b2b_login_terms);
				textPrivacy = activity.getResources().getString(R.string.lbl_b2b_login_privacy);
			}
			else if (type == Type.B2C_SIGNUP) {
				urlPrivacy =  StringUtils.trim(activity.getResources().getString(R.string.url_b2c_signup_privacy));
				urlTerms = StringUtils.trim(activity.getResources().getString(R.string.url_b2c_signup_terms));
				enabledPrivacy = activity.getResources().getBoolean(R.bool.check_b2c_signup_privacy);
				enabledTerms = activity.getResources().getBoolean(R.bool.check_b2c_signup_terms);
				textTerms = StringUtils.trim(activity.getResources().getString(R.string.lbl_b2c_signup_terms));
				textPrivacy= StringUtils.trim(activity.getResources().getString(R.string.lbl_b2c_signup_privacy));
			}
			else if (type == Type.B2C_LOGIN) {
				urlPrivacy =  StringUtils.trim(activity.getResources().getString(R.string.url_b2c_login_privacy));
				urlTerms = StringUtils.trim(activity.getResources().getString(R.string.url_b2c_login_terms));
				enabledPrivacy = activity.getResources().getBoolean(R.bool.check_b2c_login_privacy);
				enabledTerms = activity.getResources().getBoolean(R.bool.check_b2c_login_terms);
				textTerms = activity.getResources().getString(R.string.lbl_b2c_login_terms);
				textPrivacy = activity.getResources().getString(R.string.lbl_b2c_login_privacy);
			}
			else if (type == Type.ABOUT) {
				// Get values from resources 
				urlPrivacy = StringUtils.trim(activity.getResources().getString(R.string.url_about_privacy));
				urlTerms = StringUtils.trim(activity.getResources().getString(R.string.url_about_terms));
				textTerms = StringUtils.trim(activity.getResources().getString(R.string.lbl_about_terms));
				textPrivacy = StringUtils.trim(activity.getResources().getString(R.string.lbl_about_privacy));
			}
			
			// Display Privacy Terms string
			Logger.d(TAG, "Terms string: {}", textTerms );
			// Labels are parsed as HTML in legacy mode, so resource strings may carry markup such
			// as bold tags; the parsed plain text later becomes the web view title.
			lblTerms.setText(Html.fromHtml(textTerms, Html.FROM_HTML_MODE_LEGACY));
			Logger.d(TAG, "Privacy string: {}", textPrivacy );
			lblPrivacy.setText(Html.fromHtml(textPrivacy, Html.FROM_HTML_MODE_LEGACY));
			
			// Show Panel
			if (!urlPrivacy.isEmpty() || !urlTerms.isEmpty()) {
				llPrivacyEndTerms.setVisibility(View.VISIBLE);
			}
			
			// Setup Checkboxes
			if (enabledPrivacy) {
				chkPrivacy.setVisibility(View.VISIBLE);
			}
			if (enabledTerms) {
				chkTerms.setVisibility(View.VISIBLE);
			}
			
			// Setup Terms
			if (!urlTerms.isEmpty()) {
				lblTerms.setVisibility(View.VISIBLE);
				// Title and URL are captured now, so later changes to the label text do not alter
				// what the listener sends.
				final String title = lblTerms.getText().toString();
				final String url = urlTerms;
				lblTerms.setOnClickListener((view) -> {
					Bundle bundle = new Bundle();
					bundle.putSerializable("title", title);
					bundle.putSerializable("url", url);
					// The terms page opens with built-in zoom off; the privacy page below opens
					// with it on.
					bundle.putSerializable("builtinzoom", false);
					activity.showForm(FrmWebView.class, bundle, null);
				});
			}
			
			// Setup Privacy
			if (!urlPrivacy.isEmpty()) {
				lblPrivacy.setVisibility(View.VISIBLE);
				final String title = lblPrivacy.getText().toString();
				final String url = urlPrivacy;
				lblPrivacy.setOnClickListener((view) -> {
					Bundle bundle = new Bundle();					
					bundle.putSerializable("title", title);
					bundle.putSerializable("url", url);
					bundle.putSerializable("builtinzoom", true);
					activity.showForm(FrmWebView.class, bundle, null);
				});
			}
			
		}
		catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Checks the checkboxes under the activity's root view.
	 */
	public static boolean checkPrivacyAndTerms(MdcBaseActivity activity) {
		return checkPrivacyAndTerms(activity, null);
	}
	
	/**
	 * Privacy is checked before terms, so at most one dialog appears per call; a checkbox blocks
	 * only when it is VISIBLE and unchecked, and a hidden one counts as accepted.
	 */
	public static boolean checkPrivacyAndTerms(MdcBaseActivity activity, View rootView) {
		try {
			
			// A null rootView falls back to activity.getRootView(), which must contain the same
			// checkbox ids.
			if (rootView == null) {
				rootView = activity.getRootView();
			}	
			
			CheckBox chkPrivacy = (CheckBox) rootView.findViewById(R.id.chkPrivacy);
			if ( (chkPrivacy.getVisibility() == View.VISIBLE) && chkPrivacy.isChecked() == false ){
				activity.showDialog(
						activity.getResources().getString(R.string.msg_privacy_required), 
						activity.getResources().getString(android.R.string.ok));
				return false;
			}

			CheckBox chkTerms = (CheckBox) rootView.findViewById(R.id.chkTerms);
			if ( (chkTerms.getVisibility() == View.VISIBLE) && chkTerms.isChecked() == false ){
				activity.showDialog(
						activity.getResources().getString(R.string.msg_terms_required), 
						activity.getResources().getString(android.R.string.ok));
				return false;
			}			
			
		}
		catch (Exception e) {
			Logger.e(e);
		}
		
		return true;
	}
}
