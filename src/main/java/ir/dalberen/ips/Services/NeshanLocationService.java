/*
 * Reverse-geocodes a coordinate pair by calling the v2/reverse endpoint under Config.NeshanAddress
 * with latitude and longitude as strings, then maps the reply with Gson to a NeshanLocation, or
 * returns null when the call yields null.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ir.dalberen.ips.model.NeshanLocation;
import ir.dalberen.ips.utils.Config;

public class NeshanLocationService {

    public static NeshanLocation getAddressLocation(String lat, String lng) {
        WebService webService = new WebService();
        String result = webService.CallWebMethodGet(Config.NeshanAddress + "v2/reverse?", lat, lng);
        NeshanLocation location=null;

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            location = new Gson().fromJson(rootElement, NeshanLocation.class);
        }

        return location;
    }
}
