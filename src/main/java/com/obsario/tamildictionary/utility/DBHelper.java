/*
 * Opens dictionary.db at version 1. On first creation it builds two tables of identical shape,
 * dict and wod, and loads dict from a raw tab-separated resource. selectActivity turns the rows of
 * any query that returns all six columns into DBTableWord objects. update writes changed values
 * into either table. Each call fetches the database through the helper rather than keeping its own
 * handle.
 */
package com.obsario.tamildictionary.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsario.tamildictionary.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The dictionary database: dict holds every word and its fav flag, wod the words of the day.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dictionary.db";
    /**
     * One column list serves both tables, so rows can be copied from dict to wod with INSERT ...
     * SELECT. fav is text that starts as '0', and the tests read it back as "0" or "1".
     */
    private static final String COLUMNS = " (id INTEGER PRIMARY KEY, word TEXT, rom TEXT, mean TEXT,"
            + " other TEXT, fav TEXT DEFAULT '0')";
    private final Context mContext;

    public DBHelper(Context context) {
        // onUpgrade does nothing, so raising this number would leave the existing tables as they
        // are.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    /**
     * Makes both tables and fills dict from res/raw/words.tsv: word, romanised Tamil, Tamil
     * meaning and English synonyms, one word a line.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dict" + COLUMNS);
        db.execSQL("CREATE TABLE wod" + COLUMNS);
        // Decoding as UTF-8 keeps the Tamil text intact, and try-with-resources closes the
        // resource stream even if an insert throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields. For example, "a\tb\tc\t" splits
                // into four values with the last one "", not three, so an empty synonym column
                // still gives four bind values.
                db.execSQL("INSERT INTO dict (word, rom, mean, other) VALUES (?, ?, ?, ?)",
                        line.split("\t", -1));
            }
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so the read failure is wrapped in an
            // unchecked one.
            throw new IllegalStateException("the word list can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the query it is given and returns its rows.
     */
    public ArrayList<DBTableWord> selectActivity(String sql) {
        ArrayList<DBTableWord> list = new ArrayList<DBTableWord>();
        // The SQL runs with no bind arguments. Its result must include id, word, rom, mean, other
        // and fav, or getColumnIndexOrThrow throws.
        try (Cursor c = getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                DBTableWord item = new DBTableWord();
                item.id = c.getInt(c.getColumnIndexOrThrow("id"));
                item.word = c.getString(c.getColumnIndexOrThrow("word"));
                item.rom = c.getString(c.getColumnIndexOrThrow("rom"));
                item.mean = c.getString(c.getColumnIndexOrThrow("mean"));
                item.other = c.getString(c.getColumnIndexOrThrow("other"));
                item.fav = c.getString(c.getColumnIndexOrThrow("fav"));
                list.add(item);
            }
        }
        // The list is empty, not null, when the query matches no rows.
        return list;
    }

    public void update(String table, ContentValues values, String where) {
        // The where clause gets no arguments, so any value in it must already be written into the
        // string. The count of changed rows is dropped.
        getWritableDatabase().update(table, values, where, null);
    }
}
