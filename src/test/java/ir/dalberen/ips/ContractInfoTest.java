package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.activity.ContractInfoActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.activity.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
public class ContractInfoTest extends TestSupport {

    /**
     * Logs in as master and opens contract info from the main screen, where the search box is
     * shown.
     */
    private static ContractInfoActivity open() {
        MainActivity main = login("master");
        main.findViewById(R.id.btn_contract_info).performClick();
        return next(main, ContractInfoActivity.class);
    }

    private static void search(ContractInfoActivity info, String barcode) {
        type(info, R.id.txt_barcode, barcode);
        info.findViewById(R.id.btn_search_barcode).performClick();
    }

    private static String text(ContractInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * The fields fill in asynchronously, and a non-empty collector marks the load as done.
     */
    private static void waitLoaded(ContractInfoActivity info) {
        waitFor(() -> !text(info, R.id.txtCollector).isEmpty());
    }

    @Test
    public void showsTheContractOfABarcode() {
        ContractInfoActivity info = open();
        assertEquals(View.VISIBLE, info.findViewById(R.id.lytSearch).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_print_receipt).getVisibility());
        // A lowercase barcode still finds IP1000000011.
        search(info, "ip1000000011");
        waitLoaded(info);
        assertEquals("دفتر مرکزی تهران", text(info, R.id.txtCollector));
        assertEquals("اصفهان", text(info, R.id.txtDestCity));
        // Transport 500,000 plus insurance 100,000 gives the 600,000 paid in cash.
        assertEquals("500,000", text(info, R.id.txtTransportCost));
        assertEquals("100,000", text(info, R.id.txtInsuranceCost));
        assertEquals("600,000", text(info, R.id.txtPaidCash));
        assertEquals("50,000,000", text(info, R.id.txtTotalValue));
        assertEquals("نقد", text(info, R.id.txtPayKind));
        assertEquals("2 بسته", text(info, R.id.txtParcelsCount));
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.lstParcels)).getAdapter().getItemCount());
    }

    @Test
    public void refusesEmptyAndUnknownBarcodes() {
        ContractInfoActivity info = open();
        // A barcode of only spaces counts as empty.
        search(info, " ");
        assertEquals("دوباره سعی کنید", alertText());
        alert().dismiss();
        search(info, "IP1999999999");
        assertEquals("بارکد IP1999999999 بارکد یافت نشد", alertText());
        alert().dismiss();
        // A non-JSON answer stands for an unreachable host.
        server.answer("api/Contract/GetContractInfo", new JsonPrimitive("<html>"));
        search(info, "IP1000000011");
        assertEquals("دسترسی به هاست وجود ندارد", alertText());
    }

    // What PickupContractAdapter's contract number click (and the other lists) start
    @Test
    public void aRowOfAListOpensItDirectly() {
        login("master");
        // Opened with a barcode in the intent, the screen hides the search box and loads at once.
        ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class,
                ContractInfoActivity.newIntent(RuntimeEnvironment.getApplication(), "IP1000000021", "")).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.lytSearch).getVisibility());
        waitLoaded(info);
        assertEquals("پسکرایه", text(info, R.id.txtPayKind));
        assertEquals("1 بسته", text(info, R.id.txtParcelsCount));
    }

    @Test
    public void printsTheReceiptOnNewlandThroughTheSepService() {
        // With this manufacturer the device counts as the POS, so the print button appears.
        // Without a bound print service, the user only gets the toast.
        ShadowBuild.setManufacturer("Newland");
        ContractInfoActivity info = open();
        search(info, "IP1000000011");
        waitLoaded(info);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_print_receipt).getVisibility());
        info.findViewById(R.id.btn_print_receipt).performClick();
        waitFor(() -> "سرویس پوز در دسترس نیست".equals(ShadowToast.getTextOfLatestToast()));

        // Once the printer is bound, each print adds the code it reported to this list.
        List<Integer> printed = bindPrinter();
        info = open();
        search(info, "IP1000000011");
        waitLoaded(info);
        info.findViewById(R.id.btn_print_receipt).performClick();
        waitFor(() -> printed.size() == 1);
        assertEquals(450, (int) printed.get(0));

        // the one-call print binds, then prints once the service connects
        ReceiptPrinter.printContractReceipt(info, ContractService.GetContractInfo("IP1000000011").getFldContract(), null);
        waitFor(() -> printed.size() == 2);
    }
}
