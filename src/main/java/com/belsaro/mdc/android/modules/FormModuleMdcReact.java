/*
 * Looks up form configurations and base forms through DAOs and returns them to React JavaScript as
 * JSON strings. Each method runs on the calling thread. It parses the stored JSON text, copies
 * chosen fields into a new JSONObject and resolves with its string form. Any exception, including
 * a record that is not found and dereferenced, ends in reject.
 */
package com.belsaro.mdc.android.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmMdcApp;
import com.belsaro.mdc.android.store.dao.sql.DAOFormBase;
import com.belsaro.mdc.android.store.dao.sql.DAOFormConfig;
import com.belsaro.mdc.android.store.datamodel.FormBase;
import com.belsaro.mdc.android.store.datamodel.FormConfig;
import com.belsaro.mdc.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormModuleMdcReact extends AModuleMdcReact {

	public static final String TAG = "FORM_MODULE";
	public static final String NAME = "FormModule";

	public FormModuleMdcReact(@NonNull ReactApplicationContext reactApplicationContext, @NonNull FrmMdcApp frmMdcApp, String reactJsName) {
		super(reactApplicationContext, frmMdcApp, reactJsName);
	}

	@SuppressWarnings("SpellCheckingInspection")
	@ReactMethod
	public void getFormConfigByName(String name, Promise promise) {
		final DAOFormConfig daoFormConfig = AppDb.getInstance().getDAOFactory().getDAOFormConfig();
		try {
			final FormConfig formConfig = daoFormConfig.getRecord(name);

			// The stored forms text is parsed into an array so that it is nested as JSON, not as
			// an escaped string, in the response.
			final JSONArray formsArray  = JSONUtil.arrayFromString( formConfig.getForms() );
			final JSONObject result = new JSONObject();
			result.put("name", formConfig.getName());
			result.put("label", formConfig.getLabel());
			result.put("forms", formsArray);

			final String response = result.toString();
			Logger.d(TAG, "getFormConfigByName : {}", response);
			promise.resolve(response);

		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@ReactMethod
	public void getFormBaseByControlName(String controlName, Promise promise){
		final DAOFormBase daoFormBase = AppDb.getInstance().getDAOFactory().getDAOFormBase();
		try {
			final FormBase formBase = daoFormBase.getRecord(controlName);
			// The stored definition is JSON text holding the label, description and sections shown
			// below.
			final JSONObject def = JSONUtil.objectFromString( formBase.getDefinition() );

			final JSONObject result = new JSONObject();
			result.put("controlName", formBase.getControl_name());
			// label is required: getString throws when it is absent, and the promise is rejected.
			result.put("label", def.getString("label"));
			// The optional text fields default to an empty string, so the response always has
			// them.
			result.put("labelParams", def.optString("labelParams", "") );
			result.put("description", def.optString("description", "") );
			result.put("descriptionParams", def.optString("descriptionParams", "") );
			// optJSONArray gives null when sections is missing or not an array, and org.json's put
			// with a null value removes the key, so the response then has no sections field.
			result.put("sections", def.optJSONArray("sections"));

			final String response = result.toString();
			promise.resolve(response);

		} catch (Exception e) {
			promise.reject(e);
		}
	}

	@NonNull
	@Override
	public String getName() {
		return NAME;
	}
}
