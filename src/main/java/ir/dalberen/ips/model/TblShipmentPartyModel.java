/*
 * Serializable record for one party of a shipment. It holds a title, business name, contact
 * numbers, address parts, postal and national codes, coordinates, a side number, a city, and the
 * operator who gathers from this party. The city and the gathering operator each appear twice, as
 * an id field and as an object field. These are set independently, so nothing here keeps an id and
 * its object in step. Some string getters turn null into an empty string, and toString returns the
 * title.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TblShipmentPartyModel implements Serializable
{
	private String fldPartyId,
			fldTitle,
			fldBusinessName,
			fldMobile,
			fldAddress,
			fldPlaceNo,
			fldPostalCode,
			fldNationalID,
			fldTel,
			fldNeedTaxAttenention,
			fldLatLong,
			fldGathererOperatorId,
			fldPlackNo,
			fldFloorNum,
			fldVahed;
	/**
	 * Both are ints, so a missing side or city reads as 0 rather than null.
	 */
	private int
			fldPartySide,
			fldCityId;
	
	/**
	 * Setting this object does not change fldGathererOperatorId, and setting the id does not
	 * change this object.
	 */
	private TblOperatorModel FldGathererOperator;

	private TblCityModel fldCity;
	
	public String getFldNationalID()
	{
		return fldNationalID;
	}
	
	public void setFldNationalID(String fldNationalID)
	{
		this.fldNationalID = fldNationalID;
	}
	
	/**
	 * Null becomes "", so callers can concatenate or call string methods on the plate number
	 * without a null check. getFldFloorNum below has no such guard and can return null.
	 */
	public String getFldPlackNo() { return fldPlackNo == null ? "" : fldPlackNo; }

	public void setFldPlackNo(String fldPlackNo) { this.fldPlackNo = fldPlackNo; }

	public String getFldFloorNum() { return fldFloorNum; }

	public void setFldFloorNum(String fldFloorNum) { this.fldFloorNum = fldFloorNum; }

	/**
	 * Follows the same null-to-empty rule as the plate number.
	 */
	public String getFldVahed() { return fldVahed == null ? "" : fldVahed; }

	public void setFldVahed(String fldVahed) { this.fldVahed = fldVahed; }

	@Override
	public String toString()
	{
		// Returns the title unchanged, so a party with no title yields null here rather than an
		// empty string.
		return fldTitle;
	}

	public String getFldPartyId() {
		return fldPartyId;
	}

	public void setFldPartyId(String fldPartyId) {
		this.fldPartyId = fldPartyId;
	}

	public int getFldPartySide() {
		return fldPartySide;
	}

	public void setFldPartySide(int fldPartySide) {
		this.fldPartySide = fldPartySide;
	}

	public int getFldCityId()
	{
		return fldCityId;
	}


	public void setFldCityId(int fldCityId)
	{
		this.fldCityId = fldCityId;
	}

	public TblCityModel getFldCity() {
		return fldCity;
	}

	public void setFldCity(TblCityModel fldCity) {
		this.fldCity = fldCity;
	}

	public String getFldTitle()
	{
		return fldTitle;
	}

	public void setFldTitle(String fldTitle)
	{
		this.fldTitle = fldTitle;
	}

	public String getFldBusinessName()
	{
		return fldBusinessName;
	}

	public void setFldBusinessName(String fldBusinessName)
	{
		this.fldBusinessName = fldBusinessName;
	}

	public String getFldMobile()
	{
		return fldMobile;
	}

	public void setFldMobile(String fldMobile)
	{
		this.fldMobile = fldMobile;
	}

	public String getFldAddress()
	{
		// The address is normalised to "" the same way, while mobile, tel and postal code are
		// returned as stored, null included.
		return fldAddress == null ? "" :fldAddress;
	}

	public void setFldAddress(String fldAddress)
	{
		this.fldAddress = fldAddress;
	}

	public String getFldPlaceNo()
	{
		return fldPlaceNo;
	}

	public void setFldPlaceNo(String fldPlaceNo)
	{
		this.fldPlaceNo = fldPlaceNo;
	}

	public String getFldPostalCode()
	{
		return fldPostalCode;
	}

	public void setFldPostalCode(String fldPostalCode)
	{
		this.fldPostalCode = fldPostalCode;
	}

	/**
	 * Held as text rather than a boolean, so its values are whatever string the source supplies.
	 */
	public String getFldNeedTaxAttenention()
	{
		return fldNeedTaxAttenention;
	}

	public void setFldNeedTaxAttenention(String fldNeedTaxAttenention)
	{
		this.fldNeedTaxAttenention = fldNeedTaxAttenention;
	}

	public String getFldTel()
	{
		return fldTel;
	}

	public void setFldTel(String fldTel)
	{
		this.fldTel = fldTel;
	}

	public String getFldLatLong()
	{
		return fldLatLong;
	}

	public void setFldLatLong(String fldLatLong)
	{
		this.fldLatLong = fldLatLong;
	}

	public String getFldGathererOperatorId() {
		return fldGathererOperatorId;
	}

	public void setFldGathererOperatorId(String gathererOperatorId) {
		this.fldGathererOperatorId = gathererOperatorId;
	}

	public TblOperatorModel getFldGathererOperator()
	{
		return FldGathererOperator;
	}

	public void setFldGathererOperator(TblOperatorModel fldGatherOperator) {
		this.FldGathererOperator = fldGatherOperator;
	}
}
