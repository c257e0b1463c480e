/*
 * Collects one parcel's weight, declared value, barcode and dimensions in a dialog. It checks them
 * against limits read from the settings table, prices the parcel for the route between the two
 * city codes on a background task, and hands the priced parcel to the caller's callback. All three
 * buttons run the same checks in the same order: weight, then value, then barcode, then repeat
 * count. Plain save and confirmed close shut the dialog once pricing returns, while save-and-copy
 * keeps it open with everything but the barcode. A barcode comes from the ZXing camera scanner,
 * whose result reaches the host activity and must be passed back through handleScanResult, or, on
 * devices flagged by Tools, from an external scanner activity whose reply arrives through
 * scannerLauncher.
 */
package ir.dalberen.ips.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ir.dalberen.ips.Interfaces.AddParcelsDialogCallback;
import ir.dalberen.ips.MyClass.AsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.PricingPolicyService;
import ir.dalberen.ips.data.TblSettingsData;
import ir.dalberen.ips.model.TblParcelsModel;
import ir.dalberen.ips.model.TblSettingsModel;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.NumberTextWatcherForThousand;
import ir.dalberen.ips.utils.PersianNumbersToLettersConverter;
import ir.dalberen.ips.utils.Tools;

import java.util.Locale;
import java.util.UUID;

/**
 * Only usable when built through the five-argument constructor; an instance made any other way has
 * no callback and closes itself in onStart.
 */
public class AddParcelsDialog extends DialogFragment {
    /**
     * Request code given to requestPermissions when camera access is missing; the click handler
     * does not start a scan on that path.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Registered in onCreateDialog; takes the external scanner's reply and reads the code from its
     * ScannerResult extra.
     */
    private ActivityResultLauncher<Intent> scannerLauncher;
    AppCompatEditText txtbarcode;
    /**
     * Parcel to edit, or null for a new entry. It only prefills the fields: each save builds a
     * fresh model with a new random id.
     */
    private TblParcelsModel par;
    /**
     * Set by whichever button starts pricing and read in onPostExecute: true keeps the dialog open
     * for the next copy, false closes it.
     */
    private boolean saveandcopy = false;
    private AddParcelsDialogCallback mCallback;
    /**
     * Route codes passed unchanged to PricingPolicyService.PriceParcel for every parcel priced
     * here.
     */
    private int mFromCity, mToCity;
    private double mWeight = 0;
    private Context mContext;
    /**
     * Repeat count of the last plain or confirmed save, copied from the value put on the parcel;
     * it is 1 when the repeat box is unchecked. The copy button does not touch it.
     */
    public int RepeatTimes = 1;

    /**
     * Lets the framework re-create the fragment; such an instance has no callback and is closed in
     * onStart.
     */
    public AddParcelsDialog() {}

    @Override
    public void onStart() {
        super.onStart();
        // rebuilt by the system without its callback and route (rotation, process recreation): closed, as nothing could take its parcel
        if (mCallback == null)
            dismiss();
    }

    /**
     * Keeps the caller's parcel, route, context and callback; the context is replaced by the
     * fragment's own in onCreateDialog.
     */
    public AddParcelsDialog(
            TblParcelsModel par,
            int mFromCity,
            int mToCity,
            Context mContext,
            AddParcelsDialogCallback mCallback
    ) {
        this.par = par;
        this.mFromCity = mFromCity;
        this.mToCity = mToCity;
        this.mCallback = mCallback;
        this.mContext = mContext;
    }

