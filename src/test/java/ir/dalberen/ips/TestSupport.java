/*
 * Base class for the Robolectric tests. Before each test it starts a fresh local HTTP server,
 * points the app's Config at it and clears the operator and settings left by an earlier test;
 * after each test it stops the server. Its static helpers log in through LoginActivity, start the
 * activity another one asked for, type into fields and pump the main looper until a condition
 * holds. Others bind a print service that records bitmap widths and read the latest message box.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.activity.LoginActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.standin.BackendStandIn;
import ir.dalberen.ips.utils.Config;
import ir.sep.android.Service.IProxy;

// Each test runs against a fresh stand-in of the company's server, and logs in through the app's own screen
public abstract class TestSupport {
    protected BackendStandIn server;

    @Before
    public void startServer() throws IOException {
        // Config fields are static and outlive a test, so both server addresses point at this
        // test's server. Operator and settings are reset so that login starts from nothing and
        // login() can wait for the settings to turn non-null.
        server = BackendStandIn.start();
        Config.ServerAddress = server.baseUrl();
        Config.NeshanAddress = server.baseUrl();
        Config.NeshanApiKey = "made-up-test-key";
        Config.CurrentOperator = null;
        Config.CurrentSettings = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static MainActivity login(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_user_name, user);
        type(login, R.id.txt_password, "1234");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // The login screen finishing is not enough here; login() also waits until
        // Config.CurrentSettings is set, so the main screen starts with settings in place.
        waitFor(() -> Config.CurrentSettings != null);
        return next(login, MainActivity.class);
    }

    // Starts the activity that the given one asked for, as Android would
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the recorded intent off the queue, so each started activity
        // can be taken only once. A missing intent throws here, and a different class fails the
        // assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Runs the main looper until the condition holds (background tasks post their results to it)
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time. Each round idles the main looper to run results
        // posted by background threads, then sleeps 10 ms so those threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Binds a stand-in SEP print service (as the device has) that records the width of each printed bitmap
    protected static List<Integer> bindPrinter() {
        List<Integer> printed = new ArrayList<>();
        // After this call, Robolectric hands this binder to any bindService aimed at that
        // component. The returned list fills as the app prints bitmaps, and both print calls
        // report 0.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy"), new IProxy.Stub() {
                    @Override
                    public int PrintByBitmap(Bitmap bitmap) {
                        printed.add(bitmap.getWidth());
                        return 0;
                    }

                    @Override
                    public int PrintByString(String text) {
                        return 0;
                    }
                });
        return printed;
    }

    protected static SweetAlertDialog alert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    // Waits for a message box and gives its text
    protected static String alertText() {
        // Skips the progress-type box a screen shows while it loads, so the text read is the
        // outcome message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && alert().isShowing()
                && alert().getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return alert().getContentText();
    }
}
