/*
 * Builds a dialog for choosing a day and either an operator or an agent, then opens
 * DailyGatheringActivity with those choices. The constructor wires the views and sets the
 * defaults: today's date, the current operator from Config, and that operator's own agent. The
 * agent mode is offered only to an agent master whose agent is a parent agent. The operator
 * spinner is filled at once for ordinary operators, or for agent masters by OperatorsListTask, and
 * the confirm button stays disabled until that list is ready. The radio listener and the confirm
 * handler share selectedOperator and selectedAgent, and these decide which ids and names go into
 * the intent.
 */
package ir.dalberen.ips.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import ir.dalberen.ips.Interfaces.GetDailyGatheringFiltersCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.OperatorService;
import ir.dalberen.ips.activity.DailyGatheringActivity;
import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.model.TblOperatorModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.JalaliDate;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.PersianDateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

public class GetDailyGatherinFiltersDialog {
    private Context mContext;
    private Activity mActivity;
    private Dialog mDialog;
    private Button btn_confirm, btn_cancel;
    private AppCompatSpinner spnOperator, spnAgent;
    private ArrayList<TblOperatorModel> OperatorList;
    private AppCompatTextView txtDate;
    private GetDailyGatheringFiltersCallback mCallback;
    /**
     * Date of the day to gather; it starts as today, is replaced by the picker, and is passed
     * unchanged to the activity intent.
     */
    private Date GatherDate = new Date();
    private LinearLayout lytOperator, lytAgent;
    private RadioGroup radgrpAgentOperator;
    private AppCompatRadioButton radioOperator, radioAgent;
    /**
     * A null value means no specific operator, either because agent mode is chosen or because the
     * spinner had no item; it reaches the intent as an empty id and name.
     */
    private TblOperatorModel selectedOperator;
    private TblAgentModel selectedAgent;

    /**
     * Requires Config.CurrentOperator to be set, since it is dereferenced several times; the
     * dialog appears only after show() is called.
     */
    public GetDailyGatherinFiltersDialog(Activity activity, Context context,
                                          GetDailyGatheringFiltersCallback callback) {
        this.mActivity = activity;
        this.mContext = context;
        this.mCallback = callback;

        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_get_daily_gathering_filters);

        // Copies the window's current attributes so that only width and height change, making the
        // dialog span the screen width.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);

        OperatorList = new ArrayList<>();
        spnOperator = mDialog.findViewById(R.id.spnOperator);
        spnAgent = mDialog.findViewById(R.id.spnAgent);
        txtDate = mDialog.findViewById(R.id.txtDate);
        txtDate.setText(JalaliDate.toShamsi(new Date()));
        GatherDate = new Date();
        selectedOperator = Config.CurrentOperator;
        selectedAgent = Config.CurrentOperator.getFldAgent();
        btn_confirm = mDialog.findViewById(R.id.btn_confirm);
        // Stays disabled until the operator spinner has content, either directly below or in
        // OperatorsListTask.onPostExecute.
        btn_confirm.setEnabled(false);

        lytOperator = mDialog.findViewById(R.id.lyt_operator);
        lytAgent = mDialog.findViewById(R.id.lyt_agent);
        radgrpAgentOperator = mDialog.findViewById(R.id.radgrpAgentOperator);
        radioOperator = mDialog.findViewById(R.id.radio_Operator);
        radioAgent = mDialog.findViewById(R.id.radio_Agent);
        radioOperator.setChecked(true);
        lytOperator.setVisibility(View.VISIBLE);
        lytAgent.setVisibility(View.GONE);

