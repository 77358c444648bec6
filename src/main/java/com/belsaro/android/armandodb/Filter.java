package com.belsaro.android.armandodb;

import com.belsaro.android.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Matches one record, given as field name to raw string value, against a nested filter map.
 * Operator keys start with "$"; any other key is a field name.
 */
class Filter {
	public static final String TAG = "ARMANDO_FILTER";

	private final static boolean DEBUG = false;

	private final HashMap<String, Field> tableDef;
	private final HashMap<String, Object> filter;
	
	Filter(HashMap<String, Field> tableDef, HashMap<String, Object> filter) {
		this.tableDef = tableDef;
		this.filter   = filter;
	};

	
	/* PUBLIC METHODS */
	
	
	
	/**
	 * Filter record on the basis of defined filter
	 * @param values record values by field name
	 * @return true if record match with rules, false otherwise
	 */
	protected boolean filterRecord(Map<String, String> values) {

		if (this.filter == null || this.filter.size() == 0)
			return true;
		else
			return filterRecord(values, this.filter, null, null);
	}

	
	
	/* PRIVATE METHODS */
	
	
	
	/**
	 * Return the data type of a field
	 * @param fieldName
	 * @return the data type, or null if the field does not exist
	 */
	private Field.DataType getFieldType(String fieldName) {
		Field field = tableDef.get(fieldName);
		if (field != null)
			return field.getDataType();
		else
			return null;
	}

	/**
	 * Check if a field exists
	 * @param fieldName
	 * @return true if the field is defined in the table
	 */
	private boolean existField(String fieldName) {
		return tableDef.get(fieldName) != null;
	}

	/**
	 * COMPARE 2 VALUES
	 * @param fieldName
	 * @param type
	 * @param value1 record value
	 * @param value2 filter value
	 * @return negative, zero or positive as value1 is less than, equal to or greater than value2
	 * @throws ArmandoException 
	 */
	private int compare(String fieldName, Field.DataType type, String value1, Object value2) throws ArmandoException {
		
		// A null sorts before any value, and two nulls are equal. So $eq null matches only a
		// missing or null record value.
		if (value1 != null && value2 != null) {
			switch (type) {
			case BOOL:
				// The filter value must already have the field's Java type (Boolean, or any Number
				// for INT and FLOAT); otherwise the cast throws ClassCastException.
				return Boolean.compare(Util.parseBoolean(value1), (boolean)value2);
			case INT:
				// Both sides are compared as long, so a filter value of 2.9 on an INT field is
				// truncated to 2.
				return Long.compare(Util.parseLong(value1), ((Number)value2).longValue());
			case FLOAT:
				return Double.compare(Util.parseDouble(value1), ((Number)value2).doubleValue());
			case STRING:
				return StringUtils.compareTo(value1, value2.toString());
			default:
				throw ArmandoException.dataTypeException("for field " + fieldName + "(" + type + ")");
			}
		} else {
			
			if (value1 != null)
				return +1;
			else if (value2 != null)
				return -1;
			else
				return 0;
		}
	}

	
	/*
	 * LIKE COMPARE
	 * @param value1 Record value
	 * @param value2 filter string/pattern
	 */
	private boolean like(Object value1, Object value2) {
		// A null record value is passed on as null, and the null-tolerant overload reports no
		// match.
		return like(value1 == null ? null : value1.toString(), value2.toString());
	}
	
	/*
	 * CHECK IF AN OBJECT IS EMPTY
	 * String - length must be 0
	 * Number - return always FALSE
	 * @param value Record value
	 */
	private boolean isEmpty(Object value) {
		if (value == null)
			return true;
		else if (value instanceof java.lang.String)
			return ((String)value).length() == 0;
		else
			return false;
	}

