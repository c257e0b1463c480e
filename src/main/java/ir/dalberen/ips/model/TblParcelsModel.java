/*
 * Serializable record for one parcel: identifiers, barcode, declared value and cost figures, gunny
 * number, dimensions, weight, and delivery, return and scan flags. Identity rests on fldParcelId
 * alone, because equals and hashCode both look only at that field. Two parcels with the same id
 * therefore count as equal in sets and maps, whatever their other fields hold. Every other member
 * is a plain field read or write.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("unused")
public class TblParcelsModel implements Serializable
{
	private String fldParcelId, fldContractId, fldBarcode, fldInterchangePickup;
	private int
					fldValue,
					fldInsuranceCost,
					fldVAT,
					fldTransportCost,
					fldGunnyNo,
					fldLength,
					fldWidth,
					fldHeight;
	/**
	 * Weight is a double while dimensions and money amounts are ints, so fractional weights
	 * survive but costs and sizes are whole numbers only.
	 */
	private double fldWeight;

	private int RepeatTimes;
	private boolean fldIsDelivered;
	private boolean fldIsReturned;
	private boolean isBarcodeScanned = false;

	/**
	 * Boxed so that an unset owner reads as null, distinct from an owner id of 0.
	 */
	private Integer fldAgentOwnerID;

	public boolean getFldIsReturned()
	{
		return fldIsReturned;
	}

	public void setFldIsReturned(boolean fldIsReturned)
	{
		this.fldIsReturned = fldIsReturned;
	}

	public int getRepeatTimes() { return RepeatTimes; }
	public void setRepeatTimes(int repeatTimes) { RepeatTimes = repeatTimes; }

	public int getFldInsuranceCost()
	{
		return fldInsuranceCost;
	}

	public void setFldInsuranceCost(int fldInsuranceCost)
	{
		this.fldInsuranceCost = fldInsuranceCost;
	}

	public boolean getIsBarcodeScanned() {
		return isBarcodeScanned;
	}

	public void setIsBarcodeScanned(boolean isBarcodeScanned) {
		this.isBarcodeScanned = isBarcodeScanned;
	}

	public int getFldLength() {
		return fldLength;
	}

	public void setFldLength(int fldLength) {
		this.fldLength = fldLength;
	}

	public int getFldWidth() {
		return fldWidth;
	}

	public void setFldWidth(int fldWidth) {
		this.fldWidth = fldWidth;
	}

	public int getFldHeight() {
		return fldHeight;
	}

	public void setFldHeight(int fldHeight) {
		this.fldHeight = fldHeight;
	}

	public String getFldParcelId() {
		return fldParcelId;
	}

	public void setFldParcelId(String fldParcelId) {
		this.fldParcelId = fldParcelId;
	}

	public String getFldContractId() {
		return fldContractId;
	}

	public void setFldContractId(String fldContractId)
	{
		this.fldContractId = fldContractId;
	}

	public int getFldValue()
	{
		return fldValue;
	}

	public void setFldValue(int fldValue)
	{
		this.fldValue = fldValue;
	}

	public double getFldWeight()
	{
		return fldWeight;
	}

	public void setFldWeight(double fldWeight)
	{
		this.fldWeight = fldWeight;
	}

	public int getFldVAT() {
		return fldVAT;
	}

	public void setFldVAT(int fldVAT) {
		this.fldVAT = fldVAT;
	}

	public int getFldTransportCost() {
		return fldTransportCost;
	}

	public void setFldTransportCost(int fldTransportCost) {
		this.fldTransportCost = fldTransportCost;
	}

	public int getFldGunnyNo() {
		return fldGunnyNo;
	}

	public void setFldGunnyNo(int fldGunnyNo) {
		this.fldGunnyNo = fldGunnyNo;
	}

	public Integer getFldAgentOwnerID() {
		return fldAgentOwnerID;
	}

	public void setFldAgentOwnerID(Integer fldAgentOwnerID) {
		this.fldAgentOwnerID = fldAgentOwnerID;
	}

	public String getFldBarcode()
	{
		return fldBarcode;
	}

	public void setFldBarcode(String fldBarcode)
	{
		this.fldBarcode = fldBarcode;
	}

	@Override
	public boolean equals(Object o)
	{
		if ( this == o ) return true;
		// Comparing getClass instead of using instanceof means a subclass instance never equals a
		// plain TblParcelsModel, even with the same id, which keeps equals symmetric.
		if ( o == null || getClass() != o.getClass() ) return false;
		TblParcelsModel model = (TblParcelsModel) o;
		// Calls equals on this object's own id, so the receiver must have fldParcelId set before
		// it is compared with a different instance; the argument's id may be null.
		return fldParcelId.equals(model.fldParcelId);
	}

	@Override
	public int hashCode()
	{
		// Objects.hashCode yields 0 for a null id, so hashing works before the id is set, and
		// equal ids always give equal hashes, matching equals.
		return Objects.hashCode(fldParcelId);
	}

	public boolean isFldIsDelivered()
	{
		return fldIsDelivered;
	}

	public void setFldIsDelivered(boolean fldIsDelivered)
	{
		this.fldIsDelivered = fldIsDelivered;
	}

	public String getFldInterchangePickup()
	{
		return fldInterchangePickup;
	}

	public void setFldInterchangePickup(String fldInterchangePickup)
	{
		this.fldInterchangePickup = fldInterchangePickup;
	}
}
