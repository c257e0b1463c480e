/*
 * Builds each row of a ListView of contracts gathered that day, reusing an inflated row view when
 * one is passed in. getView fills the row from one TblContractModel: a one-based row number, the
 * tracking number, costs formatted with thousands separators and their sum, the parcel count, a
 * payment label built from the payment fields, and a tinted status icon chosen from the first true
 * status flag. Tapping the tracking number opens ContractInfoActivity for the contract's first
 * parcel barcode; a long press copies the tracking number to the clipboard and shows a toast.
 */
package ir.dalberen.ips.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import ir.dalberen.ips.R;
import ir.dalberen.ips.activity.ContractInfoActivity;
import ir.dalberen.ips.model.TblContractModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DailyGatheringAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is always replaced by the constructor argument, so the adapter shows the
     * caller's list directly.
     */
    private List<TblContractModel> items = new ArrayList<>();

    public DailyGatheringAdapter(Context context, List<TblContractModel> items) {

        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View view = v;
        // A recycled row keeps whatever the previous contract set, so every field below is written
        // on each call.
        if (view == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_list_daily_gathering, parent, false);
        }

        // object item based on the position
        final TblContractModel c = items.get(position);

        TextView row = (TextView) view.findViewById(R.id.txtRow);
        // Pre-increment makes the row number one-based; e.g. position 0 shows 1 and position 1233
        // shows 1,234 with the English-locale grouping separator.
        row.setText(String.format(Locale.ENGLISH, "%,d", ++position));

        TextView trackingNum = (TextView) view.findViewById(R.id.txtTrackingNum);
        trackingNum.setText(c.getFldTrackingNum() + "");

        TextView contractKind = (TextView) view.findViewById(R.id.txtContractKind);
        // Only contract kind 1 shows the marker M; any other kind sets GONE so the view takes no
        // space in the row.
        contractKind.setText(c.getfldContractKind() == 1 ? "M" : "");
        contractKind.setVisibility(c.getfldContractKind() == 1 ? TextView.VISIBLE : TextView.GONE);

        TextView gatherTime = (TextView) view.findViewById(R.id.txtGatherTime);
        gatherTime.setText(c.getFldGatherTimeJalali());
        TextView senderName = (TextView) view.findViewById(R.id.txtSenderName);
        senderName.setText(c.getSenderName());
        TextView receiverCityName = (TextView) view.findViewById(R.id.txtReceiverCityName);
        receiverCityName.setText(c.getReceiverCityName());

        TextView transportCost = (TextView) view.findViewById(R.id.txtTransportCost);
        transportCost.setText(String.format(Locale.ENGLISH, "%,d", c.getFldTransportCost()));

        TextView insuranceCost = (TextView) view.findViewById(R.id.txtInsurance);
        insuranceCost.setText(String.format(Locale.ENGLISH, "%,d", c.getFldInsuranceCost()));

        TextView otherCost = (TextView) view.findViewById(R.id.txtOtherCost);
        otherCost.setText(String.format(Locale.ENGLISH, "%,d", c.getFldOtherCost()));

        TextView totalCost = (TextView) view.findViewById(R.id.txtTotalCost);
        // The total is the sum of transport, insurance and other cost; e.g. 120000, 5000 and 0
        // show as 125,000.
        totalCost.setText(String.format(Locale.ENGLISH, "%,d", c.getFldTransportCost() + c.getFldInsuranceCost() + c.getFldOtherCost()));

        TextView paidCash = (TextView) view.findViewById(R.id.txtPaidCash);
        paidCash.setText(String.format(Locale.ENGLISH, "%,d", c.getFldPaidCash()));

        TextView parcelsCount = (TextView) view.findViewById(R.id.txtParcelsCount);
        // The parcel list must be non-null; its size is shown as plain digits without grouping.
        parcelsCount.setText(Integer.valueOf(c.getTblParcels().size()).toString());

        String paidMethodStr = "";
        String payKind = "";
        // Payment codes 1, 2 and 3 each map to a Persian label; any other code leaves the method
        // label empty.
        int paidMethodKindId = c.getFldPaidMethod();
        if (paidMethodKindId == 1) paidMethodStr = "کارتخوان";
        else if (paidMethodKindId == 2) paidMethodStr = "وجه نقد";
        else if (paidMethodKindId == 3) paidMethodStr = "اعتباری";
        // A positive on-delivery amount shows the pay-on-delivery label alone and ignores the
        // method; otherwise the cash label and the method label are joined by a slash, e.g. code 2
        // gives the cash label, a slash and code 2's label.
        if (c.getFldPaymentOnDelivery() > 0)
            payKind = "پسکرایه";
        else payKind = "نقدی/" + paidMethodStr;
        TextView payKindTxt = (TextView) view.findViewById(R.id.txtPayKind);
        payKindTxt.setText("" + payKind);

        // These defaults apply when no status flag is true: grey tint, add-box drawable and an
        // empty tooltip.
        int imgColor = ContextCompat.getColor(context, R.color.grey_800);
        int imgId = R.drawable.ic_add_box;
        String imgTitle = "";

        try {
            // Flags are checked in this order and the first true one wins, so a contract marked
            // both delivered and distributing shows as delivered.
            if (c.getIsDelivered()) {
                imgColor = ContextCompat.getColor(context, R.color.green_500);
                imgId = R.drawable.ic_check_box;
                imgTitle = "تحویل شده";
            }
            else if (c.getIsDistributing()) {
                imgColor = ContextCompat.getColor(context, R.color.indigo_500);
                imgId = R.drawable.ic_delivery_truck_speed_24px;
                imgTitle = "در حال توزیع";
            }
            else if (c.getIsRedistributingReturn()) {
                imgColor = ContextCompat.getColor(context, R.color.amber_500);
                imgId = R.drawable.next_plan_24px;
                imgTitle = "برگشت جهت توزیع مجدد";
            }
            else if (c.getIsSendToSenderReturn()) {
                imgColor = ContextCompat.getColor(context, R.color.red_500);
                imgId = R.drawable.tab_close_right_24px;
                imgTitle = "برگشت جهت عودت به فرستنده";
            }
            else if (c.getIsDeliveredToSender()) {
                imgColor = ContextCompat.getColor(context, R.color.red_500);
                imgId = R.drawable.disabled_by_default_24px;
                imgTitle = "عودت شده به فرستنده";
            }
            else if (c.getIsOnlyGathering()) {
                imgColor = ContextCompat.getColor(context, R.color.grey_800);
                imgId = R.drawable.ic_add_box;
                imgTitle = "جمع آوری";
            }
        } catch (Exception e) {
            // Any exception from the flag getters is rethrown unchecked, so getView fails instead
            // of drawing the row with a partial status.
            throw new RuntimeException(e);
        }

        AppCompatImageView imgParcelStatus = (AppCompatImageView) view.findViewById(R.id.imgStatus);
        // Tint, drawable and tooltip are set on every call so a recycled row never keeps the
        // previous contract's icon.
        ImageViewCompat.setImageTintList(imgParcelStatus, ColorStateList.valueOf(imgColor));
        imgParcelStatus.setImageResource(imgId);
        imgParcelStatus.setTooltipText(imgTitle);

        // Listeners are replaced on each bind and capture this call's contract; opening the
        // details needs at least one parcel, since the first parcel's barcode is passed along with
        // an empty third argument.
        trackingNum.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        context.startActivity(ContractInfoActivity.newIntent(context, c.getTblParcels().get(0).getFldBarcode(), ""));
                    }
                }
        );
        trackingNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip text is the tracking number as a string; returning true consumes the
                // long press so no click follows it.
                ClipData clip = ClipData.newPlainText("tracking", c.getFldTrackingNum() + "");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return view;
    }
}
