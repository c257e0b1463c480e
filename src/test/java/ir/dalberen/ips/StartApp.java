/*
 * Opens the app from the package's launch intent, as the launcher would, logs in as master and
 * prints each screen reached. It also prints the operator and agent that the login stored in
 * Config, showing a run from login to the main screen against the local server.
 */
package ir.dalberen.ips;


import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.dalberen.ips.activity.LoginActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.utils.Config;

// The README's start command (mvn -q test -Dtest=StartApp): the app from its launcher, against the server's stand-in
@RunWith(RobolectricTestRunner.class)
public class StartApp extends TestSupport {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.dalberen.ips");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        show(login);
        type(login, R.id.txt_user_name, "master");
        type(login, R.id.txt_password, "1234");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks that it has asked for the next activity; next then
        // checks that this is MainActivity.
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        System.out.println("Logged in as " + Config.CurrentOperator.getFldName() + " (" + Config.CurrentOperator.getFldAgent().getFldAgentName() + ")");
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
    }
}
