/*
 * Converts dates and times between a locale-dependent view format shown to users and fixed
 * internal string formats: dd/MM/yyyy, HH:mm, and the two joined by a space. The view date pattern
 * comes from the device's short date style, is forced to a four-digit year, and is cached on first
 * use. Date-time view patterns are made by appending " HH:mm" to a clone of that cached formatter.
 * Every public method switches on the requested Type and logs errors rather than throwing them.
 * String results fall back to an empty string, and parsed dates fall back to the current time.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppDateTimeFormat {

	public static final String TAG = "APP_DATETIME_FORMAT";

	private static final String INTERNAL_DATE_FORMAT_PATTERN = "dd/MM/yyyy";
	private static final String INTERNAL_TIME_FORMAT_PATTERN = "HH:mm";
	private static final String VIEW_TIME_FORMAT_PATTERN = "HH:mm";
	
	/**
	 * The internal formatters use a fixed locale with numeric-only patterns, so their output does
	 * not depend on the device locale.
	 */
	private static final DateFormat mDateInternalFormat = new SimpleDateFormat(INTERNAL_DATE_FORMAT_PATTERN, Locale.ITALY);
	private static final DateFormat mTimeInternalFormat = new SimpleDateFormat(INTERNAL_TIME_FORMAT_PATTERN, Locale.ITALY);
	private static final DateFormat mDateTimeInternalFormat = new SimpleDateFormat(INTERNAL_DATE_FORMAT_PATTERN + " " + INTERNAL_TIME_FORMAT_PATTERN, Locale.ITALY);

	private static final DateFormat mTimeViewFormat = new SimpleDateFormat(VIEW_TIME_FORMAT_PATTERN, Locale.ITALY);
	/**
	 * getViewDateFormatter builds this on first use, and every view date and date-time operation
	 * then reuses it; null means it has not been built yet.
	 */
	private static SimpleDateFormat mDateViewFormat = null;
	
	public enum Type {
		DATE, TIME, DATE_TIME
	}	
	
	
	

	/**
	 * Reads the SHORT date pattern for the default locale at the first call, trims it and rewrites
	 * its year field to yyyy, so a pattern such as d/M/yy becomes d/M/yyyy. A count of zero, or of
	 * more than three y letters, leaves the pattern as it is. Because the result is cached, later
	 * changes to the default locale are not picked up.
	 */
	private static SimpleDateFormat getViewDateFormatter() {
		if(mDateViewFormat == null){
			// Trim the string
			String base = StringUtils.trim(((SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault())).toPattern());
			
			int count;
			
			// Count the occurrences of "y" in the locale pattern
			count = StringUtils.countOccurrences(base, "y");
			// If count = 1 --> force to yyyy from y
			if(count == 1){
				// With a single y, replacing each "y" turns it into exactly one yyyy.
				base = StringUtils.replace(base, "y", "yyyy");
				
			}
			// If count = 2 --> force to yyyy from yy
			else if(count == 2){
				base = StringUtils.replace(base, "yy", "yyyy");
			}
			// If count = 3 --> force to yyyy
			else if(count == 3){
				base = StringUtils.replace(base, "yyy", "yyyy");
			}
			
			mDateViewFormat = new SimpleDateFormat(base, Locale.getDefault());
		}
		
		return mDateViewFormat;
	}

	
	
	
	/**
	 * Parses a user-entered value in the view format and re-emits it in the internal format; for
	 * TIME, "9:05" parses under HH:mm and comes out as "09:05". Returns an empty string when
	 * parsing fails or when the type matches no branch.
	 */
	public static String internalFormat(Type type, String value){
    	if(type == Type.DATE){
        	try {
        		Date tmpDate = getViewDateFormatter().parse(value);
        		return mDateInternalFormat.format(tmpDate);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "internalFormat: " + value);
			}
    	}
    	else if(type == Type.TIME){
        	try {
        		Date tmpDate = mTimeViewFormat.parse(value);
        		return mTimeInternalFormat.format(tmpDate);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "internalFormat: " + value);
			}
    	}
    	else if(type == Type.DATE_TIME){
        	try {
        		// Cloning leaves the shared cached formatter's pattern untouched; applying the
        		// extended pattern to it directly would make later DATE calls parse and format
        		// with the time appended.
        		SimpleDateFormat dateFormat = (SimpleDateFormat) getViewDateFormatter().clone();
        		dateFormat.applyPattern(dateFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);
        		
        		Date tmpDate = dateFormat.parse(value);
        		return mDateTimeInternalFormat.format(tmpDate);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "internalFormat: " + value);
			}
    	}
    	
		return "";
    }
	

    
    /**
     * Formats the given date in the view format; the DATE_TIME pattern is the view date pattern
     * plus " HH:mm". Returns an empty string when formatting throws, for example on a null date.
     */
    public static String viewFormat(Type type, Date date){
    	if(type == Type.DATE){
        	try {
        		return getViewDateFormatter().format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	else if(type == Type.TIME){
        	try {
        		return mTimeViewFormat.format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	else if(type == Type.DATE_TIME){
        	try {
        		SimpleDateFormat tmpDateFormat = (SimpleDateFormat) getViewDateFormatter().clone();
        		tmpDateFormat.applyPattern(tmpDateFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);
        		
        		return tmpDateFormat.format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	
		return "";
    }
    
    
    /**
     * Works like viewFormat(Type, Date) applied to the current moment, which is taken once on
     * entry.
     */
    public static String viewFormat(Type type){
		Date date = new Date();
    	
		if(type == Type.DATE){
        	try {
        		return getViewDateFormatter().format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	else if(type == Type.TIME){
        	try {
        		return mTimeViewFormat.format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	else if(type == Type.DATE_TIME){
        	try {
        		SimpleDateFormat tmpDateFormat = (SimpleDateFormat) getViewDateFormatter().clone();
        		tmpDateFormat.applyPattern(tmpDateFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);
        		
        		return tmpDateFormat.format(date);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewFormat: " + date);
			}
    	}
    	
		return "";
    }
    

    /**
     * Parses a view-format string back into a Date. When parsing fails it logs the error, and when
     * the type matches no branch it simply falls through; in both cases it returns the current
     * time, so the result is never null.
     */
    public static Date viewParse(Type type, String string){    	
    	if(type == Type.DATE){
        	try {
        		return getViewDateFormatter().parse(string);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewParse: " + string);
			}
    	}
    	else if(type == Type.TIME){
        	try {
        		return mTimeViewFormat.parse(string);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewParse: " + string);
			}
    	}
		else if(type == Type.DATE_TIME){
        	try {
        		SimpleDateFormat tmpDateFormat = (SimpleDateFormat) getViewDateFormatter().clone();
        		tmpDateFormat.applyPattern(tmpDateFormat.toPattern() + " " + VIEW_TIME_FORMAT_PATTERN);
        		
        		return tmpDateFormat.parse(string);
        	} catch (Exception e) {
    			Logger.e(AppDateTimeFormat.TAG, e, "viewParse: " + string);
			}
    	}
    	
    	// Otherwise, return the current date
    	return new Date();
    }
    
}
