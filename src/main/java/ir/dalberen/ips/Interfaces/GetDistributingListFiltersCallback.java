/*
 * Callback that hands a chosen DistributingListFilter to the code that asked for filters.
 */
package ir.dalberen.ips.Interfaces;

import ir.dalberen.ips.model.DistributingListFilter;

public interface GetDistributingListFiltersCallback {
    void onSelectFilters(DistributingListFilter distributingListFilter);
}
