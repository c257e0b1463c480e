/*
 * Keeps the signed-in operator in TblOperator and reads it back joined with its agent from
 * TblAgent. Insert upserts the operator, DeleteAll clears the table, and SelectTop returns the
 * first operator with its agent or null. Because of the INNER JOIN, an operator whose agent row is
 * missing from TblAgent is not returned, so the agent must be stored too.
 */
package ir.dalberen.ips.data;

import android.database.Cursor;

import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.model.TblOperatorModel;
import ir.dalberen.ips.utils.DataBaseHelper;

public class TblOperatorData {

    /**
     * Builds the operator and its nested agent from the same joined row; fldAgentId is read for
     * both.
     */
    private static TblOperatorModel ConvertRowToObject(Cursor cursor) {
        TblOperatorModel obj = new TblOperatorModel();
        obj.setFldOperatorId(cursor.getString(cursor.getColumnIndex("fldOperatorId")));
        obj.setFldAgentId(cursor.getInt(cursor.getColumnIndex("fldAgentId")));
        obj.setFldDeviceImei(cursor.getString(cursor.getColumnIndex("fldDeviceImei")));
        obj.setFldName(cursor.getString(cursor.getColumnIndex("fldName")));
        obj.setFldUserName(cursor.getString(cursor.getColumnIndex("fldUserName")));
        obj.setToken(cursor.getString(cursor.getColumnIndex("Token")));

        TblAgentModel agent = new TblAgentModel();
        agent.setFldAgentId(cursor.getInt(cursor.getColumnIndex("fldAgentId")));
        agent.setFldCityId(cursor.getInt(cursor.getColumnIndex("fldCityId")));
        agent.setFldAgentName(cursor.getString(cursor.getColumnIndex("fldAgentName")));

        obj.setFldAgent(agent);
        return obj;
    }

    public static TblOperatorModel SelectTop() {
        // Try-with-resources closes the cursor even on the early return. LIMIT 1 without ORDER BY
        // returns whichever joined row SQLite yields first.
        try (Cursor c = DataBaseHelper.DataBase.rawQuery("Select oper.* , agent.fldCityId, agent.fldAgentName " +
                "From TblOperator AS oper " +
                "INNER JOIN TblAgent AS agent ON oper.fldAgentId = agent.fldAgentId " +
                " LIMIT 1 "
                , null)) {

        if (c.moveToNext()) {
            return ConvertRowToObject(c);

        }
        }

        return null;

    }

    public static void Insert(TblOperatorModel operator) {
        // Every value is bound as a string: the agent id goes through +"", so 12 becomes "12", and
        // fldPassword is always stored as "".
        DataBaseHelper.DataBase.execSQL("REPLACE Into TblOperator (fldOperatorId,fldAgentId,fldName,fldDeviceImei,Token,fldUserName,fldPassword) " +
                        "VALUES (?,?,?,?,?,?,?)"
                , new String[]{
                        operator.getFldOperatorId()
                        , operator.getFldAgentId() + ""
                        , operator.getFldName()
                        , operator.getFldDeviceImei()
                        , operator.getToken()
                        , operator.getFldUserName()
                        , ""


                }

        );

    }

    public static void DeleteAll() {
        DataBaseHelper.DataBase.execSQL("DELETE From TblOperator");

    }
}