    /**
     * Spells a digit string out in words for the helper text under the value field.
     */
    private final PersianNumbersToLettersConverter converter = new PersianNumbersToLettersConverter();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overwrites the constructor's context; the later casts to Activity depend on this being
        // the hosting activity.
        mContext = requireContext();
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_add_parcels);
        dialog.setCancelable(true);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Stretches the dialog to the full screen width, with its height following the content.
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        Button btnHide = dialog.findViewById(R.id.btn_hide_item);
        Button btnSave = dialog.findViewById(R.id.btn_save_item);
        Button bt_submit_copy = dialog.findViewById(R.id.btn_save_copy_item);
        TextInputLayout TILvalue = dialog.findViewById(R.id.til_value);
        AppCompatEditText txtLength = dialog.findViewById(R.id.txtLength);
        AppCompatEditText txtWidth = dialog.findViewById(R.id.txtWidth);
        AppCompatEditText txtHeight = dialog.findViewById(R.id.txtHeight);
        final AppCompatEditText txtweight = dialog.findViewById(R.id.txtweight);
        final AppCompatEditText txtvalue = dialog.findViewById(R.id.txtvalue);
        final AppCompatEditText txtRepeat = dialog.findViewById(R.id.txtRepeat);
        final CheckBox chkRepeat = dialog.findViewById(R.id.chkRepeat);
        final LinearLayout lyRepeat = dialog.findViewById(R.id.ly_Repeat);
        txtbarcode = dialog.findViewById(R.id.txtbarcode);

        // Edit mode: prefills every field from the parcel and hides the repeat section, so an
        // edited parcel is never multiplied.
        if (par != null) {
            lyRepeat.setVisibility(View.GONE);
            txtweight.setText(par.getFldWeight() + "");
            // The %,d pattern with Locale.ENGLISH groups digits with commas, e.g. 1250000 becomes
            // 1,250,000. Every read of this field strips those commas again.
            txtvalue.setText(String.format(Locale.ENGLISH, "%,d", par.getFldValue()));
            // The "0" prefix lets an empty field parse as 0. The amount is divided by 10 for the
            // toman label; below 1 (a raw value under 10) the raw figure is spelled out with the
            // rial label instead. For example, 25,000 gives 2500 with the toman label, and 7 gives
            // 0, so 7 is shown with the rial label.
            long Valuee = Long.parseLong("0" + txtvalue.getText().toString().replace(",", "")) / 10;
            if (Valuee < 1) {
                TILvalue.setHelperText(converter.getParsedString(txtvalue.getText().toString()) + " ریال ");
            } else {
                TILvalue.setHelperText(converter.getParsedString(Valuee + "") + " تومان ");
            }
            txtbarcode.setText(par.getFldBarcode() + "");
            txtLength.setText(par.getFldLength() + "");
            txtWidth.setText(par.getFldWidth() + "");
            txtHeight.setText(par.getFldHeight() + "");
        }
        txtvalue.addTextChangedListener(new NumberTextWatcherForThousand(txtvalue) {
            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher's own handling runs first; the helper text is then rebuilt from the
                // current text with the same rial/toman rule as the prefill.
                super.afterTextChanged(editable);
                long Value = Long.parseLong("0" + editable.toString().replace(",", "")) / 10;
                if (Value < 1) {
                    TILvalue.setHelperText(converter.getParsedString(editable.toString()) + " ریال ");
                } else {
                    TILvalue.setHelperText(converter.getParsedString(Value + "") + " تومان ");
                }
            }
        });
        // ثبت Launcher
        scannerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelled scans and replies without data are ignored, leaving the field
                    // unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        String code = data.getStringExtra("ScannerResult");
                        handleSepScannerResult(code);
                    }
                }
        );

        txtbarcode.setOnClickListener(view -> {
            if (!Tools.isNewlandDevice()) {
                // Camera path: if permission is missing it only asks for it and returns without
                // scanning.
                if (ActivityCompat.checkSelfPermission((Activity) mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    // The integrator is bound to the activity, so the scan result goes to the
                    // activity's result handler, not this fragment; handleScanResult is the public
                    // way to pass it back in.
                    IntentIntegrator integrator = new IntentIntegrator((Activity) mContext);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt("لطفا بارکد مرسوله را اسکن کنید");
                    integrator.setCameraId(0); // دوربین عقب
                    integrator.setBeepEnabled(true);
                    integrator.setBarcodeImageEnabled(true);
                    integrator.initiateScan();
                }
            } else {
                // Otherwise starts the terminal's own scanner by explicit component name through
                // scannerLauncher, whose callback fills the field.
                Intent sepIntent = new Intent();
                sepIntent.setComponent(new ComponentName("ir.sep.android.smartpos", "ir.sep.android.smartpos.ScannerActivity"));
                scannerLauncher.launch(sepIntent);
            }
        });

        chkRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box enables the count field and hides save-and-copy, so repeating and
                // copying are never combined. INVISIBLE keeps the button's layout space.
                txtRepeat.setEnabled(b);
                bt_submit_copy.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
            }
        });
        bt_submit_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before validation. A rejected attempt leaves it true, but only onPostExecute
                // reads it, and the other buttons reset it to false.
                saveandcopy = true;
                // Limits come from the first settings row, read afresh on every click.
                TblSettingsModel setting = TblSettingsData.SelectTop();
                double pWeight = Double.parseDouble("0" + txtweight.getText().toString().trim());
                long pValue = Long.parseLong("0" + txtvalue.getText().toString().replace(",", ""));
                // An empty weight becomes "0", then 0.0, and is rejected as empty; anything above
                // the settings maximum is rejected next.
                if (pWeight == 0) {
                    MessageBox.Info(mContext, "مقدار وزن خالی است", null);
                    return;
                } else if (pWeight > setting.getFldMaxWeight()) {
                    MessageBox.Info(mContext, String.format("مقدار وزن نباید بیشتر از %,d کیلوگرم باشد", setting.getFldMaxWeight()), null);
                    return;
                }

                // Commas are removed before parsing; the value must be at least 1 and at most the
                // settings maximum.
                if (pValue < 1) {
                    MessageBox.Info(mContext, "ارزش بسته مشخص نیست", null);
                    return;
                } else if (pValue > setting.getFldMaxParcelValue()) {
                    MessageBox.Info(mContext, String.format("ارزش بسته نباید بیشتر از %,d ریال باشد", setting.getFldMaxParcelValue()), null);
                    return;
                }
                // Barcode rule: after trimming it must be exactly 12 characters, start with IP in
                // either case, and have only digits in the remaining 10. For example, ip1234567890
                // passes and IP12345 fails on length.
                if (txtbarcode.getText().toString().trim().length() < 1) {
                    MessageBox.Info(mContext, "مقدار بارکد خالی است", null);
                    return;
                } else if (txtbarcode.getText().toString().trim().length() != 12 || !txtbarcode.getText().toString().trim().toUpperCase().startsWith("IP") || !txtbarcode.getText().toString().trim().substring(2).matches("[0-9]+")) {
                    MessageBox.Info(mContext, "فرمت بارکد صحیح نیست " + txtbarcode.getText().toString(), null);
                    return;
                }
                // Builds a new model with a random id, so repeated copies never share an id; blank
                // dimension fields become 0.
                TblParcelsModel parcel = new TblParcelsModel();
                parcel.setFldParcelId(UUID.randomUUID().toString());
                parcel.setFldWeight(Double.parseDouble("0" + txtweight.getText().toString()));
                parcel.setFldValue(Integer.parseInt("0" + txtvalue.getText().toString().replace(",", "")));
                parcel.setFldBarcode(txtbarcode.getText().toString());
                parcel.setFldLength(Integer.parseInt("0" + txtLength.getText().toString()));
                parcel.setFldWidth(Integer.parseInt("0" + txtWidth.getText().toString()));
                parcel.setFldHeight(Integer.parseInt("0" + txtHeight.getText().toString()));
                mWeight = parcel.getFldWeight();
                new AddParcels().execute(parcel);
                // Cleared right after pricing starts, not on its success, so only the barcode
                // needs re-entry for the next copy. No repeat count is set on this path.
                txtbarcode.setText("");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveandcopy = false;
                TblSettingsModel setting = TblSettingsData.SelectTop();
                double pWeight = Double.parseDouble("0" + txtweight.getText().toString().trim());
                long pValue = Long.parseLong("0" + txtvalue.getText().toString().replace(",", ""));
                // The count is parsed even when the box is unchecked but is then forced to 1. A
                // checked box with an empty or 0 count is rejected, but only after the weight,
                // value and barcode checks.
                int RepeatTime = Integer.parseInt("0" + txtRepeat.getText().toString().replace(",", ""));
                if (!chkRepeat.isChecked()) {
                    RepeatTime = 1;
                }
                if (pWeight == 0) {
                    MessageBox.Info(mContext, "مقدار وزن خالی است", null);
                    return;
                } else if (pWeight > setting.getFldMaxWeight()) {
                    MessageBox.Info(mContext, String.format("مقدار وزن نباید بیشتر از %,d کیلوگرم باشد", setting.getFldMaxWeight()), null);
                    return;
                }
                if (pValue < 1) {
                    MessageBox.Info(mContext, "ارزش بسته مشخص نیست", null);
                    return;
                } else if (pValue > setting.getFldMaxParcelValue()) {
                    MessageBox.Info(mContext, String.format("ارزش بسته نباید بیشتر از %,d ریال باشد", setting.getFldMaxParcelValue()), null);
                    return;
                }
                if (txtbarcode.getText().toString().trim().length() < 1) {
                    MessageBox.Info(mContext, "مقدار بارکد خالی است", null);
                    return;
                } else if (txtbarcode.getText().toString().trim().length() != 12 || !txtbarcode.getText().toString().trim().toUpperCase().startsWith("IP") || !txtbarcode.getText().toString().trim().substring(2).matches("[0-9]+")) {
                    MessageBox.Info(mContext, "فرمت بارکد صحیح نیست " + txtbarcode.getText().toString(), null);
                    return;
                }
                if (chkRepeat.isChecked() && RepeatTime <= 0) {
                    MessageBox.Info(mContext, "تعداد دفعات تکرار مشخص نیست.", null);
                    return;
                }

                TblParcelsModel parcel = new TblParcelsModel();
                parcel.setFldParcelId(UUID.randomUUID().toString());
                parcel.setFldWeight(Double.parseDouble("0" + txtweight.getText().toString()));
                parcel.setFldValue(Integer.parseInt("0" + txtvalue.getText().toString().replace(",", "")));
                parcel.setFldBarcode(txtbarcode.getText().toString());
                parcel.setFldLength(Integer.parseInt("0" + txtLength.getText().toString()));
                parcel.setFldWidth(Integer.parseInt("0" + txtWidth.getText().toString()));
                parcel.setFldHeight(Integer.parseInt("0" + txtHeight.getText().toString()));
                // The count goes onto the parcel and is mirrored into RepeatTimes before pricing
                // starts.
                parcel.setRepeatTimes(RepeatTime);
                RepeatTimes = RepeatTime;
                new AddParcels().execute(parcel);
            }
        });

        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only weight, dimensions and barcode count as entered data. A dialog holding just
                // a value closes without asking.
                if (txtweight.getText().toString().trim().length() > 0 || txtLength.getText().toString().trim().length() > 0 || txtWidth.getText().toString().trim().length() > 0 || txtHeight.getText().toString().trim().length() > 0 || txtbarcode.getText().toString().trim().length() > 0) {
                    MessageBox.Confirm(mContext, "اطلاعات وارد شده ثبت نشده اند آیا ذخیره شوند؟", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The confirm path repeats the save checks. A failed check shows its
                            // message and the dialog stays open, with the prompt already closed.
                            sweetAlertDialog.dismiss();
                            saveandcopy = false;
                            TblSettingsModel setting = TblSettingsData.SelectTop();
                            double pWeight = Double.parseDouble("0" + txtweight.getText().toString().trim());
                            long pValue = Long.parseLong("0" + txtvalue.getText().toString().replace(",", ""));
                            int RepeatTime = Integer.parseInt("0" + txtRepeat.getText().toString().replace(",", ""));
                            if (!chkRepeat.isChecked()) {
                                RepeatTime = 1;
                            }
                            if (pWeight == 0) {
                                MessageBox.Info(mContext, "مقدار وزن خالی است", null);
                                return;
                            } else if (pWeight > setting.getFldMaxWeight()) {
                                MessageBox.Info(mContext, String.format("مقدار وزن نباید بیشتر از %,d کیلوگرم باشد", setting.getFldMaxWeight()), null);
                                return;
                            }
                            if (pValue < 1) {
                                MessageBox.Info(mContext, "ارزش بسته مشخص نیست", null);
                                return;
                            } else if (pValue > setting.getFldMaxParcelValue()) {
                                MessageBox.Info(mContext, String.format("ارزش بسته نباید بیشتر از %,d ریال باشد", setting.getFldMaxParcelValue()), null);
                                return;
                            }
                            if (txtbarcode.getText().toString().trim().length() < 1) {
                                MessageBox.Info(mContext, "مقدار بارکد خالی است", null);
                                return;
                            } else if (txtbarcode.getText().toString().trim().length() != 12 || !txtbarcode.getText().toString().trim().toUpperCase().startsWith("IP") || !txtbarcode.getText().toString().trim().substring(2).matches("[0-9]+")) {
                                MessageBox.Info(mContext, "فرمت بارکد صحیح نیست " + txtbarcode.getText().toString(), null);
                                return;
                            }
                            if (chkRepeat.isChecked() && RepeatTime <= 0) {
                                MessageBox.Info(mContext, "تعداد دفعات تکرار مشخص نیست.", null);
                                return;
                            }

                            TblParcelsModel parcel = new TblParcelsModel();
                            parcel.setFldParcelId(UUID.randomUUID().toString());
                            parcel.setFldWeight(Double.parseDouble("0" + txtweight.getText().toString()));
                            parcel.setFldValue(Integer.parseInt("0" + txtvalue.getText().toString().replace(",", "")));
                            parcel.setFldBarcode(txtbarcode.getText().toString());
                            parcel.setFldLength(Integer.parseInt("0" + txtLength.getText().toString()));
                            parcel.setFldWidth(Integer.parseInt("0" + txtWidth.getText().toString()));
                            parcel.setFldHeight(Integer.parseInt("0" + txtHeight.getText().toString()));
                            // Unlike plain save, this path also records the weight, matching the
                            // copy button.
                            mWeight = parcel.getFldWeight();
                            parcel.setRepeatTimes(RepeatTime);
                            RepeatTimes = RepeatTime;
                            new AddParcels().execute(parcel);
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Declining discards the input and closes both the prompt and this
                            // dialog.
                            AddParcelsDialog.this.dismiss();
                            sweetAlertDialog.dismiss();
                        }
                    });
                } else {
                    AddParcelsDialog.this.dismiss();
                }
            }
        });
        return dialog;
    }

    private void handleSepScannerResult(String data) {
        // Puts the returned code in the field as is; it is checked only when a save runs.
        txtbarcode.setText(data);
    }

    public void handleScanResult(IntentResult result) {
        // Does nothing once the fragment is detached or its dialog is gone. A scan with no
        // contents (for example, cancelled) clears the field; a null result leaves it unchanged.
        if (isAdded() && getDialog() != null) {
            if (result != null) {
                if (result.getContents() == null) {
                    txtbarcode.setText("");
                } else {
                    txtbarcode.setText(result.getContents());
                }

            }

        }
    }

    /**
     * Prices one parcel off the UI thread; exceptions from doInBackground reach onBackgroundError
     * instead of onPostExecute.
     */
    private class AddParcels extends AsyncTask<TblParcelsModel, Void, TblParcelsModel> {
        @Override
        protected void onPreExecute() {
            // The wait box opened here is closed on both outcomes.
            MessageBox.Wait(mContext, "لطفا صبر کنید");
        }

        @Override
        public TblParcelsModel doInBackground(TblParcelsModel parcel) throws Exception {
            // Returns the model priced for the stored route; that returned model is what the
            // callback receives.
            return PricingPolicyService.PriceParcel(parcel, mFromCity, mToCity);
        }

        @Override
        public void onPostExecute(TblParcelsModel parcel) {
            MessageBox.EndWait();
            // The callback gets the priced parcel before any dismissal. With saveandcopy set, the
            // dialog stays open so the next copy can be entered.
            mCallback.Callback(parcel);
            if (!saveandcopy)
                dismiss();
        }

        @Override
        public void onBackgroundError(Exception e) {
            // On failure the callback is not called and the dialog stays open with its input, so
            // the user can retry.
            MessageBox.EndWait();
            MessageBox.Error(mContext, "خطا در دریافت اطلاعات", null);
        }
    }
}
