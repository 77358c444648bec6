/*
 * Views a ParamTable row as the last-access time of one questionnaire, keyed by category
 * PARAM_CATEGORY and the questionnaire id as parameter name, with the time kept in custom6 as
 * epoch milliseconds. One constructor copies all thirteen fields of an existing row, the other
 * builds a fresh row from an id and a Date.
 */
package com.belsaro.mdc.android.store.datamodel;

import java.util.Date;

public class ParamTableQuestionnaireLastAccess extends ParamTable {
    
    public static final String PARAM_CATEGORY = "questionnaire_last_access";

    public ParamTableQuestionnaireLastAccess(ParamTable paramTable) {
        if (paramTable!=null) {

            setCustom1(paramTable.getCustom1());
            setCustom2(paramTable.getCustom2());
            setCustom3(paramTable.getCustom3());
            setCustom4(paramTable.getCustom4());
            setCustom5(paramTable.getCustom5());

            setParamcategory(paramTable.getParamcategory());
            setParamname(paramTable.getParamname());
            setParamvalue(paramTable.getParamvalue());

            setCustom6(paramTable.getCustom6());
            setCustom7(paramTable.getCustom7());
            setCustom8(paramTable.getCustom8());
            setCustom9(paramTable.getCustom9());
            setCustom10(paramTable.getCustom10());
        }
    }

    /**
     * lastAccessTime must be non-null; its getTime value goes into custom6, e.g. a Date at 1000 ms
     * stores 1000, while the parameter value stays empty.
     */
    public ParamTableQuestionnaireLastAccess(int questionnaireId, Date lastAccessTime) {
        super("","","",
                "","",
                PARAM_CATEGORY,
                String.valueOf(questionnaireId),
                "",
                lastAccessTime.getTime(),0L,0L,0D,0D);
    }

    /**
     * Rebuilds a Date from custom6, so a copied row whose custom6 is 0 yields the epoch start.
     */
    public Date getLastAccessTime() {
        return new Date(getCustom6());
    }
}
