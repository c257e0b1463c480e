/*
 * Creates the app's local database by constructing DataBaseHelper, and catches every exception
 * from that step so InitialDatabase itself never throws.
 */
package ir.dalberen.ips.data;

import android.content.Context;

import ir.dalberen.ips.utils.DataBaseHelper;

import java.io.IOException;

public class LocalDatabase {
    public static void InitialDatabase(Context mContext)
	{
		try {
			CreateDatabase(mContext);
		} catch (IOException e) {

		} catch (Exception e) {
		}
	}
	
	private static void CreateDatabase(Context mContext) throws IOException{
		new DataBaseHelper(mContext);
	}
}
