/*
 * Reads and writes TblCity through the shared DataBaseHelper.DataBase connection. InsertUpdate
 * upserts one city. The two Select overloads read back the same seven columns: one by partial name
 * match into a list, one by id into a single model.
 */
package ir.dalberen.ips.data;

import android.database.Cursor;

import ir.dalberen.ips.model.TblCityModel;
import ir.dalberen.ips.utils.DataBaseHelper;

import java.util.ArrayList;

public class TblCityData {

    public static void InsertUpdate(TblCityModel city) {
        // REPLACE INTO overwrites a clashing row. The seven values follow the column order
        // exactly, and Android binds the Boolean from isFldIsActive as 1 or 0.
        DataBaseHelper.DataBase.execSQL("REPLACE INTO TblCity ("

                        + "[fldCityId] "
                        + ", [fldCityName]"

                        +", [fldCityCode]"
                        +", [fldSameTariff]"

                        + ",  [fldRouteId] "
                        + ",  [fldRouteSeq] "
                        + ",  [fldIsActive] "

                        + ") VALUES (?,?,?,?,?,?,?) ",

                new Object[]{
                        city.getFldCityId(),
                        city.getFldCityName(),

                        city.getFldCityCode(),
                        city.getFldSameTariff(),

                        city.getFldRouteId(),
                        city.getFldRouteSeq(),
                        city.isFldIsActive()
                });

    }

    /**
     * Matches any city whose name contains cityName, because of the % on both sides; an empty
     * string matches every row. % or _ inside cityName are not escaped and act as wildcards.
     */
    public static ArrayList<TblCityModel> Select(String cityName) {

        ArrayList<TblCityModel> arrcities = new ArrayList<TblCityModel>();

        Cursor c = DataBaseHelper.DataBase.rawQuery("SELECT " +
                        "[fldCityId] , [fldCityName], [fldCityCode], [fldSameTariff] , " +
                        " [fldRouteId],  [fldRouteSeq] ,  [fldIsActive] "
                        +

                        " from  TblCity WHERE fldCityName LIKE ? "
                , new String[]{"%" + cityName + "%"});


        while (c.moveToNext()) {

            TblCityModel obj = new TblCityModel();

            obj.setFldCityId(c.getInt(c.getColumnIndex("fldCityId")));
            obj.setFldCityName(c.getString(c.getColumnIndex("fldCityName")));

            obj.setFldCityCode(c.getString(c.getColumnIndex("fldCityCode")));
            obj.setFldSameTariff(c.getInt(c.getColumnIndex("fldSameTariff")));

            obj.setFldRouteId(c.getInt(c.getColumnIndex("fldRouteId")));
            obj.setFldRouteSeq(c.getInt(c.getColumnIndex("fldRouteSeq")));
            // fldIsActive is stored as an integer, and any value above 0 counts as active.
            obj.setFldIsActive(c.getInt(c.getColumnIndex("fldIsActive")) > 0);


            arrcities.add(obj);

        }
        // With no matches the loop never runs and an empty list is returned, never null.
        c.close();

        return arrcities;
    }

    /**
     * Never returns null. When no row matches, it returns a fresh model with its fields unset, so
     * callers must check the id rather than test for null.
     */
    public static TblCityModel Select(int cityId) {

        TblCityModel obj = new TblCityModel();

            Cursor c = DataBaseHelper.DataBase.rawQuery("SELECT [fldCityId] , [fldCityName], [fldCityCode], [fldSameTariff] ,  [fldRouteId],  [fldRouteSeq] ,  [fldIsActive]  from  TblCity WHERE fldCityId = ?"
                , new String[]{cityId+""});


           if(c.moveToNext()) {


            obj.setFldCityId(c.getInt(c.getColumnIndex("fldCityId")));
            obj.setFldCityName(c.getString(c.getColumnIndex("fldCityName")));

            obj.setFldCityCode(c.getString(c.getColumnIndex("fldCityCode")));
            obj.setFldSameTariff(c.getInt(c.getColumnIndex("fldSameTariff")));

            obj.setFldRouteId(c.getInt(c.getColumnIndex("fldRouteId")));
            obj.setFldRouteSeq(c.getInt(c.getColumnIndex("fldRouteSeq")));
            obj.setFldIsActive(c.getInt(c.getColumnIndex("fldIsActive")) > 0);
           }
           c.close();

        return obj;
    }

}
