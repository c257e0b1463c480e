/*
 * Walks the new-contract wizard from the main menu: sender, then receiver, then a list of parcels
 * added and edited through AddParcelsDialog, then a price summary. The contract is then submitted
 * to the test server and read back by barcode. Helpers fill one step at a time and pick cities
 * through the autocomplete suggestions, because a city counts only when a suggestion is picked.
 * Each step refuses to advance with a message while a field is missing, and the parcel dialog
 * checks weight, value and barcode before it closes.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.Dialog.AddParcelsDialog;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.activity.StepperWizardLight;
import ir.dalberen.ips.adapter.ShipmentPartyAutoCompleteAdapter;
import ir.dalberen.ips.model.TblShipmentPartyModel;

@RunWith(RobolectricTestRunner.class)
public class NewContractTest extends TestSupport {

    // Logs in, fetches settings and cities, and opens the wizard from the menu
    private static StepperWizardLight openWizard() {
        // Settings and cities are fetched first so that the receive-customer click opens the
        // wizard at once instead of running the update.
        MainActivity main = login("master");
        main.findViewById(R.id.btn_update_data).performClick();
        assertEquals("اطلاعات با موفقیت بروزرسانی شد", alertText());
        // Confirming closes the success alert so the menu button underneath can be clicked.
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        main.findViewById(R.id.btn_recieve_customer).performClick();
        return next(main, StepperWizardLight.class);
    }

    private static void pickCity(StepperWizardLight w, int id, String name) {
        AutoCompleteTextView city = w.findViewById(id);
        city.setText(name);
        // Suggestions are filtered asynchronously, so the count is polled until one match exists.
        // The item listener is then called for position 0, as if the first suggestion had been
        // tapped.
        waitFor(() -> city.getAdapter().getCount() > 0);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static String nextRefused(StepperWizardLight w) {
        // Any earlier alert is dismissed first so the text read back belongs to the refusal this
        // click raises.
        alertDismiss();
        w.findViewById(R.id.btnNext).performClick();
        return alertText();
    }

    private static void alertDismiss() {
        if (alert() != null) alert().dismiss();
    }

    // Fills sender (اصفهان) and receiver (شیراز) and goes to the parcels step
    private static StepperWizardLight toParcels() {
        StepperWizardLight w = openWizard();
        type(w, R.id.txtSenderName, "کارگاه چرم");
        type(w, R.id.txtSenderMobile, "09130000009");
        pickCity(w, R.id.txtSenderCity, "اصفهان");
        w.findViewById(R.id.btnNext).performClick();
        type(w, R.id.txtReceiverName, "نرگس صادقی");
        type(w, R.id.txtReceiverMobile, "09131000008");
        pickCity(w, R.id.txtReceiverCity, "شیراز");
        type(w, R.id.txtReceiverAddress, "شیراز، خیابان ملاصدرا");
        w.findViewById(R.id.btnNext).performClick();
        assertEquals("بسته ها", ((TextView) w.findViewById(R.id.txtStepTitle)).getText().toString());
        return w;
    }

    private static Dialog parcelDialog(StepperWizardLight w) {
        waitFor(() -> {
            // Showing a DialogFragment completes after the click returns. The test therefore waits
            // until the fragment with this tag exists and its dialog is on screen.
            AddParcelsDialog f = (AddParcelsDialog) w.getSupportFragmentManager().findFragmentByTag("AddParcelsDialog");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return ((AddParcelsDialog) w.getSupportFragmentManager().findFragmentByTag("AddParcelsDialog")).getDialog();
    }

    /**
     * Length and width are always 10, so the parcel's volume in cubic centimetres is 100 times the
     * height; for example, a height of 40 gives 4000.
     */
    private static void fill(Dialog d, String weight, String value, String barcode, String height) {
        ((EditText) d.findViewById(R.id.txtweight)).setText(weight);
        ((EditText) d.findViewById(R.id.txtvalue)).setText(value);
        ((EditText) d.findViewById(R.id.txtbarcode)).setText(barcode);
        ((EditText) d.findViewById(R.id.txtLength)).setText("10");
        ((EditText) d.findViewById(R.id.txtWidth)).setText("10");
        ((EditText) d.findViewById(R.id.txtHeight)).setText(height);
    }

    private static void save(Dialog d) {
        d.findViewById(R.id.btn_save_item).performClick();
        // A refused value leaves the dialog open, so the wait ends only when the save is accepted.
        waitFor(() -> !d.isShowing());
    }

    private static View row(StepperWizardLight w, int position) {
        RecyclerView list = w.findViewById(R.id.lstParcels);
        // Measuring and laying out the list at a fixed 1000 by 3000 pixels binds its rows.
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void receivesACustomersParcelsAndSendsTheContract() {
        StepperWizardLight w = toParcels();
        RecyclerView list = w.findViewById(R.id.lstParcels);

        w.findViewById(R.id.btnAddParcel).performClick();
        fill(parcelDialog(w), "2", "10000000", "IP2000000001", "30");
        save(parcelDialog(w));
        w.findViewById(R.id.btnAddParcel).performClick();
        fill(parcelDialog(w), "7", "20000000", "IP2000000002", "20");
        save(parcelDialog(w));
        assertEquals(2, list.getAdapter().getItemCount());
        // The size column shows length*width*height, here 10*10*30 for the first parcel.
        assertEquals("10*10*30", text(row(w, 0), R.id.txtSize));

        // edit the second one: the dialog shows its values, saving replaces it
        row(w, 1).findViewById(R.id.btnEdit).performClick();
        Dialog d = parcelDialog(w);
        // The edit dialog comes back filled from the second parcel, with its barcode and height as
        // typed.
        assertEquals("IP2000000002", ((EditText) d.findViewById(R.id.txtbarcode)).getText().toString());
        assertEquals("20", ((EditText) d.findViewById(R.id.txtHeight)).getText().toString());
        ((EditText) d.findViewById(R.id.txtweight)).setText("6");
        ((EditText) d.findViewById(R.id.txtHeight)).setText("40");
        // Saving the edit updates row 1 in place, which now shows the new height.
        save(d);
        assertEquals("10*10*40", text(row(w, 1), R.id.txtSize));
        // delete the first
        row(w, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // After the delete, the former second parcel sits at position 0; its barcode column shows
        // the last four characters, 0002.
        assertEquals("0002", text(row(w, 0), R.id.txtBarcode));

        // Isfahan -> Shiraz, 5-10 kg, 4000 cm3 (small): 420,000; insurance 20,000,000 * 2 / 1000
        w.findViewById(R.id.btnNext).performClick();
        assertEquals("1 بسته", text(w.getWindow().getDecorView(), R.id.txtParcelsCount));
        assertEquals("420,000", text(w.getWindow().getDecorView(), R.id.txtTransportCost));
        assertEquals("40,000", text(w.getWindow().getDecorView(), R.id.txtInsuranceCost));
        // The total adds transport and insurance: 420,000 + 40,000 = 460,000.
        assertEquals("460,000", text(w.getWindow().getDecorView(), R.id.txtTotalCost));
        // On the summary step the next button is relabelled as the submit action, so the next
        // click on it sends the contract.
        assertEquals("ثبت بارنامه", ((TextView) w.findViewById(R.id.btnNext)).getText().toString());

        // back to the receiver, who is now in Tehran: the listed parcel is priced again, Isfahan -> Tehran 5-10 kg small: 375,000
        w.findViewById(R.id.btnBack).performClick();
        w.findViewById(R.id.btnBack).performClick();
        pickCity(w, R.id.txtReceiverCity, "تهران");
        w.findViewById(R.id.btnNext).performClick();
        // The move to the parcels step can finish after the click, so the title is polled before
        // the next click goes on to the summary.
        waitFor(() -> "بسته ها".equals(text(w.getWindow().getDecorView(), R.id.txtStepTitle)));
        w.findViewById(R.id.btnNext).performClick();
        assertEquals("375,000", text(w.getWindow().getDecorView(), R.id.txtTransportCost));
        // 375,000 transport plus the unchanged 40,000 insurance gives 415,000.
        assertEquals("415,000", text(w.getWindow().getDecorView(), R.id.txtTotalCost));

        w.findViewById(R.id.btnNext).performClick();
        String message = alertText();
        // The stored contract is found by the only remaining barcode. Its costs must match the
        // summary, with sender city 2 (Isfahan's id in the city table) and receiver city 1.
        JsonObject stored = server.contractByBarcode("IP2000000002");
        assertTrue(message.startsWith("بارنامه با موفقیت ثبت شد."));
        assertTrue(message.contains(stored.get("fldTrackingNum").getAsString()));
        assertEquals("کارگاه چرم", stored.getAsJsonObject("fldSender").get("fldTitle").getAsString());
        assertEquals(2, stored.getAsJsonObject("fldSender").get("fldCityId").getAsInt());
        assertEquals("نرگس صادقی", stored.getAsJsonObject("fldReceiver").get("fldTitle").getAsString());
        assertEquals(1, stored.getAsJsonObject("fldReceiver").get("fldCityId").getAsInt());
        assertEquals(375000, stored.get("fldTransportCost").getAsInt());
        assertEquals(40000, stored.get("fldInsuranceCost").getAsInt());
        assertEquals(415000, stored.get("fldPaidCash").getAsInt());
        assertEquals(1, stored.getAsJsonArray("tblParcels").size());
        // The weight is the edited 6 kg, not the 7 typed first, and the deleted parcel's barcode
        // is not stored at all.
        assertEquals(6.0, stored.getAsJsonArray("tblParcels").get(0).getAsJsonObject().get("fldWeight").getAsDouble(), 0);
        assertNull(server.contractByBarcode("IP2000000001"));

        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void eachStepRefusesMissingFields() {
        StepperWizardLight w = openWizard();
        // Each refusal names the first missing field in order (name, mobile, then city), so each
        // assertion fills in one more field.
        assertEquals("نام فرستنده را وارد کنید", nextRefused(w));
        type(w, R.id.txtSenderName, "کارگاه چرم");
        assertEquals("موبایل فرستنده را وارد کنید", nextRefused(w));
        type(w, R.id.txtSenderMobile, "09130000009");
        assertEquals("شهر مبدا را انتخاب کنید", nextRefused(w));
        pickCity(w, R.id.txtSenderCity, "اصفهان");
        // Typing over a picked city drops the pick, so the city is refused again until a
        // suggestion is chosen anew.
        type(w, R.id.txtSenderCity, "تبریز"); // typed over, not picked
        assertEquals("شهر مبدا را انتخاب کنید", nextRefused(w));
        pickCity(w, R.id.txtSenderCity, "اصفهان");
        alertDismiss();
        w.findViewById(R.id.btnNext).performClick();
        type(w, R.id.txtReceiverName, "نرگس");
        type(w, R.id.txtReceiverMobile, "09131000008");
        pickCity(w, R.id.txtReceiverCity, "شیراز");
        assertEquals("آدرس گیرنده را وارد کنید", nextRefused(w));
        type(w, R.id.txtReceiverAddress, "شیراز");
        alertDismiss();
        w.findViewById(R.id.btnNext).performClick();
        assertEquals("حداقل یک بسته ثبت کنید", nextRefused(w));
    }

    @Test
    public void parcelDialogRefusesBadValues() {
        StepperWizardLight w = toParcels();
        w.findViewById(R.id.btnAddParcel).performClick();
        Dialog d = parcelDialog(w);
        // Each row holds weight, value, barcode and the expected message. With the weight cap of
        // 30 and the value cap of 500,000,000, the values 31 and 500,000,001 are each one over the
        // limit.
        String[][] cases = {
                {"", "1000", "IP2000000001", "مقدار وزن خالی است"},
                {"31", "1000", "IP2000000001", "مقدار وزن نباید بیشتر از 30 کیلوگرم باشد"},
                {"2", "", "IP2000000001", "ارزش بسته مشخص نیست"},
                {"2", "500000001", "IP2000000001", "ارزش بسته نباید بیشتر از 500,000,000 ریال باشد"},
                {"2", "3000000000", "IP2000000001", "ارزش بسته نباید بیشتر از 500,000,000 ریال باشد"},
                {"2", "1000", "", "مقدار بارکد خالی است"},
                {"2", "1000", "IP20000001", "فرمت بارکد صحیح نیست IP20000001"},
                {"2", "1000", "XX2000000001", "فرمت بارکد صحیح نیست XX2000000001"},
        };
        // 3,000,000,000 is outside the range of a Java int, yet it must give the same over-limit
        // message. IP20000001 is two digits short of the accepted IP2000000001, and XX2000000001
        // has a different prefix.
        for (String[] c : cases) {
            fill(d, c[0], c[1], c[2], "10");
            d.findViewById(R.id.btn_save_item).performClick();
            assertEquals(c[3], alertText());
            // Dismissing each alert keeps the next case's message from being read off the previous
            // one.
            alert().dismiss();
        }
        fill(d, "2", "1000", "IP2000000001", "10");
        ((CheckBox) d.findViewById(R.id.chkRepeat)).setChecked(true);
        d.findViewById(R.id.btn_save_item).performClick();
        assertEquals("تعداد دفعات تکرار مشخص نیست.", alertText());
        assertTrue(d.isShowing());
        assertEquals(0, ((RecyclerView) w.findViewById(R.id.lstParcels)).getAdapter().getItemCount());
    }

    // What the system does on rotation or process recreation: the dialog comes back through its empty constructor
    @Test
    public void aParcelDialogRebuiltWithoutItsWizardCloses() {
        StepperWizardLight w = openWizard();
        // Built through the empty constructor, the dialog has no wizard behind it and must remove
        // itself once shown; isAdded turning false shows that it did.
        AddParcelsDialog rebuilt = new AddParcelsDialog();
        rebuilt.show(w.getSupportFragmentManager(), "AddParcelsDialog");
        waitFor(() -> !rebuilt.isAdded());
    }

    @Test
    public void shipmentPartySuggestionsFollowWhatIsTyped() {
        ArrayList<TblShipmentPartyModel> parties = new ArrayList<>();
        for (String title : new String[]{"علی رضایی", "مریم احمدی"}) {
            TblShipmentPartyModel p = new TblShipmentPartyModel();
            p.setFldTitle(title);
            parties.add(p);
        }
        ShipmentPartyAutoCompleteAdapter adapter = new ShipmentPartyAutoCompleteAdapter(RuntimeEnvironment.getApplication(), parties, android.R.layout.simple_list_item_1);
        // A one-element array lets the lambda write the result. The value -1 marks that the filter
        // has not reported yet, since Filter.filter works on a background thread and reports its
        // count later.
        int[] count = {-1};
        adapter.getFilter().filter("مریم", c -> count[0] = c);
        waitFor(() -> count[0] >= 0);
        // Of the two titles, only the one matching the typed name remains.
        assertEquals(1, count[0]);
        assertEquals("مریم احمدی", adapter.getItem(0).getFldTitle());
    }
}
