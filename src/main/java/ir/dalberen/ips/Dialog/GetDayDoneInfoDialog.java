/*
 * Shows a dialog where the current operator's agent declares the day's operations finished,
 * optionally with a gunny number. Construction starts AnyMobadelatiTask at once. If that check
 * returns true, GunnyListTask fills a disabled spinner and shows its row; if false, the row is
 * hidden and confirm is enabled. Confirm needs the checkbox ticked and sends the agent id and
 * gunny number through SetDayDoneTask. That task's integer code picks the message and decides
 * whether the dialog closes.
 */
package ir.dalberen.ips.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import ir.dalberen.ips.Interfaces.GetDayDoneInfoCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.Services.GunnyService;
import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.model.TblGunnyModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.MessageBox;

import java.util.ArrayList;
import java.util.Objects;

public class GetDayDoneInfoDialog {
    private GetDayDoneInfoCallback mCallback;
    private Dialog mDialog;
    private Context mContext;
    private Button btn_confirm_day_done, btn_hide;
    private ArrayList<TblGunnyModel> GunnyList;
    private AppCompatCheckBox chkDayDone;
    private AppCompatSpinner spnGunnyNo;
    private LinearLayout lytGunnyNo;
    /**
     * Null when the spinner has no item or an empty label; otherwise it is parsed from the item's
     * toString().
     */
    private Integer GunnyNo = null;
    /**
     * Three states: null when the check failed, and true or false as the service answered.
     */
    private Boolean AnyMobadelati;

    /**
     * Starts the background check immediately, so Config.CurrentOperator must already be set.
     */
    public GetDayDoneInfoDialog(Context context, GetDayDoneInfoCallback callback) {
        this.mContext = context;
        this.mCallback = callback;

        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_get_day_done_info);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);

        GunnyList = new ArrayList<TblGunnyModel>();
        spnGunnyNo = mDialog.findViewById(R.id.spnGunnyNo);
        lytGunnyNo = mDialog.findViewById(R.id.lytGunnyNo);
        chkDayDone = mDialog.findViewById(R.id.chkDayDone);
        btn_confirm_day_done = mDialog.findViewById(R.id.btn_confirm_day_done);
        // Enabled only once the check returns false or the gunny list has loaded.
        btn_confirm_day_done.setEnabled(false);
        btn_confirm_day_done.setOnClickListener(v -> {
            // Relies on each gunny item's toString() being a decimal number; an item showing "12"
            // gives GunnyNo 12.
            if (spnGunnyNo.getSelectedItem() == null || Objects.equals(spnGunnyNo.getSelectedItem().toString(), "")) {
                GunnyNo = null;
            } else {
                GunnyNo = Integer.parseInt(spnGunnyNo.getSelectedItem().toString());
            }

            if (!chkDayDone.isChecked()) {
                MessageBox.Error(mContext, "لطفا پدیرش خاتمه عملیات را تیک بزنید.", null);
                return;
            }
            // The model serves only to carry the agent id and gunny number into the task.
            TblGunnyModel gunny = new TblGunnyModel();
            gunny.setFldAgentID(Config.CurrentOperator.getFldAgentId());
            gunny.setFldGunnyNo(GunnyNo);
            new SetDayDoneTask().execute(gunny);
        });

        btn_hide = mDialog.findViewById(R.id.btn_hide);
        btn_hide.setOnClickListener(v -> {
            mDialog.dismiss();
        });

        new AnyMobadelatiTask().execute(Config.CurrentOperator.getFldAgent());
    }

    public void show() {
        mDialog.show();
    }

    private class AnyMobadelatiTask extends AdvancedAsyncTask<TblAgentModel, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(TblAgentModel entity) throws Exception {
            try {
                // An agent whose parent id is 1 gets false without a service call. Exceptions
                // become null, so failures reach onPostExecute instead of onBackgroundError.
                if (entity.getFldParentID() == 1)
                    return false;
                return ContractService.GetAnyMobadelatiContract(entity.getFldAgentId());
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            AnyMobadelati = result;
            // a null result means the service call failed: confirm stays disabled
            if (AnyMobadelati == null) {
                MessageBox.Error(mContext, "خطای ناشناخته", null);
            } else if (AnyMobadelati) {
                new GunnyListTask().execute(Config.CurrentOperator.getFldAgentId());
                lytGunnyNo.setVisibility(View.VISIBLE);
            } else {
                lytGunnyNo.setVisibility(View.GONE);
                lytGunnyNo.setEnabled(false);
                btn_confirm_day_done.setEnabled(true);
            }
        }

        @Override
        protected void onBackgroundError(Exception ex) {
            btn_confirm_day_done.setEnabled(false);
        }

    }

    private class SetDayDoneTask extends AdvancedAsyncTask<TblGunnyModel, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public Integer doInBackground(TblGunnyModel entity) throws Exception {
            try {
                // Exceptions are mapped to null, which onPostExecute reports as an unknown error.
                return ContractService.SetDayDone(entity.getFldAgentID(), entity.getFldGunnyNo());
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // a null result means the service call failed
            if (result == null || result == -1)
                MessageBox.Error(mContext, "خطای ناشناخته", null);
            else if (result == 1)
                MessageBox.Info(mContext, "خاتمه عملیات قبلا اعلام شده است.", null);
            else if (result == 2)
                MessageBox.Info(mContext, "هیچ بارنامه جدیدی ثبت نشده است.", null);
            else if (result == 0)
                MessageBox.Success(mContext, "عملیات با موفقیت انجام شد.", null);
            // The dialog closes for any non-negative code, including codes that have no message;
            // null and -1 keep it open so the user can retry.
            if (result != null && result >= 0){
                mDialog.dismiss();
            }
        }

        @Override
        protected void onBackgroundError(Exception ex) {
            MessageBox.Error(mContext, "خطای ناشناخته", null);
        }

    }

    private class GunnyListTask extends AdvancedAsyncTask<Integer, Void, ArrayList<TblGunnyModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public ArrayList<TblGunnyModel> doInBackground(Integer agentId) throws Exception {
            try {
                return GunnyService.getGunny(agentId);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<TblGunnyModel> gunnies) {
            GunnyList = gunnies;
            // Returns without enabling confirm when loading fails, so the dialog cannot be
            // submitted.
            lytGunnyNo.setEnabled(false);
            if (GunnyList == null) {
                MessageBox.Error(mContext, "خطای ناشناخته", null);
                return;
            }
            if (GunnyList.size() > 0) {
                ArrayAdapter<TblGunnyModel> gunnyAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, GunnyList);
                spnGunnyNo.setAdapter(gunnyAdapter);
                spnGunnyNo.setSelection(0);
                // The spinner is locked to the first gunny; for an empty list no adapter is set,
                // so confirm sends a null gunny number.
                spnGunnyNo.setEnabled(false);
            }
            btn_confirm_day_done.setEnabled(true);
        }

        @Override
        protected void onBackgroundError(Exception ex) {
            btn_confirm_day_done.setEnabled(false);
        }

    }
}
