/*
 * Calls the app's Services classes directly, with no screen, against the local server that
 * TestSupport starts for each test, and checks both their parsed results and what the server
 * stored. It covers saving a manual delivery once and then adding card-payment data to it,
 * gather-cost lookup, city search and reverse geocoding by coordinates. It also checks that every
 * list call answered with an object lacking its list gives null.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.dalberen.ips.Services.AgentService;
import ir.dalberen.ips.Services.CitiesService;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.Services.GatherCostService;
import ir.dalberen.ips.Services.GunnyService;
import ir.dalberen.ips.Services.ManualDeliveryService;
import ir.dalberen.ips.Services.NeshanLocationService;
import ir.dalberen.ips.Services.OperatorService;
import ir.dalberen.ips.model.DailyGatheringFilter;
import ir.dalberen.ips.model.DistributingListFilter;
import ir.dalberen.ips.model.InsertedManualDeliveryModel;
import ir.dalberen.ips.model.NeshanLocation;
import ir.dalberen.ips.model.TblCityModel;
import ir.dalberen.ips.model.TblGatherCollectModel;
import ir.dalberen.ips.model.TblManualDeliveryModel;

// Server calls that no screen makes yet
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest extends TestSupport {

    @Test
    public void manualDeliveryIsStoredOnceAndTakesItsPosData() {
        TblManualDeliveryModel bill = new TblManualDeliveryModel();
        bill.setFldBillNo(5001);
        bill.setFldBillSeries(12);
        bill.setFldPrice(250000);
        bill.setFldSenderName("علی رضایی");
        bill.setFldReceiverName("مریم احمدی");
        bill.setFldReceiverMobile("09121234567");
        bill.setFldOperatorID("3f2a7c10-5b1e-4c2d-9a10-000000000010");
        // True means unique: the server answers isUnique while no stored delivery has both the
        // same bill number and the same series.
        assertTrue(ManualDeliveryService.CheckDuplicatedBill(bill));

        // The server gives the new delivery an id one above the highest stored id, so 1 in an
        // empty store. It returns the stored copy, so the id read here matches the recorded one.
        InsertedManualDeliveryModel saved = ManualDeliveryService.SaveManualDelivery(bill);
        assertTrue(saved.getResult());
        int id = saved.getFldManualDelivery().getFldManualDeliveryID();
        assertTrue(id > 0);
        List<JsonObject> stored = server.manualDeliveries();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).get("fldManualDeliveryID").getAsInt());
        assertEquals(5001, stored.get(0).get("fldBillNo").getAsInt());
        assertEquals("مریم احمدی", stored.get(0).get("fldReceiverName").getAsString());

        // the same bill again
        assertFalse(ManualDeliveryService.CheckDuplicatedBill(bill));
        // Saving the same number and series again is refused with result false, and the store
        // still holds one delivery.
        InsertedManualDeliveryModel again = ManualDeliveryService.SaveManualDelivery(bill);
        assertFalse(again.getResult());
        assertEquals("این قبض قبلا ثبت شده است", again.getErrMessage());
        assertEquals(1, server.manualDeliveries().size());

        // The POS data goes onto the object the save returned, because it carries
        // fldManualDeliveryID, by which the server finds the record. Only the payment fields
        // present in the request are copied onto the stored delivery.
        TblManualDeliveryModel paid = saved.getFldManualDelivery();
        paid.setFldPaidMethod(2);
        paid.setFldPosRefNum("778899");
        paid.setFldPosTerminalId("T1001");
        paid.setFldPosCardNumber("6037-****-1234");
        paid.setFldPosSuccess(true);
        paid.setFldPosPayDate("2024-05-01T10:30:00");
        assertTrue(ManualDeliveryService.SaveManualDeliveryPosData(paid).getResult());
        JsonObject recorded = server.manualDeliveries().get(0);
        assertEquals(2, recorded.get("fldPaidMethod").getAsInt());
        assertEquals("778899", recorded.get("fldPosRefNum").getAsString());
        assertEquals("T1001", recorded.get("fldPosTerminalId").getAsString());
        assertEquals("6037-****-1234", recorded.get("fldPosCardNumber").getAsString());
        assertTrue(recorded.get("fldPosSuccess").getAsBoolean());
    }

    @Test
    public void gatherCostFollowsWeightAndVolume() {
        // Each case is looked up as the first seeded row of the given volume kind whose weight
        // band holds the weight. The server sends the cost as a string for the service to parse. A
        // case that matches no row, as (40, 1), gives 0 instead of an error.
        assertEquals(30000, GatherCostService.GatherCost(3, 1));
        assertEquals(95000, GatherCostService.GatherCost(7, 4));
        assertEquals(70000, GatherCostService.GatherCost(20, 2));
        assertEquals(0, GatherCostService.GatherCost(40, 1));

        // GetAll keeps seed order; the last of the twelve rows is expected to be the band ending
        // at 30 for volume kind 4.
        ArrayList<TblGatherCollectModel> all = GatherCostService.GetAll();
        assertEquals(12, all.size());
        assertEquals(30000, all.get(0).getFldGatherCollectCost());
        assertEquals(30, all.get(11).getFldToWeight());
        assertEquals(4, all.get(11).getFldVolumeKind());
    }

    @Test
    public void citiesAreSearchedAndPlacesFoundByLocation() {
        // Search is a substring match on city names after Arabic yeh and kaf are mapped to
        // Persian. A name with no match gives an empty list, not null.
        ArrayList<TblCityModel> found = CitiesService.getCities("شیر");
        assertEquals(1, found.size());
        assertEquals("شیراز", found.get(0).getFldCityName());
        assertEquals(3, found.get(0).getFldCityId());
        assertTrue(CitiesService.getCities("تبریز").isEmpty());
        ArrayList<TblCityModel> all = CitiesService.GetAll();
        assertEquals(4, all.size());
        assertEquals("مشهد", all.get(3).getFldCityName());

        // The server returns the seeded place nearest to the given latitude and longitude, scaling
        // longitude differences by the cosine of the latitude, and adds status OK. It refuses this
        // path with 401 when the Api-Key header is blank, which is why TestSupport sets a key.
        NeshanLocation isfahan = NeshanLocationService.getAddressLocation("32.6570", "51.6770");
        assertEquals("OK", isfahan.status);
        assertEquals("اصفهان", isfahan.city);
        assertEquals("اصفهان، میدان نقش جهان، خیابان سپه", isfahan.formatted_address);
        NeshanLocation vanak = NeshanLocationService.getAddressLocation("35.7570", "51.4090");
        assertEquals("خیابان ملاصدرا", vanak.route_name);
        assertTrue(vanak.in_traffic_zone);
    }

    // A reply without its list (an error object, a foreign server) is no answer: null, as for no server, not an exception
    @Test
    public void aReplyWithoutItsListGivesNull() {
        // Each path is forced to answer 200 with an empty JSON object, so none of the list members
        // the services read is there.
        for (String path : new String[]{"api/Agents/GetAgentChildren", "api/Gunny", "api/Cities", "api/Operators/GetAgentOprators",
                "api/GatherCost", "api/Contract/GetDailyGathering", "api/Contract/GetDistributingList", "api/Contract/GetPickedupContracts"})
            server.answer(path, new JsonObject());
        assertNull(AgentService.getAgentChildren(10));
        assertNull(GunnyService.getGunny(10));
        assertNull(CitiesService.getCities("شیر"));
        assertNull(CitiesService.GetAll());
        assertNull(OperatorService.getAgentOpertators(10));
        assertNull(GatherCostService.GetAll());
        assertNull(ContractService.GetDailyGathering(new DailyGatheringFilter("2025-01-05", "", 10)));
        assertNull(ContractService.GetDistributingList(new DistributingListFilter("", "", 10)));
        assertNull(ContractService.GetPickedupContracts(10));
    }
}
