package com.belsaro.mdc.android.util;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.app.AppConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers that convert between Date, fixed-pattern strings and yyyyMMddHHmmss longs, always
 * in the default time zone and calendar.
 */
public class DateTimeUtil implements AppConfig.ParamsKeys {

    private static final String TAG = DateTimeUtil.class.getSimpleName();

    /**
     * Codes picked by the switch statements below. Date codes are 1 to 7, with no 3, and time
     * codes are 20 to 22, so a code of one kind never matches a case of the other.
     */
    public static final int DATETYPE_YYYY_MM_DD = 1;
    public static final int DATETYPE_DD_BARRA_MM_BARRA_YYYY = 2;
    public static final int DATETYPE_DDMMYYYY = 4;
    public static final int DATETYPE_DDMMYY = 5;
    public static final int DATETYPE_DD_BARRA_MM_BARRA_YY = 6;
    public static final int DATETYPE_YYYYMMDD = 7;

    public static final int TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS = 20;
    public static final int TIMETYPE_HH_DUEPUNTI_MM = 21;
    public static final int TIMETYPE_HHMMSS = 22;
    public static final int GIORNO = 0;
    public static final int MESE = 1;
    public static final int ANNO= 2;

    private DateTimeUtil() {
        // Avoid class instantiation
    }

    /**
     * If parsing fails the result is the current date and time.
     */
    public static Date convertStringToDate(String strDate, int dateType) {
        return convertStringToDate(strDate, dateType, new Date());
    }

    /**
     * Returns defaultDate, which may be null, when the text does not parse or when dateType has no
     * case here. Parsing is lenient, so "32/01/2020" rolls over to 01/02/2020. Text after a valid
     * date is ignored.
     */
    public static Date convertStringToDate(String dateStringFormat, int dateType, Date defaultDate) {

        Date date = defaultDate;

        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat();
        switch (dateType) {

            case DateTimeUtil.DATETYPE_YYYYMMDD: {
                try {
                    sdf.applyPattern("yyyyMMdd");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) { /* Not a valid date */
                }
                break;
            }
            case DateTimeUtil.DATETYPE_DDMMYY: {

                try {
                    // Two-digit years fall within 80 years before and 20 years after the moment
                    // the formatter was created.
                    sdf.applyPattern("ddMMyy");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) {  /* Not a valid date */
                }
                break;
            }
            case DateTimeUtil.DATETYPE_DDMMYYYY: {
                try {
                    sdf.applyPattern("ddMMyyyy");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) {  /* Not a valid date */
                }
                break;
            }
            case DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YYYY: {
                try {
                    sdf.applyPattern("dd/MM/yyyy");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) {  /* Not a valid date */
                }
                break;
            }
            case DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YY: {
                try {
                    sdf.applyPattern("dd/MM/yy");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) {  /* Not a valid date */
                }
                break;
            }
            case DateTimeUtil.DATETYPE_YYYY_MM_DD: {
                try {
                    sdf.applyPattern("yyyy-MM-dd");
                    date = sdf.parse(dateStringFormat);
                } catch (Exception e) {  /* Not a valid date */
                }
                break;
            }
        }

        // For an unmatched dateType the formatter still has its locale's default pattern, so the
        // echoed output uses that pattern.
        System.out.println("DATA IN: " + dateStringFormat);
        System.out.println("DATE OUT: " + (date != null ? sdf.format(date) : null));
        return date;
    }

    public static Date convertStringToTime(String timeStringFormat, int timeType) {
        return convertStringToTime(timeStringFormat, timeType, null, new Date());
    }

    public static Date convertStringToTime(String timeStringFormat, int timeType, Date dateDefault) {
        return convertStringToTime(timeStringFormat, timeType, null, dateDefault);
    }

