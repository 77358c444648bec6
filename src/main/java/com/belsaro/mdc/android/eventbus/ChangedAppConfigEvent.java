/*
 * Carries a list of category strings.
 */
package com.belsaro.mdc.android.eventbus;

import java.util.ArrayList;

public class ChangedAppConfigEvent {

    private ArrayList<String> category;

    public ChangedAppConfigEvent(ArrayList<String> category){
        this.category = category;
    }

    /**
     * A null list yields a fresh empty list on each call, so anything added to that result is not
     * kept.
     */
    public ArrayList<String> getCategory() {
        return category == null ? new ArrayList<>() : category;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String val: getCategory()) {
            // Each value after the first gets a comma-space prefix, so ["a", "b"] prints as
            // category=a, b.
            if (stringBuilder.length() != 0) {
                val = ", " + val;
            }
            stringBuilder.append(val);
        }
        return "ChangedAppConfigEvent{" +
                "category=" + stringBuilder +
                '}';
    }
}
