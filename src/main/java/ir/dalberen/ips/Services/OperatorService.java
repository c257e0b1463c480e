/*
 * Handles operator sign-in and loads the operator list of an agent. Authenticate posts the user
 * name, password and device IMEI, and maps the whole reply to one TblOperatorModel.
 * getAgentOpertators posts the agent id, unwraps the list from the "getAgentOperatorsDto" string
 * field, and parses it with Gson.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.TblOperatorModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorService {

    /**
     * Returns null when the call yields null, and otherwise the operator parsed from the full
     * reply. The reply must be a JSON object: getAsJsonObject throws IllegalStateException for an
     * array or primitive, and that exception reaches the caller.
     */
    public static TblOperatorModel Authenticate(String name, String pass, String imei) {
        JSONObject data = new JSONObject();
        try {
            data.put("fldUserName", name);
            data.put("fldPassword", pass);
            data.put("fldDeviceIMEI", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService();

        String result = webService.CallWebMethodWithJsonString("api/Authenticate/authenticate", data.toString());

        if(result==null){
            return null;
        }
        TblOperatorModel contents = null;
        Type operatorType = new TypeToken<TblOperatorModel>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            // Serves only as a check that the reply is a JSON object, since its result is not
            // kept.
            rootElement.getAsJsonObject();
            // Pretty printing affects only serialization, so parsing here behaves as with a plain
            // Gson.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            contents = gson.fromJson(rootElement, operatorType);
        }


        return contents;
    }

    /**
     * Returns null when the call yields null or the "getAgentOperatorsDto" field cannot be read.
     * Otherwise it returns the parsed list of the agent's operators.
     */
    public static ArrayList<TblOperatorModel> getAgentOpertators(int agentId) {
        WebService webService = new WebService();
        JSONObject data = new JSONObject();
        try {
            data.put("fldAgentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = webService.CallWebMethodWithJsonString("api/Operators/GetAgentOprators", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("getAgentOperatorsDto");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblOperatorModel> operators=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblOperatorModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            operators = new Gson().fromJson(rootElement, listType);
        }


        return operators;
    }
}
