/*
 * Read-only outcome of a manual-delivery insert: the delivery, a success flag, an error message
 * and a numeric result code.
 */
package ir.dalberen.ips.model;

public class InsertedManualDeliveryModel {
    /**
     * No setter or constructor exists, so these fields keep defaults (null, false, null, 0) unless
     * populated from outside.
     */
    private TblManualDeliveryModel fldManualDelivery;

    private boolean result;

    private String errMessage;

    private int resultCode;

    public TblManualDeliveryModel getFldManualDelivery() {
        return fldManualDelivery;
    }

    public boolean getResult() {
        return result;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public int getResultCode() {
        return resultCode;
    }
}
