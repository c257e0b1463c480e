/*
 * GetReturnInfoDialog calls this with "S" or "R", a 1-based reason id and a trimmed description.
 */
package ir.dalberen.ips.Interfaces;

public interface GetReturnInfoCallback {
    void GetReturnInfo(String SitKind, int returnReasonID, String returnDesc);
}
