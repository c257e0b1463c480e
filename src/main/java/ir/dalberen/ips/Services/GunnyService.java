/*
 * Fetches the gunny records of one agent from the server. The agent id goes out as "FldAgentID",
 * and the list comes back as a string under "getGunnyDtos", which Gson parses into TblGunnyModel
 * objects.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.TblGunnyModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GunnyService {

    /**
     * Returns null when the call yields null or the "getGunnyDtos" field cannot be read. An empty
     * JSON array gives an empty list.
     */
    public static ArrayList<TblGunnyModel> getGunny(int agentId) {
        WebService webService = new WebService();
        JSONObject data = new JSONObject();
        try {
            data.put("FldAgentID", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = webService.CallWebMethodWithJsonString("api/Gunny", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The field holds the list as text, so it is parsed again below with a TypeToken
                // that keeps the element type.
                result = jsonObject.getString("getGunnyDtos");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblGunnyModel> gunnies=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblGunnyModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            gunnies = new Gson().fromJson(rootElement, listType);
        }


        return gunnies;
    }


}
