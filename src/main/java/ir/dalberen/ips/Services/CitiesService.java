/*
 * Loads city records from the server, either filtered by a search key or all of them, and returns
 * them as TblCityModel lists. Both methods unwrap the list from the "getCitiesDtos" string field
 * of the reply and parse it with Gson. They differ only in the request: one sends a JSON body with
 * "searchKey", the other calls the same path with no body.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.TblCityModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CitiesService {

    /**
     * Returns null when the call yields null or the "getCitiesDtos" field cannot be read. An empty
     * JSON array in that field gives an empty list.
     */
    public static ArrayList<TblCityModel> getCities(String searchKey) {
        WebService webService = new WebService();
        JSONObject data = new JSONObject();
        try {
            data.put("searchKey", searchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same path as GetAll but sends a JSON body; CallWebMethod and
        // CallWebMethodWithJsonString are separate WebService methods.
        String result = webService.CallWebMethodWithJsonString("api/Cities", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("getCitiesDtos");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblCityModel> cities=new ArrayList<>();
        // The TypeToken keeps the TblCityModel element type for Gson at run time.
        Type listType = new TypeToken<ArrayList<TblCityModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            cities = new Gson().fromJson(rootElement, listType);
        }


        return cities;
    }

    /**
     * Follows the same unwrapping and null rules as getCities, with no search filter sent.
     */
    public static ArrayList<TblCityModel> GetAll() {
        WebService webService = new WebService();
         String result = webService.CallWebMethod("api/Cities");
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("getCitiesDtos");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblCityModel> cities=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblCityModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            cities = new Gson().fromJson(rootElement, listType);
        }


        return cities;
    }
}
