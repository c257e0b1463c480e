/*
 * Runs the parcel-delivery screen: the courier scans or types a barcode, and the matching contract
 * is loaded from ContractService and shown. Each further scan ticks off one parcel of that
 * contract. A delivery is saved only when every parcel is scanned, a payment method is chosen
 * where needed and a location is captured. A return is saved after its location is captured. A
 * saved delivery can go on to a card payment in an external POS app and a printed receipt. The
 * field tblContractModel holds the shared state: barcode checks fill it, button handlers and
 * dialogs change it, and the save tasks send it or replace it with the server's copy.
 */
package ir.dalberen.ips.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.dalberen.ips.Dialog.GetDeliveryInfoDialog;
import ir.dalberen.ips.Dialog.GetReturnInfoDialog;
import ir.dalberen.ips.Interfaces.GetDeliveryInfoCallback;
import ir.dalberen.ips.Interfaces.GetReturnInfoCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.adapter.DistributeParcelAdapter;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblAgentModel;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.GPSTracker;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.NumberTextWatcherForThousand;
import ir.dalberen.ips.utils.PersianNumbersToLettersConverter;
import ir.dalberen.ips.utils.Tools;
import ir.sep.android.Service.IProxy;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Activity for delivering or returning the parcels of one contract. It talks to the backend
 * through background tasks and to an external POS package through bound services and started
 * activities.
 */
