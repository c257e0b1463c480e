/*
 * ApprovePickupsDialog calls this on confirm with the checked radio button's id, or -1 when none
 * is checked.
 */
package ir.dalberen.ips.Interfaces;

public interface ApprovePickupsCallback {
    void onSelectFilters(Integer SelectedFilterTypeId);
}
