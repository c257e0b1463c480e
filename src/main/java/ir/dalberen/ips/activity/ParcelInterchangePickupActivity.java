/*
 * Reuses the whole ParcelPickupActivity screen and overrides only SavePickups. The collected
 * contracts and agent id go to ContractService.SaveInterchangePickupData instead of the parent's
 * save call.
 */
package ir.dalberen.ips.activity;

import java.util.ArrayList;

import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblContractModel;

// The pickup screen for interchange parcels: only saving differs
public class ParcelInterchangePickupActivity extends ParcelPickupActivity {

    @Override
    protected InsertedContractModel SavePickups(ArrayList<TblContractModel> contracts, int agentId) {
        return ContractService.SaveInterchangePickupData(contracts, agentId);
    }
}
