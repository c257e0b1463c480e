/*
 * Callback that hands a chosen DailyGatheringFilter back to whoever opened the filter dialog.
 */
package ir.dalberen.ips.Interfaces;

import ir.dalberen.ips.model.DailyGatheringFilter;

public interface GetDailyGatheringFiltersCallback {
    void onSelectFilters(DailyGatheringFilter dailyGatheringFilter);
}
