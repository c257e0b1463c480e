/*
 * Fetches the child agents of one parent agent from the server and turns the reply into a list of
 * TblAgentModel objects. The request body is a JSON object holding the parent id. The reply
 * carries the list as a string under "getAgentChildrenDto", which Gson then parses into a typed
 * list.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.TblAgentModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentService {

    /**
     * Returns null when the call yields null or the "getAgentChildrenDto" field cannot be read.
     * Otherwise it returns the parsed list.
     */
    public static ArrayList<TblAgentModel> getAgentChildren(int parentAgentId) {
        WebService webService = new WebService();
        JSONObject data = new JSONObject();
        try {
            data.put("FldParentAgentID", parentAgentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = webService.CallWebMethodWithJsonString("api/Agents/GetAgentChildren", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString hands back the nested list as text, so it is parsed a second time
                // below rather than read from jsonObject.
                result = jsonObject.getString("getAgentChildrenDto");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblAgentModel> children=new ArrayList<>();
        // The anonymous TypeToken keeps the TblAgentModel element type at run time, so Gson builds
        // typed entries.
        Type listType = new TypeToken<ArrayList<TblAgentModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            children = new Gson().fromJson(rootElement, listType);
        }


        return children;
    }


}
