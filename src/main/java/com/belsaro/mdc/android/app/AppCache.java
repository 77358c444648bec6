package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.store.datamodel.ParamTable;

public class AppCache {
	public static final String TAG  									= "APP_CACHE";

	private static AppCache instance 									= null;

	private static final String PARAM_CATEGORY_GLOBAL_CACHE 	= "GLOBAL_CACHE";
	private static final String PARAM_CATEGORY_LOCAL_CACHE 		= "LOCAL_CACHE";

	public enum Scope {
		GLOBAL,
		APP
	}

	private AppCache() {
	}

	/**
	 * Get singleton instance
	 */
	public static AppCache getInstance() {
		if (instance == null) instance = new AppCache();
		return instance;
	}


	/**
	 * Set global value
	 * Global values are stored in the param table, in "GLOBAL_CACHE" category
	 * @param name		Value name
	 * @param value		Value to store
	 */
	public void setGlobalValue(String name, String value) {
		// Failures are only logged. Callers get no signal that the value was not stored.
		try {
			_setValue(Scope.GLOBAL, null, name, value);
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}



	/**
	 * Set a global value to ""
	 * @param name		Value name
	 */
	public void resetGlobalValue(String name) {
		// This stores "" rather than removing the record.
		setGlobalValue(name, "");
	}



	/**
	 * Get global value
	 * Global values are stored in the param table, in "GLOBAL_CACHE" category
	 * @param name		Value name
	 * @return Return stored value
	 */
	public String getGlobalValue(String name) {
		String value 				= "";

		try 	{

			ParamTable parRecord  	= AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_GLOBAL_CACHE, name);
			// A missing record and a reset value both return "", so callers cannot tell them
			// apart.
			value					= (parRecord != null) ? StringUtils.trim(parRecord.getParamvalue()) : value;

		} catch (Exception ex) {
			Logger.e(ex);
		}

		return value;
	}






	/*******************************************************************************
	 * PRIVATE METHODS
	 ******************************************************************************/

	/**
	 * Set scope value
	 */
	private static void _setValue (Scope context, String appName, String name, String value) throws Exception{

		//-----------------------------------------------------------------
		// Set GLOBAL cache
		//-----------------------------------------------------------------
		if(context == Scope.GLOBAL) {

			ParamTable parRecord	= new ParamTable();
			parRecord.setParamcategory(PARAM_CATEGORY_GLOBAL_CACHE);
			parRecord.setParamname(name);
			parRecord.setParamvalue(value);
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(parRecord, true);

		} else if(context == Scope.APP) {

			// appName must be non-null; toUpperCase on null throws. For example, "crm" gives
			// category "LOCAL_CACHE_CRM_".
			String category 		= PARAM_CATEGORY_LOCAL_CACHE+"_"+appName.toUpperCase()+"_";
			ParamTable parRecord	= new ParamTable();
			parRecord.setParamcategory(category);
			parRecord.setParamname(name);
			parRecord.setParamvalue(value);
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(parRecord, true);

		}

	}
}
