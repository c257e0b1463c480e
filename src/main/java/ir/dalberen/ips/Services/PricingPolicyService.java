package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import ir.dalberen.ips.model.TransportCostModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingPolicyService {

    public static TransportCostModel GetTransportCost(int fromCityId, int toCityId, double weight, int value, int length, int width, int height) {
        JSONObject data = new JSONObject();
        try {
            data.put("fldFromCityId", fromCityId);
            data.put("fldToCityId", toCityId);
            data.put("fldWeight", weight);
            data.put("fldValue", value);
            data.put("fldLength", length);
            data.put("fldWidth", width);
            data.put("fldHeight", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService webService = new WebService();
        String result = webService.CallWebMethodWithJsonString("api/TransportPricingPolicy/GetTransportCost", data.toString());
        if (result == null)
            return null;
        try {
            return new Gson().fromJson(JsonParser.parseString(result), TransportCostModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