    /**
     * Reads the fields at fixed positions and does not check the separators. The fields are set on
     * baseDateTime, or on today when it is null. Milliseconds are kept from that base. An unknown
     * timeType gives 00:00:00. A null or too short string gives dateDefault.
     */
    public static Date convertStringToTime(String timeStringFormat, int timeType, Date baseDateTime, Date dateDefault) {

        int hh = 00;
        int mm = 00;
        int ss = 00;

        try {
            switch (timeType) {

                // "HH:mm:ss"
                case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS:
                    // "08:30:15" gives 8, 30 and 15.
                    hh = Integer.parseInt(timeStringFormat.substring(0, 2));
                    mm = Integer.parseInt(timeStringFormat.substring(3, 5));
                    ss = Integer.parseInt(timeStringFormat.substring(6, 8));
                    break;

                // "HH:mm"
                case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM:
                    hh = Integer.parseInt(timeStringFormat.substring(0, 2));
                    mm = Integer.parseInt(timeStringFormat.substring(3, 5));
                    ss = 00;
                    break;

                // "HHmmss"
                case DateTimeUtil.TIMETYPE_HHMMSS:
                    // "083015" gives 8, 30 and 15.
                    hh = Integer.parseInt(timeStringFormat.substring(0, 2));
                    mm = Integer.parseInt(timeStringFormat.substring(2, 4));
                    ss = Integer.parseInt(timeStringFormat.substring(4, 6));
                    break;

                default:
                    break;
            }

            // Crea ed inizializza l'oggetto calendar
            Calendar c = Calendar.getInstance();
            // Calendar is lenient, so "25:00" becomes 01:00 on the next day.
            if( baseDateTime!=null )
                c.setTime(baseDateTime);

            // Aggiunge l'ora
            c.set(Calendar.HOUR_OF_DAY, hh);
            c.set(Calendar.MINUTE, mm);
            c.set(Calendar.SECOND, ss);

            // Crea la data di ritorno
            return new Date( c.getTime().getTime() );


        } catch (Exception e) {
            return dateDefault;
        }




    }

    /**
     * Restituisce un array di stringhe contenente le componenti singole della data "date"
     */
    public static String[] splitDateToStrings(Date date) {
        // Recupera la data in formato standard
        String dateFormatted = convertDateToString(date, DATETYPE_DD_BARRA_MM_BARRA_YYYY);
        // Separa la data in 3 componenti
        return new String[]{dateFormatted.substring(0, 2), dateFormatted.substring(3, 5), dateFormatted.substring(6)};
    }

    /**
     * Costruisce un oggetto data a partire da una stringa con il seguente pattern: dd/MM/yyyy
     *
     * @param date   : stringa formattata che rappresenta la data
     */
    public static Date createDateFromStrings(String date, Date defDim) {

        // Riconverte la data in formato standard
        String day = date.substring(0, 2);
        // Expects dd/MM/yyyy at fixed positions. A null or shorter string throws here rather than
        // returning defDim. The year takes everything after position 6.
        String month = date.substring(3, 5);
        String year = date.substring(6);

        return createDateFromStrings(day, month, year, defDim);
    }

    public static Date createDateFromStrings(String day, String month, String year, Date defDim) {

        // Costruisce una data
        StringBuilder sb = new StringBuilder();
        // Numeric fields accept fewer digits, so day "5", month "3" and year "2020" give
        // "5/3/2020", which still parses as 5 March 2020.
        sb.append(day).append("/");
        sb.append(month).append("/");
        sb.append(year);

        // Converte la stringa in una data nel formato standard e la restituisce al chiamante
        return convertStringToDate(sb.toString(), DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YYYY, defDim);
    }

    /**
     * A null date formats the current date. An unknown dateType falls back to dd/MM/yyyy.
     */
    public static String convertDateToString(Date date, int dateType) {

        int dd = 0;
        int mm = 0;
        int yyyy = 0;
        StringBuilder sbDate = new StringBuilder();
        Calendar c = Calendar.getInstance();

        if( date!=null )
            c.setTime(date);

        dd = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so January needs +1 to print as 01.
        mm = c.get(Calendar.MONTH) + 1;
        yyyy = c.get(Calendar.YEAR);


        switch (dateType) {

            // For two-digit years, the year is cut from its four-digit string, so 2024 gives "24".
            case DateTimeUtil.DATETYPE_DDMMYY: {
                // "ddMMyy"
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd);
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm);
                // yy
                sbDate.append(String.valueOf(yyyy).substring(2, 4));
                break;
            }

