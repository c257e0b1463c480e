/*
 * Opens the local SQLite file and keeps it in a static field that the rest of the app reads.
 * Creating a helper opens the database right away. On the first open, onCreate makes the agent,
 * city, operator and settings tables. A version bump runs onUpgrade, which drops and rebuilds all
 * four.
 */
package ir.dalberen.ips.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ips.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes all locally cached rows.
     */
    private static final int DB_VERSION = 1;
    /**
     * Each new helper overwrites this field, so it always points at the database of the most
     * recently constructed helper.
     */
    public static SQLiteDatabase DataBase;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getWritableDatabase is what triggers onCreate or onUpgrade. This is why the tables exist
        // as soon as the constructor returns.
        DataBase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TblAgent (fldAgentId INTEGER PRIMARY KEY, fldAgentName TEXT, fldCityId INTEGER)");
        db.execSQL("CREATE TABLE TblCity (fldCityId INTEGER PRIMARY KEY, fldCityName TEXT, fldCityCode TEXT, fldSameTariff INTEGER,"
                + " fldRouteId INTEGER, fldRouteSeq INTEGER, fldIsActive INTEGER)");
        db.execSQL("CREATE TABLE TblOperator (fldOperatorId TEXT PRIMARY KEY, fldAgentId INTEGER, fldName TEXT, fldDeviceImei TEXT,"
                + " Token TEXT, fldUserName TEXT, fldPassword TEXT)");
        db.execSQL("CREATE TABLE TblSettings (fldSettingId INTEGER PRIMARY KEY, fldMaxWeight INTEGER, fldMaxParcelValue INTEGER,"
                + " fldInsurenceCoeficent INTEGER, fldMinParcelValue INTEGER, fldSmallVolCost INTEGER, fldMediumVolCost INTEGER,"
                + " fldLargeVolCost INTEGER, fldUltraVolCost INTEGER, fldVATPercent INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade throws away all stored rows, which means they must be downloaded again.
        for (String table : new String[]{"TblAgent", "TblCity", "TblOperator", "TblSettings"})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
