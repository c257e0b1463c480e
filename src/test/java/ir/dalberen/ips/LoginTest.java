package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.dalberen.ips.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startsAtLoginAndRefusesEmptyFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.dalberen.ips");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        login.findViewById(R.id.btn_login).performClick();
        assertEquals("نام کاربری را وارد کنید", TestSupport.alertText());

        ((EditText) login.findViewById(R.id.txt_user_name)).setText("master");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("رمز عبور را وارد کنید", TestSupport.alertText());
    }
}
