/*
 * Callback that returns a single integer type chosen in a dialog to its caller.
 */
package ir.dalberen.ips.Interfaces;

public interface GetDayDoneInfoCallback {
    void GetDayDoneInfo(int type);
}
