/*
 * Lists parcels in a RecyclerView, one row per parcel showing its barcode, weight, declared value
 * and transport cost. The adapter holds the list reference it was given, and every row is bound
 * straight from that list by position.
 */
package ir.dalberen.ips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dalberen.ips.R;
import ir.dalberen.ips.model.TblParcelsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ParcelInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private List<TblParcelsModel> items = new ArrayList<>();

    public ParcelInfoAdapter(Context context, List<TblParcelsModel> tblParcels) {
        // tblParcels must not be null, because getItemCount calls size() on it directly.
        items = tblParcels;
        this.ctx = context;
    }

    /**
     * Caches the four TextViews of item_parcel_info once per inflated row, so binding does not
     * search the view tree again for each parcel.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView
                Barcode,Weight,Value,Tariff;

        public OriginalViewHolder(View v) {
            super(v);

            Barcode = (TextView)v.findViewById(R.id.txtBarcode);
            Weight = (TextView)v.findViewById(R.id.txtWeight);
            Value = (TextView)v.findViewById(R.id.txtValue);
            Tariff = (TextView)v.findViewById(R.id.txtTariff);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parcel_info, parent, false);

        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TblParcelsModel o = items.get(position);

            view.Barcode.setText(o.getFldBarcode());
            // Weight is shown with String.valueOf, so it gets no digit grouping.
            view.Weight.setText(String.valueOf(o.getFldWeight()));
            // "%,d" with Locale.ENGLISH groups thousands with commas and keeps ASCII digits
            // whatever the device locale is, e.g. 1250000 becomes "1,250,000". %d needs an
            // integral value, so getFldValue and getFldTransportCost must return int or long.
            view.Value.setText(String.format(Locale.ENGLISH, "%,d",  o.getFldValue()));
            view.Tariff.setText(String.format(Locale.ENGLISH, "%,d", o.getFldTransportCost()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
