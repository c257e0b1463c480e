/*
 * Walks an operator through four steps, shown one at a time by toggling the step layouts: sender
 * details, receiver details, a parcel list and a cost summary. It then sends the assembled
 * contract to the server. The Next button validates the current step. When the route changed since
 * the listed parcels were priced, it reprices them on a background task; on the last step it
 * builds the contract and sends it on another background task. One parcel list is shared by the
 * adapter, the add and edit dialog callbacks, the repricing task and BuildContract, so a change
 * made in any of them shows in the totals and in the sent contract. A receipt print service is
 * bound for the activity's lifetime and can print the sender's receipt after a successful send.
 */
package ir.dalberen.ips.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import ir.dalberen.ips.Dialog.AddParcelsDialog;
import ir.dalberen.ips.Interfaces.AddParcelsDialogCallback;
import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.Services.PricingPolicyService;
import ir.dalberen.ips.adapter.AutoCompleteAdapter;
import ir.dalberen.ips.adapter.ListOrderAdapter;
import ir.dalberen.ips.model.InsertedContractModel;
import ir.dalberen.ips.model.TblCityModel;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.model.TblShipmentPartyModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.Tools;

// Receiving a customer's parcels: sender, receiver, parcels, confirm; then the new contract is sent
public class StepperWizardLight extends AppCompatActivity {
    /**
     * Indexed by step, so it must keep the same order as lytSteps and as the step numbers 0 to 3
     * used in the click handlers.
     */
    private static final String[] StepTitles = {"اطلاعات فرستنده", "اطلاعات گیرنده", "بسته ها", "تایید نهایی"};
    /**
     * Current step, 0 to 3; only ShowStep changes it.
     */
    private int step = 0;
    private TextView txtStepTitle;
    private LinearLayout[] lytSteps;
    private AppCompatEditText txtSenderName, txtSenderMobile;
    private AppCompatEditText txtReceiverName, txtReceiverMobile, txtReceiverAddress, txtReceiverPlack, txtReceiverFloor, txtReceiverUnit, txtReceiverPostalCode;
    private AppCompatAutoCompleteTextView txtSenderCity, txtReceiverCity;
    private AutoCompleteAdapter senderCityAdapter, receiverCityAdapter;
    /**
     * Set only by picking a suggestion from the matching autocomplete; typed text alone leaves it
     * as it was, which IsStepValid checks for.
     */
    private TblCityModel senderCity, receiverCity;
    /**
     * City IDs of the route the listed parcels were last priced for, compared when leaving step 1
     * to decide whether to reprice; both start at 0.
     */
    private int pricedFromCity, pricedToCity;
    /**
     * Final and passed by reference to the adapter, the repricing task and the contract, so it is
     * changed in place and never replaced.
     */
    private final ArrayList<TblParcelsModel> parcels = new ArrayList<>();
    private ListOrderAdapter adapter;
    /**
     * Kept so onActivityResult can pass barcode scan results to the dialog that is open.
     */
    private AddParcelsDialog addParcelsDialog;
    private TextView txtParcelsCount, txtTotalValue, txtTransportCost, txtInsuranceCost, txtTotalCost;
    private AppCompatRadioButton radioReceiverPays;
    private Button btnBack, btnNext;
    private LinearLayout progress_bar;
    private ReceiptPrinter receiptPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper_wizard_light);
        txtStepTitle = findViewById(R.id.txtStepTitle);
        lytSteps = new LinearLayout[]{findViewById(R.id.lytSender), findViewById(R.id.lytReceiver), findViewById(R.id.lytParcels), findViewById(R.id.lytConfirm)};
        txtSenderName = findViewById(R.id.txtSenderName);
        txtSenderMobile = findViewById(R.id.txtSenderMobile);
        txtReceiverName = findViewById(R.id.txtReceiverName);
        txtReceiverMobile = findViewById(R.id.txtReceiverMobile);
        txtReceiverAddress = findViewById(R.id.txtReceiverAddress);
        txtReceiverPlack = findViewById(R.id.txtReceiverPlack);
        txtReceiverFloor = findViewById(R.id.txtReceiverFloor);
        txtReceiverUnit = findViewById(R.id.txtReceiverUnit);
        txtReceiverPostalCode = findViewById(R.id.txtReceiverPostalCode);

        txtSenderCity = findViewById(R.id.txtSenderCity);
        senderCityAdapter = new AutoCompleteAdapter(this, new ArrayList<>(), android.R.layout.simple_list_item_1);
        txtSenderCity.setAdapter(senderCityAdapter);
        // Stores the picked city object; IsStepValid later requires the field text to still equal
        // its toString, so editing the text after picking makes the step invalid.
        txtSenderCity.setOnItemClickListener((parent, view, position, id) -> senderCity = senderCityAdapter.getItem(position));
        txtReceiverCity = findViewById(R.id.txtReceiverCity);
        receiverCityAdapter = new AutoCompleteAdapter(this, new ArrayList<>(), android.R.layout.simple_list_item_1);
        txtReceiverCity.setAdapter(receiverCityAdapter);
        txtReceiverCity.setOnItemClickListener((parent, view, position, id) -> receiverCity = receiverCityAdapter.getItem(position));

        RecyclerView lstParcels = findViewById(R.id.lstParcels);
        lstParcels.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListOrderAdapter(this, parcels);
        // Edit reopens the dialog with the item and writes the result back at the same position;
        // delete removes it. Either way the whole list is redrawn.
        adapter.setOnItemClickListener((task, item, position) -> {
            if (task.equals("edit")) {
                ShowAddParcelsDialog(item, parcel -> {
                    parcels.set(position, parcel);
                    adapter.notifyDataSetChanged();
                });
            } else if (task.equals("delete")) {
                parcels.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        lstParcels.setAdapter(adapter);
        // New parcels are appended; the dialog gets the current sender and receiver cities to
        // price against.
        findViewById(R.id.btnAddParcel).setOnClickListener(v -> ShowAddParcelsDialog(null, parcel -> {
            parcels.add(parcel);
            adapter.notifyDataSetChanged();
        }));

        txtParcelsCount = findViewById(R.id.txtParcelsCount);
        txtTotalValue = findViewById(R.id.txtTotalValue);
        txtTransportCost = findViewById(R.id.txtTransportCost);
        txtInsuranceCost = findViewById(R.id.txtInsuranceCost);
        txtTotalCost = findViewById(R.id.txtTotalCost);
        radioReceiverPays = findViewById(R.id.radio_receiver_pays);
        progress_bar = findViewById(R.id.progress_bar);

        btnBack = findViewById(R.id.btnBack);
        // On the first step Back closes the activity instead of moving.
        btnBack.setOnClickListener(v -> {
            if (step > 0) ShowStep(step - 1);
            else finish();
        });
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            // Invalid input shows an error and keeps the current step.
            if (!IsStepValid()) return;
            // Example: leaving step 1 with two parcels priced for cities 5 to 7, after the
            // receiver was changed to 9, runs PriceParcels, which itself moves to step 2. With no
            // parcels or an unchanged route it just advances, and on step 3 it builds and sends
            // the contract instead.
            if (step == 1 && !parcels.isEmpty() && (senderCity.getFldCityId() != pricedFromCity || receiverCity.getFldCityId() != pricedToCity))
                new PriceParcels().execute(parcels);
            else if (step < 3) ShowStep(step + 1);
            else new SendContract().execute(BuildContract());
        });
        // Hides all but the first layout and sets the title and button text before any input.
        ShowStep(0);

        // Bound here and unbound in onDestroy; the callback only reports prints started after a
        // successful send.
        receiptPrinter = new ReceiptPrinter(this);
        receiptPrinter.bindPrintService();
        receiptPrinter.setCallback(new ReceiptPrinter.PrintCallback() {
            @Override
            public void onSuccess(int resultCode) {
                Log.d("PRINT", "چاپ موفقیت\u200cآمیز - کد نتیجه: " + resultCode);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(StepperWizardLight.this, "خطا در چاپ: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServiceNotAvailable() {
                Toast.makeText(StepperWizardLight.this, "سرویس پوز در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks the route as priced when the dialog opens, because the dialog prices parcels for the
     * cities passed to it. Both cities must already be chosen.
     */
    private void ShowAddParcelsDialog(TblParcelsModel parcel, AddParcelsDialogCallback callback) {
        pricedFromCity = senderCity.getFldCityId();
        pricedToCity = receiverCity.getFldCityId();
        addParcelsDialog = new AddParcelsDialog(parcel, senderCity.getFldCityId(), receiverCity.getFldCityId(), this, callback);
        addParcelsDialog.show(getSupportFragmentManager(), "AddParcelsDialog");
    }

    /**
     * Shows only the layout at newStep. On the last step it recomputes the summary from the
     * current parcels, so later edits are reflected. Example: transport 100,000 and 50,000 with
     * insurance 2,000 and 1,000 shows 150,000, 3,000 and a total of 153,000, grouped with commas
     * by the English locale.
     */
    private void ShowStep(int newStep) {
        step = newStep;
        for (int i = 0; i < lytSteps.length; i++)
            lytSteps[i].setVisibility(i == step ? View.VISIBLE : View.GONE);
        txtStepTitle.setText(StepTitles[step]);
        // The last step's button sends the contract, so its label changes there.
        btnNext.setText(step == 3 ? "ثبت بارنامه" : "بعدی");
        if (step == 3) {
            int transport = 0, insurance = 0, value = 0;
            for (TblParcelsModel p : parcels) {
                transport += p.getFldTransportCost();
                insurance += p.getFldInsuranceCost();
                value += p.getFldValue();
            }
            txtParcelsCount.setText(String.format(Locale.ENGLISH, "%d بسته", parcels.size()));
            txtTotalValue.setText(String.format(Locale.ENGLISH, "%,d", value));
            txtTransportCost.setText(String.format(Locale.ENGLISH, "%,d", transport));
            txtInsuranceCost.setText(String.format(Locale.ENGLISH, "%,d", insurance));
            txtTotalCost.setText(String.format(Locale.ENGLISH, "%,d", transport + insurance));
        }
    }

    /**
     * Checks only the fields of the current step and reports the first failure in one error box;
     * step 3 has no checks and always passes.
     */
    private boolean IsStepValid() {
        String message = null;
        if (step == 0) {
            if (Text(txtSenderName).isEmpty()) message = "نام فرستنده را وارد کنید";
            else if (Text(txtSenderMobile).isEmpty()) message = "موبایل فرستنده را وارد کنید";
            else if (senderCity == null || !Text(txtSenderCity).equals(senderCity.toString())) message = "شهر مبدا را انتخاب کنید";
        } else if (step == 1) {
            // Plate, floor, unit and postal code are optional; only name, mobile, city and address
            // are required here.
            if (Text(txtReceiverName).isEmpty()) message = "نام گیرنده را وارد کنید";
            else if (Text(txtReceiverMobile).isEmpty()) message = "موبایل گیرنده را وارد کنید";
            else if (receiverCity == null || !Text(txtReceiverCity).equals(receiverCity.toString())) message = "شهر مقصد را انتخاب کنید";
            else if (Text(txtReceiverAddress).isEmpty()) message = "آدرس گیرنده را وارد کنید";
        } else if (step == 2 && parcels.isEmpty()) {
            message = "حداقل یک بسته ثبت کنید";
        }
        if (message != null) MessageBox.Error(this, message, null);
        return message == null;
    }

    /**
     * Trims, so whitespace-only input counts as empty in the checks and is sent as an empty
     * string.
     */
    private static String Text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Assembles the contract from the form and the parcel list at send time; each press on the
     * last step builds a new contract with new random IDs.
     */
    private TblContractModel BuildContract() {
        TblContractModel contract = new TblContractModel();
        contract.setFldContractId(UUID.randomUUID().toString());
        TblShipmentPartyModel sender = Party(1, Text(txtSenderName), Text(txtSenderMobile), senderCity);
        TblShipmentPartyModel receiver = Party(2, Text(txtReceiverName), Text(txtReceiverMobile), receiverCity);
        // Only the receiver carries address details; the sender gets name, mobile and city.
        receiver.setFldAddress(Text(txtReceiverAddress));
        receiver.setFldPlackNo(Text(txtReceiverPlack));
        receiver.setFldFloorNum(Text(txtReceiverFloor));
        receiver.setFldVahed(Text(txtReceiverUnit));
        receiver.setFldPostalCode(Text(txtReceiverPostalCode));
        contract.setFldSender(sender);
        // Each party ID is stored both in the nested party object and in the contract's ID field,
        // so the two match.
        contract.setFldSenderId(sender.getFldPartyId());
        contract.setFldReceiver(receiver);
        contract.setFldReceiverId(receiver.getFldPartyId());
        // Every parcel is stamped with the contract ID before the list itself is attached.
        for (TblParcelsModel p : parcels)
            p.setFldContractId(contract.getFldContractId());
        contract.setTblParcels(parcels);
        // Requires a logged-in operator in Config.CurrentOperator.
        contract.setFldCollectorId(Config.CurrentOperator.getFldOperatorId());
        contract.setFldAgentOwnerID(Config.CurrentOperator.getFldAgentId());
        contract.setFldTransportCost(contract.getTotalParcelsTransportCost());
        // Insurance is summed here directly over the parcels, while transport comes from the
        // contract's own total method.
        contract.setFldInsuranceCost(parcels.stream().mapToInt(TblParcelsModel::getFldInsuranceCost).sum());
        int total = contract.getFldTransportCost() + contract.getFldInsuranceCost();
        // The total is either left to be collected on delivery or recorded as already paid in cash
        // with paid method 2, never both.
        if (radioReceiverPays.isChecked()) {
            contract.setFldPaymentOnDelivery(total);
        } else {
            contract.setFldPaymentOnCash(total);
            contract.setFldPaidCash(total);
            contract.setFldPaidMethod(2);
        }
        return contract;
    }

    /**
     * Side is 1 for the sender and 2 for the receiver, as BuildContract calls it; each party gets
     * its own random ID.
     */
    private static TblShipmentPartyModel Party(int side, String title, String mobile, TblCityModel city) {
        TblShipmentPartyModel party = new TblShipmentPartyModel();
        party.setFldPartyId(UUID.randomUUID().toString());
        party.setFldPartySide(side);
        party.setFldTitle(title);
        party.setFldMobile(mobile);
        party.setFldCityId(city.getFldCityId());
        party.setFldCity(city);
        return party;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parser returns null for results that are not from the barcode scanner, so those are
        // ignored; scans that arrive with no dialog open are dropped too.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && addParcelsDialog != null)
            addParcelsDialog.handleScanResult(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the print service bound in onCreate.
        receiptPrinter.unbindPrintService();
    }

    // The route changed after parcels were listed: each is priced again for the new route, as AddParcelsDialog prices it
    private class PriceParcels extends AdvancedAsyncTask<ArrayList<TblParcelsModel>, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Blocks the screen with a wait box until pricing finishes or fails.
            MessageBox.Wait(StepperWizardLight.this, "لطفا صبر کنید");
        }

        @Override
        protected Void doInBackground(ArrayList<TblParcelsModel> list) throws Exception {
            // Runs off the UI thread and reads both cities when it runs; the list passed in is the
            // activity's own parcel list, so refreshing the adapter afterwards shows it.
            for (TblParcelsModel parcel : list)
                PricingPolicyService.PriceParcel(parcel, senderCity.getFldCityId(), receiverCity.getFldCityId());
            return null;
        }

        // the route counts as priced only once every parcel is priced for it
        @Override
        protected void onPostExecute(Void result) {
            MessageBox.EndWait();
            pricedFromCity = senderCity.getFldCityId();
            pricedToCity = receiverCity.getFldCityId();
            adapter.notifyDataSetChanged();
            // Moves to the parcels step itself, because the Next handler did not advance when it
            // started this task.
            ShowStep(2);
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // The priced route is left as it was, so pressing Next again on step 1 retries the
            // pricing.
            MessageBox.EndWait();
            MessageBox.Error(StepperWizardLight.this, "خطا در دریافت اطلاعات", null);
        }
    }

    private class SendContract extends AdvancedAsyncTask<TblContractModel, Void, InsertedContractModel> {
        @Override
        protected void onPreExecute() {
            // Next stays disabled while sending so repeated taps cannot submit the same contract
            // twice; both outcomes re-enable it.
            progress_bar.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
        }

        @Override
        protected InsertedContractModel doInBackground(TblContractModel contract) throws Exception {
            return ContractService.SendContract(contract);
        }

        @Override
        protected void onPostExecute(InsertedContractModel result) {
            progress_bar.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            // A null result and a thrown error get the same retry message. A refused result shows
            // the server's message, or a host-unreachable text when there is none.
            if (result == null) {
                MessageBox.Error(StepperWizardLight.this, "خطا در ثبت اطلاعات در سرور، مجددا تلاش نمایید.", null);
            } else if (!result.getResult()) {
                MessageBox.Error(StepperWizardLight.this, result.getErrMessage() != null ? result.getErrMessage() : "دسترسی به هاست وجود ندارد", null);
            } else {
                TblContractModel contract = result.getFldContract();
                // The tracking number comes from the contract the server returned, not the one
                // built locally; the message uses <br> line breaks.
                String message = "بارنامه با موفقیت ثبت شد.<br>کد رهگیری :<br>" + contract.getFldTrackingNum() + "<br>";
                // A sender receipt is offered only where the device check passes; either answer
                // closes the activity.
                if (Tools.isNewlandDevice()) {
                    MessageBox.Confirm(StepperWizardLight.this, message + "رسید فرستنده چاپ شود؟", sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        // The print is started before finish, and its outcome is reported through
                        // the callback set in onCreate.
                        receiptPrinter.printReceipt(contract);
                        finish();
                    }, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                } else {
                    MessageBox.Success(StepperWizardLight.this, message, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        finish();
                    });
                }
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            progress_bar.setVisibility(View.GONE);
            btnNext.setEnabled(true);
            MessageBox.Error(StepperWizardLight.this, "خطا در ثبت اطلاعات در سرور، مجددا تلاش نمایید.", null);
        }
    }
}
