/*
 * Serializable city record with id, name, code, active flag, route id and sequence, and a
 * same-tariff int. It also holds lists of shipment parties and two lists of transport pricing
 * policies split by from-city and to-city. Every field has a getter and setter pair, and toString
 * yields the city name. Unlike TblAgentModel, no field carries @SerializedName, so Gson uses field
 * names as keys.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TblCityModel implements Serializable {
    private int fldCityId;
    private String fldCityName;
    private boolean fldIsActive;

    /**
     * Route sequence and id are plain ints with no range check, defaulting to 0 when never set.
     */
    private int fldRouteSeq;

    private int fldRouteId;

    /**
     * An int, not a boolean; any value passed to the setter is stored as given.
     */
    private int fldSameTariff;

    public String getFldCityCode() {
        return fldCityCode;
    }

    public void setFldCityCode(String fldCityCode) {
        this.fldCityCode = fldCityCode;
    }

    private String fldCityCode;

    /**
     * Null until set: unlike TblAgentModel's city field, none of the three lists is pre-created,
     * so callers must check for null before iterating.
     */
    private ArrayList<TblShipmentPartyModel> tblShipmentParty;

    public ArrayList<TblShipmentPartyModel> getTblShipmentParty() {
        return tblShipmentParty;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show through this
     * city.
     */
    public void setTblShipmentParty(ArrayList<TblShipmentPartyModel> tblShipmentParty) {
        this.tblShipmentParty = tblShipmentParty;
    }


    /**
     * Same element type as the FldToCity list below; which of the two fields holds a policy is the
     * only direction marker here.
     */
    private ArrayList<TblTransportPricingPolicyModel> tblTransportPricingPolicyFldFromCity;

    public ArrayList<TblTransportPricingPolicyModel> getTblTransportPricingPolicyFldFromCity() {
        return tblTransportPricingPolicyFldFromCity;
    }

    public void setTblTransportPricingPolicyFldFromCity(ArrayList<TblTransportPricingPolicyModel> tblTransportPricingPolicyFldFromCity) {
        this.tblTransportPricingPolicyFldFromCity = tblTransportPricingPolicyFldFromCity;
    }


    private ArrayList<TblTransportPricingPolicyModel> tblTransportPricingPolicyFldToCity;

    public ArrayList<TblTransportPricingPolicyModel> getTblTransportPricingPolicyFldToCity() {
        return tblTransportPricingPolicyFldToCity;
    }

    public void setTblTransportPricingPolicyFldToCity(ArrayList<TblTransportPricingPolicyModel> tblTransportPricingPolicyFldToCity) {
        this.tblTransportPricingPolicyFldToCity = tblTransportPricingPolicyFldToCity;
    }

    public int getFldSameTariff() {
        return fldSameTariff;
    }

    public void setFldSameTariff(int fldSameTariff) {
        this.fldSameTariff = fldSameTariff;
    }

    public int getFldRouteId() {
        return fldRouteId;
    }

    public void setFldRouteId(int fldRouteId) {
        this.fldRouteId = fldRouteId;
    }

    public int getFldRouteSeq() {
        return fldRouteSeq;
    }

    public void setFldRouteSeq(int fldRouteSeq) {
        this.fldRouteSeq = fldRouteSeq;
    }

    public boolean isFldIsActive() {
        return fldIsActive;
    }

    public void setFldIsActive(boolean fldIsActive) {
        this.fldIsActive = fldIsActive;
    }







    public int getFldCityId() {
        return fldCityId;
    }

    public void setFldCityId(int fldCityId) {
        this.fldCityId = fldCityId;
    }

    public String getFldCityName() {
        return fldCityName;
    }

    public void setFldCityName(String fldCityName) {
        this.fldCityName = fldCityName;
    }

    /**
     * Returns the bare name, so a city with no name set yields null rather than text.
     */
    @Override
    public String toString() {
        return fldCityName;
    }
}
