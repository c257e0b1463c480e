/*
 * Fetches the server's settings object with a GET and maps it onto TblSettingsModel.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import ir.dalberen.ips.model.TblSettingsModel;

public class SettingsService {

    public static TblSettingsModel GetAll() {
        WebService webService = new WebService();
        // A null here means a network failure or a non-2xx answer, and it is passed on as null.
        String result = webService.CallWebMethod("api/Settings");
        if (result == null)
            return null;
        try {
            return new Gson().fromJson(JsonParser.parseString(result), TblSettingsModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
