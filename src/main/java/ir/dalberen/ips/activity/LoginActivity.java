/*
 * Logs an operator in and opens the main screen. onCreate pre-fills the user name from the stored
 * operator and shows the device's ANDROID_ID, which is copied to the clipboard on tap.
 * attemptLogin checks that both fields are non-empty after trimming, then hands the user name,
 * password and device id to AuthenticateTask. The task checks the network and host, authenticates,
 * and replaces the stored operator. onPostExecute separates a null result (host unreachable), a
 * missing token (wrong credentials) and success; on success it sets the current operator, loads
 * settings on a new thread and starts MainActivity.
 */
package ir.dalberen.ips.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.OperatorService;
import ir.dalberen.ips.Services.SettingsService;
import ir.dalberen.ips.data.TblAgentData;
import ir.dalberen.ips.data.TblOperatorData;
import ir.dalberen.ips.data.ThisApplication;
import ir.dalberen.ips.model.TblOperatorModel;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.MessageBox;
import ir.dalberen.ips.utils.Tools;

import timber.log.Timber;

public class LoginActivity extends AppCompatActivity {
    private LinearLayout progressbar;
    private AppCompatEditText txtUserName;
    private AppCompatEditText txtPassword;
    private Button btnLogin;
    private TextView txtIMEI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initComponent();
        // Only the user name of the last saved operator is restored, and focus moves to the
        // password field.
        TblOperatorModel operator= TblOperatorData.SelectTop();
        if(operator != null)
        {
            txtUserName.setText(operator.getFldUserName());
            txtPassword.requestFocus();
        }
        txtIMEI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.copyToClipboard(LoginActivity.this,txtIMEI.getText().toString());
            }
        });
   }

    public String getDeviceIMEI() {
        // Returns the secure ANDROID_ID setting, which is both displayed and sent as the device
        // id.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void attemptLogin() {
        if (txtUserName.getText().toString().trim().length() < 1) {
            MessageBox.Error(LoginActivity.this, "نام کاربری را وارد کنید",null);
            return;
        }
        if (txtPassword.getText().toString().trim().length() < 1) {
            MessageBox.Error(LoginActivity.this, "رمز عبور را وارد کنید",null);
            return;
        }
        // Trimmed values are sent, matching what was checked above. The array order (user name,
        // password, device id) matches the indexes read in doInBackground.
        new AuthenticateTask().execute(new String[]{txtUserName.getText().toString().trim(),txtPassword.getText().toString().trim(),getDeviceIMEI()});
    }

    private void initComponent() {
        progressbar = findViewById(R.id.progress_bar);
        txtUserName= findViewById(R.id.txt_user_name);
        txtPassword= findViewById(R.id.txt_password);
        txtIMEI =findViewById(R.id.txt_imei);
        txtIMEI.setText(getDeviceIMEI());
        btnLogin=findViewById(R.id.btn_login);
        TextView txtVersion=findViewById(R.id.txt_version);

        txtVersion.setText("نسخه : 1.033.92");
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                // Any IME action other than none triggers login. Events whose action id is none
                // return false and fall through to the default handling.
                if ((i & EditorInfo.IME_MASK_ACTION) != 0) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }
    private class AuthenticateTask extends AdvancedAsyncTask<String[], Void, TblOperatorModel> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        public TblOperatorModel doInBackground(String[] objects) throws Exception {
            // onPreExecute is empty, so the overlay is shown from here through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.VISIBLE);
                }
            });
            // No network, or no host reply within 10000 ms, returns null. This ends in the same
            // host-unreachable message as a null reply from Authenticate.
            if(!Tools.isNetworkAvaliable(LoginActivity.this))
                return null;
            if(!Tools.isHostAvailable(LoginActivity.this, Config.ServerAddress + "api/ExistHost",10000))
                return null;
            TblOperatorModel result= OperatorService.Authenticate(objects[0], objects[1],objects[2]);
            if(result != null)
            {
                // The reply is completed with the typed credentials and device id before it is
                // stored. DeleteAll runs first, so a single operator row remains for SelectTop in
                // onCreate to read.
                result.setFldUserName(objects[0]);
                result.setFldPassword(objects[1]);
                result.setFldDeviceImei(objects[2]);
                TblOperatorData.DeleteAll();
                TblOperatorData.Insert(result);
                if(result.getFldAgent()!=null)
                {
                    TblAgentData.Insert(result.getFldAgent());
                }
            }
            return result;
        }
        @Override
        protected void onBackgroundError(Exception ex) {
            // Hides the overlay and shows a generic error instead of the host or credential
            // messages.
            progressbar.setVisibility(View.GONE);
            MessageBox.Error(LoginActivity.this, "خطای ناشناخته", null);
        }

        @Override
        public void onPostExecute(TblOperatorModel result) {
            progressbar.setVisibility(View.GONE);
            if (result == null) {
                MessageBox.Error(LoginActivity.this, "دسترسی به هاست وجود ندارد",null);
            } else if (result.getToken() == null) {
                MessageBox.Error(LoginActivity.this, "نام کاربری یا رمز عبور اشتباه است",null);
            }
            else {
                Config.CurrentOperator = result;
                ThisApplication.updateCurrentUser(Config.CurrentOperator.getFldUserName());
                Timber.i("User Login : "+Config.CurrentOperator.getFldUserName() );
                // The settings load runs on its own thread and is not awaited, so MainActivity can
                // start before Config.CurrentSettings is set. finish removes the login screen from
                // the back stack.
                new Thread(() -> Config.CurrentSettings = SettingsService.GetAll()).start();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        }
    }
}