	/**
	 * SQL-style LIKE: % matches any run of characters, _ matches exactly one, and a backslash
	 * makes the next character literal. Matching is case-sensitive.
	 */
	public boolean like(final String inputString, final String likePattern) {
		if (inputString == null || likePattern == null)
			return false;
	    int inLen = inputString.length();
	    int likeLen = likePattern.length();

	    int idxI = 0;    // index of current character in the inputString
	    int idxL = 0;    // index of current character in the likePattern
	    char escape = '\0';    // previous pattern character
	    char escapeNext;    // next character escape
	    boolean escaping = false;    // next character is escaping
	    while (idxL < likeLen) {
	        char patternChar = likePattern.charAt(idxL);
	        escapeNext = patternChar;
	        // The previous pattern character, not an escape state, decides escaping. So "\\\\%"
	        // still treats the % as escaped.
	        escaping = escape == '\\';
	        if (!escaping && patternChar == '%') {
	            // pattern % means that 0 or many characters may go on: the next symbol is searched
	        }
	        else if (!escaping && patternChar == '_') {
	            // pattern _ corresponds to any single character
	            if (idxI < inLen)
	                idxI++;    // we have a character in the input, read it
	            else
	                return false; // happens if pattern is "ANY string _" and input is "any string"
	        }
	        else if (patternChar != '\\') {
	            // just a symbol, not a control character
	            if (idxI < inLen) {
	                // works also for 0,1 characters
	                if (escape == '%') {
	                    // now we have % followed by a plain symbol: the rest of the pattern is tried after each place it is found
	                    for (int foundAt = inputString.indexOf(patternChar, idxI); foundAt >= 0; foundAt = inputString.indexOf(patternChar, foundAt + 1))
	                        if (like(inputString.substring(foundAt + 1), likePattern.substring(idxL + 1)))
	                            return true;
	                    return false;    // no place lets the rest of the pattern match
	                }
	                else {
	                    // plain symbol to be just compared against next symbol in the inputString
	                    if (inputString.charAt(idxI) != patternChar)
	                        return false;
	                    idxI++;
	                }
	            }
	            else
	                return false;
	        }
	        idxL++;
	        // a _ right after % keeps the % open
	        if (escaping || patternChar != '_' || escape != '%')
	            escape = escapeNext;
	    }
	    // Leftover input is accepted only after a % that ends the pattern
	    return idxI == inLen || (escape == '%' && !escaping);
	}
	
