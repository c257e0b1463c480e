/*
 * Read-only pair of a uniqueness flag and a parcel. With no setters or constructor here, the two
 * fields stay false and null unless filled from outside.
 */
package ir.dalberen.ips.model;

public class CeckDuplicateBarcodeListModel {
    private TblParcelsModel firstDuplicateParcel;

    public TblParcelsModel getFirstDuplicateParcel() {
        return firstDuplicateParcel;
    }



    private boolean isUnique;

    public boolean getIsUnique() {
        return isUnique;
    }
}
