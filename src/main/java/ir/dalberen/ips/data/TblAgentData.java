/*
 * Writes agent rows to TblAgent through the shared DataBaseHelper.DataBase connection: DeleteAll
 * empties the table and Insert adds or overwrites one agent. ConvertRowToObject maps a cursor row
 * holding these three columns to a model.
 */
package ir.dalberen.ips.data;

import android.database.Cursor;

import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.utils.DataBaseHelper;

public class TblAgentData {

	private static TblAgentModel ConvertRowToObject(Cursor cursor) {
		TblAgentModel obj = new TblAgentModel();
		obj.setFldAgentId(cursor.getInt(cursor.getColumnIndex("fldAgentId")));
		obj.setFldAgentName(cursor.getString(cursor.getColumnIndex("fldAgentName")));

		obj.setFldCityId(cursor.getInt(cursor.getColumnIndex("fldCityId")));

		return obj;
	}

	public static void DeleteAll(){
		DataBaseHelper.DataBase.execSQL("DELETE FROM TblAgent");
	}

	public static void Insert(TblAgentModel agent) {
		// REPLACE INTO overwrites a row that clashes on a unique key instead of failing. Values
		// are bound as arguments in the same order as the column list.
		DataBaseHelper.DataBase.execSQL(
				"Replace INTO TblAgent ("
						+ "[fldAgentId] "
						+ ",   [fldAgentName] "
						+ ",  [fldCityId]  "
						+ ") VALUES ( ?,?,?)"
				,
				new Object[]{
						agent.getFldAgentId()
						, agent.getFldAgentName()
						, agent.getFldCityId()
				});

	}

}
