/*
 * Shows one distributer's contract list, loaded in the background, and prints a capture of the
 * screen through a bound point-of-sale service. newIntent packs the filter values into extras.
 * onCreate reads them into a DistributingListFilter, starts GetDistributingList and asks to bind
 * the print service; the shared service field is filled only once the connection reports it
 * connected. GetDistributingList.onPostExecute stores the rows in ContractsList, fills the summary
 * texts and sets the list adapter. The print button runs captureActivityToImage, which stretches
 * the list, renders the root layout to a bitmap, sends it to the service and saves it as a PNG,
 * and onDestroy unbinds the service.
 */
package ir.dalberen.ips.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ir.dalberen.ips.MyClass.AdvancedAsyncTask;
import ir.dalberen.ips.R;
import ir.dalberen.ips.Services.ContractService;
import ir.dalberen.ips.adapter.DistributingListAdapter;
import ir.dalberen.ips.model.DistributingListFilter;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.utils.MessageBox;
import ir.sep.android.Service.IProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DistributingListActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * newIntent writes these extra keys and onCreate reads them, so both sides must use these
     * constants.
     */
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_DISTRIBUTERID = "extra_distributerid";
    public static final String EXTRA_DISTRIBUTERNAME = "extra_distributername";
    public static final String EXTRA_AGENTOWNERNAME = "extra_agentownername";
    public static final String EXTRA_AGENTOWNERID = "extra_agentownerid";
    private String list_mode;
    private LinearLayout progress_bar;
    private DistributingListAdapter adapterDistributingList;
    private ListView lstContracts;
    private MyServiceConnection connection;
    /**
     * Remote print proxy. It is null until onServiceConnected runs and becomes null again after
     * onServiceDisconnected, so every caller has to expect null.
     */
    IProxy service;

    /**
     * Holds the rows from the last successful load and stays null if the load fails.
     */
    private  List<TblContractModel> ContractsList;
    private Button btnPrint;
    private TextView txtAgentOwnerName;
    private TextView txtDistributerName;


    /**
     * A null Date stores a null time, which onCreate reads back as 0 and treats as no date.
     * AgentOwnerId is passed into the filter as given, with 0 as the fallback when it is read.
     */
    public static Intent newIntent(Context context, String Mode, Date Date, String DistributerId, int AgentOwnerId,String DistributerNname, String AgentOwnerName) {
        Intent intent = new Intent(context, DistributingListActivity.class);
        intent.putExtra(EXTRA_MODE, Mode);
        intent.putExtra(EXTRA_DATE, Date==null?null:Date.getTime());
        intent.putExtra(EXTRA_DISTRIBUTERID, DistributerId);
        intent.putExtra(EXTRA_DISTRIBUTERNAME, DistributerNname);
        intent.putExtra(EXTRA_AGENTOWNERID, AgentOwnerId);
        intent.putExtra(EXTRA_AGENTOWNERNAME, AgentOwnerName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_distributing_list);
        list_mode = getIntent().getStringExtra(EXTRA_MODE);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_distributing_list), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        progress_bar=findViewById(R.id.progress_bar);
        String deliverTime= "";
        // Only the "Delivered" mode filters by date, formatted with the yyyy-MM-dd pattern in the
        // device locale. In any other mode, or with a time of 0, deliverTime stays empty.
        if(list_mode.equals("Delivered"))
        {
            long _time = getIntent().getLongExtra(EXTRA_DATE, 0);
            if(_time != 0)
            {
                Date PickedDate= new Date(_time);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                deliverTime= dateFormat.format(PickedDate);
            }
        }
        DistributingListFilter Item = new DistributingListFilter(deliverTime,getIntent().getStringExtra(EXTRA_DISTRIBUTERID),getIntent().getIntExtra(EXTRA_AGENTOWNERID,0));
        // The load starts before the service bind is requested. The two finish independently, so
        // the print button can be pressed before either has completed.
        new GetDistributingList().execute(Item);
        this.initService();
        Button btnprint = findViewById(R.id.btnPrint);
        txtAgentOwnerName = findViewById(R.id.txtAgentName);
        txtDistributerName = findViewById(R.id.txtDistributerName);
        txtAgentOwnerName.setText(getIntent().getStringExtra(EXTRA_AGENTOWNERNAME));
        txtDistributerName.setText(getIntent().getStringExtra(EXTRA_DISTRIBUTERNAME));
        // Hides the distributer row when no name was passed in.
        txtDistributerName.setVisibility(txtDistributerName.getText().equals("")?View.GONE:View.VISIBLE);
        btnprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureActivityToImage();
            }
        });
    }
    public void PrintDistributingList() {
        final ConstraintLayout lyt;
        lyt = findViewById(R.id.activity_distributing_list);
        ListView listView = findViewById(R.id.lstContracts);
        adapterDistributingList =new DistributingListAdapter(this, ContractsList);
        listView.setAdapter(adapterDistributingList);
        lyt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the stretch-and-print runs once rather
                // than on every later layout pass, including the one that setLayoutParams below
                // triggers.
                lyt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null) {
                    int totalHeight = 0;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View listItem = adapter.getView(i, null, listView);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // Rows are separated by count minus one dividers. For example, 4 rows with a 3
                    // px divider add 9 px.
                    int numDividers = adapter.getCount() - 1;
                    int dividerHeight = listView.getDividerHeight() * numDividers;
                    params.height = totalHeight + dividerHeight;
                    listView.setLayoutParams(params);
                }
                lyt.setDrawingCacheEnabled(true);
                lyt.buildDrawingCache();
                Bitmap b = Bitmap.createBitmap(lyt.getMeasuredWidth(),
                        lyt.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                lyt.draw(c);
                try {
                    Bitmap bitmap = Bitmap.createBitmap(lyt.getMeasuredWidth(), lyt.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    ColorMatrix colorMatrix = new ColorMatrix();
                    // A saturation of 0 turns every pixel gray before the bitmap is sent to the
                    // printer.
                    colorMatrix.setSaturation(0f);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    canvas.drawBitmap(b, 0, 0, paint);
                    if (service == null) {
                        Toast.makeText(DistributingListActivity.this, "لطفا مجددا سرویس را راه اندازی نمایید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int res=service.PrintByBitmap(bitmap);
                    Toast.makeText(DistributingListActivity.this, "printer result :"+res, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void captureActivityToImage() {
        View rootView = findViewById(R.id.activity_distributing_list);
        ListView listView = findViewById(R.id.lstContracts);
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Expand the list to its full height so every row ends up in the capture
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Each row is measured at the list's current width with unbounded height, so wrapped
            // rows report their full height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        // Adds 200 px of space below the rows. For example, three 100 px rows with a 2 px divider
        // give 300 + 200 + 2 * 2 = 504 px.
        totalHeight+=200;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int numDividers = adapter.getCount() - 1;
        int dividerHeight = listView.getDividerHeight() * numDividers;
        params.height = totalHeight + dividerHeight;
        listView.setLayoutParams(params);


        rootView.setDrawingCacheEnabled(true);
        // The root is measured and laid out by hand at its current width with unbounded height.
        // This applies the taller list at once instead of waiting for the next layout pass, so the
        // bitmap covers the full content.
        rootView.measure(
                View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(
                rootView.getMeasuredWidth(),
                rootView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        try {
            // A null service throws here and ends in the catch, which shows the restart-service
            // toast; the bitmap is still saved afterwards. The string call prints three empty
            // lines after the image.
            service.PrintByBitmap(bitmap);
            service.PrintByString("\n\n\n");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "لطفا مجددا سرویس را راه اندازی نمایید", Toast.LENGTH_SHORT).show();
        }
        saveBitmapToFile(bitmap);
    }

    private void saveBitmapToFile(Bitmap bitmap) {
        try {
            // Save the bitmap to a file
            File file = new File(getExternalFilesDir(null), "captured_image.png");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // Write errors are only logged; the print step has already run by this point.
            e.printStackTrace();
        }
    }

    private void initService()
    {
        Log.i(TAG, "initService()");
        connection = new MyServiceConnection();
        Intent i = new Intent();
        // Binds by the explicit package and class name of the proxy, and BIND_AUTO_CREATE starts
        // the service if it is not running. The returned flag only tells whether the bind was
        // requested; service is set later in onServiceConnected.
        i.setClassName("ir.sep.android.smartpos", "ir.sep.android.Service.Proxy");
        boolean ret = bindService(i, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "initService() bound value: " + ret);
    }

    /**
     * Unbind the service
     */
    private void releaseService() {
        // Called from onDestroy, and expects connection to still be the one created in
        // initService.
        unbindService(connection);
        connection = null;
        Log.d(TAG, "releaseService(): unbound.");
    }

    @Override
    protected void onDestroy() {
        this.releaseService();
        super.onDestroy();
    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // Wraps the raw binder in the generated IProxy interface used for PrintByBitmap and
            // PrintByString.
            service = IProxy.Stub.asInterface(boundService);
            Log.i(TAG, "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            Log.i(TAG, "onServiceDisconnected(): Disconnected");
        }
    }

    private class GetDistributingList extends AdvancedAsyncTask<DistributingListFilter, Void, List<TblContractModel>> {
        @Override
        protected void onPreExecute() {
            // Shows the progress overlay before the request starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }
        @Override
        protected List<TblContractModel> doInBackground(DistributingListFilter Item) throws Exception {
            // An exception thrown here goes to onBackgroundError, which forwards into the null
            // path below.
            return ContractService.GetDistributingList(Item);
        }

        @Override
        protected void onPostExecute(List<TblContractModel> result) {
            progress_bar.setVisibility(View.GONE);
            // A null result hides the overlay, shows the host-unreachable error and leaves the
            // list empty.
            if (result == null) {
                MessageBox.Error(DistributingListActivity.this, "دسترسی به هاست وجود ندارد", null);
                return;
            }
            ContractsList = result;
            TextView txtTotalOnDeliveryPayment = findViewById(R.id.txtTotalOnDeliveryPayment);
            TextView txtContractsCount = findViewById(R.id.txtContracstCount);
            TextView txtParcelsCount = findViewById(R.id.txtParcelsCount);
            // The layout texts contain a "..." placeholder that is replaced with each value.
            // Locale.ENGLISH keeps Latin digits and comma grouping; for example, payments of
            // 1200000 and 300000 become "1,500,000".
            String TotalOnDeliveryPayment = String.format(Locale.ENGLISH, "%,d", ContractsList.stream().mapToInt(a-> a.getFldPaymentOnDelivery()).sum());
            String ContractsCount = (ContractsList.size()+"");
            // Sums the sizes of each contract's parcel list. For example, contracts with 2 and 3
            // parcels give "5".
            String ParcelsCount = (ContractsList.stream().mapToInt(a-> a.getTblParcels().size()).sum()+"");
            txtTotalOnDeliveryPayment.setText(txtTotalOnDeliveryPayment.getText().toString().replace("...", TotalOnDeliveryPayment));
            txtContractsCount.setText(txtContractsCount.getText().toString().replace("...", ContractsCount));
            txtParcelsCount.setText(txtParcelsCount.getText().toString().replace("...", ParcelsCount));
            adapterDistributingList =new DistributingListAdapter(DistributingListActivity.this, ContractsList);
            lstContracts = findViewById(R.id.lstContracts);
            lstContracts.setAdapter(adapterDistributingList);

        }

        @Override
        protected void onBackgroundError(Exception ex) {
            // Sends failures through the same path as a null result, so the overlay is hidden and
            // the same error box appears.
            onPostExecute(null);
        }
    }
}
