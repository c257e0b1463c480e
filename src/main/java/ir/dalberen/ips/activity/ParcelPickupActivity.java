/*
 * Runs a pickup screen where an operator gathers contracts and confirms each of their parcels by
 * barcode before sending them to the server. On creation it reads the mode and agent from the
 * launching intent and shows the controls for that mode. It then loads the agent's picked-up
 * contracts through ContractService into a contract list, and the selected contract fills a parcel
 * list. Barcodes come from typing, a ZXing camera scan or an external scanner activity, and all
 * three reach CheckBarcode, which marks a parcel already held in tblContracts or else asks the
 * server for the contract that holds it and appends that contract. Save sends the whole list for
 * the agent and Approve sends only the agent id; both refuse while the list is empty or any parcel
 * is unscanned.
 */
package ir.dalberen.ips.activity;

import android.Manifest.permission;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.adapter.PickupContractAdapter;
import ir.dalberen.ips.adapter.PickupParcelAdapter;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.GPSTracker;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.PersianNumbersToLettersConverter;
import ir.dalberen.ips.utils.Tools;
import ir.sep.android.Service.IProxy;

import java.util.ArrayList;

/**
 * State is shared across callbacks: tblContracts is the one list read by the contract adapter, by
 * the barcode checks and by the save path, and the adapters are built only once the initial load
 * returns.
 */