        // The agents are sorted by name, and then the current agent is inserted at index 0, so it
        // comes before its sorted child agents and is the default selection.
        if (Config.CurrentOperator.getFldIsAgentMaster() && Config.CurrentOperator.getFldAgent().IsParentAgent()) {
            ArrayList<TblAgentModel> myAgents = new ArrayList<>(Config.CurrentOperator.getFldAgent().getTblAgents());
            myAgents.sort(Comparator.comparing(TblAgentModel::getFldAgentName));
            myAgents.add(0, Config.CurrentOperator.getFldAgent());
            ArrayAdapter<TblAgentModel> agentAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, myAgents);
            spnAgent.setAdapter(agentAdapter);
            spnAgent.setSelection(0);
            radgrpAgentOperator.setVisibility(View.VISIBLE);
        } else {
            radgrpAgentOperator.setVisibility(View.GONE);
        }

        // Agent mode clears selectedOperator, and operator mode resets selectedAgent to the
        // current agent; the spinner values themselves are read again on confirm.
        radgrpAgentOperator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioAgent.isChecked()) {
                    lytOperator.setVisibility(View.GONE);
                    lytAgent.setVisibility(View.VISIBLE);
                    selectedOperator = null;
                } else {
                    lytOperator.setVisibility(View.VISIBLE);
                    lytAgent.setVisibility(View.GONE);
                    selectedAgent = Config.CurrentOperator.getFldAgent();
                }
            }
        });

        // The picker opens on the current GatherDate, and a cancel leaves both the date and its
        // label unchanged.
        txtDate.setOnClickListener(v -> {
            PersianDateHelper.showPersianDatePicker(mActivity, GatherDate, new PersianDateHelper.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    GatherDate = date;
                    txtDate.setText(JalaliDate.toShamsi(date));
                }

                @Override
                public void onCanceled() {
                }
            });
        });

        // Takes the values from whichever radio is checked; operator mode always pairs the chosen
        // operator with the current agent. For example, agent mode with child agent X gives the
        // intent an empty operator id and name, plus X's id and name.
        btn_confirm.setOnClickListener(v -> {
            if (radioOperator.isChecked()) {
                if (spnOperator.getSelectedItem() == null) {
                    selectedOperator = null;
                    MessageBox.Error(mContext, "لطفا اپراتور را انتخاب کنید.", null);
                    return;
                }
                selectedOperator = (TblOperatorModel) spnOperator.getSelectedItem();
                selectedAgent = Config.CurrentOperator.getFldAgent();
            }

            if (radioAgent.isChecked()) {
                if (spnAgent.getSelectedItem() == null) {
                    selectedAgent = null;
                    MessageBox.Error(mContext, "لطفا نماینده را انتخاب کنید.", null);
                    return;
                }
                selectedAgent = (TblAgentModel) spnAgent.getSelectedItem();
                selectedOperator = null;
            }

            if (txtDate.getText().equals("")) {
                MessageBox.Error(mContext, "لطفا روز عملکرد را انتخاب کنید.", null);
                return;
            }

            // The dialog is not dismissed here, so it remains open behind the started activity.
            mActivity.startActivity(
                    DailyGatheringActivity.newIntent(
                            mActivity,
                            GatherDate,
                            selectedOperator == null ? "" : selectedOperator.getFldOperatorId(),
                            selectedAgent.getFldAgentId(),
                            selectedOperator != null? selectedOperator.getFldName() :"",
                            selectedAgent.getFldAgentName()
                    )
            );
        });

        btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> {
            mDialog.dismiss();
        });

        // An agent master loads all operators of its agent in the background; anyone else can only
        // pick themselves, so confirm is enabled at once.
        if (Config.CurrentOperator.getFldIsAgentMaster()) {
            new OperatorsListTask().execute(Config.CurrentOperator.getFldAgentId());
        } else {
            OperatorList.clear();
            OperatorList.add(Config.CurrentOperator);
            SetOperatorSpinnerAdapter();
            btn_confirm.setEnabled(true);
        }
    }

    public void show() {
        mDialog.show();
    }

    /**
     * The adapter wraps OperatorList directly, and each row shows the model's toString(); the
     * first item is preselected.
     */
    private void SetOperatorSpinnerAdapter() {
        ArrayAdapter<TblOperatorModel> opAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, OperatorList);
        spnOperator.setAdapter(opAdapter);
        spnOperator.setSelection(0);
    }

    /**
     * Fetches the agent's operators off the UI thread, then relabels, extends and sorts the list
     * before binding it to the spinner.
     */
    private class OperatorsListTask extends AdvancedAsyncTask<Integer, Void, ArrayList<TblOperatorModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public ArrayList<TblOperatorModel> doInBackground(Integer agentId) throws Exception {
            return OperatorService.getAgentOpertators(agentId);
        }

        @Override
        public void onPostExecute(ArrayList<TblOperatorModel> Opertaors) {
            // Replaces the list with the result; a null or empty result leaves the spinner without
            // a new adapter.
            OperatorList = Opertaors;
            if (OperatorList != null && !OperatorList.isEmpty()) {
                for (TblOperatorModel o : OperatorList) {
                    // The current operator is renamed with a leading space, and the others are
                    // trimmed; trim removes every leading char up to U+0020, so non-empty trimmed
                    // names always sort after the space-prefixed entries.
                    if (Objects.equals(o.getFldOperatorId(), Config.CurrentOperator.getFldOperatorId())) {
                        o.setFldName(" خودم");
                    } else {
                        o.setFldName(o.getFldName().trim());
                    }
                }
                // extra entry standing for all operators of the agent
                if (OperatorList.size() > 1) {
                    // The all-operators entry has an empty operator id, which the intent receives
                    // as the operator id; it is added only when there are at least two real
                    // operators.
                    TblOperatorModel allOp = new TblOperatorModel();
                    allOp.setFldName(" همه اپراتورها");
                    allOp.setFldOperatorId("");
                    allOp.setFldUserName("");
                    allOp.setFldAgent(Config.CurrentOperator.getFldAgent());
                    allOp.setFldAgentId(Config.CurrentOperator.getFldAgentId());
                    OperatorList.add(allOp);
                }
                // String order puts the two space-prefixed entries ahead of every non-empty
                // trimmed name, so they head the spinner and one of them is preselected.
                OperatorList.sort(Comparator.comparing(TblOperatorModel::getFldName));
                SetOperatorSpinnerAdapter();
            }
            // An empty but non-null list still enables confirm, in which case the null selected
            // item triggers the operator error on confirm.
            btn_confirm.setEnabled(OperatorList != null);
        }

        @Override
        protected void onBackgroundError(Exception e) {
            btn_confirm.setEnabled(false);
        }
    }

}
