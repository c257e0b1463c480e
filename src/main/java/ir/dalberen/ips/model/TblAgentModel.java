/*
 * Serializable agent record linking a city, a parent agent, operators and child agents. Gson
 * @SerializedName binds most capitalised fields to lower-camel JSON keys. Unannotated fields use
 * their own names as keys. toString yields the agent name. IsParentAgent derives parent status
 * from the child list alone.
 */
package ir.dalberen.ips.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TblAgentModel implements Serializable {

    /**
     * Preset to an empty TblCityModel, so a fresh agent returns a non-null city until this is
     * replaced.
     */
    @SerializedName("fldCity")
    private TblCityModel FldCity = new TblCityModel();

    @SerializedName("fldAgentId")
    private int FldAgentId;

    /**
     * Kept apart from FldCity; neither setter updates the other, so the two ids can differ.
     */
    @SerializedName("fldCityId")
    private int FldCityId;

    @SerializedName("fldAgentName")
    private String FldAgentName;

    /**
     * Held separately from FldParent; nothing here keeps the two in step, and neither has a
     * setter.
     */
    @SerializedName("fldParentID")
    private int FldParentID;

    @SerializedName("doSharing")
    private boolean DoSharing;

    @SerializedName("fldCanInterchangePickup")
    private boolean FldCanInterchangePickup;

    @SerializedName("fldIsHub")
    private boolean fldIsHub;

    public String getFldSheba() {
        return fldSheba;
    }

    private String fldSheba;

    /**
     * Recursive link: the parent is itself an agent, so Java serialisation writes the whole parent
     * chain along with this object.
     */
    @SerializedName("fldParent")
    private TblAgentModel FldParent;

    /**
     * Unannotated, so its JSON key is tblOperators; note the matching setter is named in the
     * singular.
     */
    private ArrayList<TblOperatorModel> tblOperators;

    public ArrayList<TblOperatorModel> getTblOperators() {
        return tblOperators;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this agent.
     */
    public void setTblOperator(ArrayList<TblOperatorModel> tblOperator) {
        this.tblOperators = tblOperator;
    }

    /**
     * Child agents; IsParentAgent looks only at this list, not at FldParentID or FldParent.
     */
    private ArrayList<TblAgentModel> tblAgents;

    public ArrayList<TblAgentModel> getTblAgents() {
        return tblAgents;
    }

    public void setTblAgents(ArrayList<TblAgentModel> tblAgents) {
        this.tblAgents = tblAgents;
    }


    public TblCityModel getFldCity() {
        return FldCity;
    }

    public void setFldCity(TblCityModel fldCity) {
        this.FldCity = fldCity;
    }

    public int getFldAgentId() {
        return FldAgentId;
    }

    public void setFldAgentId(int fldAgentId) {
        this.FldAgentId = fldAgentId;
    }

    public int getFldCityId() {
        return FldCityId;
    }

    public void setFldCityId(int fldCityId) {
        this.FldCityId = fldCityId;
    }

    public String getFldAgentName() {
        return FldAgentName;
    }

    public void setFldAgentName(String fldAgentName) {
        this.FldAgentName = fldAgentName;
    }

    public int getFldParentID() {
        return FldParentID;
    }

    public boolean getDoSharing() {
        return DoSharing;
    }

    public boolean isFldCanInterchangePickup() {
        return FldCanInterchangePickup;
    }

    public void setFldCanInterchangePickup(boolean fldCanInterchangePickup) {
        this.FldCanInterchangePickup = fldCanInterchangePickup;
    }

    /**
     * Returns the bare name, so an agent whose name was never set yields null rather than text.
     */
    @Override
    public String toString() {
        return FldAgentName;
    }

    public boolean getFldIsHub() {
        return fldIsHub;
    }


    public TblAgentModel getFldParent() {
        return FldParent;
    }

    /**
     * True only for a non-null list with at least one entry: null gives false, an empty list gives
     * false, one child gives true.
     */
    public boolean IsParentAgent() {
        return (tblAgents != null && !tblAgents.isEmpty());
    }
}
