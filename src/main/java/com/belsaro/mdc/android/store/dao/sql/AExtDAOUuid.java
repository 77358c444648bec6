/*
 * Hands out sequence numbers per key, prefixed with the current date, and keeps the running
 * counter in the uuid table. getNext reads the stored counter, increments it and writes it back,
 * or inserts a counter of 1 for a key it has not seen. It then puts the date digits in front of
 * the zero-padded counter and parses the whole string as an int.
 */
package com.belsaro.mdc.android.store.dao.sql;

import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.store.datamodel.Uuid;

import java.util.Calendar;

public class AExtDAOUuid extends DAOUuid {

    private static final String TAG = "AEXT_DAO_UUID";

    protected AExtDAOUuid(SQLiteDatabase db) {
        super(db);
    }

    public int getNext( String key) {
        int nextValue = 0;
        try {
            Uuid uuid = getRecord(key);
            if (uuid != null) {
                nextValue = uuid.getUid() + 1;
                uuid.setUid(nextValue);
                // Resetto il progressivo
                if (nextValue == 999) {
                    uuid.setUid(0);
                }
                updateRecord(uuid, false);
            }
            // Se non esiste la chiave inizio a contare da 1
            if (nextValue == 0) {
                nextValue = 1;
                uuid = new Uuid(key, 1);
                insertRecord(uuid, false);
            }
        } catch (Exception e) {
            Logger.e(TAG, e, true);
            // Storage errors are logged and rethrown unchecked, so no number is produced.
            throw new IllegalStateException(e);
        }

        // Aggiungo prefisso
        Calendar cal = Calendar.getInstance();
        int annoIntero = cal.get(Calendar.YEAR);
        int meseIntero = cal.get(Calendar.MONTH) + 1;
        int giornoIntero = cal.get(Calendar.DAY_OF_MONTH);

        // substring(3) keeps only the last digit of a four-digit year.
        String anno = String.valueOf(annoIntero).substring(3);
        String mese = String.valueOf(meseIntero);
        String giorno = String.valueOf(giornoIntero);
        if (meseIntero < 10) {
            mese = "0" + meseIntero;
        }
        if (giornoIntero < 10) {
            giorno = "0" + giornoIntero;
        }

        String prefix = anno + mese + giorno;

        // Aggiungo descrittivo al progressivo
        String progressiveDescritive = String.valueOf(nextValue);
        if (nextValue < 10) {
            progressiveDescritive = "00" + nextValue;
        } else if (nextValue < 100) {
            progressiveDescritive = "0" + nextValue;
        }

        // Example: year digit 4, month 3, day 7 and counter 5 give "4"+"03"+"07"+"005" = 40307005.
        // The longest result has eight digits, well inside int range.
        return Integer.parseInt(prefix + progressiveDescritive);
    }
}
