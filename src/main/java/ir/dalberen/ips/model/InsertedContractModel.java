/*
 * Read-only outcome of a contract insert: the contract, a success flag, an error message and a
 * numeric result code.
 */
package ir.dalberen.ips.model;

public class InsertedContractModel {
    /**
     * No setter or constructor exists, so these fields keep defaults (null, false, null, 0) unless
     * populated from outside.
     */
    private TblContractModel fldContract;

    private boolean result;

    private String errMessage;

    private int resultCode;

    public TblContractModel getFldContract() {
        return fldContract;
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
