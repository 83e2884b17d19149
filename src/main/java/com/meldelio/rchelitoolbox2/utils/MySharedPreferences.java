/*
 * Wraps one private preferences file in a lazily created shared instance, storing and reading
 * string values by key.
 */
package com.meldelio.rchelitoolbox2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
    //IMPLEMENTING SINGLETON PATTERN IN ORDER TO SHARE INSTANCE IN WHOLE PROJECT
    private static final String FILENAME = "RCHeliToolbox";

    private static MySharedPreferences myPreference;
    private SharedPreferences sharedPreferences;

    //GET INSTANCE
    public static MySharedPreferences getInstance(Context context) {

        // The first caller's context opens the file; contexts passed on later calls are ignored.
        if (myPreference == null) {
            myPreference = new MySharedPreferences(context);
        }
        return myPreference;
    }

    //CONSTRUCTOR
    private MySharedPreferences(Context context) {

        sharedPreferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    //SAVE DATA
    public void saveData(String key, String value){

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, value);
        // apply writes to disk in the background; the new value is readable at once.
        prefsEditor.apply();
    }

    //GET DATA
    public String getData(String key) {

        if (sharedPreferences != null) {
            // A missing key reads as "0", same as a stored "0".
            return sharedPreferences.getString(key, "0");
        }
        return "0";
    }
}
