/*
 * Sends manual delivery records to the server: it saves a delivery, saves its POS data, and checks
 * whether its bill is already on file. Each method posts the Gson form of a
 * TblManualDeliveryModel. The two save calls map the reply to an InsertedManualDeliveryModel,
 * while the check reads a single boolean.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ir.dalberen.ips.model.InsertedManualDeliveryModel;
import ir.dalberen.ips.model.TblManualDeliveryModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualDeliveryService {

    /**
     * Returns an empty InsertedManualDeliveryModel when the call yields null, null when the reply
     * fails to parse, and the parsed model otherwise.
     */
    public static InsertedManualDeliveryModel SaveManualDelivery(TblManualDeliveryModel manualDeliveryModel) {
        Gson gson = new Gson();

        String json = gson.toJson(manualDeliveryModel);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/ManualDelivery", json);
        InsertedManualDeliveryModel insertedId = new InsertedManualDeliveryModel();
        if(response!=null){
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedManualDeliveryModel.class);
            } catch (Exception e) {
                return null;
            }
        }

        return insertedId;
    }

    /**
     * Uses the same request and result rules as SaveManualDelivery, sent to the
     * SaveManualDeliveryPosData path.
     */
    public static InsertedManualDeliveryModel SaveManualDeliveryPosData(TblManualDeliveryModel manualDeliveryModel) {
        Gson gson = new Gson();

        String json = gson.toJson(manualDeliveryModel);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/ManualDelivery/SaveManualDeliveryPosData", json);
        InsertedManualDeliveryModel insertedId = new InsertedManualDeliveryModel();
        if(response!=null){
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedManualDeliveryModel.class);
            } catch (Exception e) {
                return null;
            }
        }

        return insertedId;
    }

    /**
     * Returns the reply's "isUnique" flag, so true means the bill is not yet on file. It returns
     * null when the call yields null, or when the key is missing or cannot be read as a boolean.
     * Callers must therefore handle three outcomes, not two.
     */
    public static Boolean CheckDuplicatedBill(TblManualDeliveryModel model) {
        Gson gson = new Gson();

        String json = gson.toJson(model);
        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/ManualDelivery/CheckDuplicatedBill", json);

        if(response!=null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                return jsonObject.getBoolean("isUnique");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return null;
    }



}
