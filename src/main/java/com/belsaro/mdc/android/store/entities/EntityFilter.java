/*
 * Decides whether one record, a map from field name to value, passes a filter map built from field
 * names and $-operators. The public filterRecord lets everything through on a null or empty
 * filter; otherwise it calls the private recursive filterRecord. That method treats several keys
 * as an implicit AND and nests $and and $or lists. For a plain field key, it reads the record
 * value and either tests equality or applies the nested operator map to it as the current value a.
 * compare, in, between and like do the tests, the verify methods reject malformed filter values
 * with an EntityException, and typeFromObject picks how values are compared.
 */
package com.belsaro.mdc.android.store.entities;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EntityFilter {
    /**
     * Log tag used for the debug output of $ge.
     */
    public static final String TAG = "ENTITY_FILTER";
    private static final boolean DEBUG = false;
    private static final boolean LIKE_IGNORE_CASE = DEBUG;

    /**
     * Filter rows using operators such as $and, $or, $eq, $ne, $gt, $ge, $lt, $le, $like, $nlike, $in, $nin, $bw
     *
     * @param record the record values by field name
     * @param filter the filter to apply
     * @return True if the record must be displayed otherwise false
     */
    public static boolean filterRecord(Map<String,Object> record, HashMap<String,Object> filter) throws EntityException {

        // If filter is empty, then add record and exit
        if (filter == null || filter.size() == 0) return true;

        // No field value is current yet, so top-level keys are meant to be field names or
        // $and/$or.
        return EntityFilter.filterRecord(record, filter, null);
    }


    /**
     * Chooses which branch of compare is used and so how both operands are cast.
     */
    private enum EntityDataType {
        BOOL,
        INT,
        FLOAT,
        STRING,
    };

    /**
     * Integer and Long share INT, and Float and Double share FLOAT; any other value, including
     * null, throws UnsupportedOperationException, so callers run a verify method first.
     */
    private static EntityDataType typeFromObject(Object a) {
        if (a instanceof Boolean) {
            return EntityDataType.BOOL;
        } else if (a instanceof String) {
            return EntityDataType.STRING;
        } else if (a instanceof Integer || a instanceof Long) {
            return EntityDataType.INT;
        } else if (a instanceof Float || a instanceof Double) {
            return EntityDataType.FLOAT;
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Compare the 2 object and returns
     * @return <0 if a < b
     * @return >0 if a > b
     * @return 0 if a == b
     */
    private static int compare(EntityDataType t, Object a, Object b) throws EntityException {

        // Null sorts before every value and two nulls are equal; a missing field under {"$lt":5}
        // gives compare(null,5) = -1, so the record passes.
        if (a==null && b!=null) return -1;
        if (a!=null && b==null) return 1;
        if (a==null && b==null) return 0;

        // t comes from only one operand, so the other is cast blindly; a String record value
        // checked against a numeric filter value throws ClassCastException.
        switch (t) {
            case BOOL:
                return Boolean.compare((Boolean)a, (Boolean)b);

            case INT:
                // A decimal value on either side is compared as a double so its fraction is kept.
                if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double)
                    return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
                // Integer and Long are both widened to long, so 3 and 3L compare equal.
                return Long.compare(((Number)a).longValue(), ((Number)b).longValue());

            case FLOAT:
                // Mixed widths compare by value: Integer 2 against Double 2.0 gives 0.
                return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());

            case STRING:
                // A non-string record value is compared through its toString(), so Integer 7 is
                // compared as "7".
                return StringUtils.compareTo(a.toString(), b.toString());

            default:
                throw new UnsupportedOperationException();
        }
    }


    /**
     * A non-String operand throws ClassCastException, while a null one passes the cast and makes
     * like return false.
     */
    private static boolean like(Object a, Object b) {
        return like((String)a, (String)b);
    }


    /**
     * Only null and the zero-length string count as empty; "  " and 0 do not.
     */
    private static boolean isEmpty(Object a) {
        if (a == null) return true;
        if (a instanceof String)
            if (((String)a).length() == 0)
                return true;

        return false;
    }

    /**
    * <b>Like</b>. <br>
    * In the pattern, '%' matches a sequence of characters of any length and '_' matches a single character;
    * a backslash before '%' or '_' makes it a plain character.
    *
    * @param s A string.
    * @param pattern A pattern
    *
    * @return {@code true} if the specified pattern matches the specified string, {@code false} otherwise
    *         or when one of them is null.
    */
    public static boolean like(String s, String pattern) {
        // Characters match exactly, so case counts. Trace like("hello","h%o"): 'h' matches, '%'
        // only sets prevChar, then 'o' is searched from index 1 and found at 4, and like("","")
        // returns true.
        if (s == null || pattern == null)
            return false;

        final int sLen = s.length();
        final int patLen = pattern.length();

        boolean isEscape = false;
        boolean isMatchTwo=false;
        char prevChar = 0;

        int sIdx = 0;
        int patIdx = 0;
        for(; patIdx < patLen; patIdx++) {

            final char patChar = pattern.charAt(patIdx);

            // isEscape is recomputed for each pattern character and its last value is read again
            // after the loop.
            isEscape= (prevChar=='\\' && (patChar == '%' || patChar == '_'));

            isMatchTwo = !isEscape && (patChar == '_');

            if (!isEscape && (patChar == '%')) {
                // The next plain character is searched for, see prevChar
            } else if (isMatchTwo) {
                // '_' must consume one character, so "a_" fails on "a".
                if (sIdx >= sLen) {
                    return false;
                }
                // '_' only advances the position and never compares the character.
                sIdx++;
            } else {
                // All other characters; a backslash is skipped
                if (patChar != '\\') {
                    if (sIdx >= sLen) {
                        return false;
                    }

                    // Every occurrence is tried, not just the first: like("abab","%b") fails after
                    // the b at index 1, since "ab" is left over, but succeeds with the b at index
                    // 3.
                    if (prevChar == '%') {
                        // The rest of the pattern is tried after each occurence of patChar
                        for (int toSearch = s.indexOf(patChar, sIdx); toSearch >= 0; toSearch = s.indexOf(patChar, toSearch + 1)) {
                            // The recursive call starts with a fresh prevChar, so the rest of the
                            // pattern is matched anchored at the start of the remaining text.
                            if (like(s.substring(toSearch + 1), pattern.substring(patIdx + 1))) {
                                return true;
                            }
                        }
                        // No occurence lets the rest of the pattern match
                        return false;
                    }
                    else {
                        char sChar = s.charAt(sIdx);
                        if (sChar != patChar) {
                            return false;
                        }
                        sIdx++;
                    }
                }
            }
            // A '_' right after a '%' keeps the '%' open
            if (!isMatchTwo || prevChar != '%') prevChar = patChar;
        }

        // A '%' at the end of the pattern allows unmatched characters at the end of s.
        return (prevChar == '%' && !isEscape) || sIdx >= sLen;
    }

    /**
     * Type t comes from the field value, and each list element is cast to match it. An empty list
     * gives false, so $nin with [] passes every record.
     */
    private static boolean in(EntityDataType t, Object a, ArrayList a_a) throws EntityException {
        int len = a_a.size();
        Object o = null;

        for (int i=0; i<len; i++) {
            o = a_a.get(i);
            if (compare(t, a, o) == 0) return true;
        }

        return false;
    }

    private static boolean between(EntityDataType t, Object a, ArrayList a_a) throws EntityException {
        // Both bounds are inclusive and must be given low first: 5 in [1,10] passes, but 5 in
        // [10,1] fails because 5 >= 10 is false.
        return compare(t, a, a_a.get(0)) >= 0 && compare(t, a, a_a.get(1)) <= 0;
    }

    private static void verifyStringOrNumberOrBoolean(Object a0, String op) throws EntityException {
        // null is rejected, so $eq cannot be used to test for a missing field.
        if ((a0 == null) ||
                (!(a0 instanceof String) &&
                        !(a0 instanceof Integer) &&
                        !(a0 instanceof Float) &&
                        !(a0 instanceof Long) &&
                        !(a0 instanceof Double) &&
                        !(a0 instanceof Boolean))) {
            throw EntityException.filterException(op + " should have a string or number field, found " + a0);
        }
    }

    private static void verifyStringOrNumber(Object a0, String op) throws EntityException {
        // Like the check above, but Boolean is not accepted, so $ne, $gt, $ge, $lt, $le and the
        // field value of $in/$nin reject booleans.
        if ((a0 == null) ||
                (!(a0 instanceof String) &&
                        !(a0 instanceof Integer) &&
                        !(a0 instanceof Float) &&
                        !(a0 instanceof Long) &&
                        !(a0 instanceof Double))) {
            throw EntityException.filterException(op + " should have a string or number field, found " + a0);
        }
    }

    private static void verifyNumber(Object a0, String op) throws EntityException {
        // A null operand fails every instanceof test and is rejected.
        if ((!(a0 instanceof Integer) &&
                        !(a0 instanceof Float) &&
                        !(a0 instanceof Long) &&
                        !(a0 instanceof Double))) {
            throw EntityException.filterException(op + " should have a number field, found " + a0);
        }
    }

    private static void verifyString(Object a0, String op) throws EntityException {
        if ((!(a0 instanceof String))) {
            throw EntityException.filterException(op + " should have a string field, found " + a0);
        }
    }

    private static void verifyArray(Object a0, String op) throws EntityException {
        if ((!(a0 instanceof ArrayList))) {
            throw EntityException.filterException(op + " should have an array field, found " + a0);
        }
    }

    private static void verifyArray(Object a0, int len, String op) throws EntityException {
        verifyArray(a0, op);
        // Used by $bw to require exactly a [low, high] pair.
        if (((ArrayList)a0).size() != len) {
            throw EntityException.filterException(op + " should have "+len+" length for " + op + " operation");
        }
    }



    /**
     * a is the value of the field whose nested operator map is being applied; it is null at the
     * top level and inside each $and/$or element.
     */
    private static boolean filterRecord(Map<String,Object> record, Map<String,Object> filtersMap, Object a) throws EntityException {
        // Each entry is checked alone through a one-entry map, stopping at the first failure;
        // {"age":{"$ge":18,"$lt":65}} checks $ge then $lt against the same age. The map can be
        // reused because each call has finished with it before the next clear.
        if (filtersMap.size()>1) {
            // an implicit AND clause exists
            HashMap<String,Object> filtersAsHash = new HashMap<>();
            for (String op : filtersMap.keySet()) {
                filtersAsHash.clear();
                filtersAsHash.put(op, filtersMap.get(op));
                if (!EntityFilter.filterRecord(record, filtersAsHash, a)) return false;
            }
            return true;
        }

        String op = null;
        Iterator<String> iterOp = filtersMap.keySet().iterator();
        if (iterOp.hasNext()) {
            op = iterOp.next();
        } else {
            // A nested empty map such as {} inside $and throws, unlike an empty top-level filter,
            // which passes.
            throw EntityException.filterException("Filter "+filtersMap+" is empty");
        }

        // ------------------------------------------------
        // Start of comparing
        // ------------------------------------------------
        Object filterValue = filtersMap.get(op);

        // RECURSIVE AND OR
        // ------------------------------------------------
        if (op.equals("$and")) {
            // Nested filter
            verifyArray(filterValue, op);

            // Elements are cast to maps without checks; an empty $and list passes the record.
            for (HashMap<String,Object> f : (ArrayList<HashMap<String, Object>>)filterValue) {
                if (!EntityFilter.filterRecord(record, f, null)) return false;
            }
            // Nested filters restart with no current field value, so each must name its own field.
            return true;  
        }

        else if (op.equals("$or")) {
            // Nested filter
            verifyArray(filterValue, op);

            for (HashMap<String,Object> f : (ArrayList<HashMap<String, Object>>)filterValue) {
                if (EntityFilter.filterRecord(record, f, null)) return true;
            }
            // An empty $or list rejects the record.
            return false;
        }

        // ------------------------------------------------
        // Comparators
        // ------------------------------------------------

        else if (op.equals("$eq")) {
            // Type is taken from the filter value; unlike the other comparators, $eq also accepts
            // a Boolean.
            verifyStringOrNumberOrBoolean(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            int r = EntityFilter.compare(t, a, filterValue);
            if (r == 0) return true;
        }

        else if (op.equals("$ne")) {
            verifyStringOrNumber(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            int r = EntityFilter.compare(t, a, filterValue);
            // A missing field compares as -1 here, so {"$ne":5} passes records that lack the
            // field.
            if (r != 0) return true;
        }

        else if (op.equals("$gt")) {
            verifyStringOrNumber(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            int r = EntityFilter.compare(t, a, filterValue);
            // As with the other comparators, a failed test falls through to the final return
            // false.
            if (r > 0) return true;
        } else if (op.equals("$ge")) {
            verifyStringOrNumber(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            // Logs the filter value, the field value and the chosen type at debug level.
            Logger.d(TAG,"$ge comp a: {}, comp b: {}, type: {}", new Object[] {filterValue, a, t});
            int r = EntityFilter.compare(t, a, filterValue);
            if (r >= 0) return true;
        } else if (op.equals("$lt")) {
            verifyStringOrNumber(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            int r = EntityFilter.compare(t, a, filterValue);
            if (r < 0) return true;
        } else if (op.equals("$le")) {
            verifyStringOrNumber(filterValue, op);

            EntityDataType t = typeFromObject(filterValue);
            int r = EntityFilter.compare(t, a, filterValue);
            if (r <= 0) return true;
        }

        // ------------------------------------------------
        // Strings
        // ------------------------------------------------
        else if (op.equals("$like")) {
            verifyString(filterValue, op);

            // A missing field makes like return false, so $nlike passes such records.
            return EntityFilter.like(a, filterValue);
        } else if (op.equals("$nlike")) {
            verifyString(filterValue, op);

            return !EntityFilter.like(a, filterValue);
        }

        // ------------------------------------------------
        // IN CONDITION
        // ------------------------------------------------
        else if (op.equals("$in")) {
            // The type comes from the field value, so a missing or Boolean field throws instead of
            // failing the match.
            verifyStringOrNumber(a, op);
            verifyArray(filterValue, op);

            EntityDataType t = typeFromObject(a);
            return EntityFilter.in(t, a, (ArrayList)filterValue);
        }

        else if (op.equals("$nin")) {
            verifyStringOrNumber(a, op);
            verifyArray(filterValue, op);

            EntityDataType t = typeFromObject(a);
            return !EntityFilter.in(t, a, (ArrayList) filterValue);
        }
        // ------------------------------------------------
        // BETWEEN
        // ------------------------------------------------
        else if (op.equals("$bw")) {
            // The field itself must be numeric; a missing field throws.
            verifyNumber(a, op);
            verifyArray(filterValue, 2, op);

            EntityDataType t = typeFromObject(a);
            return EntityFilter.between(t, a, (ArrayList) filterValue);
        }
        else if (op.startsWith("$")) {
            // Any other $-prefixed key is an unknown operator and throws rather than being read as
            // a field name.
            throw EntityException.filterException("Operator "+op+" not valid for field "+filterValue);
        } else {
            // SIMPLE $EQ
            Object b = record.get(op);
            // actual, expected, recordObject
            boolean isString =  (filterValue instanceof String);
            // Double and Long are accepted as well as Integer and Float, which matches
            // typeFromObject.
            boolean isNumber = (filterValue instanceof Integer) ||
            (filterValue instanceof Float) ||
            (filterValue instanceof Long) ||
            (filterValue instanceof Double) ;
            boolean isBoolean = (filterValue instanceof Boolean);

            // SPECIAL $empty or $nempty
            if( isString ) {
                // "$empty" and "$nempty" are reserved, so {"note":"$empty"} passes when note is
                // missing, null or "", and a field holding the literal text "$empty" cannot be
                // matched by equality.
                if( filterValue.equals("$empty") ) {
                    return EntityFilter.isEmpty(b);
                }
                if( filterValue.equals("$nempty") ) {
                    return !EntityFilter.isEmpty(b);
                }
            }
            // DEFAULT
            if ( isString || isNumber || isBoolean ) {
                verifyStringOrNumberOrBoolean(filterValue, "SIMPLE $eq");

                EntityDataType t = typeFromObject(filterValue);
                // Type comes from the filter value, so {"age":30} against a record whose age is
                // the String "30" throws ClassCastException, and a missing field compares as -1
                // and fails.
                int r = EntityFilter.compare(t, b, filterValue);
                if (r == 0) return true;
            } else if (filterValue instanceof Map) {
                // Operators nested under a field name are applied to the field value
                return EntityFilter.filterRecord(record, (Map<String,Object>)filterValue, b);
            } else {
                // Lists and null filter values under a field name land here; for example,
                // {"tags":["a"]} throws.
                throw EntityException.filterException("Filter "+filterValue+" is not valid");
            }
        }

        // Reached when a comparator's test fails or a simple equality does not match.
        return false;
    }
}
