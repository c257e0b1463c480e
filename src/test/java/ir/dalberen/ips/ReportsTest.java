/*
 * Drives the report screens through the main menu's filter dialogs under Robolectric, against the
 * local HTTP server that TestSupport starts for each test. Helpers open a filter dialog and wait
 * until its confirm button is enabled. Others set a date through the Jalali picker's number
 * pickers, read summary lines from the report's own layout, and list the contract numbers its
 * adapter holds. lastRequest reads back the last JSON body the server got on a path, so each test
 * checks both what the screen shows and what it sent. Every test logs in first, and each report is
 * opened with next, which starts the activity the previous one asked for.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ir.dalberen.ips.activity.DailyGatheringActivity;
import ir.dalberen.ips.activity.DistributingListActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.adapter.DailyGatheringAdapter;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.utils.JalaliDate;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends TestSupport {
    /**
     * Midnight at the start of yesterday in the JVM's default zone, kept as a Date because
     * JalaliDate.toShamsi and pickDate take one.
     */
    private static final Date YESTERDAY = Date.from(LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());

    /**
     * Returns the newest dialog after the click. Waiting until btn_confirm is enabled idles the
     * main looper first, so the tests read the dialog as it is once enabled, for example with the
     * operator spinner already holding its four entries.
     */
    private static Dialog openFilters(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> d.findViewById(R.id.btn_confirm).isEnabled());
        return d;
    }

    // The report's own line, not the list rows' views of the same id
    private static String text(Activity a, int id) {
        // Only the direct children of the list's parent are scanned, so a view with the same id
        // inside a ListView row is never matched. An id that is not there fails the test instead
        // of giving null.
        ViewGroup box = (ViewGroup) a.findViewById(R.id.lstContracts).getParent();
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i).getId() == id) return ((TextView) box.getChildAt(i)).getText().toString();
        throw new AssertionError("no such line");
    }

    /**
     * A depth-first walk that appends NumberPickers in layout order; pick relies on that order
     * coming out as day, month, year.
     */
    private static void collect(View v, List<NumberPicker> into) {
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    // Picks the date in the Jalali picker the filter's date field opens, as the user would
    private static void pickDate(Dialog filters, Date date) {
        // toShamsi gives year/month/day separated by slashes, so the three parts are fed to pick
        // in that order. The final check confirms that the field shows the same Shamsi string the
        // picker was set from.
        String[] ymd = JalaliDate.toShamsi(date).split("/");
        pick(filters, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        assertEquals(JalaliDate.toShamsi(date), ((TextView) filters.findViewById(R.id.txtDate)).getText().toString());
    }

    private static void pick(Dialog filters, int year, int month, int day) {
        filters.findViewById(R.id.txtDate).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>(); // day, month, year
        collect(picker.getWindow().getDecorView(), pickers);
        // Year and month are set before the day, so any bounds of the day picker that follow the
        // month and year are in place when the day is chosen; the Esfand check in the other test
        // sets day 30.
        pickers.get(2).setValue(year);
        pickers.get(1).setValue(month);
        pickers.get(0).setValue(day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this idles the main looper once, letting the work
        // posted by the confirm click run before the caller reads txtDate.
        waitFor(() -> true);
    }

    /**
     * Reads the adapter rather than the laid-out rows, so every loaded contract is counted even if
     * the ListView has drawn fewer.
     */
    private static List<Integer> contractNos(Activity a) {
        ListView list = a.findViewById(R.id.lstContracts);
        List<Integer> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            nos.add(((TblContractModel) list.getAdapter().getItem(i)).getFldContractNo());
        return nos;
    }

    /**
     * A path that got no request makes get(-1) throw IndexOutOfBoundsException, which fails the
     * test.
     */
    private JsonObject lastRequest(String path) {
        List<JsonObject> all = server.requests(path);
        return all.get(all.size() - 1);
    }

    @Test
    public void dailyGatheringOfTheMasterThenOfTheWholeAgent() {
        // The filter defaults to today and to the logged-in master as operator. The first report
        // is expected to hold only contract 100005, with its money lines grouped by thousands
        // (230,000).
        MainActivity main = login("master");
        Dialog filters = openFilters(main, R.id.btn_daily_gathering);
        assertEquals(JalaliDate.toShamsi(new Date()), ((TextView) filters.findViewById(R.id.txtDate)).getText().toString());
        Spinner operators = filters.findViewById(R.id.spnOperator);
        assertEquals(4, operators.getCount()); // master, courier10, disabled, and "all operators"
        assertEquals(" خودم (master)", operators.getSelectedItem().toString());

        filters.findViewById(R.id.btn_confirm).performClick();
        DailyGatheringActivity report = next(main, DailyGatheringActivity.class);
        waitFor(() -> text(report, R.id.txtContracstCount).equals("1 بارنامه"));
        assertEquals(List.of(100005), contractNos(report));
        assertEquals("1 بسته", text(report, R.id.txtParcelsCount));
        assertEquals("نقدی: 230,000", text(report, R.id.txtTotalPaymentOnCash));
        assertEquals("پسکرایه: 0", text(report, R.id.txtPaymentOnDelivery));
        assertEquals("جمع کل: 230,000", text(report, R.id.txtTotalPaidCash));
        // The dialog shows a Shamsi date, but the request must carry today's Gregorian date in ISO
        // form (yyyy-MM-dd).
        assertEquals(LocalDate.now().toString(), lastRequest("api/Contract/GetDailyGathering").get("fldGatherTime").getAsString());

        // a row's transport cost is the contract's, also when it is paid on delivery
        TblContractModel onDelivery = new Gson().fromJson("{\"fldTransportCost\":250000,\"fldInsuranceCost\":100000,"
                + "\"fldPaymentOnDelivery\":750000,\"tblParcels\":[]}", TblContractModel.class);
        // Builds one adapter row from a contract made by Gson, which checks the transport-cost
        // column without the server's data. With 250000 transport and 750000 paid on delivery, the
        // column must still show 250,000.
        View row = new DailyGatheringAdapter(report, List.of(onDelivery)).getView(0, null, report.findViewById(R.id.lstContracts));
        assertEquals("250,000", ((TextView) row.findViewById(R.id.txtTransportCost)).getText().toString());

        // Deleting the file first means a non-zero length afterwards can only come from this print
        // click writing captured_image.png into the app's external files directory.
        File png = new File(report.getExternalFilesDir(null), "captured_image.png");
        png.delete();
        report.findViewById(R.id.btnPrint).performClick();
        assertTrue(png.length() > 0);

        // the whole agent, yesterday: the courier's contract
        ((RadioButton) filters.findViewById(R.id.radio_Agent)).setChecked(true);
        assertEquals(View.VISIBLE, filters.findViewById(R.id.lyt_agent).getVisibility());
        pickDate(filters, YESTERDAY);
        filters.findViewById(R.id.btn_confirm).performClick();
        DailyGatheringActivity agentReport = next(main, DailyGatheringActivity.class);
        waitFor(() -> text(agentReport, R.id.txtContracstCount).equals("1 بارنامه"));
        assertEquals(List.of(100008), contractNos(agentReport));
        assertEquals("جمع کل: 490,000", text(agentReport, R.id.txtTotalPaidCash));
        assertEquals("نمایندگی اصفهان", text(agentReport, R.id.txtAgentName));
        // An empty fldCollectorId is how the agent-wide choice reaches the server. The server then
        // matches contracts by the collector's agent instead of by one collector.
        assertEquals("", lastRequest("api/Contract/GetDailyGathering").get("fldCollectorId").getAsString());
    }

    @Test
    public void distributingListHasNoDateAndDailyDeliveredTakesOne() {
        MainActivity main = login("master");
        Dialog filters = openFilters(main, R.id.btn_distributing_list);
        // The distributing list takes no date, so lyt_date is hidden. With no fldDeliverTime, the
        // server lists the agent's contracts that are day-done, not delivered and not sent back.
        assertEquals(View.GONE, filters.findViewById(R.id.lyt_date).getVisibility());
        filters.findViewById(R.id.btn_confirm).performClick();
        DistributingListActivity list = next(main, DistributingListActivity.class);
        // EXTRA_MODE is what tells the two reports that share DistributingListActivity apart:
        // Distributing here, Delivered below.
        assertEquals("Distributing", list.getIntent().getStringExtra(DistributingListActivity.EXTRA_MODE));
        // Waits until the count line no longer contains "...", and only then reads the loaded
        // values.
        waitFor(() -> !text(list, R.id.txtContracstCount).contains("..."));
        assertEquals(List.of(100001, 100002), contractNos(list));
        assertEquals("تعداد بارنامه: 2", text(list, R.id.txtContracstCount));
        assertEquals("تعداد بسته: 3", text(list, R.id.txtParcelsCount));
        assertEquals("جمع پسکرایه: 750,000 ریال", text(list, R.id.txtTotalOnDeliveryPayment));

        // Daily delivered opens the same activity but takes a date, which defaults to today. After
        // yesterday is picked, the request must carry that day in ISO form as fldDeliverTime,
        // together with the expected operator id as fldDistributorId.
        Dialog delivered = openFilters(main, R.id.btn_daily_delivered);
        assertEquals(JalaliDate.toShamsi(new Date()), ((TextView) delivered.findViewById(R.id.txtDate)).getText().toString());
        pickDate(delivered, YESTERDAY);
        delivered.findViewById(R.id.btn_confirm).performClick();
        DistributingListActivity deliveredList = next(main, DistributingListActivity.class);
        waitFor(() -> !text(deliveredList, R.id.txtContracstCount).contains("..."));
        assertEquals(List.of(100003), contractNos(deliveredList));
        assertEquals("تعداد بارنامه: 1", text(deliveredList, R.id.txtContracstCount));
        assertEquals("Delivered", deliveredList.getIntent().getStringExtra(DistributingListActivity.EXTRA_MODE));
        JsonObject asked = lastRequest("api/Contract/GetDistributingList");
        assertEquals(LocalDate.now().minusDays(1).toString(), asked.get("fldDeliverTime").getAsString());
        assertEquals("3f2a7c10-5b1e-4c2d-9a10-000000000010", asked.get("fldDistributorId").getAsString());

        // the last of Esfand stays in Esfand, in leap and common years (of two years running, one is common)
        int year = Integer.parseInt(JalaliDate.toShamsi(YESTERDAY).split("/")[0]);
        // Tries last year and this year, each with month 12 and day 30. startsWith checks only the
        // year and month, so in a common year the shown day may differ from 30 as long as the date
        // stays in month 12 of that year.
        for (int y = year - 1; y <= year; y++) {
            pick(delivered, y, 12, 30);
            assertTrue(((TextView) delivered.findViewById(R.id.txtDate)).getText().toString().startsWith(y + "/12/"));
        }
    }

    // A report whose answer is broken says so and stops waiting
    @Test
    public void brokenReportsAreReported() {
        MainActivity main = login("master");
        // Both report paths are forced to answer HTTP 200 with a JSON string instead of an object.
        // The break is therefore visible only when the reply is parsed, not in the status code.
        server.answer("api/Contract/GetDailyGathering", new JsonPrimitive("<html>"));
        server.answer("api/Contract/GetDistributingList", new JsonPrimitive("<html>"));
        openFilters(main, R.id.btn_daily_gathering).findViewById(R.id.btn_confirm).performClick();
        DailyGatheringActivity report = next(main, DailyGatheringActivity.class);
        // alertText waits for a message box that is not the progress type. The progress bar must
        // also be gone, so a failed parse has to end the loading state as well as report the
        // error.
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
        assertEquals(View.GONE, report.findViewById(R.id.progress_bar).getVisibility());
        alert().dismiss();

        openFilters(main, R.id.btn_distributing_list).findViewById(R.id.btn_confirm).performClick();
        DistributingListActivity list = next(main, DistributingListActivity.class);
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());
    }
}
