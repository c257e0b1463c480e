/*
 * Robolectric tests, run against the TestSupport server, of the main screen's end-of-day dialog,
 * the direct payment screen and the conversions behind Persian number words and Jalali dates. The
 * day-done tests log in as different users and check both the dialog's state and what the server
 * stored or received.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.activity.DirectPaymentActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.utils.JalaliDate;
import ir.dalberen.ips.utils.PersianNumbersToLettersConverter;

@RunWith(RobolectricTestRunner.class)
public class DayDoneAndPaymentTest extends TestSupport {

    /**
     * The dialog's checks finish asynchronously and the confirm button is enabled only once they
     * succeed, so the tests wait for that before pressing it.
     */
    private static Dialog openDayDone(MainActivity main) {
        main.findViewById(R.id.btn_set_day_done).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> d.findViewById(R.id.btn_confirm_day_done).isEnabled());
        return d;
    }

    // Ticks the acceptance, confirms and gives the answer's message
    private static String declare(Dialog d) {
        ((CheckBox) d.findViewById(R.id.chkDayDone)).setChecked(true);
        d.findViewById(R.id.btn_confirm_day_done).performClick();
        String message = alertText();
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Runs the work the alert's confirm posted to the main thread before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void dayDoneNeedsTheTickAsksTheGunnyAndGivesTheServersAnswer() {
        MainActivity main = login("master");
        Dialog first = openDayDone(main); // agent 10 still holds interchange contract 100008
        // An open interchange contract makes the gunny picker visible; the test data offers two
        // gunny numbers, with 501 selected first.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lytGunnyNo).getVisibility());
        Spinner gunnies = first.findViewById(R.id.spnGunnyNo);
        assertEquals(2, gunnies.getCount());
        assertEquals("501", gunnies.getSelectedItem().toString());

        // Without the tick the dialog only warns and sends no day-done request.
        first.findViewById(R.id.btn_confirm_day_done).performClick();
        assertEquals("لطفا پدیرش خاتمه عملیات را تیک بزنید.", alertText());
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(server.requests("api/Contract/SetDayDone").isEmpty());

        assertEquals("عملیات با موفقیت انجام شد.", declare(first));
        assertTrue(!first.isShowing());
        // The chosen gunny 501 is written onto the parcel, and the day is marked done on the
        // master's other contract.
        JsonObject parcel = server.contractByBarcode("IP1000000081").getAsJsonArray("tblParcels").get(0).getAsJsonObject();
        assertEquals(501, parcel.get("fldGunnyNo").getAsInt());
        assertTrue(server.contractByBarcode("IP1000000051").get("fldDayDone").getAsBoolean());

        Dialog again = openDayDone(main); // nothing open is interchange any more
        assertEquals(View.GONE, again.findViewById(R.id.lytGunnyNo).getVisibility());
        // A second declaration is refused by the server as already made.
        assertEquals("خاتمه عملیات قبلا اعلام شده است.", declare(again));

        MainActivity child = login("child"); // agent 11 owns nothing open
        assertEquals("هیچ بارنامه جدیدی ثبت نشده است.", declare(openDayDone(child)));
        // This is the third day-done request overall, after master and master again. The child had
        // no interchange contract, so no gunny number is sent.
        assertNull(server.requests("api/Contract/SetDayDone").get(2).get("FldGunnyNo"));
    }

    // A broken answer of either check leaves the confirm disabled and says so, instead of crashing or going on without the gunny
    @Test
    public void dayDoneStaysClosedWhenItsChecksFail() {
        MainActivity main = login("master");
        // An answer that is not an object makes parsing of the gunny list fail, which should
        // surface as the unknown-error alert.
        server.answer("api/Gunny", new JsonPrimitive("<html>"));
        main.findViewById(R.id.btn_set_day_done).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("خطای ناشناخته", alertText());
        assertFalse(d.findViewById(R.id.btn_confirm_day_done).isEnabled());
        alert().dismiss();

        // The same for the interchange check, the dialog's other request.
        server.answer("api/Contract/GetAnyMobadelatiContract", new JsonPrimitive("<html>"));
        main.findViewById(R.id.btn_set_day_done).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("خطای ناشناخته", alertText());
        assertFalse(again.findViewById(R.id.btn_confirm_day_done).isEnabled());
    }

    @Test
    public void directPaymentShowsTheAmountAndAsksTheSepScreenForIt() {
        MainActivity main = login("courier10");
        main.findViewById(R.id.btn_direct_payment).performClick();
        DirectPaymentActivity pay = next(main, DirectPaymentActivity.class);
        EditText amount = pay.findViewById(R.id.txtAmount);
        TextInputLayout words = pay.findViewById(R.id.lyt_OtherCost);

        // An empty amount is flagged on the field and nothing is started.
        pay.findViewById(R.id.btnConfirm).performClick();
        assertEquals("مبلغ را وارد کنید", amount.getError().toString());
        assertNull(shadowOf(pay).getNextStartedActivity());

        amount.setText("1234567890123456"); // over 15 digits: refused, no payment
        pay.findViewById(R.id.btnConfirm).performClick();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        amount.setText("5");
        // Small amounts are worded in rials, while 12,500,000 rials is worded as 1,250,000 toman;
        // the field itself is regrouped with commas as it is typed.
        assertEquals("پنج ریال ", words.getHelperText().toString());
        amount.setText("12500000");
        assertEquals("12,500,000", amount.getText().toString());
        assertEquals("یک میلیون و دویست و پنجاه هزار تومان ", words.getHelperText().toString());

        pay.findViewById(R.id.btnConfirm).performClick();
        Intent sep = shadowOf(pay).getNextStartedActivity();
        // The payment request goes to the POS app's third-party screen with the amount as plain
        // digits, and this screen then closes.
        assertEquals("ir.sep.android.smartpos", sep.getComponent().getPackageName());
        assertEquals("ir.sep.android.smartpos.ThirdPartyActivity", sep.getComponent().getClassName());
        assertEquals("12500000", sep.getStringExtra("Amount"));
        assertTrue(pay.isFinishing());
    }

    // The rules the reports' dates and the payment's words rest on
    @Test
    public void persianWordsAndJalaliDates() throws Exception {
        // Input with commas is accepted, while letters, a minus sign or an empty string give an
        // empty result.
        PersianNumbersToLettersConverter words = new PersianNumbersToLettersConverter();
        assertEquals("صفر", words.getParsedString("0"));
        assertEquals("هفده", words.getParsedString("17"));
        assertEquals("نود و نه", words.getParsedString("99"));
        assertEquals("سیصد و پنج", words.getParsedString("305"));
        assertEquals("دو میلیون و هفده", words.getParsedString("2,000,017"));
        assertEquals("یک میلیارد و یک هزار و صد و ده", words.getParsedString("1000001110"));
        assertEquals("", words.getParsedString("12a"));
        assertEquals("", words.getParsedString("-5"));
        assertEquals("", words.getParsedString(""));

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Each pair is checked both ways. The pairs include the 30th of a leap Esfand, the day
        // after it and a non-leap Esfand 29.
        String[][] known = {{"2025-03-20", "1403/12/30"}, {"2025-03-21", "1404/01/01"},
                {"2024-03-19", "1402/12/29"}, {"2023-09-23", "1402/07/01"}, {"1979-02-11", "1357/11/22"}};
        for (String[] k : known) {
            assertEquals(k[1], JalaliDate.toShamsi(iso.parse(k[0])));
            String[] j = k[1].split("/");
            assertEquals(k[0], iso.format(JalaliDate.toGregorian(Integer.parseInt(j[0]), Integer.parseInt(j[1]), Integer.parseInt(j[2]))));
        }
    }
}