	/**
	 * VERIFICA SE UN VALORE E CONTENUTO IN UNA LISTA
	 * @param value2
	 * @param value1
	 * @return true/false
	 * @throws ArmandoException 
	 */
	private boolean in(String fieldName, Field.DataType type, String value1, Object value2) throws ArmandoException {
		try {
			// Any failure, including a comparison that throws an ArmandoException, is reported as
			// a malformed list.
			ArrayList<?> list = (ArrayList<?>) value2;
			for (int i=0; i<list.size(); i++) {
				int compare = compare(fieldName, type, value1, list.get(i));
				if (compare == 0)
					return true;
			}
			return false;
		} catch (Exception ex) {
			throw ArmandoException.filterException("$in should have a list of values, found " + value2);
		}
	}

	
	/**
	 * VERIFICA SE UN VALORE E COMPRESO TRA IL VALORE MIN E MAX
	 * @param value2 [min, max]
	 * @param value1
	 * @return true/false
	 * @throws ArmandoException 
	 */
	private boolean between(String fieldName, Field.DataType type, String value1, Object value2) throws ArmandoException {
		try {
			ArrayList<?> range = (ArrayList<?>) value2;
			// The range is inclusive at both ends; [min, max] need at least two elements, and
			// extra ones are ignored.
			return (compare(fieldName, type, value1, range.get(0)) >= 0 && compare(fieldName, type, value1, range.get(1)) <= 0);
		} catch (Exception ex) {
			throw ArmandoException.filterException("$bw should have a min and max values, found " + value2);
		}
	}

	
	/**
	 * FILTRA IL RECORD SULLA BASE DEI CRITERI DEFINITI
	 * @param values
	 * @param filterMap
	 * @param recordValue
	 * @param fieldName
	 * @return true/false
	 * @throws ArmandoException 
	 */
	private boolean filterRecord(Map<String, String> values, Map<String, Object> filterMap, String recordValue, String fieldName) throws ArmandoException {
		
		// A map of one entry is one rule; a map of several is split into one-entry maps joined by
		// a logical AND.
		switch (filterMap.size()) {
		case 0:
			throw ArmandoException.filterException("Filter " + filterMap + " is empty");			
			
		case 1: // si utilizza un solo elemento tramite un FOR in quanto il key è dinamico

			for(String key : filterMap.keySet()) {
		
				Object filterValue = filterMap.get(key);

				// un filtro con valore null viene saltato
				if (filterValue == null)
					continue;
				
				if (key.equals("$and")) {
					try {
						ArrayList<?> filters = (ArrayList<?>)filterValue;
						for (int i=0; i<filters.size(); i++) {
							// Each element must be a HashMap, and an empty list gives true. A cast
							// failure or an ArmandoException from a nested rule is rethrown as
							// this list error.
							boolean check = filterRecord(values, (HashMap<String, Object>)filters.get(i), null, key);
							if (!check) {
								return false;
							}
						}
						return true;
					} catch (Exception ex) {
						throw ArmandoException.filterException("$and should have an array field, found " + filterValue);
					}
				}
				
				if (key.equals("$or")) {
					try {
						ArrayList<?> filters = (ArrayList<?>)filterValue;
						for (int i=0; i<filters.size(); i++) {
							// An empty $or list gives false.
							boolean check = filterRecord(values, (HashMap<String, Object>)filters.get(i), null, key);
							if (check) {
								return true;
							}
						}
						return false;
					} catch (Exception ex) {
						throw ArmandoException.filterException("$or should have an array field, found " + filterValue);
					}
				}
				
				// se il campo non esiste nella tabella il filtro non è soddisfatto
				if (key.equals("$eq")) {
					// Operator keys use the field name from the enclosing level. At the top level
					// or inside $and/$or that name is null or "$and"/"$or", so the field does not
					// exist and the rule fails.
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) == 0;
				} else if (key.equals("$ne")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) != 0;
				} else if (key.equals("$gt")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) > 0;
				} else if (key.equals("$ge")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) >= 0;
				} else if (key.equals("$lt")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) < 0;
				} else if (key.equals("$le")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return compare(fieldName, getFieldType(fieldName), recordValue, filterValue) <= 0;
				} else if (key.equals("$like")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return like(recordValue, filterValue);
				} else if (key.equals("$nlike")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return !like(recordValue, filterValue);
				} else if (key.equals("$in")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return in(fieldName, getFieldType(fieldName), recordValue, filterValue);
				} else if (key.equals("$nin")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return !in(fieldName, getFieldType(fieldName), recordValue, filterValue);
				} else if (key.equals("$bw")) {
					if (!existField(fieldName)) {
						return false;
					} else
						return between(fieldName, getFieldType(fieldName), recordValue, filterValue);
				} else if (key.startsWith("$")) {
					// Any other "$" key is rejected, so a field name cannot start with "$".
					throw ArmandoException.filterException("Operator " + key + " not valid for field " + filterValue);
				} else {
					
					String v2 = values.get(key);
					
					// A nested map such as {"age": {"$gt": 18}} is evaluated with this field's
					// record value and name.
					if (filterValue instanceof Map){
						return filterRecord(values, (Map<String, Object>)filterValue, v2, key);
					} else {
						
						if (!existField(key))
							return false;

						Field.DataType dataType = getFieldType(key);
						if (dataType == null)
							throw ArmandoException.filterException("Filter " + filterValue + " is not valid");
						else if (dataType == Field.DataType.STRING && filterValue.equals("$empty"))
							return isEmpty(v2);
						else if (dataType == Field.DataType.STRING && filterValue.equals("$nempty"))
							return !isEmpty(v2);
						else {
							// A plain value means equality: {"name": "x"} is the same as {"name":
							// {"$eq": "x"}}.
							return compare(key, dataType, v2, filterValue) == 0;			
						}							
					}
				}
			}
			// Reached only when the single entry has a null value, so a filter holding only a null
			// value is an error, not a match.
			throw ArmandoException.filterException("Filter " + filterMap + " is empty");
			
		default: // più di un elemento: il controllo va eseguito in un AND logico
			
			// One scratch map is reused for each key. This holds only because the recursive call
			// does not keep a reference to it.
			HashMap<String, Object> map = new HashMap<String, Object>();
			for(String key : filterMap.keySet()) {
				map.clear();
				map.put(key, filterMap.get(key));
				// The enclosing field name and record value are passed down so that a bare operator
				// such as {"$gt": 5} at this level applies to that field.
				if (!filterRecord(values, map, recordValue, fieldName))
					return false;
			}
			return true;
		}
	}
	
}
