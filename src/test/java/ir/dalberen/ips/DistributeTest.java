/*
 * Robolectric tests of the delivery screen, driven from the main screen against the TestSupport
 * server. They cover loading a contract by barcode, delivering once every parcel is scanned with a
 * receiver name and signature, card payment through the POS app and its failures, and recording a
 * return. Most tests set the device manufacturer so payment and printing are offered, and load()
 * provides a granted location so the stored coordinates can be checked. Helpers type and press
 * like a user, then read back the server's stored contract or the requests it received.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.activity.DistributeActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.model.TblContractModel;

@RunWith(RobolectricTestRunner.class)
public class DistributeTest extends TestSupport {
    /**
     * Filled by the bound fake printer; its size counts the receipts printed.
     */
    private List<Integer> printed;
    /**
     * Kept so a test can reopen the delivery screen from the same login after the first one
     * finishes.
     */
    private MainActivity main;

    // Logs in as master on a device with a location, opens distribute and loads the barcode's contract
    private DistributeActivity load(String barcode) {
        // Location permission, an enabled GPS provider and a last known fix at 32.65, 51.67 are
        // set up before login; the delivery and return tests assert these coordinates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.65);
        here.setLongitude(51.67);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        main = login("master");
        main.findViewById(R.id.btn_distribute).performClick();
        DistributeActivity d = next(main, DistributeActivity.class);
        search(d, barcode);
        // The sender field fills only after the barcode's contract arrives from the server.
        waitFor(() -> !text(d, R.id.txt_sender).isEmpty());
        return d;
    }

    private static void search(DistributeActivity d, String barcode) {
        type(d, R.id.txt_barcode, barcode);
        d.findViewById(R.id.btn_search_barcode).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        alert().getButton(button).performClick();
    }

    // Presses deliver and fills the receiver's name and signature
    private static void deliver(DistributeActivity d) {
        d.findViewById(R.id.btn_distribute).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.txt_deliveryto)).setText("علی رضایی");
        sign(info.findViewById(R.id.signature_pad));
        info.findViewById(R.id.btn_save).performClick();
    }

    private static void sign(SignaturePad pad) {
        // The pad is measured and laid out at 400 by 200 first, so the touch path below lands
        // inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        float[][] path = {{50, 50}, {150, 100}, {250, 150}, {300, 160}};
        for (int i = 0; i < path.length; i++) {
            // The first point presses, the last lifts and the rest move; events are 20 ms apart,
            // so the four points span t to t+60.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, path[i][0], path[i][1], 0));
        }
    }

    // The SEP payment screen asked for, and the device's answer to it
    private static Intent paymentAsked(DistributeActivity d, String amount) {
        ComponentName sep = new ComponentName("ir.sep.android.smartpos", "ir.sep.android.smartpos.ThirdPartyActivity");
        // One-slot array so the lambda can keep the matching request it found.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // the queue also holds the screens started on the way here
        waitFor(() -> (asked[0] = shadowOf(d).getNextStartedActivityForResult()) != null && sep.equals(asked[0].intent.getComponent()));
        // Payment is asked with request code 101, and the amount is sent as plain digits.
        assertEquals(101, asked[0].requestCode);
        assertEquals(amount, asked[0].intent.getStringExtra("Amount"));
        return asked[0].intent;
    }

    /**
     * Builds the POS app's reply; between tests only State and the presence of data vary, and the
     * DateTime value is stored reformatted as yyyy-MM-dd HH:mm:ss.
     */
    private static Intent posResult(int state) {
        return new Intent().putExtra("State", state).putExtra("RefNum", "998877665544").putExtra("TerminalId", "T100")
                .putExtra("Pan", "603799******1234").putExtra("DateTime", "250105143000").putExtra("result", "کارت نامعتبر است");
    }

    @Test
    public void deliversOnceEveryParcelIsScannedAndOffersTheReceipt() {
        // Set before load so the screen treats the device as one that can print and take cards.
        ShadowBuild.setManufacturer("Newland");
        printed = bindPrinter();
        DistributeActivity d = load("IP1000000011");
        assertEquals("فروشگاه نمونه تهران", text(d, R.id.txt_sender));
        assertEquals("علی رضایی", text(d, R.id.txt_receiver));
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.lstProducts)).getAdapter().getItemCount());

        // With only the contract barcode searched, delivery is refused until the second parcel's
        // barcode is scanned too.
        d.findViewById(R.id.btn_distribute).performClick();
        assertEquals("بارکد همه محمولات ثبت نشده است.", alertText());
        alert().dismiss();
        search(d, "IP1000000012");

        d.findViewById(R.id.btn_distribute).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Saving is refused first with no name, then with a name but no signature, each time with
        // its own alert.
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("نام گیرنده را وارد نمایید", alertText());
        alert().dismiss();
        ((EditText) info.findViewById(R.id.txt_deliveryto)).setText("علی رضایی");
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("لطفا امضا را وارد نمایید", alertText());
        alert().dismiss();
        sign(info.findViewById(R.id.signature_pad));
        info.findViewById(R.id.btn_save).performClick();

        assertTrue(alertText().startsWith("اطلاعات با موفقیت ارسال شد؛"));
        JsonObject stored = server.contractByBarcode("IP1000000011");
        // The second parcel, scanned last, is stored as delivered, along with the receiver, the
        // location and a non-empty signature.
        assertTrue(stored.getAsJsonArray("tblParcels").get(1).getAsJsonObject().get("fldIsDelivered").getAsBoolean());
        assertEquals("علی رضایی", stored.get("fldDeliveredTo").getAsString());
        assertEquals(32.65, stored.get("FldDeliverLatitude").getAsDouble(), 1e-6);
        assertEquals(51.67, stored.get("FldDeliverLongitude").getAsDouble(), 1e-6);
        assertTrue(!stored.get("fldReceiverSignature").getAsString().isEmpty());

        answer(SweetAlertDialog.BUTTON_CONFIRM);
        // Confirming the receipt question prints once and closes the screen.
        waitFor(() -> printed.size() == 1);
        assertTrue(d.isFinishing());
    }

    @Test
    public void cardPaymentOnDeliveryIsSavedWithThePosData() {
        ShadowBuild.setManufacturer("Newland");
        DistributeActivity d = load("IP1000000021");
        // This contract has an amount due on delivery, so the choice of payment method is shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.lytMethodPay).getVisibility());
        assertTrue(d.findViewById(R.id.radio_pos).isEnabled());
        ((RadioButton) d.findViewById(R.id.radio_pos)).setChecked(true);
        deliver(d);

        // State 0 is the success case here: the POS reference, terminal and time are saved with
        // paid method 1 and the full 750,000.
        shadowOf(d).receiveResult(paymentAsked(d, "750000"), Activity.RESULT_OK, posResult(0));
        assertTrue(alertText().startsWith("عملیات با موفقیت انجام شد."));
        JsonObject stored = server.contractByBarcode("IP1000000021");
        assertEquals("998877665544", stored.get("fldPosRefNum").getAsString());
        assertEquals("T100", stored.get("fldPosTerminalId").getAsString());
        assertEquals("2025-01-05 14:30:00", stored.get("fldPosPayDate").getAsString());
        assertEquals(1, stored.get("fldPaidMethod").getAsInt());
        assertEquals(750000, stored.get("fldPaidCash").getAsInt());
        // Declining the receipt still closes the screen.
        answer(SweetAlertDialog.BUTTON_CANCEL);
        assertTrue(d.isFinishing());
    }

    @Test
    public void returnCostOfASentBackContractIsPaidAndSaved() {
        ShadowBuild.setManufacturer("Newland");
        DistributeActivity returned = load("IP1000000021");
        // First the contract is sent back with the reason at list position 2, so that on reopening
        // it shows a return cost field.
        returned.findViewById(R.id.btn_return).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((RadioButton) info.findViewById(R.id.radio_send_back)).setChecked(true);
        ((ListView) info.findViewById(R.id.lstReturnReason)).setItemChecked(2, true);
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("اطلاعات با موفقیت ارسال شد", alertText());
        answer(SweetAlertDialog.BUTTON_CONFIRM);
        assertTrue(returned.isFinishing());

        main.findViewById(R.id.btn_distribute).performClick();
        DistributeActivity d = next(main, DistributeActivity.class);
        search(d, "IP1000000021");
        waitFor(() -> d.findViewById(R.id.lytReturn).getVisibility() == View.VISIBLE);
        type(d, R.id.txtReturnCost, "150000");
        // A return cost of 150,000 plus the 750,000 due gives the 900,000 total, which is also the
        // amount asked of the POS app.
        assertEquals("900,000", text(d, R.id.txtTotalPrice));
        ((RadioButton) d.findViewById(R.id.radio_pos)).setChecked(true);
        deliver(d);

        paymentAsked(d, "900000");
        // The return cost that was typed is sent with the delivery save.
        assertEquals(150000, server.requests("api/Contract/SaveDistribute").get(0).get("fldReturnCost").getAsInt());
    }

    @Test
    public void failedCardPaymentIsRetriedOrTurnedToCash() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        DistributeActivity d = load("IP1000000021");
        ((RadioButton) d.findViewById(R.id.radio_pos)).setChecked(true);
        deliver(d);

        // State 1 shows the reply's result text, and confirming asks the POS app again.
        shadowOf(d).receiveResult(paymentAsked(d, "750000"), Activity.RESULT_OK, posResult(1));
        assertTrue(alertText().contains("کارت نامعتبر است"));
        answer(SweetAlertDialog.BUTTON_CONFIRM); // retry: the payment screen again
        shadowOf(d).receiveResult(paymentAsked(d, "750000"), Activity.RESULT_CANCELED, posResult(-1));
        assertTrue(alertText().startsWith("خطا در پرداخت"));
        answer(SweetAlertDialog.BUTTON_CONFIRM); // once more, backed out of: no answer at all
        shadowOf(d).receiveResult(paymentAsked(d, "750000"), Activity.RESULT_CANCELED, null);
        assertTrue(alertText().startsWith("خطا در پرداخت"));
        answer(SweetAlertDialog.BUTTON_CANCEL); // give up: cash
        assertEquals("نوع تسویه بارنامه باید به پرداخت نقد تبدیل شود", ShadowToast.getTextOfLatestToast());
        // Giving up switches the contract to paid method 2, read by reflection because the field
        // is private, and moves on to the receipt question without saving any POS data.
        java.lang.reflect.Field contract = DistributeActivity.class.getDeclaredField("tblContractModel");
        contract.setAccessible(true);
        assertEquals(2, ((TblContractModel) contract.get(d)).getFldPaidMethod());
        assertTrue(alertText().contains("رسید دریافت بار چاپ شود؟"));
        assertTrue(server.requests("api/Contract/SavePosData").isEmpty());
    }

    @Test
    public void aBrokenAnswerToTheBarcodeIsReported() {
        MainActivity main = login("master");
        main.findViewById(R.id.btn_distribute).performClick();
        DistributeActivity d = next(main, DistributeActivity.class);
        // The answer is set after the screen opens, so only the barcode lookup gets the broken
        // reply; the spinner must be hidden again.
        server.answer("api/Contract/GetByBarcode", new JsonPrimitive("<html>"));
        search(d, "IP1000000011");
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
        assertEquals(View.GONE, d.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void returnRecordsKindReasonAndDescription() {
        DistributeActivity d = load("IP1000000011");
        d.findViewById(R.id.btn_return).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Save checks the kind and then the reason before sending.
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("نوع برگشت را انتخاب نمایید", alertText());
        alert().dismiss();
        ((RadioButton) info.findViewById(R.id.radio_send_back)).setChecked(true);
        info.findViewById(R.id.btn_save).performClick();
        assertEquals("علت برگشت را انتخاب نمایید", alertText());
        alert().dismiss();
        ((ListView) info.findViewById(R.id.lstReturnReason)).setItemChecked(1, true);
        ((EditText) info.findViewById(R.id.txtReturnDesc)).setText("پلاک پیدا نشد");
        info.findViewById(R.id.btn_save).performClick();

        assertEquals("اطلاعات با موفقیت ارسال شد", alertText());
        JsonObject stored = server.contractByBarcode("IP1000000011");
        // The send-back choice is stored as kind S and list position 1 as reason ID 2, along with
        // the description and the device location.
        assertEquals("S", stored.get("fldReturnSitKind").getAsString());
        assertEquals(2, stored.get("fldReturnReasonID").getAsInt());
        assertEquals("پلاک پیدا نشد", stored.get("fldReturnDesc").getAsString());
        assertEquals(32.65, stored.get("fldReturnLatitude").getAsDouble(), 1e-6);
    }
}
