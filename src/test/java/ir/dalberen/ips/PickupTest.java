/*
 * Covers three kinds of parcel pickup: by a child agent, by a parent agent's master who edits or
 * approves a child's pending pickups, and interchange pickup. All run against the test server,
 * whose recorded requests, contracts and pending pickup lists are read back. Contracts enter the
 * list from the server's picked-up list or by scanning a barcode. They are saved through a confirm
 * box, and confirming the success alert finishes the screen. For the master, the approve dialog
 * picks the agent and the mode in which ParcelPickupActivity starts.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.activity.ParcelInterchangePickupActivity;
import ir.dalberen.ips.activity.ParcelPickupActivity;
import ir.dalberen.ips.model.TblContractModel;

@RunWith(RobolectricTestRunner.class)
public class PickupTest extends TestSupport {

    private static RecyclerView contracts(ParcelPickupActivity a) {
        return a.findViewById(R.id.lstContracts);
    }

    // Waits for the picked-up list to load, then for the given number of contracts
    private static void waitForContracts(ParcelPickupActivity a, int count) {
        // The adapter is null until the list has loaded, so it is checked before its count.
        waitFor(() -> contracts(a).getAdapter() != null && contracts(a).getAdapter().getItemCount() == count);
    }

    private static String rowContractNo(ParcelPickupActivity a, int row) {
        RecyclerView list = contracts(a);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides; the fixed layout that
        // follows binds the rows so the view holder exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtContractNo)).getText().toString();
    }

    private static void scan(ParcelPickupActivity a, String barcode) {
        type(a, R.id.txt_barcode, barcode);
        a.findViewById(R.id.btn_search_barcode).performClick();
    }

    private static void answer(int button) {
        alert().getButton(button).performClick();
        // Idling the main looper runs the work posted by the click before the next step reads the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Saves (or approves) through the confirm box and waits for the success message
    private static void confirmAndSucceed(ParcelPickupActivity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        // The first alert is the confirm box; its text is not checked.
        alertText();
        answer(SweetAlertDialog.BUTTON_CONFIRM);
        // The success text ends in a line-break tag and is matched exactly.
        assertEquals("اطلاعات با موفقیت ارسال شد.<br>", alertText());
    }

    private static ParcelPickupActivity throughApproveDialog(MainActivity main, int agentRow, boolean edit) {
        main.findViewById(R.id.btn_ParcelPickup).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> d.findViewById(R.id.btn_confirm).isEnabled());
        ((Spinner) d.findViewById(R.id.spnAgent)).setSelection(agentRow);
        ((RadioButton) d.findViewById(edit ? R.id.radio_edit : R.id.radio_approve)).setChecked(true);
        d.findViewById(R.id.btn_confirm).performClick();
        return next(main, ParcelPickupActivity.class);
    }

    @Test
    public void childAgentScansItsPickupsAndSavesThem() {
        MainActivity main = login("child");
        main.findViewById(R.id.btn_ParcelPickup).performClick();
        ParcelPickupActivity pickup = next(main, ParcelPickupActivity.class);
        // The child agent already has contract 100007 in its picked-up list, so it is listed
        // before any scan.
        waitForContracts(pickup, 1);
        assertEquals("100007", rowContractNo(pickup, 0));

        scan(pickup, "IP1000000061");
        waitForContracts(pickup, 2);
        assertEquals("100006", rowContractNo(pickup, 1));
        // The lower-case scan of the same barcode is refused as a duplicate, and the alert shows
        // it upper-cased, so case does not matter when comparing barcodes.
        scan(pickup, "ip1000000061");
        assertEquals("بارکد IP1000000061 قبلا انتخاب شده است.", alertText());
        answer(SweetAlertDialog.BUTTON_CONFIRM);

        scan(pickup, "IP1000000031"); // delivered: the server refuses it
        assertEquals("بارکد IP1000000031<br>قبلا تحویل شده است", alertText());
        answer(SweetAlertDialog.BUTTON_CONFIRM);

        scan(pickup, "IP1000000011"); // first of a two-parcel contract
        waitForContracts(pickup, 3);
        // Saving is refused while contract 100001 still has an unscanned parcel, and no save
        // request reaches the server.
        pickup.findViewById(R.id.btn_savePickup).performClick();
        assertEquals("بارکد همه محمولات ثبت نشده است.", alertText());
        answer(SweetAlertDialog.BUTTON_CONFIRM);
        assertTrue(server.requests("api/Contract/SavePickupData").isEmpty());

        scan(pickup, "1000000012"); // the prefix is added; marked locally, no new contract
        assertEquals(3, contracts(pickup).getAdapter().getItemCount());
        confirmAndSucceed(pickup, R.id.btn_savePickup);
        // Contract numbers are sent as one comma-separated string in list order, and the server
        // then holds them as agent 11's pending pickups.
        assertEquals("100007,100006,100001",
                server.requests("api/Contract/SavePickupData").get(0).get("ContractNoList").getAsString());
        assertEquals(List.of(100007, 100006, 100001), server.pendingPickups(11));
        answer(SweetAlertDialog.BUTTON_CONFIRM);
        assertTrue(pickup.isFinishing());
    }

    @Test
    public void aBrokenListIsReportedAndScanningStillWorks() {
        MainActivity main = login("child");
        server.answer("api/Contract/GetPickedupContracts", new JsonPrimitive("<html>"));
        main.findViewById(R.id.btn_ParcelPickup).performClick();
        ParcelPickupActivity pickup = next(main, ParcelPickupActivity.class);
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
        assertEquals(View.GONE, pickup.findViewById(R.id.progress_bar).getVisibility());
        answer(SweetAlertDialog.BUTTON_CONFIRM);
        scan(pickup, "IP1000000061");
        waitForContracts(pickup, 1);
    }

    // A contract is the same one by its id, in lists (indexOf) and in hashed sets alike
    @Test
    public void contractsAreTheSameByTheirId() {
        Gson gson = new Gson();
        TblContractModel one = gson.fromJson("{\"fldContractId\":\"c1\",\"fldContractNo\":1}", TblContractModel.class);
        TblContractModel again = gson.fromJson("{\"fldContractId\":\"c1\",\"fldContractNo\":2}", TblContractModel.class);
        // The two parsed contracts differ in number but share fldContractId c1, so the set keeps
        // only one.
        assertEquals(1, new HashSet<>(List.of(one, again)).size());
    }

    @Test
    public void parentMasterEditsAndApprovesAChildAgentsPickups() {
        MainActivity main = login("master");
        Gson gson = new Gson();
        ArrayList<TblContractModel> picked = new ArrayList<>(List.of(
                gson.fromJson("{\"fldContractNo\":100007}", TblContractModel.class),
                gson.fromJson("{\"fldContractNo\":100006}", TblContractModel.class)));
        // Seeds agent 11's pending pickups with 100007 and 100006 through the service call, as if
        // the child had saved them.
        assertTrue(ContractService.SavePickupData(picked, 11).getResult());

        // agents: own (10), then the children 11, 12
        ParcelPickupActivity edit = throughApproveDialog(main, 1, true);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_savePickup).getVisibility());
        // In edit mode the save button shows and barcode entry is hidden, so contracts can be
        // removed but not scanned in.
        assertEquals(View.GONE, edit.findViewById(R.id.lytBarcode).getVisibility());
        waitForContracts(edit, 2);
        assertEquals("100007", rowContractNo(edit, 0));
        contracts(edit).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, contracts(edit).getAdapter().getItemCount());
        confirmAndSucceed(edit, R.id.btn_savePickup);
        // Saving the edited list leaves only 100006 pending for agent 11.
        assertEquals(List.of(100006), server.pendingPickups(11));
        answer(SweetAlertDialog.BUTTON_CONFIRM);

        ParcelPickupActivity approve = throughApproveDialog(main, 1, false);
        assertEquals("شعبه یک اصفهان", ((TextView) approve.findViewById(R.id.txtAgentName)).getText().toString());
        // In approve mode the save button is hidden, and approval goes through its own button.
        assertEquals(View.GONE, approve.findViewById(R.id.btn_savePickup).getVisibility());
        waitForContracts(approve, 1);
        assertEquals("100006", rowContractNo(approve, 0));
        confirmAndSucceed(approve, R.id.btn_approvePickup);
        // Approval gives agent 11 ownership of the contract scanned as IP1000000061 (100006) and
        // empties its pending list. The contract scanned as IP1000000071 keeps owner 1.
        assertEquals(11, server.contractByBarcode("IP1000000061").get("fldAgentOwnerID").getAsInt());
        assertTrue(server.pendingPickups(11).isEmpty());
        assertEquals(1, server.contractByBarcode("IP1000000071").get("fldAgentOwnerID").getAsInt());

        // the master's own agent: the plain pickup screen
        ParcelPickupActivity own = throughApproveDialog(main, 0, false);
        // Choosing the master's own agent starts the screen with no mode extra, so barcode entry
        // stays visible.
        assertNull(own.getIntent().getStringExtra(ParcelPickupActivity.EXTRA_MODE));
        assertEquals(View.VISIBLE, own.findViewById(R.id.lytBarcode).getVisibility());
    }

    @Test
    public void interchangePickupSavesThroughItsOwnCall() {
        MainActivity main = login("master");
        assertTrue(main.findViewById(R.id.btn_interchange_pickup).isEnabled());
        main.findViewById(R.id.btn_interchange_pickup).performClick();
        ParcelInterchangePickupActivity pickup = next(main, ParcelInterchangePickupActivity.class);
        // ParcelInterchangePickupActivity is passed to helpers typed for ParcelPickupActivity, so
        // it must extend that class; its list starts empty.
        waitForContracts(pickup, 0);

        scan(pickup, "IP1000000091"); // agent 20's, outside agent 10's family
        waitForContracts(pickup, 1);
        confirmAndSucceed(pickup, R.id.btn_savePickup);
        // The save goes only to the interchange endpoint. The parcel is marked with the picking
        // agent 10 instead of entering that agent's pending pickups.
        assertEquals("100009", server.requests("api/Contract/SaveInterchangePickupData").get(0).get("ContractNoList").getAsString());
        assertTrue(server.requests("api/Contract/SavePickupData").isEmpty());
        assertEquals("10", server.contractByBarcode("IP1000000091").getAsJsonArray("tblParcels")
                .get(0).getAsJsonObject().get("fldInterchangePickup").getAsString());
        assertFalse(server.pendingPickups(10).contains(100009));
    }
}
