/*
 * Looks up a shipping contract by barcode and shows its costs, payment details and parcels. The
 * barcode can come from the launching intent, from typing, from a ZXing camera scan, or from an
 * external scanner activity, and every route ends in CheckBarcode. CheckBarcode normalizes the
 * code to a single "IP" prefix and starts CheckBarcodeTask, which fetches the contract from
 * ContractService off the UI thread and fills the views when it returns. The fetched contract
 * stays in tblContractModel so the print button can pass it to ReceiptPrinter. onCreate binds both
 * the IProxy service and the print service, and onDestroy unbinds them.
 */
package ir.dalberen.ips.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.adapter.ParcelInfoAdapter;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.Tools;
import ir.sep.android.Service.IProxy;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContractInfoActivity extends AppCompatActivity {

    /**
     * Intent extra keys written by newIntent and read back in onCreate.
     */
    public static final String EXTRA_INPUT_BARCODE = "extra_input_barcode";
    public static final String EXTRA_INPUT_TRACKINGNUM = "extra_input_trackingnum";
    private static final String TAG = MainActivity.class.getSimpleName();

    private AppCompatEditText txt_barcode;
    private ImageButton btn_scan_barcode;
    private ImageButton btn_search_barcode;
    private Button btn_cancel;
    private Button btn_print_receipt;
    private ActivityResultLauncher<Intent> scannerLauncher;
    private ReceiptPrinter receiptPrinter;

    private AppCompatTextView txtCollector;
    private AppCompatTextView txtDestCity;
    private AppCompatTextView txtTotalValue;
    private AppCompatTextView txtTransportCost;
    private AppCompatTextView txtInsuranceCost;
    private AppCompatTextView txtOtherCost;
    private AppCompatTextView txtPaidCash;
    private AppCompatTextView txtDiffPaidAndTariff;
    private AppCompatTextView txtPayKind;
    private AppCompatTextView txtParcelsCount;
    private AppCompatTextView txtWeightSubTotal;
    private AppCompatTextView txtValueSubTotal;
    private AppCompatTextView txtTariffSubTotal;
    private RecyclerView lstParcels;
    private LinearLayout progress_bar;
    private LinearLayout lytSearch;

    /**
     * Starts as an empty model and is replaced in onPostExecute by each successfully fetched
     * contract. The print handler prints only when getFldContractId() is non-null.
     */
    private TblContractModel tblContractModel = new TblContractModel();

    /**
     * Every "IP" substring is removed from the barcode before it is stored, and CheckBarcode later
     * adds one prefix back, so both "IP123" and "123" end up as "IP123". bcode must not be null,
     * or replace throws a NullPointerException; trn is stored unchanged.
     */
    public static Intent newIntent(Context context,String bcode,String trn) {
        Intent i = new Intent(context, ContractInfoActivity.class);
        i.putExtra(EXTRA_INPUT_BARCODE, bcode.replace("IP","")); //Replace IP
        i.putExtra(EXTRA_INPUT_TRACKINGNUM, trn); //trackingnumber
        return i;
    }

    /**
     * Hold the intent extras; onCreate turns absent extras into empty strings, so later checks can
     * call isEmpty() safely.
     */
    String InputBarcode="";
    String InputTrackingNum="";

    /**
     * Must run after setContentView, because findViewById can only find views in the inflated
     * layout.
     */
    private void initializeComponent() {
        txt_barcode = findViewById(R.id.txt_barcode);
        btn_scan_barcode = findViewById(R.id.btn_scan_barcode);
        btn_search_barcode = findViewById(R.id.btn_search_barcode);

        txtCollector = findViewById(R.id.txtCollector);
        txtDestCity = findViewById(R.id.txtDestCity);
        txtTotalValue = findViewById(R.id.txtTotalValue);
        txtTransportCost = findViewById(R.id.txtTransportCost);
        txtInsuranceCost = findViewById(R.id.txtInsuranceCost);
        txtOtherCost = findViewById(R.id.txtOtherCost);
        txtPaidCash = findViewById(R.id.txtPaidCash);
        txtDiffPaidAndTariff = findViewById(R.id.txtDiffPaidAndTariff);
        txtPayKind = findViewById(R.id.txtPayKind);
        txtParcelsCount = findViewById(R.id.txtParcelsCount);
        txtWeightSubTotal = findViewById(R.id.txtWeightSubTotal);
        txtValueSubTotal = findViewById(R.id.txtValueSubTotal);
        txtTariffSubTotal = findViewById(R.id.txtTariffSubTotal);
        lstParcels = findViewById(R.id.lstParcels);
        progress_bar = findViewById(R.id.progress_bar);
        btn_cancel = findViewById(R.id.btn_cancel);
        // The print button stays visible only when Tools.isNewlandDevice() returns true.
        btn_print_receipt = findViewById(R.id.btn_print_receipt);
        // Hide print button if not running on Newland device

        if(!Tools.isNewlandDevice())
            btn_print_receipt.setVisibility(View.GONE);

        lytSearch = findViewById(R.id.lytSearch);
    }

    private void btnCancelClick() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void btnPrintReceiptClick() {
        btn_print_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is skipped until a lookup has produced a contract with an id.
                if (tblContractModel != null && tblContractModel.getFldContractId() != null) {
                    receiptPrinter.printReceipt(tblContractModel);
                }
            }
        });
    }

    private void btnScanBarcode() {
        btn_scan_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There are two scan paths. When Tools.isNewlandDevice() is false, a ZXing camera
                // scan runs and its result returns through onActivityResult. Otherwise an explicit
                // intent opens an external ScannerActivity, and its result arrives through
                // scannerLauncher.
                if(!Tools.isNewlandDevice()) {
                    if (ActivityCompat.checkSelfPermission(ContractInfoActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without camera permission the click only requests it and returns. This
                        // class overrides no permission-result callback, so after granting, the
                        // user has to press the button again to scan.
                        ActivityCompat.requestPermissions(ContractInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, 1);
                        return; // exit from here
                    }

                    IntentIntegrator integrator = new IntentIntegrator(ContractInfoActivity.this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES); // All barcode-type that are supported
                    integrator.setPrompt("لطفا بارکد مرسوله را اسکن کنید");
                    // Camera id 0 selects the device's first camera.
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setBarcodeImageEnabled(true);

                    integrator.initiateScan();
                }
                else
                {
                    // --- Open the scanner ------------------
                    Intent intent = new Intent();
                    // Uses an explicit component, so the intent reaches only that package's
                    // scanner activity.
                    intent.setComponent(new ComponentName(
                            "ir.sep.android.smartpos",
                            "ir.sep.android.smartpos.ScannerActivity"));
                    // Start the activity and handle result
                    scannerLauncher.launch(intent);
                    // ----------------------------------------
                }
            }
        });
    }

    private void btnSearchBarcode() {
        btn_search_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull turns a null getText() into an immediate NullPointerException
                // instead of searching.
                CheckBarcode(Objects.requireNonNull(txt_barcode.getText()).toString());
            }
        });
    }
    /**
     * Results from the external scanner take the same path as typed barcodes.
     */
    private void handleScannerResult(String result) {
        CheckBarcode(result);
    }

    /**
     * Stores the bound binder as an IProxy in the service field, and sets that field back to null
     * when the remote process disconnects.
     */
    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            service = IProxy.Stub.asInterface(boundService);
            Log.i(TAG, "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
            Log.i(TAG, "onServiceDisconnected(): Disconnected");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_info);

        initializeComponent();
        initService();

        btnCancelClick();
        btnPrintReceiptClick();
        btnScanBarcode();
        btnSearchBarcode();
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why the launcher is registered here in onCreate and not inside the click handler.
        InitializeScanner();

        InputBarcode = getIntent().getStringExtra(EXTRA_INPUT_BARCODE);
        InputTrackingNum = getIntent().getStringExtra(EXTRA_INPUT_TRACKINGNUM);

        // getStringExtra returns null when an extra is missing, so both values are replaced with
        // empty strings.
        if(InputBarcode==null)
            InputBarcode="";
        if(InputTrackingNum==null)
            InputTrackingNum="";

        // The search bar appears only when both extras are empty. Otherwise the lookup uses
        // InputBarcode alone, so an intent carrying only a tracking number reaches CheckBarcode
        // with "" and shows the retry message.
        if(InputBarcode.isEmpty() && InputTrackingNum.isEmpty())
            lytSearch.setVisibility(View.VISIBLE);
        else
        {
            lytSearch.setVisibility(View.GONE);
            CheckBarcode(InputBarcode);
        }

        // Handle back button press using the Back Callback system
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finish();
                    }
                });

        // Initialize receipt printer
        receiptPrinter = new ReceiptPrinter(this);
        // The print service is bound before the callback is attached; ReceiptPrinter reports
        // results through that callback.
        receiptPrinter.bindPrintService();
        receiptPrinter.setCallback(new ReceiptPrinter.PrintCallback() {
            @Override
            public void onSuccess(int printResult) {
                Log.d("PRINT", "چاپ موفقیت\u200cآمیز - کد نتیجه: " + printResult);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("PRINT", "خطا در چاپ", e);
                Toast.makeText(ContractInfoActivity.this, "خطا در چاپ: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServiceNotAvailable() {
                Toast.makeText(ContractInfoActivity.this, "سرویس پوز در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void InitializeScanner()
    {
        // Initialize the activity result launcher
        scannerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK reply that carries data is used. The barcode is read from
                    // the "ScannerResult" extra.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String scannerResult = data.getStringExtra("ScannerResult");
                            handleScannerResult(scannerResult);
                        }
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On the external-scanner path, results come through scannerLauncher, so ZXing parsing is
        // skipped here.
        if(!Tools.isNewlandDevice()) {
            // This is the result of a scan
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // getContents() returns null when the user cancels the scan, and then no lookup
                // runs.
                if (result.getContents() != null) // Scanned
                {
                    CheckBarcode(result.getContents());
                }
            }
        }

    }

    /**
     * Blank input shows a message and starts no task. Otherwise the code is trimmed, upper-cased,
     * stripped of every "IP" and prefixed once. For example, " ip123 " becomes "ip123", then
     * "IP123", then "123", then "IP123"; "IP12IP" becomes "IP12".
     */
    private void CheckBarcode(@NonNull String barcode)
    {
        if(barcode.trim().isEmpty()) // barcode is empty
        {
            MessageBox.Info(ContractInfoActivity.this,"دوباره سعی کنید",null);
        }else {

            barcode = "IP"+barcode.trim().toUpperCase().replace("IP","");
            txt_barcode.setText(barcode);

            CheckBarcodeTask task = new CheckBarcodeTask();
            task.execute(barcode);
        }

        // Runs on both branches. The task is asynchronous, so the field is cleared right away,
        // before the lookup result arrives.
        txt_barcode.setText("");
    }


    /**
     * Each run looks up one barcode and delivers an InsertedContractModel, or null, to
     * onPostExecute.
     */
    private class CheckBarcodeTask extends AdvancedAsyncTask<String, Void, InsertedContractModel> {

        /**
         * Kept so onPostExecute can include the searched barcode in its error message.
         */
        private String _barcode = "";

        @Override
        protected void onPreExecute() {
            // Posts to the UI thread so the progress view can be changed whichever thread calls
            // onPreExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE); // Show progress
                }
            });
        }

        @Override
        public InsertedContractModel doInBackground(String param)
                throws Exception {
            _barcode = param;
            //--------------------------------------------------
            InsertedContractModel insertedContractModel = ContractService.GetContractInfo(param);
            if(insertedContractModel != null && insertedContractModel.getResult()) {

                // Mark the parcel matching the searched barcode as scanned
                List<TblParcelsModel> tblParcels = insertedContractModel.getFldContract().getTblParcels();
                for (TblParcelsModel tp : tblParcels) {
                    // Uses exact equality with the normalized "IP" form, so a parcel barcode that
                    // differs in case or prefix is not flagged. Every parcel with the same barcode
                    // is flagged.
                    if (tp.getFldBarcode().equals(param))
                        tp.setIsBarcodeScanned(true);
                }
            }
            return insertedContractModel;
        }

        @Override
        public void onPostExecute(InsertedContractModel insertedContractModel)
        {
            progress_bar.setVisibility(View.GONE); // Hide progress

            // A null model means ContractService returned nothing, so the views keep showing the
            // previous contract.
            if (insertedContractModel == null) {
                MessageBox.Error(ContractInfoActivity.this,"دسترسی به هاست وجود ندارد",null);
                return;
            }

            if(!insertedContractModel.getResult())
            {
                MessageBox.Error(ContractInfoActivity.this,String.format("بارکد %s %s",_barcode, insertedContractModel.getErrMessage()),null);
                return;
            }

            // Replaces the contract used for printing only after a successful result.
            tblContractModel = insertedContractModel.getFldContract();
            if(tblContractModel != null) {

                txtCollector.setText(tblContractModel.getFldCollector().getFldAgent().getFldAgentName());
                txtDestCity.setText(tblContractModel.getFldReceiver().getFldCity().getFldCityName());
                // Locale.ENGLISH fixes the digits and the comma grouping whatever the device
                // locale is; for example, 1234567 is shown as "1,234,567".
                txtTotalValue.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getTotalParcelsValue()));
                txtTransportCost.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getFldTransportCost()));
                txtInsuranceCost.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getFldInsuranceCost()));
                txtOtherCost.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getFldOtherCost()));
                txtPaidCash.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getFldPaidCash()));

                // Paid cash minus the transport, insurance and other costs. For example, with paid
                // 100,000 and costs 70,000 + 10,000 + 5,000, the result is 15,000 and shows in
                // green. With paid 50,000 it is -35,000, shown as 35,000 in red. Zero is shown in
                // black.
                int diffPaidAndTariff = tblContractModel.getFldPaidCash()-tblContractModel.getFldTransportCost()-tblContractModel.getFldInsuranceCost()-tblContractModel.getFldOtherCost();
                txtDiffPaidAndTariff.setText(String.format(Locale.ENGLISH,"%,d",Math.abs(diffPaidAndTariff)));
                txtDiffPaidAndTariff.setTextColor(diffPaidAndTariff<0?Color.RED:diffPaidAndTariff>0?Color.GREEN:Color.BLACK);
                // Any value of getFldPaymentOnDelivery() above zero selects the pay-on-delivery
                // label; zero or less selects cash.
                txtPayKind.setText(tblContractModel.getFldPaymentOnDelivery()>0?"پسکرایه":"نقد");

                txtParcelsCount.setText(String.format(Locale.ENGLISH,"%d بسته",tblContractModel.getTblParcels().size()));
                txtWeightSubTotal.setText(String.valueOf(tblContractModel.getTotalParcelsWeight()));
                txtValueSubTotal.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getTotalParcelsValue()));
                txtTariffSubTotal.setText(String.format(Locale.ENGLISH,"%,d",tblContractModel.getFldTransportCost()));

                // Each successful lookup installs a new layout manager and adapter, replacing the
                // previous parcel list.
                lstParcels.setLayoutManager(new LinearLayoutManager(ContractInfoActivity.this));
                ParcelInfoAdapter adapter = new ParcelInfoAdapter(ContractInfoActivity.this,tblContractModel.getTblParcels());
                lstParcels.setAdapter(adapter);
            }

        }

        @Override
        protected void onBackgroundError(Exception e) {
        }
    }

    private MyServiceConnection connection;
    IProxy service;
    /**
     * BIND_AUTO_CREATE starts the remote proxy service if it is not running. The logged return
     * value is false when the system could not bind.
     */
    private void initService() {
        Log.i(TAG, "initService()");
        connection = new MyServiceConnection();
        Intent i = new Intent();
        i.setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy");
        boolean ret = bindService(i, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "initService() bound value: " + ret);
    }

    /**
     * Clears the connection after unbinding; onDestroy calls this once per activity instance.
     */
    private void releaseService() {
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }

    @Override
    protected void onDestroy() {
        // The proxy is unbound before super.onDestroy(), and the print service after it.
        releaseService();
        super.onDestroy();
        if (receiptPrinter != null) {
            receiptPrinter.unbindPrintService();
        }
    }
}
