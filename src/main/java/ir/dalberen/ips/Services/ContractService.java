/*
 * Wraps the contract endpoints of the server: lookups by barcode, saving a contract and its
 * distribute, return and POS steps, saving and approving pickups, and the daily gathering,
 * distributing and picked-up lists. Each method builds a request body and sends it through a new
 * WebService, then maps the reply with Gson. The body is either a hand-built JSONObject of fields
 * or the Gson form of a TblContractModel. Single-result methods yield an InsertedContractModel,
 * while list methods first unwrap a "fldContract" string field. Null, empty and failure results
 * differ by method, as noted on each.
 */
package ir.dalberen.ips.Services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import ir.dalberen.ips.model.DailyGatheringFilter;
import ir.dalberen.ips.model.DistributingListFilter;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ContractService {
    /**
     * Returns an empty InsertedContractModel when the call yields null, and null when the reply
     * cannot be parsed. Otherwise it returns the parsed model. Callers can tell "no reply" from
     * "bad reply" by an empty object versus null.
     */
    public static InsertedContractModel GetContractByBarcode(String barcode, String agentId) {
        JSONObject data = new JSONObject();
        try {
            data.put("FldBarcode", barcode);
            data.put("FldOwnerID", agentId);
        } catch (JSONException e) {
            // A JSONException on put is only printed, so the request still goes out with whatever
            // fields were placed so far.
            e.printStackTrace();
        }

        Gson gson = new Gson();
        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/GetByBarcode", data.toString());
        InsertedContractModel contractModel=new InsertedContractModel();
        if(response!=null){
            // Cleared before parsing, so a parse failure swallowed below leaves null rather than
            // the empty placeholder.
            contractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                contractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return contractModel;
    }
    /**
     * Follows the same result rules as GetContractByBarcode. The request sends the agent id as a
     * number and adds the AllowIntraFamilyTransfer flag.
     */
    public static InsertedContractModel GetContractForPickup(String barcode, int agentId, boolean allowIntraFamilyTransfer) {
        JSONObject data = new JSONObject();
        try {
            data.put("FldBarcode", barcode);
            data.put("FldAgentID", agentId);
            data.put("AllowIntraFamilyTransfer", allowIntraFamilyTransfer);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/GetContractForPickup", data.toString());
        InsertedContractModel contractModel=new InsertedContractModel();
        if(response!=null){
            contractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                contractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return contractModel;
    }

    /**
     * Posts the whole contract as Gson JSON. A null reply gives an empty InsertedContractModel. A
     * reply that fails to parse is logged through Timber and gives null. Any other reply gives the
     * parsed model.
     */
    public static InsertedContractModel SendContract(TblContractModel contract) {
        Gson gson = new Gson();
        String json  = gson.toJson(contract);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract", json);
        InsertedContractModel insertedId ;
        if(response!=null){
             insertedId=new InsertedContractModel();
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedContractModel.class);

            } catch (Exception e) {
                Timber.e(e,"SendContract Service");
                return null;
            }
        }else {
            return new InsertedContractModel();
        }

        return insertedId;
    }

    /**
     * Posts the contract as Gson JSON and returns an empty model on a null reply, null when
     * parsing throws, and the parsed model otherwise. Unlike SendContract, a parse failure is not
     * logged.
     */
    public static InsertedContractModel SaveDistribute(TblContractModel contract) {
        Gson gson = new Gson();
        String json  = gson.toJson(contract);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/SaveDistribute", json);
        InsertedContractModel insertedId = new InsertedContractModel();
        if(response!=null){
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedContractModel.class);

            } catch (Exception e) {
                return null;
            }
        }else {
            return insertedId;
        }

        return insertedId;
    }

    /**
     * Uses the same request and result rules as SaveDistribute, sent to the SaveReturn path.
     */
    public static InsertedContractModel SaveReturn(TblContractModel contract) {
        Gson gson = new Gson();
        String json  = gson.toJson(contract);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/SaveReturn", json);
        InsertedContractModel insertedId = new InsertedContractModel();
        if(response!=null){
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedContractModel.class);

            } catch (Exception e) {
                return null;
            }
        }else {
            return insertedId;
        }

        return insertedId;
    }

    /**
     * Uses the same request and result rules as SaveDistribute, sent to the SavePosData path.
     */
    public static InsertedContractModel SavePosData(TblContractModel contract) {
        Gson gson = new Gson();
        String json  = gson.toJson(contract);

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/SavePosData", json);
        InsertedContractModel insertedId = new InsertedContractModel();
        if(response!=null){
            try {
                JsonElement rootElement = new JsonParser().parse(response);
                insertedId = gson.fromJson(rootElement, InsertedContractModel.class);

            } catch (Exception e) {
                return null;
            }
        }else {
            return insertedId;
        }

        return insertedId;
    }

    /**
     * Returns null when the call yields null or the reply has no readable "fldContract" field.
     * Otherwise it returns the contracts parsed from that field's string. filterModel must not be
     * null, since its fields are read before any call is made.
     */
    public static ArrayList<TblContractModel> GetDailyGathering(DailyGatheringFilter filterModel) {
        JSONObject data = new JSONObject();
        try {
            // The model and request names differ: GatheringDate goes out as "fldGatherTime",
            // OperatorID as "fldCollectorId" and AgentID as "fldAgentId".
            data.put("fldGatherTime", filterModel.GatheringDate);
            data.put("fldCollectorId", filterModel.OperatorID);
            data.put("fldAgentId", filterModel.AgentID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService webService = new WebService();
        String result = webService.CallWebMethodWithJsonString("api/Contract/GetDailyGathering", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("fldContract");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblContractModel> successfulRequests=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblContractModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            successfulRequests = new Gson().fromJson(rootElement, listType);
        }


        return successfulRequests;
    }

    /**
     * Returns the result flag of the model parsed from the reply's "fldContract" field. When the
     * call yields null, the method returns getResult of an empty InsertedContractModel instead.
     */
    public static Boolean GetAnyMobadelatiContract (int agentId) {
        JSONObject data = new JSONObject();
        try {
            data.put("FldAgentID", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InsertedContractModel insertedContractModel=new InsertedContractModel();
        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/GetAnyMobadelatiContract", data.toString());
        if(response!=null){

            try {
                JSONObject jsonObject = new JSONObject(response);
                // If the key is missing, the exception is only printed and response keeps the
                // whole reply, which is then parsed in place of the field.
                response = jsonObject.getString("fldContract");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if(response != null){
                JsonElement rootElement = new JsonParser().parse(response);
                insertedContractModel = new Gson().fromJson(rootElement, InsertedContractModel.class);
            }
        }
        // The guard covers a reply whose field is JSON null, for which fromJson returns null.
        return insertedContractModel == null ? null : insertedContractModel.getResult();
    }

    /**
     * Sends the agent id and gunny number and returns the reply's result code. A null reply gives
     * the code of an empty model, and a reply that cannot be parsed gives null.
     */
    public static Integer SetDayDone(int agentId,Integer fldGunnyNo) {
        Gson gson = new Gson();
        JSONObject data = new JSONObject();
        try {
            data.put("FldAgentID", agentId);
            data.put("FldGunnyNo", fldGunnyNo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService webService =new WebService();
        String  result = webService.CallWebMethodWithJsonString("api/Contract/SetDayDone",data.toString());

        InsertedContractModel contractModel = new InsertedContractModel();
        if(result!=null){
            contractModel=null;
            try {
                JsonElement model = new JsonParser().parse(result);
                contractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return contractModel == null ? null : contractModel.getResultCode();
    }

    /**
     * Follows the same unwrapping and null rules as GetDailyGathering. The filter's DeliverTime,
     * AgentOwnerID and DistributerID go out as "fldDeliverTime", "fldAgentOwnerId" and
     * "fldDistributorId".
     */
    public static ArrayList<TblContractModel> GetDistributingList(DistributingListFilter filterModel) {
        JSONObject data = new JSONObject();
        try {
            data.put("fldDeliverTime", filterModel.DeliverTime);
            data.put("fldAgentOwnerId", filterModel.AgentOwnerID);
            data.put("fldDistributorId", filterModel.DistributerID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService webService = new WebService();
        String result = webService.CallWebMethodWithJsonString("api/Contract/GetDistributingList", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("fldContract");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblContractModel> successfulRequests=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblContractModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            successfulRequests = new Gson().fromJson(rootElement, listType);
        }


        return successfulRequests;
    }

    /**
     * Returns an empty model on a null reply and null on a parse failure, as GetContractByBarcode
     * does. allPickupedContracts must not be null, and an empty list sends an empty string.
     */
    public static InsertedContractModel SavePickupData(ArrayList<TblContractModel> allPickupedContracts, int fldAgentId) {
        Gson gson = new Gson();
        JSONObject data = new JSONObject();
        // Joins the contract numbers with commas: contracts 101, 102 and 205 give "101,102,205".
        String contractNoList = allPickupedContracts.stream()
                .map(x -> String.valueOf(x.getFldContractNo()))
                .collect(Collectors.joining(","));
        try {
            data.put("ContractNoList", contractNoList);
            data.put("FldAgentID", fldAgentId);
            // The flag is always true here, and SaveInterchangePickupData sends no such flag at
            // all.
            data.put("DoClearCurrentPickups", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/SavePickupData", data.toString());
        InsertedContractModel insertedContractModel=new InsertedContractModel();
        if(response!=null){
            insertedContractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                insertedContractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return insertedContractModel;
    }
    /**
     * Uses the same comma-joined contract list and result rules as SavePickupData, sent to the
     * SaveInterchangePickupData path without the DoClearCurrentPickups flag.
     */
    public static InsertedContractModel SaveInterchangePickupData(ArrayList<TblContractModel> allPickupedContracts, int fldAgentId) {
        Gson gson = new Gson();
        JSONObject data = new JSONObject();
        String contractNoList = allPickupedContracts.stream()
                .map(x -> String.valueOf(x.getFldContractNo()))
                .collect(Collectors.joining(","));
        try {
            data.put("ContractNoList", contractNoList);
            data.put("FldAgentID", fldAgentId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/SaveInterchangePickupData", data.toString());
        InsertedContractModel insertedContractModel=new InsertedContractModel();
        if(response!=null){
            insertedContractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                insertedContractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return insertedContractModel;
    }

    /**
     * Looks up a contract by barcode alone, with no owner or agent id. Result rules match
     * GetContractByBarcode.
     */
    public static InsertedContractModel GetContractInfo(String barcode) {
        JSONObject data = new JSONObject();
        try {
            data.put("FldBarcode", barcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/GetContractInfo", data.toString());
        InsertedContractModel contractModel=new InsertedContractModel();
        if(response!=null){
            contractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                contractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return contractModel;
    }

    /**
     * Follows the same unwrapping and null rules as GetDailyGathering, keyed only by the agent id.
     * Before returning, it marks every parcel of every returned contract as scanned.
     */
    public static ArrayList<TblContractModel> GetPickedupContracts(int agentId) {
        JSONObject data = new JSONObject();
        try {
            data.put("fldAgentId", agentId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService webService = new WebService();
        String result = webService.CallWebMethodWithJsonString("api/Contract/GetPickedupContracts", data.toString());
        if(result!=null){

            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("fldContract");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }catch (Exception ignore) {
                ignore.printStackTrace();
                return null;
            }
        }else return null;
        ArrayList<TblContractModel> successfulRequests=new ArrayList<>();
        Type listType = new TypeToken<ArrayList<TblContractModel>>(){}.getType();

        if (result != null) {
            JsonElement rootElement = new JsonParser().parse(result);
            successfulRequests = new Gson().fromJson(rootElement, listType);
        }
        // Contracts already picked up count as scanned
        for ( TblContractModel t:successfulRequests) {
            // Each returned contract must carry a parcel list for this inner loop to run.
            List<TblParcelsModel> tblParcels = t.getTblParcels();
            for (TblParcelsModel p:tblParcels ) {
                p.setIsBarcodeScanned(true);
            }

        }


        return successfulRequests;
    }

    /**
     * Confirms the agent's saved pickups, with only the agent id in the request. Result rules
     * match GetContractByBarcode: an empty model on a null reply, null on a parse failure.
     */
    public static InsertedContractModel ApprovePickupData(int agentId) {
        Gson gson = new Gson();
        JSONObject data = new JSONObject();
        try {
            data.put("FldAgentID", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService webService = new WebService();
        String response = webService.CallWebMethodWithJsonString("api/Contract/ApprovePickupData", data.toString());
        InsertedContractModel insertedContractModel=new InsertedContractModel();
        if(response!=null){
            insertedContractModel=null;
            try {
                JsonElement model = new JsonParser().parse(response);
                insertedContractModel = gson.fromJson(model, InsertedContractModel.class);

            }catch (Exception ignored){}
        }
        return insertedContractModel;
    }
}
