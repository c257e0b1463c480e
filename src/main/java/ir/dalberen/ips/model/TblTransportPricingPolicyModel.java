/*
 * Serializable row of a transport pricing table. It pairs a route from one city id to another and
 * its distance with a weight band bounded by a from and a to weight. It also holds one cost for
 * each of four volume classes. Every field has a plain getter and setter with no checks, so
 * nothing here ensures fldFromWeight is below fldToWeight. Whether a band's ends are inclusive is
 * likewise left to whatever code picks a row.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class TblTransportPricingPolicyModel implements Serializable
{

	/**
	 * All values are ints, so band limits are whole numbers even though parcel weight elsewhere in
	 * this package is a double, and every field is 0 on a new instance.
	 */
	private int
			fldPricingId,
			fldFromCityId,
			fldToCityId,
			fldDistance,
			fldFromWeight,
			fldToWeight,
			fldSmallVolCost,
			fldMediumVolCost,
			fldLargeVolCost,
			fldUltraVolCost;

	public int getFldSmallVolCost()
	{
		return fldSmallVolCost;
	}

	public void setFldSmallVolCost(int fldSmallVolCost)
	{
		this.fldSmallVolCost = fldSmallVolCost;
	}

	public int getFldMediumVolCost()
	{
		return fldMediumVolCost;
	}

	public void setFldMediumVolCost(int fldMediumVolCost)
	{
		this.fldMediumVolCost = fldMediumVolCost;
	}

	public int getFldLargeVolCost()
	{
		return fldLargeVolCost;
	}

	public void setFldLargeVolCost(int fldLargeVolCost)
	{
		this.fldLargeVolCost = fldLargeVolCost;
	}

	public int getFldUltraVolCost()
	{
		return fldUltraVolCost;
	}

	public void setFldUltraVolCost(int fldUltraVolCost)
	{
		this.fldUltraVolCost = fldUltraVolCost;
	}

	public int getFldPricingId()
	{
		return fldPricingId;
	}

	public void setFldPricingId(int fldPricingId)
	{
		this.fldPricingId = fldPricingId;
	}

	public int getFldFromCityId() {
		return fldFromCityId;
	}

	public void setFldFromCityId(int fldFromCityId) {
		this.fldFromCityId = fldFromCityId;
	}

	public int getFldToCityId() {
		return fldToCityId;
	}

	public void setFldToCityId(int fldToCityId) {
		this.fldToCityId = fldToCityId;
	}

	public int getFldDistance() {
		return fldDistance;
	}

	public void setFldDistance(int fldDistance) {
		this.fldDistance = fldDistance;
	}

	public int getFldFromWeight() {
		return fldFromWeight;
	}

	public void setFldFromWeight(int fldFromWeight) {
		this.fldFromWeight = fldFromWeight;
	}

	public int getFldToWeight() {
		return fldToWeight;
	}

	public void setFldToWeight(int fldToWeight) {
		this.fldToWeight = fldToWeight;
	}
}
