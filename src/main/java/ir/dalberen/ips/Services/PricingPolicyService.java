/*
 * Prices a parcel for a route through the server. GetTransportCost packs the route and parcel
 * measures into JSON and posts it to the pricing endpoint. It parses the reply into a
 * TransportCostModel, or gives null. PriceParcel calls it and writes the two costs onto the
 * parcel.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.model.TransportCostModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingPolicyService {

    // Sets the parcel's transport and insurance costs for that route (0 when the server gives no price)
    public static TblParcelsModel PriceParcel(TblParcelsModel parcel, int fromCityId, int toCityId) {
        // The parcel passed in is changed in place and then returned. The caller's object and the
        // result are the same instance.
        TransportCostModel costs = GetTransportCost(fromCityId, toCityId, parcel.getFldWeight(), parcel.getFldValue(), parcel.getFldLength(), parcel.getFldWidth(), parcel.getFldHeight());
        parcel.setFldTransportCost(costs != null ? costs.getTotalCost() : 0);
        parcel.setFldInsuranceCost(costs != null ? costs.getInsuranceCost() : 0);
        return parcel;
    }

    /**
     * Returns null when the server can't be reached, answers a non-2xx status, or sends a body
     * Gson can't map.
     */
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
            // JsonParser.parseString throws on malformed text. That error, like any Gson mapping
            // failure, becomes null.
            return new Gson().fromJson(JsonParser.parseString(result), TransportCostModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
