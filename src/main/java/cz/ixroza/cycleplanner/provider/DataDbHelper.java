/*
 * Opens the SQLite database "cycleplannerdata.db" through SQLiteAssetHelper, which supplies it
 * from packaged assets, versioned by DATABASE_VERSION.
 */
package cz.ixroza.cycleplanner.provider;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DataDbHelper extends SQLiteAssetHelper {
    public static final String DATABASE_NAME = "cycleplannerdata.db";

    private static final int DATABASE_VERSION = 9;

    public DataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
