package com.belsaro.mdc.android.store.entities;

import com.belsaro.android.lib.util.StringUtils;

/**
 * Failures carry a fixed domain plus a code and a message, and instances are made only through the
 * static factories below.
 */
public class EntityException extends Exception {
	private static final long serialVersionUID = -80980699537168278L;


	public static final String DOMAIN_ERROR = "com.belsaro.EntityModule";
	
	
	/* Keys */
	private final static String ERROR_EMPTY_TABNAME_CODE        = "EMPTY_ENTITY_NAME";
	private final static String ERROR_EMPTY_TABNAME_MESSAGE     = "Entity name is empty";

	private final static String ERROR_WRONG_KEY_CODE            = "WRONG_KEY";
	private final static String ERROR_WRONG_KEY_MESSAGE         = "Key is wrong for %s";

	private final static String ERROR_EMPTY_KEYS_CODE           = "EMPTY_KEYS";
	private final static String ERROR_EMPTY_KEYS_MESSAGE        = "Keys are empty";
	
	private final static String ERROR_EMPTY_KEY_CODE            = "EMPTY_KEY";
	private final static String ERROR_EMPTY_KEY_MESSAGE         = "Key is empty";

	/* Fields */
	private final static String ERROR_WRONG_FIELD_CODE           = "WRONG_FIELD";
	private final static String ERROR_WRONG_FIELD_MESSAGE        = "Field is wrong for %s";
	
	private final static String ERROR_EMPTY_SCHEMA_CODE          = "EMPTY_SCHEMA";
	private final static String ERROR_EMPTY_SCHEMA_MESSAGE       = "Schema is not defined for entity name '%s'";

	
	/* SQLite database */
	private final static String ERROR_DB_CODE                    = "DATABASE_ERROR";
	private final static String ERROR_DB_MESSAGE                 = "Unexpected SQLite database error: %s";

	/* filter */
	private final static String ERROR_WRONG_FILTER_CODE = "WRONG_FILTER";
	private final static String ERROR_WRONG_FILTER_MESSAGE = "Filter is wrong: %s";
	


	/* exception attributes */
	private final String domain;
	private final String code;	
	private final String msg;
	private final Throwable cause;
	
	
	/**
	 * The cause is also kept in its own field so that getMessage can fall back on its text.
	 */
	private EntityException(String domain, String code, String message, Throwable e){
		
		super(message, e);

		this.domain = domain;
		this.code = code;
		this.msg = message;
		this.cause = e;
	}

	
	private EntityException(String domain, String code, String message){
		
		super(message);

		this.domain = domain;
		this.code = code;
		this.msg = message;
		this.cause = null;
	}
	

	/***
	 * Category of the exception
	 */
	public String getDomain() {
		return this.domain;
	}
	
	
	/***
	 * Code of the exception
	 */
	public String getCode(){
		return this.code;
	}


	
	/***
	 * Message of the exception
	 */
	@Override
	public String getMessage() {
		// If message is empty, get the one from the cause
		String message = StringUtils.trim(this.msg);
		// The emptiness test uses the raw message, so a message of blanks alone comes back as an
		// empty trimmed string rather than the cause's message.
		if (this.msg.isEmpty())
			if (this.cause != null)
				message = this.cause.getMessage();		
		
		return message;
	}
	
	
	/***
	 * Cause of the exception
	 */
	@Override
	public Throwable getCause() {
		return this.cause;
	}
	

	
	/***
	 * Create a new instance of {@link EntityException} for empty table name
	 */ 
	public static EntityException emptyTabnameException(){
		return new EntityException(DOMAIN_ERROR, ERROR_EMPTY_TABNAME_CODE, ERROR_EMPTY_TABNAME_MESSAGE);
	}

	
	/***
	 * Create a new instance of {@link EntityException} for wrong key
	 */ 
	public static EntityException wrongKeyException(String tabName){
		// The table name fills the %s slot, so a name of null appears as the text "null".
		return new EntityException(DOMAIN_ERROR, ERROR_WRONG_KEY_CODE, String.format(ERROR_WRONG_KEY_MESSAGE, tabName));		
	}

	
	/***
	 * Create a new instance of {@link EntityException} for empty keys
	 */ 
	public static EntityException emptyKeysException(){
		return new EntityException(DOMAIN_ERROR, ERROR_EMPTY_KEYS_CODE, ERROR_EMPTY_KEYS_MESSAGE);		
	}

	
	/***
	 * Create a new instance of {@link EntityException} for wrong field
	 */ 
	public static EntityException wrongFieldException(String tabName){
		return new EntityException(DOMAIN_ERROR, ERROR_WRONG_FIELD_CODE, String.format(ERROR_WRONG_FIELD_MESSAGE, tabName));		
	}

	
	/***
	 * Create a new instance of {@link EntityException} for NULL schema
	 */ 	
	public static EntityException emptySchemaException(String tabName){
		return new EntityException(DOMAIN_ERROR, ERROR_EMPTY_SCHEMA_CODE, String.format(ERROR_EMPTY_SCHEMA_MESSAGE, tabName));		
	}

	
	/***
	 * Create a new instance of {@link EntityException} for NULL key
	 */
	public static EntityException emptyKeyException() {
		return new EntityException(DOMAIN_ERROR, ERROR_EMPTY_KEY_CODE, ERROR_EMPTY_KEY_MESSAGE);
	}

	
	/***
	 * Create a new instance of {@link EntityException} for SQLiteException
	 */ 
	public static EntityException databaseException(Exception e){
		// Calls e.getMessage() right away, so e must not be null.
		return new EntityException(DOMAIN_ERROR, ERROR_DB_CODE, String.format(ERROR_DB_MESSAGE, e.getMessage()), e);		
	}

	/**
	 * The argument is ignored and the message is always "Filter is wrong: Filter is empty".
	 */
	public static EntityException emptyFilterException(String message) {
		return new EntityException(DOMAIN_ERROR, ERROR_WRONG_FILTER_CODE, String.format(ERROR_WRONG_FILTER_MESSAGE, "Filter is empty"));
	}

	public static EntityException filterException(String message) {
		return new EntityException(DOMAIN_ERROR, ERROR_WRONG_FILTER_CODE, String.format(ERROR_WRONG_FILTER_MESSAGE, message));
	}

}
