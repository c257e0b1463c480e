/*
 * Callback that returns three delivery strings, sign, meliCode and deliveredTo, to its caller.
 */
package ir.dalberen.ips.Interfaces;

public interface GetDeliveryInfoCallback {
    void GetDeliveryInfo(String sign, String meliCode, String deliveredTo);
}
