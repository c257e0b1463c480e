package ir.dalberen.ips.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputLayout;

import ir.dalberen.ips.R;
import ir.dalberen.ips.utils.NumberTextWatcherForThousand;
import ir.dalberen.ips.utils.PersianNumbersToLettersConverter;

import java.util.UUID;

public class DirectPaymentActivity extends AppCompatActivity {
    private AppCompatEditText txtAmount;
    private Button btnConfirm;
    private Button btnClean;
    private Button btnCancel;
    private TextInputLayout lyt_OtherCost;
    private final PersianNumbersToLettersConverter converter = new PersianNumbersToLettersConverter();
    public long _amount = 12000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_direct_pay);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        txtAmount = (AppCompatEditText) findViewById(R.id.txtAmount);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnClean = (Button) findViewById(R.id.btnClean);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        lyt_OtherCost = (TextInputLayout) findViewById(R.id.lyt_OtherCost);
        txtAmount.requestFocus();

        btnConfirm.setOnClickListener(e -> {

            String txt = txtAmount.getText().toString().replace(",", "");
            if (txt.isEmpty()) {
                txtAmount.setError("مبلغ را وارد کنید");
                return;
            }
            if (!updateAmountFromEditText(txt))
                return;
            Payment(2);
            finish();
        });
        btnClean.setOnClickListener(e -> txtAmount.setText(""));
        btnCancel.setOnClickListener(e -> finish());

        txtAmount.addTextChangedListener(new NumberTextWatcherForThousand(txtAmount) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                long other = Long.parseLong("0" + s.toString().replace(",", "")) / 10;
                if (other < 1)
                    lyt_OtherCost.setHelperText(converter.getParsedString(s.toString()) + " ریال ");
                else
                    lyt_OtherCost.setHelperText(converter.getParsedString("" + other) + " تومان ");
            }
        });
    }


    // false when the amount is refused (too long)
    public boolean updateAmountFromEditText(String textEditText) {
        int index = 0;
        while (index < textEditText.length() && textEditText.charAt(index) == '0') {
            index++;
        }
        String subString = textEditText.substring(index);
        if (subString.length() > 15) {
            this._amount = 12000;
            Toast.makeText(this, "مبلغ بیش از حد مجاز", Toast.LENGTH_LONG).show();
            return false;
        } else {
            this._amount = subString.isEmpty() ? 0 : Long.parseLong(subString);

        }
        return true;

    }


    private void Payment(int cartype) {

        String uuid = UUID.randomUUID().toString();

        Intent i = new Intent();
        i.putExtra("Amount", String.valueOf(this._amount));
        i.putExtra("ResNum", uuid);
        i.putExtra("AppId", "1");
        i.putExtra("Timer", 60000);

        i.setComponent(new ComponentName("ir.sep.android.smartpos",
                "ir.sep.android.smartpos.ThirdPartyActivity"));
        startActivityForResult(i, cartype);


    }

      /* Use to hide soft keyboard */

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /* Use this method to show soft keyboard */
    private void showSoftKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