public class ParcelPickupActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Keys for the extras that newIntent writes; the mode value decides which controls
     * initializeComponent shows.
     */
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_OPERATORID = "extra_operatorid";
    public static final String EXTRA_OPERATORNAME = "extra_operatorname";
    public static final String EXTRA_AGENTID = "extra_agentid";
    public static final String EXTRA_AGENTNAME = "extra_agentname";
    /**
     * Starts empty in initializeComponent and is replaced by the server's list when
     * GetPickedupContracts succeeds; CheckBarcodeTask appends to it and SavePickupData sends it.
     */
    private ArrayList<TblContractModel> tblContracts;
    private AppCompatEditText txt_barcode;
    private Button btn_return, btn_cancel, btn_savePickup, btn_scan_barcode,btn_approvePickup;
    private ImageButton btn_search_barcode;
    private AppCompatTextView txt_count;
    private RecyclerView lstParcels, lstContracts;
    private LinearLayout progress_bar, lytBarcode;
    private PickupParcelAdapter adapterParcel;
    private PickupContractAdapter adapterContract;
    /**
     * Holds the last contract returned by CheckBarcodeTask; it is overwritten on each successful
     * lookup.
     */
    private TblContractModel tblContractModel = new TblContractModel();
    private GPSTracker gpsTracker;
    private final PersianNumbersToLettersConverter converter = new PersianNumbersToLettersConverter();
    private TextView txtAgentName;
    /**
     * "Edit", "Approve" or anything else, with anything else meaning barcode-collection mode; an
     * absent extra becomes the string "null" and so falls into that last case.
     */
    private String Mode;
    /**
     * Agent whose contracts are loaded, looked up, saved and approved; a missing or zero extra
     * falls back to the current operator's agent.
     */
    private Integer AgentID;
    /**
     * Computed once in initializeComponent and passed with every server barcode lookup.
     */
    private boolean AllowIntraFamilyTransfer = false;
    private ImageView imgDelete;

    /**
     * Builds the launch intent; agentId 0 makes the screen use the current operator's own agent.
     */
    public static Intent newIntent(Context context, String mode, int agentId, String operatorId, String agentName, String operatorName) {
        Intent intent = new Intent(context, ParcelPickupActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_OPERATORID, operatorId);
        intent.putExtra(EXTRA_OPERATORNAME, operatorName);
        intent.putExtra(EXTRA_AGENTID, agentId);
        intent.putExtra(EXTRA_AGENTNAME, agentName);
        return intent;
    }

    /**
     * Must run after setContentView, because it looks up views and then starts the contract load
     * that needs them.
     */
    private void initializeComponent() {
        // True only when the operator's agent is not a hub and either has no parent or has a
        // parent that is neither a hub nor in city id 1; for example, a non-hub agent whose parent
        // is a non-hub in city 5 gets true, while a parent in city 1 gives false.
        if (!Config.CurrentOperator.getFldAgent().getFldIsHub() && (Config.CurrentOperator.getFldAgent().getFldParent() == null || (Config.CurrentOperator.getFldAgent().getFldParent() != null && Config.CurrentOperator.getFldAgent().getFldParent().getFldCityId() != 1 && !Config.CurrentOperator.getFldAgent().getFldParent().getFldIsHub()))) {
            AllowIntraFamilyTransfer = true;
        } else {
            AllowIntraFamilyTransfer = false;
        }

        txt_barcode = findViewById(R.id.txt_barcode);
        btn_scan_barcode = findViewById(R.id.btn_scan_barcode);
        btn_search_barcode = findViewById(R.id.btn_search_barcode);
        txt_count = findViewById(R.id.txt_count);
        lstParcels = findViewById(R.id.lstParcels);
        lstContracts = findViewById(R.id.lstContracts);
        progress_bar = findViewById(R.id.progress_bar);
        btn_savePickup = findViewById(R.id.btn_savePickup);
        btn_return = findViewById(R.id.btn_return);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_approvePickup = findViewById(R.id.btn_approvePickup);
        txtAgentName = findViewById(R.id.txtAgentName);
        lytBarcode = findViewById(R.id.lytBarcode);
        imgDelete = findViewById(R.id.imgDelete);
        // A fresh empty list means the save and approve checks and the adapter still have a
        // non-null list if the load fails.
        tblContracts = new ArrayList<>();

        txtAgentName.setText(getIntent().getStringExtra(EXTRA_AGENTNAME));
        // Appending "" turns a null extra into "null" instead of null, so equals below cannot
        // throw.
        Mode = getIntent().getStringExtra(EXTRA_MODE) + "";

        // Edit hides barcode entry and keeps save and delete, so only the loaded contracts can be
        // handled.
        if (Mode.equals("Edit")) {
            lytBarcode.setVisibility(View.GONE);
            btn_scan_barcode.setVisibility(View.GONE);
            btn_approvePickup.setVisibility(View.GONE);
            btn_savePickup.setVisibility(View.VISIBLE);
            txtAgentName.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
        } else if (Mode.equals("Approve")) {
            lytBarcode.setVisibility(View.GONE);
            btn_scan_barcode.setVisibility(View.GONE);
            btn_approvePickup.setVisibility(View.VISIBLE);
            btn_savePickup.setVisibility(View.GONE);
            txtAgentName.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.GONE);
        } else {
            lytBarcode.setVisibility(View.VISIBLE);
            btn_scan_barcode.setVisibility(View.VISIBLE);
            btn_approvePickup.setVisibility(View.GONE);
            btn_savePickup.setVisibility(View.VISIBLE);
            txtAgentName.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
        }

        // getIntExtra returns the default 0 when the extra is absent, which triggers the fallback.
        AgentID = getIntent().getIntExtra(EXTRA_AGENTID, 0);
        if (AgentID == 0) {
            AgentID = Config.CurrentOperator.getFldAgentId();
        }
        // Loads existing contracts in the background; GetPickedupContracts then builds both
        // adapters.
        new GetPickedupContracts().execute(AgentID);
    }

    private void btnCancelClick() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Save requires at least one contract and every parcel of every contract marked scanned before
     * it asks for confirmation.
     */
    private void btnSavePickupClick() {
        btn_savePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tblContracts == null || tblContracts.isEmpty()) {
                    MessageBox.Info(ParcelPickupActivity.this, "هیچ بارنامه ای انتخاب نشده است", null);
                    return;
                }
                // Any single unscanned parcel leaves this flag true; the inner break only stops
                // scanning that contract's parcels.
                boolean HasNonScannedParcel = false;
                for (TblContractModel tblContract : tblContracts) {
                    for (TblParcelsModel tblParcel : tblContract.getTblParcels()) {
                        if (!tblParcel.getIsBarcodeScanned()) {
                            HasNonScannedParcel = true;
                            break;
                        }
                    }
                }
                if (HasNonScannedParcel) {
                    MessageBox.Error(ParcelPickupActivity.this, "بارکد همه محمولات ثبت نشده است.", null);
                } else {
                    // Work is sent only after the user confirms, and it sends the shared list as
                    // it stands at that moment.
                    MessageBox.Confirm(ParcelPickupActivity.this, "بارنامه های انتخاب شده تخصیص داده شوند؟", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            new SavePickupData().execute(tblContracts);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same preconditions as save, but the server call is keyed by agent only.
     */
    private void btnApprovePickupClick() {
        btn_approvePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tblContracts == null || tblContracts.isEmpty()) {
                    MessageBox.Info(ParcelPickupActivity.this, "هیچ بارنامه ای انتخاب نشده است", null);
                    return;
                }
                boolean HasNonScannedParcel = false;
                for (TblContractModel tblContract : tblContracts) {
                    for (TblParcelsModel tblParcel : tblContract.getTblParcels()) {
                        if (!tblParcel.getIsBarcodeScanned()) {
                            HasNonScannedParcel = true;
                            break;
                        }
                    }
                }
                if (HasNonScannedParcel) {
                    MessageBox.Error(ParcelPickupActivity.this, "بارکد همه محمولات ثبت نشده است.", null);
                } else {
                    MessageBox.Confirm(ParcelPickupActivity.this, "تخصیص بارنامه های برداشت شده را تایید میکنید؟", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // Only the agent id is sent; the contracts themselves stay on the
                            // server side.
                            new ApprovePickupData().execute(AgentID);
                        }
                    });
                }
            }
        });
    }

    private void btnCheckBarcode() {
        btn_scan_barcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DoScan();
            }
        });
    }

    /**
     * Two scanning paths: the ZXing camera scanner returns through onActivityResult, and the
     * external scanner activity returns through scannerLauncher.
     */
    private void DoScan() {
        if (!Tools.isNewlandDevice()) {
            if (ActivityCompat.checkSelfPermission(ParcelPickupActivity.this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // With no camera permission this only requests it and does not scan; the user has
                // to tap scan again once permission is granted.
                ActivityCompat.requestPermissions(ParcelPickupActivity.this, new String[]{permission.CAMERA, permission.CAMERA}, 1);
            } else {
                // Configures a ZXing scan that accepts every barcode format with the first camera,
                // beeps and keeps the image.
                IntentIntegrator integrator = new IntentIntegrator(ParcelPickupActivity.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("لطفا بارکد مرسوله را اسکن کنید");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
            }
        } else {
            // Starts a scanner activity in another package explicitly by component name; its
            // result is read under the "ScannerResult" extra.
            Intent intent = new Intent();
            ComponentName component = new ComponentName("ir.sep.android.smartpos", "ir.sep.android.smartpos.ScannerActivity");
            intent.setComponent(component);
            scannerLauncher.launch(intent);
        }
    }

    private void btnSearchBarcode() {
        btn_search_barcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBarcode(txt_barcode.getText().toString());
            }
        });
    }


    /**
     * Entry point for codes from the external scanner; it behaves exactly like typed input.
     */
    private void handleScannerResult(String barcode) {
        CheckBarcode(barcode);
    }

    /**
     * Normalizes the code, then looks in the loaded contracts first and calls the server only when
     * no local parcel matches. For example, "ip123" becomes "IP123", and "12IP3" also becomes
     * "IP123" because every "IP" is removed before one is added at the front.
     */
    private void CheckBarcode(String _barcode) {
        // Blank or whitespace-only input shows a retry message and does nothing else.
        if (_barcode.trim().length() == 0) {
            MessageBox.Info(ParcelPickupActivity.this, "دوباره سعی کنید", null);
            return;
        }
        // Normalize so the barcode always carries a single "IP" prefix
        _barcode = "IP" + _barcode.trim().toUpperCase().replace("IP", "");
        boolean HasParcel = false;
        // Matching is exact string equality against each parcel's stored barcode, after
        // normalization.
        if (tblContracts != null && tblContracts.size() > 0) {
            for (int j = 0; j < tblContracts.size(); j++) {
                for (TblParcelsModel item : tblContracts.get(j).getTblParcels()) {
                    if (item.getFldBarcode().equals(_barcode)) {
                        HasParcel = true;
                        if (!item.getIsBarcodeScanned()) {
                            item.setIsBarcodeScanned(true);
                            // Selects the owning contract and shows its parcels so the newly
                            // scanned one is visible.
                            adapterContract.SetSelectedIndex(j);
                            UpdateParcelList(tblContracts.get(j).getTblParcels());
                        } else {
                            // A repeat scan of a parcel that is already marked only shows a
                            // notice, and the input box is still cleared below.
                            MessageBox.Info(ParcelPickupActivity.this, String.format("بارکد %s قبلا انتخاب شده است.", _barcode), null);
                        }
                        break;
                    }
                }
                // Stops at the first match, so a barcode that appears twice marks only its first
                // occurrence.
                if (HasParcel) {
                    break;
                }
            }
        }
        // A local hit clears the input right away; a miss defers both the lookup and the clearing
        // to CheckBarcodeTask.
        if (HasParcel) {
            txt_barcode.setText("");
        } else {
            new CheckBarcodeTask().execute(_barcode);
        }
    }

    /**
     * Fetches the contract that holds one barcode from the server and merges it into tblContracts.
     */
    private class CheckBarcodeTask extends AdvancedAsyncTask<String, Void, InsertedContractModel> {
        /**
         * Kept from doInBackground so that onPostExecute can match and report the same barcode.
         */
        private String _barcode = "";

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public InsertedContractModel doInBackground(String barcode) throws Exception {
            _barcode = barcode;
            // A null result means no response; a result whose flag is false carries the server's
            // error message.
            InsertedContractModel result = ContractService.GetContractForPickup(_barcode, AgentID, AllowIntraFamilyTransfer);
            if (result != null && result.getResult() == true) {
                // Marks the scanned parcel on the freshly fetched copy, so a contract that is
                // newly appended already shows it as scanned.
                for (TblParcelsModel tblParcels : result.getFldContract().getTblParcels()
                ) {
                    if (tblParcels.getFldBarcode().equals(_barcode)) {
                        tblParcels.setIsBarcodeScanned(true);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(InsertedContractModel result) {
            progress_bar.setVisibility(View.GONE);
            // Null also arrives from onBackgroundError, so exceptions and no response show the
            // same host message.
            if (result == null) {
                MessageBox.Error(ParcelPickupActivity.this, "دسترسی به هاست وجود ندارد", null);
            } else {
                if (result.getResult() == false) {
                    MessageBox.Error(ParcelPickupActivity.this, String.format("بارکد %s<br>%s", _barcode, result.getErrMessage()), null);
                } else {
                    tblContractModel = result.getFldContract();
                    if (tblContractModel != null) {
                        // indexOf relies on TblContractModel.equals to decide whether the returned
                        // contract is one already listed; if it matches, the listed copy is
                        // updated and the fetched one is dropped.
                        int index = tblContracts.indexOf(tblContractModel);
                        if (index != -1) {
                            adapterContract.SetSelectedIndex(index);
                            for (TblParcelsModel item : tblContracts.get(index).getTblParcels()) {
                                if (item.getFldBarcode().equals(_barcode)) {
                                    item.setIsBarcodeScanned(true);
                                    UpdateParcelList(tblContracts.get(index).getTblParcels());
                                    break;
                                }
                            }
                        } else {
                            // A new contract goes to the end; the adapter is told about that one
                            // position, scrolled to it and has it selected.
                            tblContracts.add(tblContractModel);
                            int pos = tblContracts.size() - 1;
                            adapterContract.notifyItemInserted(pos);
                            lstContracts.scrollToPosition(pos);
                            adapterContract.SetSelectedIndex(pos);
                            UpdateParcelList(tblContractModel.getTblParcels());
                        }
                        // Cleared only after a successful merge, so on an error the typed code
                        // stays for correction.
                        txt_barcode.setText("");
                    }
                }
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // Sends every background exception into the same failure branch as a null result.
            onPostExecute(null);
        }
    }

    /**
     * Loads the contracts the agent has already picked up and creates both list adapters.
     */
    private class GetPickedupContracts extends AdvancedAsyncTask<Integer, Void, ArrayList<TblContractModel>> {
        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected ArrayList<TblContractModel> doInBackground(Integer agentId) throws Exception {
            return ContractService.GetPickedupContracts(agentId);
        }

        @Override
        protected void onPostExecute(ArrayList<TblContractModel> pickedupContracts) {
            progress_bar.setVisibility(View.GONE);
            // On failure the list stays as it was, empty after initializeComponent, and an error
            // is shown, but the adapters are still built below.
            if (pickedupContracts != null) {
                tblContracts = pickedupContracts;
            } else {
                MessageBox.Error(ParcelPickupActivity.this, "دسترسی به هاست وجود ندارد", null);
            }
            // The contract adapter receives a callback to UpdateParcelList, so choosing a contract
            // replaces the parcel list.
            adapterContract = new PickupContractAdapter(ParcelPickupActivity.this, tblContracts, Mode, parcels -> UpdateParcelList(parcels));
            lstContracts.setLayoutManager(new LinearLayoutManager(ParcelPickupActivity.this));
            lstContracts.setAdapter(adapterContract);
            // Parcels start empty; they appear once a contract is selected or a barcode matches.
            adapterParcel = new PickupParcelAdapter(ParcelPickupActivity.this, new ArrayList<>());
            lstParcels.setLayoutManager(new LinearLayoutManager(ParcelPickupActivity.this));
            lstParcels.setAdapter(adapterParcel);
        }

        @Override
        protected void onBackgroundError(Exception e) {
            onPostExecute(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the load come first, then the click handlers, which all use
        // those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_pickup);
        this.initializeComponent();
        initService();
        btnCancelClick();
        btnSavePickupClick();
        btnApprovePickupClick();
        btnCheckBarcode();
        btnSearchBarcode();
        // Must be registered while the activity is being created, because AndroidX rejects
        // registerForActivityResult after the activity has started; DoScan can only launch after
        // this.
        InitializeScanner();
    }

    private ActivityResultLauncher<Intent> scannerLauncher;

    private void InitializeScanner() {
        // Only an OK result with data is used; a cancelled or empty result is ignored silently.
        scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String scannedCode = data.getStringExtra("ScannerResult");
                    handleScannerResult(scannedCode);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ZXing result is parsed only on the camera path; parseActivityResult gives null for
        // other request codes, and the contents are null when the scan was cancelled.
        if (!Tools.isNewlandDevice()) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null && scanResult.getContents() != null) {
                CheckBarcode(scanResult.getContents());
            }
        }
    }

    /**
     * Swaps the parcel adapter's data and replays the list's layout animation; adapterParcel must
     * already exist.
     */
    private void UpdateParcelList(ArrayList<TblParcelsModel> parcels) {
        adapterParcel.UpdateParcels(parcels);
        lstParcels.scheduleLayoutAnimation();
    }

    /**
     * Thin wrapper around ContractService.SavePickupData; SavePickupData calls it with the
     * activity's AgentID.
     */
    protected InsertedContractModel SavePickups(ArrayList<TblContractModel> contracts, int agentId) {
        return ContractService.SavePickupData(contracts, agentId);
    }

    /**
     * Posts the whole contract list for the agent and closes the screen on success.
     */
    private class SavePickupData extends AdvancedAsyncTask<ArrayList<TblContractModel>, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Boolean doInBackground(ArrayList<TblContractModel> contract) throws Exception {
            // A null reply counts as failure, in the same way as a result whose flag is false.
            InsertedContractModel contractModel = SavePickups(contract, AgentID);
            if (contractModel != null) {
                return contractModel.getResult();
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress_bar.setVisibility(View.GONE);
            // False covers a server rejection, no reply and any background exception.
            if (result == false) {
                MessageBox.Error(ParcelPickupActivity.this, "خطا در ثبت اطلاعات در سرور، مجددا تلاش نمایید.", null);
            } else {
                // The screen closes only after the user dismisses the success dialog.
                MessageBox.Success(ParcelPickupActivity.this, "اطلاعات با موفقیت ارسال شد.<br>", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // Exceptions are reported with the same retry message as a failed save.
            onPostExecute(false);
        }
    }

    /**
     * Approves the agent's pickups on the server by agent id and closes the screen on success.
     */
    private class ApprovePickupData extends AdvancedAsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Integer agentId) throws Exception {
            // The result flag is unboxed and a null reply becomes false, so onPostExecute sees
            // only true or false.
            InsertedContractModel contractModel = ContractService.ApprovePickupData(agentId);
            if (contractModel != null) {
                return contractModel.getResult();
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress_bar.setVisibility(View.GONE);
            if (result == false) {
                MessageBox.Error(ParcelPickupActivity.this, "خطا در ثبت اطلاعات در سرور، مجددا تلاش نمایید.", null);
            } else {
                MessageBox.Success(ParcelPickupActivity.this, "اطلاعات با موفقیت ارسال شد.<br>", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // As with save, an exception shows the generic retry error.
            onPostExecute(false);
        }
    }

    /**
     * Set when the proxy binding connects and cleared when it disconnects; it stays null until
     * then.
     */
    IProxy service;
    private MyServiceConnection connection;

    /**
     * Binds to a proxy service in another package with BIND_AUTO_CREATE, which starts it if
     * needed; the bound flag is only logged.
     */
    private void initService() {
        Log.i(TAG, "initService()");
        connection = new MyServiceConnection();
        Intent i = new Intent();
        i.setClassName("ir.sep.android.smartpos",
                "ir.sep.android.Service.Proxy");
        boolean ret = bindService(i, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "initService() bound value: " + ret);
    }

    /**
     * Unbinds the connection made in initService and drops the reference to it.
     */
    private void releaseService() {
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }

    /**
     * Unbinds before super.onDestroy so the service connection does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        this.releaseService();
        super.onDestroy();
    }

    /**
     * Converts the received binder into the IProxy interface for the service field.
     */
    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            service = IProxy.Stub.asInterface(iservice);
            Log.i(TAG, "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            Log.i(TAG, "onServiceDisconnected(): Disconnected");
        }
    }
}