public class DistributeActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Binder proxy for the external POS service. It is set in onServiceConnected and cleared in
     * onServiceDisconnected. PrintReceipt_old checks it for null before printing.
     */
    IProxy service;

    /**
     * Starts as an empty model whose contract id is null. CheckBarcode uses that null id to decide
     * between loading a contract from the server and ticking a parcel of the contract already
     * loaded.
     */
    private TblContractModel tblContractModel = new TblContractModel();
    private AppCompatEditText txt_barcode;
    private ImageButton btn_scan_barcode;
    private ImageButton btn_search_barcode;
    private AppCompatTextView txt_sender;
    private AppCompatTextView txt_receiver;
    private AppCompatTextView txt_mobile;
    private AppCompatTextView txt_count;
    private AppCompatTextView txt_address;
    private AppCompatTextView txt_postalcode;
    private AppCompatTextView txt_payment;
    private AppCompatTextView txt_deliverycode;
    private RecyclerView lstProducts;
    private LinearLayout lytMethodPay;
    private AppCompatRadioButton radio_naghdi;
    private AppCompatRadioButton radio_pos;
    private LinearLayout progress_bar;
    private GPSTracker gpsTracker;
    private Button btn_distribute;
    private Button btn_return;
    private Button btn_cancel;
    private LinearLayout lytReturn;
    private DistributeParcelAdapter adapter;
    private MyServiceConnection connection;
    /**
     * Turns the digits typed for the return cost into Persian words, which are shown as helper
     * text under the return-cost field.
     */
    private final PersianNumbersToLettersConverter converter = new PersianNumbersToLettersConverter();
    private AppCompatEditText txtReturnCost;
    private TextInputLayout txtInp_ReturnCost;
    private AppCompatTextView txtTotalPrice;
    private TextInputLayout txtInp_TotalPrice;

    /**
     * Launcher for the external scanner activity. It must be registered in onCreate, because an
     * ActivityResultLauncher has to be registered before the activity reaches the STARTED state.
     */
    private ActivityResultLauncher<Intent> scannerLauncher;

    /**
     * Prints receipts through its own bound print service. It is bound in initializeComponent and
     * unbound in onDestroy.
     */
    private ReceiptPrinter receiptPrinter;

    /**
     * Looks up a contract by barcode on a background thread, then fills the screen with the
     * contract's details and its parcel list.
     */
    private class CheckBarcodeTask extends AdvancedAsyncTask<String, Void, InsertedContractModel> {

        /**
         * Remembers the barcode being checked so onPostExecute can name it in the error message.
         */
        private String _barcode = "";

        @Override
        protected void onPreExecute() {
            // Posted through runOnUiThread so the progress bar is always changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public InsertedContractModel doInBackground(String barcode) throws Exception {
            // Stored before the network call so the barcode is still known even if the lookup
            // fails.
            _barcode = barcode;
            InsertedContractModel insertedContractModel = ContractService.GetContractByBarcode(barcode, Config.CurrentOperator.getFldOperatorId());
            // Marks only the parcel whose barcode was just used for the lookup as scanned. The
            // other parcels of the contract must be scanned one by one afterwards.
            if (insertedContractModel != null && insertedContractModel.getResult()) {
                for (TblParcelsModel p : insertedContractModel.getFldContract().getTblParcels()) {
                    if (p.getFldBarcode().equals(barcode)) p.setIsBarcodeScanned(true);
                }
            }
            return insertedContractModel;
        }

        @Override
        public void onPostExecute(InsertedContractModel result) {
            // The three outcomes are a null result, meaning the host could not be reached, a
            // result flagged as failed, which shows the barcode with the server's message, and a
            // success.
            progress_bar.setVisibility(View.GONE);
            if (result == null) {
                MessageBox.Error(DistributeActivity.this, "دسترسی به هاست وجود ندارد", null);
                return;
            }
            // getResult() is checked before getFldContract(), so a contract is only taken from
            // successful responses.
            if (!result.getResult()) {
                MessageBox.Error(DistributeActivity.this, String.format("بارکد %s %s", _barcode, result.getErrMessage()), null);
                return;
            }

            // Replacing the shared model here is what makes later scans tick parcels off in memory
            // instead of calling the server again.
            tblContractModel = result.getFldContract();
            if (tblContractModel != null) {
                //show details
                txt_sender.setText(tblContractModel.getFldSender().getFldTitle());
                txt_receiver.setText(tblContractModel.getFldReceiver().getFldTitle());
                txt_mobile.setText(tblContractModel.getFldReceiver().getFldMobile());
                // Formats with grouping commas and the English locale so digits stay Latin. For
                // example, 1250000 becomes "1,250,000".
                String price = String.format(Locale.ENGLISH, "%,d", tblContractModel.getFldPaymentOnDelivery());
                if (tblContractModel.getFldPaymentOnDelivery() > 0)
                    lytMethodPay.setVisibility(View.VISIBLE);
                txt_payment.setText(price);
                // The return-cost section appears only for send-back contracts whose return kind
                // is exactly "S". In every other case it is hidden.
                if (tblContractModel.getFldIsSendBack() && "S".equals(tblContractModel.getFldReturnSitKind()))
                    lytReturn.setVisibility(View.VISIBLE);
                else
                    lytReturn.setVisibility(View.GONE);
                // Any non-empty return kind means a return is already recorded, so the Return
                // button is hidden. A null or empty kind shows the button.
                if (tblContractModel.getFldReturnSitKind() != null && !tblContractModel.getFldReturnSitKind().isEmpty())
                    btn_return.setVisibility(View.GONE);
                else
                    btn_return.setVisibility(View.VISIBLE);

                // String concatenation writes "null" for any missing receiver field. The replace
                // on the next step turns each such "null" into a space.
                String addressText = tblContractModel.getFldReceiver().getFldAddress() + " پلاک " + tblContractModel.getFldReceiver().getFldPlackNo()
                        + " طبقه " + tblContractModel.getFldReceiver().getFldFloorNum() + " واحد " + tblContractModel.getFldReceiver().getFldVahed();
                addressText =  addressText.replace("null", " ");

                txt_address.setText(addressText);
                txt_postalcode.setText(tblContractModel.getFldReceiver().getFldPostalCode());
                txt_deliverycode.setText(Integer.toString(tblContractModel.getfldDeliveryCode()));
                // Stores the contract id on the barcode field as its tag.
                txt_barcode.setTag(tblContractModel.getFldContractId());
                String strCount = "" + tblContractModel.getTblParcels().size();
                txt_count.setText(strCount);

                // A new adapter is made for the loaded parcel list. Later scans change the parcel
                // flags and call notifyDataSetChanged on this adapter.
                lstProducts.setLayoutManager(new LinearLayoutManager(DistributeActivity.this));
                adapter = new DistributeParcelAdapter(DistributeActivity.this, tblContractModel.getTblParcels());
                lstProducts.setAdapter(adapter);
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
        }
    }

    /**
     * Looks up all views and wires the return-cost watcher and the print service. onCreate calls
     * it first, because the click handlers set up after it use these fields.
     */
    private void initializeComponent() {
        radio_naghdi = findViewById(R.id.radio_naghdi);
        radio_pos = findViewById(R.id.radio_pos);

        // POS payment is only offered when Tools.isNewlandDevice() is true. On any other device
        // the card option is disabled and cash is pre-selected, so a payment choice always exists.
        if (!Tools.isNewlandDevice()) {
            radio_pos.setChecked(false);
            radio_pos.setEnabled(false);
            radio_naghdi.setChecked(true);
        }

        lytMethodPay = findViewById(R.id.lytMethodPay);
        lytMethodPay.setVisibility(View.GONE);
        txt_barcode = findViewById(R.id.txt_barcode);
        btn_scan_barcode = findViewById(R.id.btn_scan_barcode);
        btn_search_barcode = findViewById(R.id.btn_search_barcode);
        txt_sender = findViewById(R.id.txt_sender);
        txt_receiver = findViewById(R.id.txt_receiver);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_count = findViewById(R.id.txt_count);
        txt_address = findViewById(R.id.txt_address);
        txt_postalcode = findViewById(R.id.txt_postalcode);
        txt_payment = findViewById(R.id.txt_payment);
        txt_deliverycode = findViewById(R.id.txt_deliverycode);
        lstProducts = findViewById(R.id.lstProducts);
        progress_bar = findViewById(R.id.progress_bar);
        btn_distribute = findViewById(R.id.btn_distribute);
        btn_return = findViewById(R.id.btn_return);
        btn_cancel = findViewById(R.id.btn_cancel);
        lytReturn = findViewById(R.id.lytReturn);
        txtReturnCost = findViewById(R.id.txtReturnCost);
        txtInp_ReturnCost = findViewById(R.id.txtInp_ReturnCost);
        txtTotalPrice = findViewById(R.id.txtTotalPrice);
        txtInp_TotalPrice = findViewById(R.id.txtInp_TotalPrice);

        // The parent watcher is called first so it can apply its thousand separators before the
        // value is read back here.
        txtReturnCost.addTextChangedListener(new NumberTextWatcherForThousand(txtReturnCost) {
            @Override
            public void afterTextChanged(Editable editable) {

                super.afterTextChanged(editable);

                // Commas are stripped and "0" is put in front so an empty field parses as 0. For
                // example, "" becomes "0" and then 0, and "12,340" becomes "012340" and then
                // 12340.
                long value = Long.parseLong("0" + editable.toString().replace(",", ""));
                // Integer division by 10 converts rials to tomans and drops the remainder. For
                // example, 12340 becomes 1234, and 5 becomes 0.
                long newValue = value / 10;

                // Amounts under 10 rials give 0 tomans, so they are spelled out in rials. Larger
                // amounts are spelled out in tomans. With the numbers above, 12340 shows 1234 in
                // words with the toman label, and 5 shows five with the rial label.
                if (newValue < 1) {
                    txtInp_ReturnCost.setHelperText(converter.getParsedString(editable.toString()) + " ریال ");
                } else {
                    txtInp_ReturnCost.setHelperText(converter.getParsedString(newValue + "") + " تومان ");
                }
                // The total is the return cost plus the cash-on-delivery amount. For example,
                // 12340 + 50000 shows "62,340".
                txtTotalPrice.setText(String.format(Locale.ENGLISH, "%,d", (value + tblContractModel.getFldPaymentOnDelivery())));

            }
        });

        // مقداردهی سرویس پرینت
        receiptPrinter = new ReceiptPrinter(this);
        // Binding happens once here. The callback set next reports the print outcome as a log
        // entry on success, and as a toast on failure or when the service is missing.
        receiptPrinter.bindPrintService();
        
        // تنظیم callback
        receiptPrinter.setCallback(new ReceiptPrinter.PrintCallback() {
            @Override
            public void onSuccess(int resultCode) {
                Log.d("PRINT", "چاپ موفقیت\u200cآمیز - کد نتیجه: " + resultCode);
            }
            
            @Override
            public void onFailure(Exception e) {
                Log.e("PRINT", "خطا در چاپ", e);
                Toast.makeText(DistributeActivity.this, "خطا در چاپ: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onServiceNotAvailable() {
                Toast.makeText(DistributeActivity.this, "سرویس پوز در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the screen without saving anything.
     */
    private void btnCancelClick() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DistributeActivity.this.finish();
            }
        });
    }

    /**
     * Checks run in a fixed order, and each one can stop the action with a message: parcels exist,
     * every parcel is scanned, a payment method is chosen, a location is captured. Only then is
     * the delivery dialog opened, and its callback starts SaveDistribute.
     */
    private void btnDistributeClick() {
        btn_distribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current operator is set as the distributor before any check, so it stays on
                // the model even if a later check stops the action.
                tblContractModel.setFldDistributorID(Config.CurrentOperator.getFldOperatorId());

                // With the starting empty model this list may be null, which means no contract has
                // been loaded yet.
                if (tblContractModel.getTblParcels() == null) {
                    MessageBox.Info(DistributeActivity.this, "هیچ آیتمی برای تحویل وجود ندارد", null);
                    return;
                }

                // A single unscanned parcel blocks the delivery. Parcels are marked by
                // CheckBarcodeTask or CheckBarcode.
                for (TblParcelsModel parcel : tblContractModel.getTblParcels()) {
                    if (!parcel.getIsBarcodeScanned()) {
                        MessageBox.Error(DistributeActivity.this, "بارکد همه محمولات ثبت نشده است.", null);
                        return;
                    }
                }

                // The payment choice is only needed when the payment section is visible, which
                // happens when the cash-on-delivery amount is above 0.
                if (lytMethodPay.getVisibility() == View.VISIBLE) {
                    if (!radio_pos.isChecked() && !radio_naghdi.isChecked()) {
                        MessageBox.Error(DistributeActivity.this, "ابتدا نحوه پرداخت را انتخاب نمایید", null);
                        return;
                    }

                    // Codes written to the model: 1 for POS card, 2 for cash. SaveDistribute later
                    // checks for 1 to decide whether to start a card payment.
                    int paidMethod = (radio_pos.isChecked()) ? 1 :
                            (radio_naghdi.isChecked()) ? 2 : 0;
                    tblContractModel.setFldPaidMethod(paidMethod);
                }

                // A latitude of 0 or below counts as "not captured yet". Once captured, a repeat
                // tap after a failed save reuses the stored position.
                if (tblContractModel.getFldDeliverLatitude() <= 0) {
                    // The request is made only when both fine and coarse location are denied. The
                    // handler then returns, so the courier has to tap Deliver again after granting
                    // permission.
                    if (ActivityCompat.checkSelfPermission(DistributeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(DistributeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DistributeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        return;
                    }

                    // A new tracker is made on each attempt. If location is off, the settings
                    // prompt is shown and nothing is saved.
                    gpsTracker = new GPSTracker(DistributeActivity.this);
                    if (!gpsTracker.canGetLocation()) {
                        gpsTracker.showSettingsAlert();
                        return;
                    }

                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();

                    tblContractModel.setFldDeliverLatitude(latitude);
                    tblContractModel.setFldDeliverLongitude(longitude);
                }

                // Uses the same leading-"0" trick as the watcher, so an empty field gives 0. For
                // example, "1,500" becomes "01500" and then 1500.
                int returnCost = Integer.parseInt("0" + txtReturnCost.getText().toString().replace(",", ""));
                tblContractModel.setFldReturnCost(returnCost);

                // The signature, national code and recipient name from the dialog are written to
                // the shared model just before the save task is started from inside the callback.
                GetDeliveryInfoDialog getDeliveryInfoDialog = new GetDeliveryInfoDialog(DistributeActivity.this, new GetDeliveryInfoCallback() {
                    @Override
                    public void GetDeliveryInfo(String sign, String meliCode, String deliveredTo) {
                        tblContractModel.setFldReceiverSignature(sign);
                        tblContractModel.setFldReceiverMelliCode(meliCode);
                        tblContractModel.setFldDeliveredTo(deliveredTo);

                        SaveDistribute saveDistribute = new SaveDistribute();
                        saveDistribute.execute(tblContractModel);
                    }
                });
                getDeliveryInfoDialog.show();
            }
        });
    }

    /**
     * Works like the Deliver button, but stores the position in the return latitude and longitude
     * fields and needs neither the parcel scans nor a payment method.
     */
    private void btnReturnClick() {
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Catches the case where no contract has been loaded yet.
                if (tblContractModel.getTblParcels() == null) {
                    MessageBox.Info(DistributeActivity.this, "هیچ آیتمی برای برگشت وجود ندارد", null);
                    return;
                }

                // get location lat&long
                if (tblContractModel.getFldReturnLatitude() <= 0) {
                    // Same permission rule as delivery: the request is made only if both location
                    // permissions are missing, and the courier must tap again after granting.
                    if (ActivityCompat.checkSelfPermission(DistributeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(DistributeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(DistributeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        return;
                    }

                    // The return coordinates are kept separate from the delivery coordinates, so
                    // each action records its own position.
                    gpsTracker = new GPSTracker(DistributeActivity.this);
                    if (!gpsTracker.canGetLocation()) {
                        gpsTracker.showSettingsAlert();
                        return;
                    }

                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();
                    tblContractModel.setFldReturnLatitude(latitude);
                    tblContractModel.setFldReturnLongitude(longitude);
                }

                // The return kind, reason id and description from the dialog are written to the
                // model, and then SaveReturn sends it.
                GetReturnInfoDialog getReturnInfoDialog = new GetReturnInfoDialog(DistributeActivity.this, new GetReturnInfoCallback() {
                    @Override
                    public void GetReturnInfo(String SitKind, int _returnReasonID, String _returnDesc) {
                        tblContractModel.setFldReturnSitKind(SitKind);
                        tblContractModel.setFldReturnReasonID(_returnReasonID);
                        tblContractModel.setFldReturnDesc(_returnDesc);

                        SaveReturn saveReturn = new SaveReturn();
                        saveReturn.execute(tblContractModel);
                    }
                });
                getReturnInfoDialog.show();
            }
        });
    }

    /**
     * The scan button uses one of two routes. On ordinary phones it uses the camera through the
     * ZXing IntentIntegrator, whose result arrives in onActivityResult. When
     * Tools.isNewlandDevice() is true, it uses an external scanner activity, whose result arrives
     * through scannerLauncher.
     */
    private void btnCheckBarcode() {
        btn_scan_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is only needed for the ZXing route.
                if (!Tools.isNewlandDevice()) {
                    if (ActivityCompat.checkSelfPermission(DistributeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // If camera permission is missing, the request is made and the scan is not
                        // started, so the button must be tapped again after granting.
                        ActivityCompat.requestPermissions(DistributeActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, 1);
                        return;
                    }

                    // Accepts every barcode format and uses camera 0. The scanned image is kept
                    // with the result.
                    IntentIntegrator integrator = new IntentIntegrator(DistributeActivity.this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt("لطفا بارکد مرسوله را اسکن کنید");
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setBarcodeImageEnabled(true);
                    integrator.initiateScan();
                } else {
                    // The scanner activity is addressed by explicit package and class. Its text
                    // comes back in the "ScannerResult" extra, which InitializeScanner reads.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(
                            "ir.sep.android.smartpos",
                            "ir.sep.android.smartpos.ScannerActivity"
                    ));
                    scannerLauncher.launch(intent);
                }
            }
        });

    }

    /**
     * Sends typed barcodes through the same CheckBarcode path as scanned ones, so both are
     * normalised the same way.
     */
    private void btnSearchBarcode() {
        btn_search_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBarcode(txt_barcode.getText().toString());
            }
        });
    }

    /**
     * Single entry point for barcodes coming from the external scanner activity.
     */
    private void handleScannerResult(String scanResult) {
        CheckBarcode(scanResult);
    }

    /**
     * Normalises a barcode, then either loads its contract or marks the matching parcel of the
     * contract already loaded. It clears the input field afterwards.
     */
    private void CheckBarcode(String barcode) {


        // A blank or whitespace-only barcode only shows a retry message. The field is still
        // cleared at the end.
        if (barcode.trim().length() > 0) {

            // Every "IP" is removed after upper-casing and a single "IP" prefix is added back. For
            // example, " ip12345 " becomes "IP12345", and "12345" also becomes "IP12345".
            barcode = "IP" + barcode.trim().toUpperCase().replace("IP", "");
            txt_barcode.setText(barcode);

            //اگر قراردادی بارگذاری شده نیست
            if (tblContractModel == null || tblContractModel.getFldContractId() == null) {
                // With no contract loaded, the barcode goes to the server. Its parcel is then
                // marked in CheckBarcodeTask.doInBackground.
                CheckBarcodeTask checkBarcodeTask = new CheckBarcodeTask();
                checkBarcodeTask.execute(barcode);
            } else {
                //اگر قراردادی بارگذاری شده است
                boolean found = false;
                // Only the first parcel with a matching barcode is considered, because the loop
                // breaks after it.
                for (TblParcelsModel parcel : tblContractModel.getTblParcels()) {
                    if (parcel.getFldBarcode().equals(barcode)) {
                        found = true;
                        if (!parcel.getIsBarcodeScanned()) {
                            parcel.setIsBarcodeScanned(true);
                            // Refreshes the list so the newly scanned parcel shows its state.
                            adapter.notifyDataSetChanged();
                        } else
                            MessageBox.Info(DistributeActivity.this, String.format("بارکد %s قبلا ثبت شده است.", barcode), null);
                        break;
                    }
                }

                // A barcode not found in the loaded contract is rejected with a message and does
                // not trigger a new lookup. The early return leaves the final clear to the line
                // inside this branch.
                if (!found) {
                    MessageBox.Info(DistributeActivity.this, String.format("بارکد %s مربوط به بارنامه دیگری است.", barcode), null);
                    txt_barcode.setText("");
                    return;
                }
            }
        } else
            MessageBox.Info(DistributeActivity.this, "دوباره سعی کنید", null);

        // Clears the input after every handled barcode so the next scan starts from an empty
        // field.
        txt_barcode.setText("");
    }

    /**
     * Setup order matters: views first, then the POS service bind, then the button listeners, then
     * the scanner launcher registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute);

        // Must run before any listener setup, because those methods use the view fields it
        // assigns.
        initializeComponent();
        initService();
        btnCancelClick();
        btnDistributeClick();
        btnReturnClick();
        btnCheckBarcode();
        btnSearchBarcode();
        // Registered during onCreate, which the activity result API needs before the activity
        // starts.
        InitializeScanner();
    }

    /**
     * Only a RESULT_OK result with a non-null data intent is passed on. A cancelled scan is
     * ignored without any message.
     */
    private void InitializeScanner() {
        scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // getStringExtra may give null if the extra is missing, and that value goes on to
                // CheckBarcode unchanged.
                if (data != null) handleScannerResult(data.getStringExtra("ScannerResult"));
            }
        });
    }

    /**
     * Handles two kinds of results: request code 101 is the POS card payment started by
     * PaymentByPOS, and any other code is treated as a ZXing camera scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code passed to startActivityForResult in PaymentByPOS.
        if (requestCode == 101) {
            // A missing data intent is treated as state -1. Only RESULT_OK together with state 0
            // counts as a successful card payment.
            int transactionState = data == null ? -1 : data.getIntExtra("State", -1);
            String message = "خطا";
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("result")))
                message = data.getStringExtra("result");
            // When the payment succeeds, the POS reference, terminal, card number and converted
            // date are stored on the contract, and SavePosData sends them to the server.
            if (resultCode == Activity.RESULT_OK && transactionState == 0) {
                // The POS reports its time as yyMMddHHmmss. It is parsed and reformatted to
                // yyyy-MM-dd HH:mm:ss before being stored as the pay date.
                DateTimeFormatter posFormat1 = DateTimeFormatter.ofPattern("yyMMddHHmmss");
                LocalDateTime posDate = LocalDateTime.parse(data.getStringExtra("DateTime"), posFormat1);
                DateTimeFormatter posFormat2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

                // The card number comes from the "Pan" extra. RefNum and TerminalId go to their
                // matching fields.
                tblContractModel.setFldPosRefNum(data.getStringExtra("RefNum"));
                tblContractModel.setFldPosTerminalId(data.getStringExtra("TerminalId"));
                tblContractModel.setFldPosCardNumber(data.getStringExtra("Pan"));
                tblContractModel.setFldPosSuccess(true);
                tblContractModel.setFldPosPayDate(posDate.format(posFormat2));

                SavePosData savePosData = new SavePosData();
                savePosData.execute(tblContractModel);

            } else {
                // On a failed or cancelled payment, the confirm choice runs PaymentByPOS again
                // with the same contract. The cancel choice switches the payment to cash and
                // closes the screen.
                MessageBox.Confirm(this, "خطا در پرداخت:<br>" + message + "<br><br>در صورت انصراف، نوع پرداخت به نقدی تغییر خواهد کرد؛<br>عملیات پرداخت تکرار شود؟", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Runs a new payment for the same amount, and its result comes back to
                        // this method with request code 101.
                        PaymentByPOS(tblContractModel);
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Toast.makeText(DistributeActivity.this, "نوع تسویه بارنامه باید به پرداخت نقد تبدیل شود", Toast.LENGTH_SHORT).show();

                        // Sets the paid method to 2 (cash) on the in-memory contract. On a device
                        // where Tools.isNewlandDevice() is true, the courier can then print a
                        // receipt before the screen closes.
                        tblContractModel.setFldPaidMethod(2);
                        if (Tools.isNewlandDevice()) {
                            MessageBox.Confirm(DistributeActivity.this, "عملیات با موفقیت انجام شد <br> کد پیگیری :  <br>" + tblContractModel.getFldTrackingNum() + "<br>رسید دریافت بار چاپ شود؟<br>", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    PrintReceipt(tblContractModel);
                                    finish();
                                }
                            }, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                }
                            });
                        } else finish();

                    }
                });
            }
        } else {
            // Non-101 results are only parsed as camera scans when Tools.isNewlandDevice() is
            // false. The other device type returns its scans through scannerLauncher instead.
            if (!Tools.isNewlandDevice()) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        CheckBarcode(result.getContents());
                    }
                }
            }
        }
    }

    /**
     * Starts the external POS activity for the cash-on-delivery amount plus the return cost. When
     * sharing is enabled and set up, it also sends a split of that amount between the company, the
     * collector and the distributor.
     */
    public void PaymentByPOS(TblContractModel contract) {
        // For example, 50000 cash on delivery plus 10000 return cost gives a charge of 60000.
        int price = contract.getFldPaymentOnDelivery() + contract.getFldReturnCost();
        TblAgentModel tblAgent = contract.getFldCollector().getFldAgent();
        // A split is sent only when sharing is on in both the settings and the agent, both their
        // sheba values are non-blank, and at least one share cost is above 0. In any other case
        // the plain payment intent is sent.
        if (Config.CurrentSettings.getDoSharing() && !Config.CurrentSettings.getCompanySheba().isBlank() &&
                tblAgent.getDoSharing() && !tblAgent.getFldSheba().isBlank() &&
                (contract.getFldTransportShareCost() > 0 || contract.getFldOtherCost() > 0 || contract.getFldDistributionShareCost() > 0)) {
            int transportShareCost = contract.getFldTransportShareCost();
            int distributionShareCost = contract.getFldDistributionShareCost();
            int otherCost = contract.getFldOtherCost();
            // The company's portion is whatever is left after the shares. For example, 60000 -
            // 8000 transport - 2000 other - 5000 distribution = 45000.
            int tekaratCost = (price - transportShareCost - otherCost - distributionShareCost);
            ArrayList<String> list = new ArrayList<>();
            // Each entry has the form "0:amount:sheba". The company entry always comes first.
            list.add("0:" + tekaratCost + ":" + Config.CurrentSettings.getCompanySheba());
            // Transport and other costs are combined into one collector entry. With the example
            // above it is "0:10000:" followed by the collector sheba, and the distributor entry is
            // "0:5000:" followed by its sheba. The three amounts add up to the 60000 charged.
            if (contract.getFldTransportShareCost() > 0 || contract.getFldOtherCost() > 0) {
                list.add("0:" + (transportShareCost + otherCost) + ":" + contract.getFldCollectorSheba());
            }
            if (contract.getFldDistributionShareCost() > 0) {
                list.add("0:" + distributionShareCost + ":" + contract.getFldDistributorSheba());
            }

            // Copies the list into the String array the POS intent extra expects.
            String[] Tashim = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Tashim[i] = list.get(i);
            }

            Intent intent = new Intent();
            // The amount is sent as a string, and the contract id is sent as the reservation
            // number.
            intent.putExtra("Amount", String.valueOf(price));
            intent.putExtra("ResNum", contract.getFldContractId());
            intent.putExtra("AppId", "1");
            // TransType 3 is sent only with the split payment. The plain branch does not set it.
            intent.putExtra("TransType", 3);
            intent.putExtra("Tashim", Tashim);
            // The same 60000 value is used as the Timer extra in both branches.
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.sep.android.smartpos", "ir.sep.android.smartpos.ThirdPartyActivity"));
            startActivityForResult(intent, 101);
        } else {
            // The plain payment has the same extras as the split one, without TransType and
            // Tashim.
            Intent intent = new Intent();
            intent.putExtra("Amount", String.valueOf(price));
            intent.putExtra("ResNum", contract.getFldContractId());
            intent.putExtra("AppId", "1");
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.sep.android.smartpos", "ir.sep.android.smartpos.ThirdPartyActivity"));
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Prints through receiptPrinter. A null contract prints nothing. The result is reported
     * through the callback set in initializeComponent.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void PrintReceipt(TblContractModel tblContract) {
        if (tblContract != null) {
            receiptPrinter.printReceipt(tblContract);
        }
    }

    /**
     * Builds the receipt from a layout inflated off-screen, renders it to a bitmap, removes its
     * colour and hands it to the POS service's PrintByBitmap.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void PrintReceipt_old(TblContractModel tblContract) {
        // The view is never attached to a window. It is measured, laid out and drawn by hand
        // below.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.activity_print_receipt, null);

        ConstraintLayout printLayout = dialogView.findViewById(R.id.printLayout);
        TextView txtReceiptKind = dialogView.findViewById(R.id.txtReceiptKind);
        TextView txtTrackNo = dialogView.findViewById(R.id.txtTrackNo);
        TextView txtContractDate = dialogView.findViewById(R.id.txtContractDate);
        TextView txtContractTime = dialogView.findViewById(R.id.txtContractTime);
        TextView srcCity = dialogView.findViewById(R.id.srcCity);
        TextView txtSender = dialogView.findViewById(R.id.txtSender);
        TextView dstCity = dialogView.findViewById(R.id.dstCity);
        TextView txtReceiver = dialogView.findViewById(R.id.txtReceiver);
        TextView txtParcelsCount = dialogView.findViewById(R.id.txtParcelsCount);
        TextView txtTotalCost = dialogView.findViewById(R.id.txtTotalCost);
        TextView txtPaymentType = dialogView.findViewById(R.id.txtPaymentType);
        TextView txtPaymentMethod = dialogView.findViewById(R.id.txtPaymentMethod);

        txtReceiptKind.setText("رسید گیرنده");
        txtTrackNo.setText(tblContract.getFldTrackingNum());
        txtContractDate.setText(tblContract.getFldGatherTimeJalali().replace(" ", "\n"));
        srcCity.setText("مبدا: " + tblContract.getFldSender().getFldCity().getFldCityName());
        txtSender.setText("فرستنده: " + tblContract.getFldSender().getFldTitle() + "-" + tblContract.getFldSender().getFldMobile());
        dstCity.setText("مقصد: " + tblContract.getFldReceiver().getFldCity().getFldCityName());
        txtReceiver.setText("گیرنده: " + tblContract.getFldReceiver().getFldTitle() + "-" + tblContract.getFldReceiver().getFldMobile());
        txtParcelsCount.setText("تعداد بسته: " + Integer.valueOf(tblContract.getTblParcels().size()).toString());
        txtTotalCost.setText("هزینه: " + String.format(Locale.ENGLISH, "%,d", tblContract.getFldPaymentOnDelivery()) + " ریال");
        txtPaymentType.setText("نوع پرداخت: " + ((tblContract.getFldPaymentOnDelivery() > 0) ? "پسکرایه" : "نقد"));
        int paidMethod = tblContract.getFldPaidMethod();
        txtPaymentMethod.setVisibility(View.VISIBLE);
        txtPaymentMethod.setText("روش تسویه: " + ((paidMethod == 1) ? "کارتخوان" : ((paidMethod == 2) ? "وجه نقد" : ((paidMethod == 3) ? "اعتباری" : ""))));

        // Fixing the minimum and maximum width to the same value pins the receipt width, so the
        // unspecified measure below yields a 450-wide image whatever the text length.
        printLayout.setMaxWidth(450);
        printLayout.setMinWidth(450);
        txtSender.setMaxWidth(440);
        txtSender.setMinWidth(440);
        txtReceiver.setMaxWidth(440);
        txtReceiver.setMinWidth(440);

        // Measuring with UNSPECIFIED lets the layout take its natural size, and that size then
        // sets the bitmap dimensions.
        printLayout.getRootView().setDrawingCacheEnabled(true);
        // These measured sizes give the bitmap dimensions in the next step.
        printLayout.getRootView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Render the layout into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(printLayout.getRootView().getMeasuredWidth(), printLayout.getRootView().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // layout() must run after measure() and before draw(), or the child views would have no
        // positions on the canvas.
        printLayout.getRootView().layout(0, 0, printLayout.getRootView().getMeasuredWidth(), printLayout.getRootView().getMeasuredHeight());
        printLayout.getRootView().draw(canvas);

        // Everything from the grey conversion to the print call is inside this try block.
        try {
            Bitmap grayBitmap = Bitmap.createBitmap(printLayout.getRootView().getMeasuredWidth(), printLayout.getRootView().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas bwCanvas = new Canvas(grayBitmap);
            // Saturation 0 turns every colour into its grey value, so the print receives a
            // greyscale image.
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(saturation));
            bwCanvas.drawBitmap(bitmap, 0, 0, paint);

            // If the POS service is not bound, a toast asks the user to restart it and nothing is
            // printed.
            if (service == null) {
                Toast.makeText(DistributeActivity.this, "لطفا مجددا سرویس را راه اندازی نمایید", Toast.LENGTH_SHORT).show();
                return;
            }

            service.PrintByBitmap(grayBitmap);
        } catch (Exception e) {

        }

    }

    /**
     * Binds to the external proxy service by explicit class name. BIND_AUTO_CREATE starts the
     * service if it is not running. The returned flag is only logged.
     */
    private void initService() {
        Log.i(TAG, "initService()");
        connection = new MyServiceConnection();
        Intent i = new Intent();
        i.setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy");
        // The binding result arrives later in MyServiceConnection. Until then, service stays null.
        boolean ret = bindService(i, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "initService() bound value: " + ret);
    }

    /**
     * Undoes the bind made in initService, using the same connection object, and then drops the
     * reference.
     */
    private void releaseService() {
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }

    /**
     * Keeps the service field in step with the binding state.
     */
    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            // Wraps the raw binder in the AIDL proxy so its methods can be called directly.
            service = IProxy.Stub.asInterface(iservice);
            Log.i(TAG, "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes PrintReceipt_old show its "restart the service" toast
            // instead of calling a dead binder.
            service = null;
            Log.i(TAG, "onServiceDisconnected(): Disconnected");
        }
    }

    /**
     * Releases the POS proxy binding, then the receipt printer's binding if it was created.
     */
    @Override
    protected void onDestroy() {
        releaseService();
        super.onDestroy();
        if (receiptPrinter != null) {
            receiptPrinter.unbindPrintService();
        }
    }

    /**
     * Sends the return data for the shared contract and closes the screen once the success message
     * is confirmed.
     */
    private class SaveReturn extends AdvancedAsyncTask<TblContractModel, Void, Boolean> {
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
        protected Boolean doInBackground(TblContractModel tblSaveDistribute) throws Exception {
            InsertedContractModel result = ContractService.SaveReturn(tblSaveDistribute);
            // A null response counts as failure, so onPostExecute can unbox the Boolean without a
            // null check.
            return result != null ? result.getResult() : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress_bar.setVisibility(View.GONE);
            // On failure the screen stays open with the model as it is, so the courier can try
            // again.
            if (result) {
                MessageBox.Success(DistributeActivity.this, "اطلاعات با موفقیت ارسال شد", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                });
            } else {
                MessageBox.Error(DistributeActivity.this, "اطلاعات ارسال نشد", null);
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
        }
    }

    /**
     * Saves the delivery. The server's copy of the contract then decides the next step: a card
     * payment, a print prompt, or a plain success message.
     */
    private class SaveDistribute extends AdvancedAsyncTask<TblContractModel, Void, InsertedContractModel> {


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
        protected InsertedContractModel doInBackground(TblContractModel tblContract) throws Exception {
            return ContractService.SaveDistribute(tblContract);
        }

        @Override
        protected void onPostExecute(InsertedContractModel result) {
            progress_bar.setVisibility(View.GONE);
            if (result != null && result.getResult()) {
                // The returned contract replaces the local one, so the payment and the receipt use
                // the server's values.
                tblContractModel = result.getFldContract();
                int paidMethod = tblContractModel.getFldPaidMethod();
                // The card flow starts only if there is an amount to collect and the paid method
                // is 1. Its outcome comes back to onActivityResult with request code 101.
                if (tblContractModel.getFldPaymentOnDelivery() > 0 && paidMethod == 1) {
                    PaymentByPOS(tblContractModel);
                } else if (Tools.isNewlandDevice()) {
                    MessageBox.Confirm(DistributeActivity.this, "اطلاعات با موفقیت ارسال شد؛<br>رسید تحویل بار چاپ شود؟<br>", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            PrintReceipt(tblContractModel);
                            finish();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });

                } else {
                    MessageBox.Success(DistributeActivity.this, "اطلاعات با موفقیت ارسال شد.<br>", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {
                MessageBox.Error(DistributeActivity.this, "خطا در ثبت اطلاعات در سرور، مجددا تلاش نمایید.", null);
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
        }
    }

    /**
     * Sends the POS transaction details stored by onActivityResult, then offers a receipt that
     * shows the tracking number.
     */
    private class SavePosData extends AdvancedAsyncTask<TblContractModel, Void, Boolean> {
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
        protected Boolean doInBackground(TblContractModel tblSaveDistribute) throws Exception {
            InsertedContractModel result = ContractService.SavePosData(tblSaveDistribute);
            // As in SaveReturn, a null response becomes false.
            return result != null ? result.getResult() : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress_bar.setVisibility(View.GONE);
            // On failure the screen stays open, and the payment fields already stored on the model
            // are kept.
            if (result) {
                if (Tools.isNewlandDevice()) {
                    MessageBox.Confirm(DistributeActivity.this, "عملیات با موفقیت انجام شد. <br> کد پیگیری :  <br>" + tblContractModel.getFldTrackingNum() + "<br>رسید تحویل بار چاپ شود؟<br>", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            PrintReceipt(tblContractModel);
                            finish();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });

                } else {
                    MessageBox.Success(DistributeActivity.this, "عملیات با موفقیت انجام شد. <br> کد پیگیری :  <br>" + tblContractModel.getFldTrackingNum() + "<br>", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {
                MessageBox.Error(DistributeActivity.this, "اطلاعات پرداخت ارسال نشد.", null);
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
        }
    }
}
