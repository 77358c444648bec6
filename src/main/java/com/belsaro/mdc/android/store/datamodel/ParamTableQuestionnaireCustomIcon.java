/*
 * Views a ParamTable row as a questionnaire custom-icon entry: category PARAM_CATEGORY, the
 * questionnaire id as parameter name and the icon in the parameter value. One constructor copies
 * all thirteen fields of an existing row, the other builds a fresh row with empty custom strings
 * and zero numeric custom fields.
 */
package com.belsaro.mdc.android.store.datamodel;

import com.belsaro.android.lib.util.StringUtils;

public class ParamTableQuestionnaireCustomIcon extends ParamTable {

    public static final String PARAM_CATEGORY = "questionnaire_icon";

    public ParamTableQuestionnaireCustomIcon(ParamTable paramTable) {
        // A null row leaves the fields as ParamTable's no-argument constructor sets them; the
        // category is not checked, so a row of any category is copied as is.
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

    public ParamTableQuestionnaireCustomIcon(int questionnaireId, String customIcon) {
        super("","","",
                "","",
                PARAM_CATEGORY,
                String.valueOf(questionnaireId),
                customIcon,
                0L,0L,0L,0D,0D);
    }

    /**
     * Trims the stored parameter value with StringUtils.trim before returning it.
     */
    public String getCustomIcon() {
        return StringUtils.trim(getParamvalue());
    }
}