            case DateTimeUtil.DATETYPE_DDMMYYYY: {

                // "ddMMyyyy"
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd);
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm);
                // yyyy
                sbDate.append(yyyy);

                break;
            }

            case DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YYYY: {
                // "dd/MM/yyyy"
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd).append("/");
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm);
                // yyyy
                sbDate.append("/").append(yyyy);
                break;
            }

            case DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YY: {
                // "dd/MM/yy"
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd).append("/");
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm).append("/");
                // yy
                sbDate.append(String.valueOf(yyyy).substring(2, 4));
                break;
            }

            case DateTimeUtil.DATETYPE_YYYY_MM_DD: {
                // "yyyy-MM-dd"
                // yyyy
                sbDate.append(yyyy).append("-");
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm).append("-");
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd);
                break;
            }

            case DateTimeUtil.DATETYPE_YYYYMMDD: {
                // "yyyyMMdd"
                // yyyy
                sbDate.append(yyyy);
                // MM
                sbDate.append((mm < 10 ? "0" : "") + mm);
                // dd
                sbDate.append((dd < 10 ? "0" : "") + dd);
                break;
            }

            default: {

                // Compone la stringa
                sbDate.append((dd < 10 ? "0" : "") + dd).append("/");
                sbDate.append((mm < 10 ? "0" : "") + mm).append("/");
                sbDate.append(yyyy);
                break;
            }

        }

        return sbDate.toString();
    }

    /**
     * date must not be null. A timeType without a case returns "".
     */
    public static String convertTimeToString(Date date, int timeType) {

        StringBuilder sbDate = new StringBuilder();



        Calendar c = Calendar.getInstance();

        c.setTime(date);

        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);

        switch (timeType) {

            // hh:mm:ss
            case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS: {
                // H
                sbDate.append((h < 10 ? "0" : "") + h);
                sbDate.append(":");
                // m
                sbDate.append((m < 10 ? "0" : "") + m);
                sbDate.append(":");
                // s
                sbDate.append((s < 10 ? "0" : "") + s);
                break;
            }
            // hh:mm
            case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM: {
                // H
                sbDate.append((h < 10 ? "0" : "") + h);
                sbDate.append(":");
                // m
                sbDate.append((m < 10 ? "0" : "") + m);
                break;
            }
            // hhmmss
            case DateTimeUtil.TIMETYPE_HHMMSS: {

                // Compone la stringa
                // H
                sbDate.append((h < 10 ? "0" : "") + h);
                // m
                sbDate.append((m < 10 ? "0" : "") + m);
                // s
                sbDate.append((s < 10 ? "0" : "") + s);
                break;
            }
        }

        return sbDate.toString();
    }

    /**
     * Treats the value as elapsed milliseconds and keeps only the time within one day. It applies
     * no time zone, so an epoch value gives UTC time of day. 3,723,000 ms is 3,723 s, which prints
     * as 01:02:03. TIMETYPE_HHMMSS has no case here and returns "".
     */
    public static String convertTimeToString(long timeMiliSec, int timeType) {

        String timeStr = "";

        // Calcola ore / minuti / secondi all'interno del giorno
        int secondsOfDay = (int) ((timeMiliSec / 1000) % 86400);
        int s = secondsOfDay % 60;
        int m = (secondsOfDay / 60) % 60;
        int h = (secondsOfDay / 60) / 60;

        switch (timeType) {
            // hh:mm:ss
            case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS: {
                // hh
                timeStr += (h < 10 ? "0" : "") + h;
                // :
                timeStr += ":";
                // mm
                timeStr += (m < 10 ? "0" : "") + m;
                // :
                timeStr += ":";
                // ss
                timeStr += (s < 10 ? "0" : "") + s;
                break;
            }
            // hh:mm
            case DateTimeUtil.TIMETYPE_HH_DUEPUNTI_MM: {
                timeStr += (h < 10 ? "0" : "") + h;
                timeStr += ":";
                timeStr += (m < 10 ? "0" : "") + m;
                break;
            }

        }

        return timeStr;
    }

    /**
     * Estrae la data (in formato yyyymmdd) da un timeStamp (long) definito nel formato yyyyMMddHHmmss (es.  20160607200100)
     *
     * @param timeStamp: timestamp da cui estrarre la data
     */
    public static Date convertTimeStampToDate(long timeStamp) {

        Date date = new Date();
        try {
            date = DateTimeUtil.convertStringToDate(String.valueOf(timeStamp).substring(0, 8), DATETYPE_YYYYMMDD);
        } catch (Exception e) {
            Logger.d("DateTimeUtil.convertTimeStampToDate " + timeStamp);
        }
        return date;
    }

    /**
     * Estrae l'ora (in formato HHmmss) da un timeStamp (long) definito nel formato yyyyMMddHHmmss (es.  20160607200100)
     *
     * @param timeStamp: timestamp da cui estrarre l'ora
     */
    public static Date convertTimeStampToTime(long timeStamp) {

        Date date = new Date();

        try {
            // 20160607200100 gives "200100", which is 20:01:00 on today's date. An 8-digit value
            // leaves "", which convertStringToTime turns into the current time.
            date = DateTimeUtil.convertStringToTime(String.valueOf(timeStamp).substring(8), DateTimeUtil.TIMETYPE_HHMMSS);
        } catch (Exception e) {
            Logger.d("DateTimeUtil.convertTimeStampToTime " + timeStamp);
        }
        return date;
    }

    /**
     * Restituisce la data corrente in formato yyyymmddhhmmss
     */
    public static long getCurrentTimeStamp() {

        // Recupera una istanza della classe Calendar oppure GregorianCalendar
        Calendar calendar = Calendar.getInstance();
        // Setta la data
        calendar.setTime(new Date());
        // Recupera la data
        int year = calendar.get(Calendar.YEAR);
        // The fields come from the default time zone. The 14 digits, such as 20160607200100, fit
        // in a long.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Crea una stringa formattata che rappresenta la data
        StringBuilder sbDate = new StringBuilder("");
        // yyyy
        sbDate.append(year);
        // mm
        sbDate.append((month < 10 ? "0" : "") + month);
        // dd
        sbDate.append((day < 10 ? "0" : "") + day);
        // hh
        sbDate.append((hour < 10 ? "0" : "") + hour);
        // mm
        sbDate.append((minute < 10 ? "0" : "") + minute);
        // ss
        sbDate.append((second < 10 ? "0" : "") + second);

        // Trasform ala data in timestamp (long)
        long timeStamp = Long.parseLong(sbDate.toString());

        // Restituisce la data in long
        return timeStamp;
    }

    /**
     * Restituisce la data in formato yyyymmddhhmmss
     */
    public static long getTimeStampFromDate(Date date) {

        // Recupera una istanza della classe Calendar oppure GregorianCalendar
        Calendar calendar = Calendar.getInstance();
        // Setta la data
        calendar.setTime(date);
        // Recupera la data
        int year = calendar.get(Calendar.YEAR);
        // date must not be null. The output has the same layout as getCurrentTimeStamp.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Crea una stringa formattata che rappresenta la data
        StringBuilder sbDate = new StringBuilder("");
        // Set anno
        sbDate.append(year);
        // Set mese
        sbDate.append((month < 10 ? "0" : "") + month);
        // Set giorno
        sbDate.append((day < 10 ? "0" : "") + day);
        // Set ora
        sbDate.append((hour < 10 ? "0" : "") + hour);
        // Set minuti
        sbDate.append((minute < 10 ? "0" : "") + minute);
        // Set secondi
        sbDate.append((second < 10 ? "0" : "") + second);

        // Trasforma la data in timestamp (long)
        long timeStamp = Long.parseLong(sbDate.toString());

        // Restituisce la data in long
        return timeStamp;
    }

    /**
     * Restituisce la data sytem con relativa zona GMT
     */
    public static String getTimeZoneJSon() {

        // The raw offset leaves out daylight saving, which is reported separately in "dst" in
        // milliseconds.
        TimeZone tz = TimeZone.getDefault();
        long timeZoneHours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        // toHours truncates toward zero. An offset of -12,600,000 ms gives -3 h and -30 min, which
        // prints as "GMT -3:30". +5:30 prints as "GMT +5:30".
        long timeZoneMinutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(timeZoneHours);
        timeZoneMinutes = Math.abs(timeZoneMinutes);

        String result;
        if (timeZoneHours > 0) {
            result = String.format("GMT +%d:%02d", timeZoneHours, timeZoneMinutes);
        } else {
            result = String.format("GMT %d:%02d", timeZoneHours, timeZoneMinutes);
        }
        // Data di sistema (nel formato dd/MM/yyyy)
        String dateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Ora di sistema (nel formato HH:mm:ss)
        String timeString = new SimpleDateFormat("HH:mm:ss").format(new Date());


        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // offset
        sb.append("offset:\"").append(result).append("\", ");
        // data
        sb.append("date:\"").append(dateString).append("\", ");
        // time
        sb.append("time:\"").append(timeString).append("\", ");
        // id
        sb.append("id:\"").append(tz.getID()).append("\", ");
        // ora legale
        sb.append("dst:").append(tz.inDaylightTime(new Date()) ? tz.getDSTSavings() : 0);
        sb.append("}");


        return sb.toString();
    }


    /**
     *
     * @param timeAsByview data nel formato breve (SHORT) della locale di default
     * @return la data nel formato "dd/MM/yyyy", oppure "" se non valida
     */
    public static String convertViewFormatToInternalFormat(String timeAsByview) {

        // Creates a default date format based on the formatting style (here SHORT format)
        DateFormat format = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

        // The input is read with the default locale's SHORT date style. Returns "" if it does not
        // parse.
        try {
            // Converte la data nel formato per la view in un dato di tipo data
            Date d = format.parse(timeAsByview);
            // Trasforma la data in una strinbga nel formato di default
            return DateTimeUtil.convertDateToString(d, DateTimeUtil.DATETYPE_DD_BARRA_MM_BARRA_YYYY);
        } catch (Exception e) {
            Logger.e(TAG, e, "convertViewFormatToInternalFormat: " + timeAsByview);
            return "";
        }
    }
}
