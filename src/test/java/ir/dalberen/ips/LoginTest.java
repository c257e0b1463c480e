/*
 * Drives the login screen under Robolectric against the server field inherited from TestSupport.
 * Each test launches the app's launcher activity, types into the fields and then checks one of the
 * results: the alert text, the stored operator, the log file, the shared preferences or the
 * clipboard. A successful login fills the static Config.CurrentOperator and the local operator
 * table, and the saved user name is shown again on the next launch.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import ir.dalberen.ips.activity.LoginActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.data.TblAgentData;
import ir.dalberen.ips.data.TblOperatorData;
import ir.dalberen.ips.model.TblOperatorModel;
import ir.dalberen.ips.utils.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    /**
     * Resolves the package's launch intent and checks that it targets LoginActivity before
     * building the activity. A change of launcher activity therefore fails here first. setup()
     * takes the activity through create, start and resume.
     */
    private LoginActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.dalberen.ips");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @Test
    public void startsAtLoginAndRefusesEmptyFields() {
        LoginActivity login = start();
        // Both fields are empty, so the user-name message is expected first; the password message
        // appears only once a name has been typed.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("نام کاربری را وارد کنید", alertText());

        type(login, R.id.txt_user_name, "master");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("رمز عبور را وارد کنید", alertText());
    }

    @Test
    public void logsInStoresTheUserAndFillsItNextTime() throws Exception {
        MainActivity main = login("master");
        assertNotNull(main);
        assertEquals("master", Config.CurrentOperator.getFldUserName());
        TblOperatorModel stored = TblOperatorData.SelectTop();
        assertEquals(Config.CurrentOperator.getFldOperatorId(), stored.getFldOperatorId());
        assertEquals("نمایندگی اصفهان", stored.getFldAgent().getFldAgentName());

        // per-user log file
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/master.log");
        // The log is read as UTF-8 and matched as a substring, so other entries may come before or
        // after the login line.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("User Login : master"));
        assertEquals("master", RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE).getString("username", null));

        // A second launch must read the name saved under the auth preferences and put it in the
        // user-name field.
        LoginActivity again = start();
        assertEquals("master", ((TextView) again.findViewById(R.id.txt_user_name)).getText().toString());
    }

    @Test
    public void refusesWrongPasswordAndMissingHost() {
        LoginActivity login = start();
        type(login, R.id.txt_user_name, "master");
        type(login, R.id.txt_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("نام کاربری یا رمز عبور اشتباه است", alertText());

        // With the server stopped, the next attempt uses the right password and fails on the host
        // rather than on the credentials.
        server.stop();
        type(login, R.id.txt_password, "1234");
        login.findViewById(R.id.btn_login).performClick();
        // The host error arrives after the click returns, so the test polls until the alert no
        // longer shows the wrong-password text before reading it.
        waitFor(() -> !alert().getContentText().equals("نام کاربری یا رمز عبور اشتباه است"));
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
    }

    @Test
    public void aForeignAnswerIsReportedAndTheWaitEnds() {
        // The authenticate call answers with a bare JSON string instead of an object, so the reply
        // cannot be read as a login result.
        server.answer("api/Authenticate/authenticate", new JsonPrimitive("<html>"));
        LoginActivity login = start();
        type(login, R.id.txt_user_name, "master");
        type(login, R.id.txt_password, "1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("خطای ناشناخته", alertText());
        // The progress bar must be gone, so an unreadable reply has to end the wait as well as
        // show the message.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void tappingTheDeviceIdCopiesIt() {
        LoginActivity login = start();
        TextView imei = login.findViewById(R.id.txt_imei);
        imei.performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(imei.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
