/*
 * Main menu screen that wires the layout's buttons to other activities or to filter dialogs, and
 * fetches data through UpdateData. Which buttons are enabled, and which path the pickup button
 * takes, depend on Config.CurrentOperator, which must be set before onCreate runs. Back presses
 * share a flag with a delayed reset task, so leaving needs two presses within two seconds.
 */
package ir.dalberen.ips.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import ir.dalberen.ips.Dialog.ApprovePickupsDialog;
import ir.dalberen.ips.Dialog.GetDailyGatherinFiltersDialog;
import ir.dalberen.ips.Dialog.GetDayDoneInfoDialog;
import ir.dalberen.ips.Dialog.GetDistributingListFiltersDialog;
import ir.dalberen.ips.Interfaces.ApprovePickupsCallback;
import ir.dalberen.ips.Interfaces.GetDailyGatheringFiltersCallback;
import ir.dalberen.ips.Interfaces.GetDayDoneInfoCallback;
import ir.dalberen.ips.Interfaces.GetDistributingListFiltersCallback;
import ir.dalberen.ips.R;
import ir.dalberen.ips.data.TblSettingsData;
import ir.dalberen.ips.model.DailyGatheringFilter;
import ir.dalberen.ips.model.DistributingListFilter;
import ir.dalberen.ips.utils.Config;
import ir.dalberen.ips.utils.UpdateData;

public class MainActivity extends AppCompatActivity {
    private LinearLayout
            btnDistribute, btnDailyGathering, btnDistributingList, btnSetDayDone, btnDailyDelivered, btnSettings, btnRecieveCustomer, btnDirectPayment, btnUpdateData, btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated; otherwise the buttons would be null and setOnClickListener would throw.
        initButton();

    }

    /**
     * Stays true for two seconds after a first back press and is read and reset on the main
     * thread.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press while the flag is still true falls through to the default back handling,
        // which closes this screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "برای خروج دوباره ضربه بزنید", Toast.LENGTH_SHORT).show();

        // The reset is posted to the main looper, so it runs on the same thread that reads the
        // flag. For example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s only
        // shows the toast again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void initButton() {
        btnRecieveCustomer = findViewById(R.id.btn_recieve_customer);
        btnDistribute = findViewById(R.id.btn_distribute);
        btnDailyGathering = findViewById(R.id.btn_daily_gathering);
        btnSetDayDone = findViewById(R.id.btn_set_day_done);
        btnDistributingList = findViewById(R.id.btn_distributing_list);
        btnDailyDelivered = findViewById(R.id.btn_daily_delivered);

        btnDistribute.setOnClickListener(v -> startActivity(new Intent(this, DistributeActivity.class)));
        btnDailyGathering.setOnClickListener(v -> new GetDailyGatherinFiltersDialog(this, MainActivity.this, new GetDailyGatheringFiltersCallback() {
            @Override
            public void onSelectFilters(DailyGatheringFilter dailyGatheringFilter) {

            }
        }).show());
        // The same filter dialog serves both this button and the next one, and the string argument
        // tells the two uses apart.
        btnDistributingList.setOnClickListener(v -> new GetDistributingListFiltersDialog(this, MainActivity.this, "Distributing", new GetDistributingListFiltersCallback() {
            @Override
            public void onSelectFilters(DistributingListFilter distributingListFilter) {

            }
        }).show());
        btnDailyDelivered.setOnClickListener(v -> new GetDistributingListFiltersDialog(this, MainActivity.this, "Delivered", new GetDistributingListFiltersCallback() {
            @Override
            public void onSelectFilters(DistributingListFilter distributingListFilter) {

            }
        }).show());
        btnSetDayDone.setOnClickListener(v -> new GetDayDoneInfoDialog(MainActivity.this, new GetDayDoneInfoCallback() {

            @Override
            public void GetDayDoneInfo(int type) {

            }

        }).show());

        // Parent-agent masters approve pickups; everyone else records a pickup
        findViewById(R.id.btn_ParcelPickup).setOnClickListener(v ->
                {
                    // Both conditions must hold, so an agent master whose agent is not a parent
                    // agent still goes to ParcelPickupActivity.
                    if (Config.CurrentOperator.getFldIsAgentMaster() && Config.CurrentOperator.getFldAgent().IsParentAgent())
                        new ApprovePickupsDialog(MainActivity.this, MainActivity.this, new ApprovePickupsCallback() {
                            @Override
                            public void onSelectFilters(Integer SelectedFilterTypeId) {

                            }
                        }).show();
                    else startActivity(new Intent(MainActivity.this, ParcelPickupActivity.class));
                }
        );
        findViewById(R.id.btn_contract_info).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, ContractInfoActivity.class)));

        LinearLayout btn_interchange_pickup = findViewById(R.id.btn_interchange_pickup);
        btn_interchange_pickup.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, ParcelInterchangePickupActivity.class)));

        // Only agent masters can use the day-done entry. For everyone else it is disabled, but its
        // listener stays attached.
        if (Config.CurrentOperator.getFldIsAgentMaster())
            btnSetDayDone.setEnabled(true);
        else btnSetDayDone.setEnabled(false);

        // Interchange pickup follows the permission flag on the operator's agent rather than on
        // the operator.
        if (Config.CurrentOperator.getFldAgent().isFldCanInterchangePickup())
            btn_interchange_pickup.setEnabled(true);
        else
            btn_interchange_pickup.setEnabled(false);


        // Without stored settings, fetch data first instead of opening the wizard
        btnRecieveCustomer.setOnClickListener(v -> {
            if (TblSettingsData.SelectTop() == null)
                UpdateData();
            else
                startActivity(new Intent(this, StepperWizardLight.class));
        });

        // These two buttons are looked up after the operator checks. The order does not matter,
        // because none of them depends on the others.
        btnDirectPayment = findViewById(R.id.btn_direct_payment);
        btnDirectPayment.setOnClickListener(v -> startActivity(new Intent(this, DirectPaymentActivity.class)));
        btnUpdateData = findViewById(R.id.btn_update_data);
        btnUpdateData.setOnClickListener(v -> UpdateData());

        btnClose = findViewById(R.id.btn_close);
        // Closes this screen directly, without the double-press confirmation used for the back
        // key.
        btnClose.setOnClickListener(v -> finish());

    }

    /**
     * The method shares its name with the class it instantiates, and Java resolves the two
     * separately. A new instance is created on each call, so the update button and the customer
     * button each start their own run with this activity as the argument.
     */
    private void UpdateData() {
        UpdateData updateData = new UpdateData();
        updateData.execute(MainActivity.this);
    }
}
