/*
 * Carries a cost result split into a total and an insurance part; @SerializedName binds the
 * lowercase JSON keys "totalCost" and "insuranceCost" to the capitalised fields.
 */
package ir.dalberen.ips.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransportCostModel implements Serializable
{
	@SerializedName("totalCost")
	private int TotalCost;

	@SerializedName("insuranceCost")
	private int InsuranceCost;

	public int getTotalCost()
	{
		return TotalCost;
	}

	public void setTotalCost(int totalCost)
	{
		TotalCost = totalCost;
	}

	public int getInsuranceCost()
	{
		return InsuranceCost;
	}

	public void setInsuranceCost(int insuranceCost)
	{
		InsuranceCost = insuranceCost;
	}
}
