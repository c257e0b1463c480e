/*
 * Callback through which a dialog hands one finished TblParcelsModel back to its caller.
 */
package ir.dalberen.ips.Interfaces;

import ir.dalberen.ips.model.TblParcelsModel;

public interface AddParcelsDialogCallback {
    void Callback(TblParcelsModel parcel);
}
