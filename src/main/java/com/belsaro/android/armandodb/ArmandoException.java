/*
 * Runtime exception that carries a short machine-readable code next to its message, built through
 * static factories that pair each code with a message template. The table-related factories put
 * the table name into the template and keep the underlying exception as the cause. The data-type
 * and filter factories take free text and have no cause.
 */
package com.belsaro.android.armandodb;

public class ArmandoException extends RuntimeException {
	
	private static final String ERROR_DATABASE_ALREADY_OPEN_CODE = "DB_ALREADY_OPEN";
	private static final String ERROR_DATABASE_ALREADY_OPEN_MESSAGE = "Database is already open";

	private static final String ERROR_CREATE_TABLE_FOLDER_CODE = "CREATE_TABLE_FOLDER";
	private static final String ERROR_CREATE_TABLE_FOLDER_MESSAGE = "Unable to create folder for table '%s'";
	
	private static final String ERROR_LOAD_TABLE_DEFINITION_CODE = "LOAD_TABLE_DEFINITION";
	private static final String ERROR_LOAD_TABLE_DEFINITION_MESSAGE = "Unable to load definition for table '%s'";
	
	private static final String ERROR_LOAD_TABLE_DATA_CODE = "LOAD_TABLE_DATA";
	private static final String ERROR_LOAD_TABLE_DATA_MESSAGE = "Unable to load data for table '%s'";
	
	private static final String ERROR_DATA_TYPE_CODE = "DATA_TYPE";
	private static final String ERROR_DATA_TYPE_MESSAGE = "Data type error '%s'";
	
	private static final String ERROR_WRONG_FILTER_CODE = "WRONG_FILTER";
	private static final String ERROR_WRONG_FILTER_MESSAGE = "Filter is wrong: %s";
	
	
	/**
	 * Code such as DB_ALREADY_OPEN, read through getCode so callers can tell failures apart
	 * without parsing the text.
	 */
	private final String code;
	private final String msg;
	/**
	 * Kept alongside the superclass cause so that getMessage can fall back to it.
	 */
	private final Throwable cause;
	
	
	public ArmandoException (String code, String message) {
		super(message);
		this.code = code;
		this.msg = message;
		this.cause = null;
	}
	
	
	public ArmandoException (String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.msg = message;
		this.cause = cause;
	}
	
	public String getCode () {
		return code;
	}
	
	@Override
	public String getMessage () {
		// A null or whitespace-only message counts as empty, and only then is the cause's message
		// used; with no cause the result is an empty string.
		String message = (msg != null) ? msg.trim() : "";
		if (message.isEmpty() && cause != null)
			message = cause.getMessage();
		return message;
	}
	

	public static ArmandoException databaseAlreadyOpenException () {
		return new ArmandoException (ERROR_DATABASE_ALREADY_OPEN_CODE, ERROR_DATABASE_ALREADY_OPEN_MESSAGE); 
	}
	
	
	public static ArmandoException createTableFolderException (String tablename, Exception ex) {
		
		// For tablename users this gives "Unable to create folder for table 'users'" with code
		// CREATE_TABLE_FOLDER.
		String msg = String.format(ERROR_CREATE_TABLE_FOLDER_MESSAGE, tablename);
		return new ArmandoException (ERROR_CREATE_TABLE_FOLDER_CODE, msg, ex); 
	}
	
	
	public static ArmandoException loadTableDefinitionException (String tablename, Exception ex) {
		
		String msg = String.format(ERROR_LOAD_TABLE_DEFINITION_MESSAGE, tablename);
		return new ArmandoException (ERROR_LOAD_TABLE_DEFINITION_CODE, msg, ex); 
	}
	
	
	public static ArmandoException loadTableDataException (String tablename, Exception ex) {
		
		String msg = String.format(ERROR_LOAD_TABLE_DATA_MESSAGE, tablename);
		return new ArmandoException (ERROR_LOAD_TABLE_DATA_CODE, msg, ex); 
	}
	
	
	public static ArmandoException dataTypeException (String message) {
		
		// The free text fills the %s; for example, "abc" gives "Data type error 'abc'" with code
		// DATA_TYPE.
		String msg = String.format(ERROR_DATA_TYPE_MESSAGE, message);
		return new ArmandoException (ERROR_DATA_TYPE_CODE, msg); 
	}
	
	
	public static ArmandoException filterException (String message) {
		
		String msg = String.format(ERROR_WRONG_FILTER_MESSAGE, message);
		return new ArmandoException (ERROR_WRONG_FILTER_CODE, msg); 
	}
}
