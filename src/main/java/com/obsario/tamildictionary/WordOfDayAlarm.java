package com.obsario.tamildictionary;

import android.content.Context;

import com.obsario.tamildictionary.utility.DBHelper;

/**
 * Picks the word of the day.
 */
public class WordOfDayAlarm {

    /**
     * Copies one random dict word that wod does not hold yet into wod.
     */
    public static void createWOD(Context context) {
        // NOT IN stops a word from being picked twice. Once wod holds every dict word, nothing is
        // inserted. fav is copied as it stands at that moment.
        new DBHelper(context).getWritableDatabase().execSQL("INSERT INTO wod (word, rom, mean, other, fav)"
                + " SELECT word, rom, mean, other, fav FROM dict WHERE word NOT IN (SELECT word FROM wod)"
                + " ORDER BY RANDOM() LIMIT 1");
    }
}
