/*
 * Defines the errors of the MagicData domain. Input checks for group id, category, key and
 * execution type get fixed messages. Add, delete and commit failures are wrapped, keeping the
 * underlying exception as the cause. All are built directly as ModuleException with this domain,
 * and none go through the shared helpers in ModuleErrors.
 */
package com.belsaro.mdc.android.modules.excepion;

@SuppressWarnings("unused")
public class MagicDataModuleErrors extends ModuleErrors {

    /**
     * Unlike the other domains shown, this string has no Module suffix.
     */
    public static final String DOMAIN_ERROR = "com.belsaro.MagicData";

    /*
*=======================================
* Errors cross methods
*=======================================
*/
    private static final String ERROR_INVALID_DATA_GROUP_ID_MESSAGE = "Invalid data group id";
    private static final String ERROR_INVALID_DATA_GROUP_ID_CODE = "INVALID_DATA_GROUP_ID";
    public static ModuleException invalidDataGroupIdException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_INVALID_DATA_GROUP_ID_CODE, ERROR_INVALID_DATA_GROUP_ID_MESSAGE);
    }

    private static final String ERROR_CATEGORY_EMPTY_MESSAGE = "Category is empty";
    private static final String ERROR_CATEGORY_EMPTY_CODE = "CATEGORY_EMPTY";
    public static ModuleException categoryEmptyException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_CATEGORY_EMPTY_CODE, ERROR_CATEGORY_EMPTY_MESSAGE);
    }

    private static final String ERROR_KEY_EMPTY_MESSAGE = "Key is empty";
    private static final String ERROR_KEY_EMPTY_CODE = "KEY_EMPTY";
    public static ModuleException keyEmptyException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_KEY_EMPTY_CODE, ERROR_KEY_EMPTY_MESSAGE);
    }

    private static final String ERROR_INVALID_EXECUTION_TYPE_MESSAGE = "execution type must be SYNC or ASYNC";
    private static final String ERROR_INVALID_EXECUTION_TYPE_CODE = "INVALID_EXECUTION_TYPE";
    /**
     * The message names SYNC and ASYNC as the accepted values, but this factory checks nothing
     * itself.
     */
    public static ModuleException invalidExecutionTypeException(){
        return new ModuleException(DOMAIN_ERROR, ERROR_INVALID_EXECUTION_TYPE_CODE, ERROR_INVALID_EXECUTION_TYPE_MESSAGE);
    }

    private static final String ERROR_ADD_DATA_MESSAGE = "Adding data error";
    private static final String ERROR_ADD_DATA_CODE = "ADD_DATA";
    public static ModuleException addDataException(Exception cause){
        // The four-argument constructor records the cause. ModuleException.getMessage uses the
        // cause's message only when the stored message is empty, so here the fixed text is
        // returned and the cause's detail is reached through getCause.
        return new ModuleException(DOMAIN_ERROR, ERROR_ADD_DATA_CODE, ERROR_ADD_DATA_MESSAGE, cause);
    }

    private static final String ERROR_DELETE_DATA_MESSAGE = "Delete data error";
    private static final String ERROR_DELETE_DATA_CODE = "DELETE_DATA";
    public static ModuleException deleteDataException(Exception cause){
        return new ModuleException(DOMAIN_ERROR, ERROR_DELETE_DATA_CODE, ERROR_DELETE_DATA_MESSAGE, cause);
    }

    private static final String ERROR_COMMIT_MESSAGE = "Commit data error";
    private static final String ERROR_COMMIT_CODE = "COMMIT_DATA";
    /**
     * Follows the same pattern as add and delete, a fixed message plus the wrapped cause. A null
     * cause gives an exception with no cause.
     */
    public static ModuleException commitDataException(Exception cause){
        return new ModuleException(DOMAIN_ERROR, ERROR_COMMIT_CODE, ERROR_COMMIT_MESSAGE, cause);
    }

}
