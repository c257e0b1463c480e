/*
 * Shows SweetAlert pop-ups: error, warning and success boxes with one confirm button, a yes/no
 * question, and a single progress box. The progress box is held in a static field. Wait always
 * closes the previous one before opening a new one, and EndWait closes and forgets it. At most one
 * progress box is therefore tracked at a time.
 */
package ir.dalberen.ips.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MessageBox {
    /**
     * This field holds the only progress box these methods can close. Any box it has lost track of
     * can't be dismissed through EndWait.
     */
    private static SweetAlertDialog waitDialog;

    public static void Error(Context context, String message, SweetAlertDialog.OnSweetClickListener onConfirm) {
        Show(context, SweetAlertDialog.ERROR_TYPE, "خطا", message, onConfirm);
    }

    public static void Info(Context context, String message, SweetAlertDialog.OnSweetClickListener onConfirm) {
        Show(context, SweetAlertDialog.WARNING_TYPE, "توجه", message, onConfirm);
    }

    public static void Success(Context context, String message, SweetAlertDialog.OnSweetClickListener onConfirm) {
        Show(context, SweetAlertDialog.SUCCESS_TYPE, "موفق", message, onConfirm);
    }

    public static void Confirm(Context context, String message, SweetAlertDialog.OnSweetClickListener onConfirm) {
        Confirm(context, message, onConfirm, null);
    }

    // A null onCancel just closes the question
    public static void Confirm(Context context, String message, SweetAlertDialog.OnSweetClickListener onConfirm,
                               SweetAlertDialog.OnSweetClickListener onCancel) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("سوال")
                .setContentText(message)
                .setConfirmText("بله")
                .setCancelText("خیر")
                .setConfirmClickListener(onConfirm)
                .setCancelClickListener(onCancel);
        // Back and outside taps are ignored, so the question closes only through its yes or no
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void Wait(Context context, String message) {
        // Calling Wait twice replaces the first progress box instead of stacking a second one.
        EndWait();
        waitDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(message);
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    public static void EndWait() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
        // The field is cleared even when the box was already hidden, so a later EndWait does
        // nothing.
        waitDialog = null;
    }

    private static void Show(Context context, int type, String title, String message, SweetAlertDialog.OnSweetClickListener onConfirm) {
        new SweetAlertDialog(context, type)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("تایید")
                .setConfirmClickListener(onConfirm)
                .show();
    }
}
