/*
 * Collects filters for a distribution list and opens DistributingListActivity with them. In
 * "Delivered" mode it shows a date that defaults to today and an operator choice; parent agents
 * also get a radio switch to agent choice. In every other mode only the agent spinner shows and
 * DeliverTime is null. Master operators load the operator list in the background through
 * OperatorsListTask; others see only themselves. The confirm button stays disabled until that list
 * is in place. selectedAgent and selectedOperator are shared by the radio listener and the confirm
 * handler.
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

import ir.dalberen.ips.Interfaces.GetDistributingListFiltersCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.OperatorService;
import ir.dalberen.ips.activity.DistributingListActivity;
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

public class GetDistributingListFiltersDialog {
    private Context mContext;
    private Dialog mDialog;
    private Activity mActivity;
    private GetDistributingListFiltersCallback mCallback;
    private Button btn_confirm;
    private Button btn_cancel;
    private AppCompatTextView txtDate;
    private AppCompatSpinner spnAgent;
    private AppCompatSpinner spnOperator;
    private RadioGroup radgrpAgentOperator;
    private AppCompatRadioButton radioOperator;
    private AppCompatRadioButton radioAgent;
    private ArrayList<TblOperatorModel> OperatorList ;
    private LinearLayout lytDate;
    private LinearLayout lytAgent;
    private LinearLayout lytOperator;
    private Date DeliverTime=new Date();
    private TblAgentModel selectedAgent;
    private TblOperatorModel selectedOperator;
    public GetDistributingListFiltersDialog(Activity activity, Context context, String Mode ,GetDistributingListFiltersCallback callback) {
        mActivity = activity;
        mContext = context;
        mCallback = callback;
        mDialog = new Dialog(mContext);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_get_distributing_list_filters);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        OperatorList=new ArrayList<>();
        spnOperator =mDialog. findViewById(R.id.spnOperator);
        spnAgent =mDialog. findViewById(R.id.spnAgent);
        final AppCompatTextView txtTitle =mDialog. findViewById(R.id.txtTitle);
        txtTitle.setText(Mode.equals("Delivered")?"عملکرد توزیع روزانه":"لیست توزیع");
        txtDate =mDialog. findViewById(R.id.txtDate);
        txtDate.setText(Mode.equals("Delivered")?JalaliDate.toShamsi(new Date()):"");
        // The field initializer is overwritten here: outside "Delivered" mode the date is null and
        // its row is hidden further down.
        DeliverTime=(Mode.equals("Delivered")?new Date():null);
        // The defaults are the signed-in operator and that operator's own agent; confirm may
        // replace them from the spinners.
        selectedOperator= Config.CurrentOperator;
        selectedAgent=Config.CurrentOperator.getFldAgent();
        btn_confirm =mDialog. findViewById(R.id.btn_confirm);
        // Enabled only once an operator list has been set, either synchronously for non-masters or
        // in onPostExecute.
        btn_confirm.setEnabled(false);
        lytOperator =mDialog. findViewById(R.id.lyt_operator);
        lytAgent =mDialog. findViewById(R.id.lyt_agent);
        lytDate =mDialog. findViewById(R.id.lyt_date);
        radgrpAgentOperator =mDialog. findViewById(R.id.radgrpAgentOperator);
        radioOperator =mDialog. findViewById(R.id.radio_Operator);
        radioAgent =mDialog. findViewById(R.id.radio_Agent);
        if(Mode.equals("Delivered")){
            radioOperator.setChecked(true);
            lytOperator.setVisibility(View.VISIBLE);
            lytAgent.setVisibility(View.GONE);
        }
        else{
            radioAgent.setChecked(true);
            radgrpAgentOperator.setVisibility(View.GONE);
            lytOperator.setVisibility(View.GONE);
            lytAgent.setVisibility(View.VISIBLE);
        }
        lytDate.setVisibility(Mode.equals("Delivered")?View.VISIBLE:View.GONE);
        ArrayList<TblAgentModel> AgentSource =new ArrayList<>();
        // For a parent agent, the child agents are sorted by name. The operator's own agent is
        // then inserted at index 0 either way, so selection 0 defaults to it. The agent/operator
        // switch is visible only for a parent agent in "Delivered" mode.
        if(Config.CurrentOperator.getFldAgent().IsParentAgent()){
            AgentSource.addAll(Config.CurrentOperator.getFldAgent().getTblAgents());
            AgentSource.sort(Comparator.comparing(TblAgentModel::getFldAgentName));
            if(Mode.equals("Delivered")){radgrpAgentOperator.setVisibility(View.VISIBLE);}
        }
        else{radgrpAgentOperator.setVisibility(View.GONE);}
        AgentSource.add(0,Config.CurrentOperator.getFldAgent());
        ArrayAdapter<TblAgentModel> adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_spinner_dropdown_item, AgentSource);
        spnAgent.setAdapter(adapter);
        spnAgent.setSelection(0);
        radgrpAgentOperator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(radioAgent.isChecked()){
                    lytOperator.setVisibility(View.GONE);
                    lytAgent.setVisibility(View.VISIBLE);
                    selectedOperator=null;
                }else{
                    lytOperator.setVisibility(View.VISIBLE);
                    lytAgent.setVisibility(View.GONE);
                    selectedAgent=Config.CurrentOperator.getFldAgent();
                }
            }
        });
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current DeliverTime, and a picked date updates both the
                // stored Date and its Shamsi label.
                PersianDateHelper.showPersianDatePicker(mActivity, DeliverTime,new PersianDateHelper.OnDateSelectedListener(){
                    @Override
                    public void onDateSelected(Date persianDate) {
                        DeliverTime = persianDate;
                        txtDate.setText(JalaliDate.toShamsi(persianDate));
                    }
                    @Override
                    public void onCanceled() {}
                });
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            // The spinner chosen by the checked radio button overrides whatever the radio listener
            // set. In non-"Delivered" mode the agent radio is always checked, so only the agent
            // spinner matters.
            if(radioOperator.isChecked()){
                if(spnOperator.getSelectedItem()==null){
                    selectedOperator=null;
                    MessageBox.Error(mContext,"لطفا اپراتور را انتخاب کنید.",null);
                    return;
                }else{
                    selectedOperator=(TblOperatorModel) spnOperator.getSelectedItem();
                    selectedAgent=Config.CurrentOperator.getFldAgent();
                }
            }
            if(radioAgent.isChecked()){
                if(spnAgent.getSelectedItem()==null){
                    selectedAgent=null;
                    MessageBox.Error(mContext,"لطفا نماینده را انتخاب کنید.",null);
                    return;
                }else{selectedAgent=(TblAgentModel) spnAgent.getSelectedItem();selectedOperator=null;}
            }
            // The date is required only in "Delivered" mode; other modes pass a null DeliverTime.
            if(txtDate.getText().equals("")&&Mode.equals("Delivered")){
                MessageBox.Error(mContext,"لطفا روز عملکرد را انتخاب کنید.",null);
                return;
            }
            // When no operator is chosen (agent mode), the operator ID and name go out as empty
            // strings. The synthetic all-operators entry also carries an empty ID, but its name is
            // non-empty. The dialog stays open after starting the activity.
            mActivity.startActivity(DistributingListActivity.newIntent(mActivity,Mode,DeliverTime, selectedOperator==null?"":selectedOperator.getFldOperatorId(),selectedAgent.getFldAgentId(),(selectedOperator==null?"":selectedOperator.getFldName()), selectedAgent.getFldAgentName()));}});
        btn_cancel =mDialog. findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // A master operator fetches every operator of its agent asynchronously. Anyone else gets a
        // one-item list containing just themselves, and confirm is enabled at once.
        if (Config.CurrentOperator.getFldIsAgentMaster())
            new OperatorsListTask().execute(Config.CurrentOperator.getFldAgentId());
        else {
            OperatorList.clear();
            OperatorList.add(Config.CurrentOperator);
            SetOperatorSpinnerAdapter();
            btn_confirm.setEnabled(true);

        }
    }
    public void show() {mDialog.show();}
    /**
     * Loads the agent's operators off the UI thread. A background failure keeps confirm disabled,
     * so the dialog cannot submit without a list.
     */
    private class OperatorsListTask extends AdvancedAsyncTask<Integer, Void, ArrayList<TblOperatorModel>> {
        @Override
        public ArrayList<TblOperatorModel> doInBackground(Integer AgentId) throws Exception {
            return OperatorService.getAgentOpertators(AgentId);
        }
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onBackgroundError(Exception e) {
            btn_confirm.setEnabled(false);
        }
        @Override
        public void onPostExecute(ArrayList<TblOperatorModel> result) {
            // The returned list replaces OperatorList. The current operator's entry is relabelled
            // with a fixed name that starts with a space, and other names are trimmed. With more
            // than one operator, a synthetic entry is added that has an empty operator ID and the
            // current agent. The name sort then puts both space-prefixed labels ahead of the
            // trimmed names.
            OperatorList =result;
            if(OperatorList!=null&&!OperatorList.isEmpty()){
                for (TblOperatorModel model : OperatorList) {
                    if (Objects.equals(model.getFldOperatorId(), Config.CurrentOperator.getFldOperatorId())) {
                        model.setFldName(" خودم");
                        continue;
                    }
                    model.setFldName(model.getFldName().trim());
                }
                if(OperatorList.size()>1){
                    TblOperatorModel allitem =new TblOperatorModel();
                    allitem.setFldName(" همه اپراتورها");
                    allitem.setFldOperatorId("");
                    allitem.setFldUserName("");
                    allitem.setFldAgent(Config.CurrentOperator.getFldAgent());
                    allitem.setFldAgentId(Config.CurrentOperator.getFldAgentId());
                    OperatorList.add(allitem);
                }
                OperatorList.sort(Comparator.comparing(TblOperatorModel::getFldName));
                SetOperatorSpinnerAdapter();
            }
            // A non-null but empty result still enables confirm without rebuilding the adapter.
            // The spinner then has no selection, and confirm shows the choose-operator error.
            btn_confirm.setEnabled(OperatorList != null);
        }
    }
    /**
     * Builds a fresh adapter over the current OperatorList and selects the first entry. It must
     * run after the list is replaced, because the adapter holds the list object it was given.
     */
    private void SetOperatorSpinnerAdapter() {
        ArrayAdapter<TblOperatorModel> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_dropdown_item, OperatorList);
        spnOperator.setAdapter(adapter);
        spnOperator.setSelection(0);
    }
}
