package com.obsario.tamildictionary.utility;

/**
 * One row of the dict or wod table.
 */
public class DBTableWord {

    public int id;
    public String word;
    public String rom;
    public String mean;
    public String other;
    /**
     * fav keeps the column's text as stored: "0" unless set.
     */
    public String fav;
}
