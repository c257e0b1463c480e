/*
 * Collects a parcel's return type, return reason and optional description, then hands them to a
 * GetReturnInfoCallback. The constructor builds a full-width dialog. It fills the reason list from
 * the return_reasons string array, with one item choosable at a time. The save button checks the
 * inputs in order and only then calls back and closes. The hide button closes without calling
 * back.
 */
package ir.dalberen.ips.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import ir.dalberen.ips.Interfaces.GetReturnInfoCallback;
import ir.dalberen.ips.R;
import ir.dalberen.ips.utils.MessageBox;

public class GetReturnInfoDialog {
    private Context mContext;
    private Dialog mDialog;
    private GetReturnInfoCallback mCallback;
    private AppCompatRadioButton radioRedistribute, radioSendBack;
    private ListView lstReturnReason;
    private AppCompatEditText txtReturnDesc;
    private Button btn_save, btn_hide;

    public GetReturnInfoDialog(Context context, GetReturnInfoCallback callback) {
        mContext = context;
        mCallback = callback;
        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_get_return_info);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);

        radioRedistribute = mDialog.findViewById(R.id.radio_redistribute);
        radioSendBack = mDialog.findViewById(R.id.radio_send_back);
        lstReturnReason = mDialog.findViewById(R.id.lstReturnReason);
        // The list shows the array in resource order, so a row's position maps straight to the
        // reason id sent later.
        lstReturnReason.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice,
                mContext.getResources().getStringArray(R.array.return_reasons)));
        txtReturnDesc = mDialog.findViewById(R.id.txtReturnDesc);

        btn_save = mDialog.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            // A return type is checked first, so when both the type and the reason are missing
            // only the type error is shown.
            if (!radioRedistribute.isChecked() && !radioSendBack.isChecked()) {
                MessageBox.Error(mContext, "نوع برگشت را انتخاب نمایید", null);
                return;
            }
            int position = lstReturnReason.getCheckedItemPosition();
            // ListView.INVALID_POSITION means no row has been checked yet.
            if (position == ListView.INVALID_POSITION) {
                MessageBox.Error(mContext, "علت برگشت را انتخاب نمایید", null);
                return;
            }
            // R: back for redistribution, S: send back to the sender
            mCallback.GetReturnInfo(radioSendBack.isChecked() ? "S" : "R", position + 1, txtReturnDesc.getText().toString().trim());
            mDialog.dismiss();
        });
        btn_hide = mDialog.findViewById(R.id.btn_hide);
        // This closes without calling back, so the caller receives nothing for this parcel.
        btn_hide.setOnClickListener(v -> mDialog.dismiss());
    }

    public void show() {
        mDialog.show();
    }
}
