/*
 * Checks the main menu after login: which screen or dialog each button opens and which buttons the
 * user's role enables. It also covers the double back press that leaves the app and the data
 * update that stores settings and cities. The customer wizard opens only after that update.
 * Started activities are read from the Robolectric shadow, which hands each intent out once, and
 * dialogs are told apart by comparing the latest dialog before and after a click.
 */
package ir.dalberen.ips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dalberen.ips.activity.ContractInfoActivity;
import ir.dalberen.ips.activity.DirectPaymentActivity;
import ir.dalberen.ips.activity.DistributeActivity;
import ir.dalberen.ips.activity.MainActivity;
import ir.dalberen.ips.activity.ParcelInterchangePickupActivity;
import ir.dalberen.ips.activity.ParcelPickupActivity;
import ir.dalberen.ips.activity.StepperWizardLight;
import ir.dalberen.ips.data.TblCityData;
import ir.dalberen.ips.data.TblSettingsData;
import ir.dalberen.ips.model.TblSettingsModel;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends TestSupport {

    /**
     * getNextStartedActivity consumes the intent it returns, so each call checks only what this
     * click started and leaves the queue empty for the next check.
     */
    private static void opens(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Clicks the button, waits until the dialog it shows has loaded (its confirm button is enabled), closes it
    private static Dialog dialog(MainActivity main, int button, int confirm) {
        // Kept so the assertNotSame below proves the click showed a new dialog, not one a previous
        // call left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(before, shown);
        assertTrue(shown.isShowing());
        waitFor(() -> shown.findViewById(confirm).isEnabled());
        // Dismissed so the next call starts with no dialog over the menu.
        shown.dismiss();
        return shown;
    }

    /**
     * Leaves the alert showing; tests dismiss it themselves before clicking anything else on the
     * menu.
     */
    private static String update(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return alertText();
    }

    @Test
    public void everyButtonOpensItsScreenForTheMaster() {
        MainActivity main = login("master");
        // The master login has day-done and interchange pickup enabled; the child-agent operator
        // test below expects both disabled.
        assertTrue(main.findViewById(R.id.btn_set_day_done).isEnabled());
        assertTrue(main.findViewById(R.id.btn_interchange_pickup).isEnabled());

        // no settings stored yet: receive-customer fetches them first, then opens the wizard
        assertEquals("اطلاعات با موفقیت بروزرسانی شد", update(main, R.id.btn_recieve_customer));
        // Null means the first click only fetched the settings and did not start the wizard; the
        // opens call below makes the second click, which starts it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(TblSettingsData.SelectTop());
        alert().dismiss();
        opens(main, R.id.btn_recieve_customer, StepperWizardLight.class);

        opens(main, R.id.btn_distribute, DistributeActivity.class);
        opens(main, R.id.btn_contract_info, ContractInfoActivity.class);
        opens(main, R.id.btn_interchange_pickup, ParcelInterchangePickupActivity.class);
        opens(main, R.id.btn_direct_payment, DirectPaymentActivity.class);

        // The gathering dialog has an operator spinner and no title view, while the distributing
        // and delivered dialogs each carry a title view with its own text.
        Dialog gathering = dialog(main, R.id.btn_daily_gathering, R.id.btn_confirm);
        assertNotNull(gathering.findViewById(R.id.spnOperator));
        assertNull(gathering.findViewById(R.id.txtTitle));
        Dialog distributing = dialog(main, R.id.btn_distributing_list, R.id.btn_confirm);
        assertEquals("لیست توزیع", ((TextView) distributing.findViewById(R.id.txtTitle)).getText().toString());
        Dialog delivered = dialog(main, R.id.btn_daily_delivered, R.id.btn_confirm);
        assertEquals("عملکرد توزیع روزانه", ((TextView) delivered.findViewById(R.id.txtTitle)).getText().toString());
        assertNotNull(dialog(main, R.id.btn_set_day_done, R.id.btn_confirm_day_done).findViewById(R.id.spnGunnyNo));
        // a parent agent's master approves pickups instead of recording one
        assertNotNull(dialog(main, R.id.btn_ParcelPickup, R.id.btn_confirm).findViewById(R.id.radgrpAction));
        // None of the dialogs above started an activity while loading or being dismissed.
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals("اطلاعات با موفقیت بروزرسانی شد", update(main, R.id.btn_update_data));
        // Close finishes the activity directly, with no confirm step.
        main.findViewById(R.id.btn_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOperatorOfAChildAgentGetsNoDayDoneNorInterchangeAndRecordsPickups() {
        MainActivity main = login("oper");
        assertFalse(main.findViewById(R.id.btn_set_day_done).isEnabled());
        assertFalse(main.findViewById(R.id.btn_interchange_pickup).isEnabled());
        opens(main, R.id.btn_ParcelPickup, ParcelPickupActivity.class);
    }

    @Test
    public void backOnceWarnsTwiceLeaves() {
        MainActivity main = login("master");
        // The first press only shows the toast; a second press with nothing in between finishes
        // the activity.
        main.onBackPressed();
        assertEquals("برای خروج دوباره ضربه بزنید", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateStoresSettingsAndCitiesAndThenTheWizardOpens() {
        MainActivity main = login("master");
        assertEquals("اطلاعات با موفقیت بروزرسانی شد", update(main, R.id.btn_update_data));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert().getAlertType());
        TblSettingsModel settings = TblSettingsData.SelectTop();
        // These are the values the test server returns. The parcel dialog limits checked in
        // NewContractTest match the weight cap of 30 and the value cap of 500,000,000 read here.
        assertEquals(2, settings.getFldInsurenceCoeficent());
        assertEquals(30, settings.getFldMaxWeight());
        assertEquals(10000, settings.getFldMinParcelValue());
        assertEquals(500000000, settings.getFldMaxParcelValue());
        assertEquals(20000, settings.getFldMediumVolCost());
        assertEquals(10, settings.getFldVATPercent());
        // The city filter matches on the typed text: the partial name gives exactly one city, id
        // 2, and an empty filter gives all four stored cities.
        assertEquals(1, TblCityData.Select("اصف").size());
        assertEquals("اصفهان", TblCityData.Select("اصف").get(0).getFldCityName());
        assertEquals(2, TblCityData.Select("اصف").get(0).getFldCityId());
        assertEquals(4, TblCityData.Select("").size());

        alert().dismiss();
        main.findViewById(R.id.btn_recieve_customer).performClick();
        // With settings already stored, one click opens the wizard, unlike the first click in the
        // test above.
        assertNotNull(next(main, StepperWizardLight.class));
    }

    @Test
    public void updateWithoutTheHostStoresNothing() {
        MainActivity main = login("master");
        // After a failed update the alert is error-typed and both the settings table and the city
        // table stay empty, so nothing is partly written.
        server.stop();
        assertEquals("دسترسی به هاست وجود ندارد", update(main, R.id.btn_update_data));
        assertEquals(SweetAlertDialog.ERROR_TYPE, alert().getAlertType());
        assertNull(TblSettingsData.SelectTop());
        assertTrue(TblCityData.Select("").isEmpty());
    }
}
