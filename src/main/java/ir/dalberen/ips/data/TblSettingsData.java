/*
 * Persists one settings record in TblSettings. InsertUpdate upserts all ten columns, and SelectTop
 * reads the first row back or returns null when the table is empty. Both methods list the columns
 * in the same order, so adding a setting means changing the column list, the arguments and the
 * reads together.
 */
package ir.dalberen.ips.data;

import android.database.Cursor;

import ir.dalberen.ips.model.TblSettingsModel;
import ir.dalberen.ips.utils.DataBaseHelper;

public class TblSettingsData {

    public static void InsertUpdate(TblSettingsModel setting) {
        // Ten columns, ten placeholders and ten arguments must stay in the same order. The
        // trailing comma after the last argument is legal in a Java array initializer.
        DataBaseHelper.DataBase.execSQL("REPLACE INTO TblSettings (" +
                        "fldSettingId  " +
                        ",fldMaxWeight " +
                        ",fldMaxParcelValue" +
                        ", fldInsurenceCoeficent " +
                        ",fldMinParcelValue" +
                        ", [fldSmallVolCost]" +
                        ", [fldMediumVolCost]" +
                        ", [fldLargeVolCost]" +
                        ", [fldUltraVolCost]" +
                        ", [fldVATPercent]" +
                        ") VALUES (?,?,?,?,?,?,?,?,?,?) "
                ,
                new Object[]{
                        setting.getFldSettingId(),
                        setting.getFldMaxWeight(),
                        setting.getFldMaxParcelValue(),
                        setting.getFldInsurenceCoeficent(),
                        setting.getFldMinParcelValue(),
                        setting.getFldSmallVolCost(),
                        setting.getFldMediumVolCost(),
                        setting.getFldLargeVolCost(),
                        setting.getFldUltraVolCost(),
                        setting.getFldVATPercent(),
                });

    }

    /**
     * Returns null when the table is empty, unlike TblCityData.Select(int), which returns an empty
     * model. LIMIT 1 without ORDER BY reads whichever row comes first.
     */
    public static TblSettingsModel SelectTop() {
        Cursor c = DataBaseHelper.DataBase.rawQuery("SELECT fldSettingId  " +
                        ",fldMaxWeight " +
                        ",fldMaxParcelValue" +
                        ", fldInsurenceCoeficent " +
                        ",fldMinParcelValue" +
                        ", [fldSmallVolCost]" +
                        ", [fldMediumVolCost]" +
                        ", [fldLargeVolCost]" +
                        ", [fldUltraVolCost]" +
                        ", [fldVATPercent]" +
                        " from  TblSettings " +
                        " LIMIT 1"
                , null);

        TblSettingsModel obj = null;

        if (c.moveToNext()) {

            obj = new TblSettingsModel();

            obj.setFldSettingId(c.getInt(c.getColumnIndex("fldSettingId")));
            // Every setting is read with getInt, which truncates a stored REAL; a coefficient
            // stored as 1.5 comes back as 1.
            obj.setFldMaxWeight(c.getInt(c.getColumnIndex("fldMaxWeight")));
            obj.setFldMaxParcelValue(c.getInt(c.getColumnIndex("fldMaxParcelValue")));
            obj.setFldInsurenceCoeficent(c.getInt(c.getColumnIndex("fldInsurenceCoeficent")));
            obj.setFldMinParcelValue(c.getInt(c.getColumnIndex("fldMinParcelValue")));

            obj.setFldSmallVolCost(c.getInt(c.getColumnIndex("fldSmallVolCost")));
            obj.setFldMediumVolCost(c.getInt(c.getColumnIndex("fldMediumVolCost")));
            obj.setFldLargeVolCost(c.getInt(c.getColumnIndex("fldLargeVolCost")));
            obj.setFldUltraVolCost(c.getInt(c.getColumnIndex("fldUltraVolCost")));

            obj.setFldVATPercent(c.getInt(c.getColumnIndex("fldVATPercent")));
        }
        c.close();

        return obj;

    }

}
