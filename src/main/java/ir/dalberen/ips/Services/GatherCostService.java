/*
 * Queries the server for gather costs. One method prices a shipment from its weight and volume,
 * and the other loads the full list of gather-collect rows. GatherCost reads a "cost" string from
 * the reply and converts it to int. GetAll unwraps the "getGatherCollectDtos" string field and
 * parses it with Gson into TblGatherCollectModel objects.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.TblGatherCollectModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherCostService {

    /**
     * Returns 0 when the reply lacks a "cost" key or any other JSONException arises, so this case
     * looks the same as a real zero cost.
     */
    public static int GatherCost(int weight, int volume) {
        WebService webService = new WebService();
        JSONObject data = new JSONObject();
        int cost=0;
        try {
            data.put("volume", volume);
            data.put("weight", weight);

            String response = webService.CallWebMethodWithJsonString("api/GatherCost", data.toString());
            JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("cost");
                // parseInt accepts only whole-number text, so the cost must arrive as text such as
                // "1500", not "1500.0".
                cost=Integer.parseInt(result);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cost;

    }

    /**
     * Returns null when the "getGatherCollectDtos" field cannot be read from the reply. Otherwise
     * it returns the parsed list.
     */
    public static ArrayList<TblGatherCollectModel> GetAll() {
        ArrayList<TblGatherCollectModel> gatherCollectModels=new ArrayList<>();
        WebService webService = new WebService();
        String result = webService.CallWebMethod("api/GatherCost");

            try {
                JSONObject jsonObject = new JSONObject(result);
               result = jsonObject.getString("getGatherCollectDtos");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
            ignore.printStackTrace();
            return null;
        }
        Type listType = new TypeToken<ArrayList<TblGatherCollectModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            gatherCollectModels =  new Gson().fromJson(rootElement, listType);
        }


        return gatherCollectModels;

    }
}
