/*
 * Lets the signed-in operator pick an agent and open the pickup screen for it. The agent is either
 * the operator's own agent or one of that agent's children. The constructor builds the dialog and
 * wires both buttons. It also starts AgentChildrenTask, so the list loads while the dialog is
 * showing. When the task finishes, it fills the spinner and only then enables confirm. On confirm,
 * the dialog starts ParcelPickupActivity, reports the checked action to the callback and closes.
 */
package ir.dalberen.ips.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

import ir.dalberen.ips.Interfaces.ApprovePickupsCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.AgentService;
import ir.dalberen.ips.activity.ParcelPickupActivity;
import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.MessageBox;

// A parent agent's master: the own pickup, or approving / editing a child agent's pickups
public class ApprovePickupsDialog {
    private Activity mActivity;
    private Context mContext;
    private Dialog mDialog;
    private ApprovePickupsCallback mCallback;
    private AppCompatSpinner spnAgent;
    private RadioGroup radgrpAction;
    private Button btn_confirm, btn_cancel;

    /**
     * The dialog is built against context, but activities are started from activity. Both are
     * needed because the two roles can be different objects.
     */
    public ApprovePickupsDialog(Activity activity, Context context, ApprovePickupsCallback callback) {
        mActivity = activity;
        mContext = context;
        mCallback = callback;
        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_approve_pickups);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);

        spnAgent = mDialog.findViewById(R.id.spnAgent);
        radgrpAction = mDialog.findViewById(R.id.radgrpAction);
        btn_confirm = mDialog.findViewById(R.id.btn_confirm);
        // Confirm stays disabled until the spinner has an adapter. Otherwise getSelectedItem would
        // return null and the cast on the next click would fail.
        btn_confirm.setEnabled(false);
        btn_confirm.setOnClickListener(v -> {
            TblAgentModel agent = (TblAgentModel) spnAgent.getSelectedItem();
            // The operator's own agent is inserted at position 0, so picking the first entry opens
            // a plain pickup with no mode. Any child entry opens the screen in a mode instead.
            if (agent.getFldAgentId() == Config.CurrentOperator.getFldAgentId()) {
                mActivity.startActivity(new Intent(mActivity, ParcelPickupActivity.class));
            } else {
                // Any state other than the edit radio, including none checked, falls back to
                // "Approve".
                String mode = radgrpAction.getCheckedRadioButtonId() == R.id.radio_edit ? "Edit" : "Approve";
                mActivity.startActivity(ParcelPickupActivity.newIntent(mActivity, mode, agent.getFldAgentId(),
                        "", agent.getFldAgentName(), ""));
            }
            // This runs for every agent, including the operator's own. When no radio is checked,
            // Android's getCheckedRadioButtonId gives -1.
            mCallback.onSelectFilters(radgrpAction.getCheckedRadioButtonId());
            mDialog.dismiss();
        });
        btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> mDialog.dismiss());

        // The lookup uses the operator's own agent id, so the list only ever holds that agent's
        // children plus the agent itself.
        new AgentChildrenTask().execute(Config.CurrentOperator.getFldAgentId());
    }

    public void show() {
        mDialog.show();
    }

    /**
     * The class does not override onBackgroundError, so an exception in the service hits the
     * base's empty handler. The spinner then stays empty and confirm stays disabled, with no
     * message.
     */
    private class AgentChildrenTask extends AdvancedAsyncTask<Integer, Void, ArrayList<TblAgentModel>> {
        @Override
        protected ArrayList<TblAgentModel> doInBackground(Integer agentId) throws Exception {
            return AgentService.getAgentChildren(agentId);
        }

        @Override
        protected void onPostExecute(ArrayList<TblAgentModel> children) {
            // A null result shows the host error and returns early, which leaves confirm disabled.
            if (children == null) {
                MessageBox.Error(mContext, "دسترسی به هاست وجود ندارد", null);
                return;
            }
            // The result is copied before the operator's agent is inserted at index 0, so the list
            // the service returned is never changed.
            ArrayList<TblAgentModel> agents = new ArrayList<>(children);
            agents.add(0, Config.CurrentOperator.getFldAgent());
            spnAgent.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, agents));
            btn_confirm.setEnabled(true);
        }
    }
}
