/*
 * Shows a pickup's parcels, each as a barcode with an icon telling whether that barcode has been
 * scanned. UpdateParcels swaps in a whole new list and redraws every row, so one adapter instance
 * can show different parcel sets.
 */
package ir.dalberen.ips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dalberen.ips.R;
import ir.dalberen.ips.model.TblParcelsModel;

import java.util.ArrayList;

public class PickupParcelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    /**
     * Overwritten by the constructor and by UpdateParcels, and must not be null when getItemCount
     * runs.
     */
    private ArrayList<TblParcelsModel> items = new ArrayList();

    public PickupParcelAdapter(Context context, ArrayList<TblParcelsModel> tblParcelsModels) {
        items = tblParcelsModels;
        this.ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public
        TextView Barcode;
        public
        ImageView Status;

        public OriginalViewHolder(View v) {
            super(v);

            Barcode = (TextView)v.findViewById(R.id.txtBarcode);
            Status = (ImageView)v.findViewById(R.id.imgStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pickup_parcel, parent, false);

        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TblParcelsModel o = items.get(position);

            view.Barcode.setText(o.getFldBarcode());
            // Both branches set an image because recycled holders would otherwise keep the
            // previous parcel's icon.
            if(o.getIsBarcodeScanned())
                view.Status.setImageResource(R.drawable.ic_done);
            else
                view.Status.setImageResource(R.drawable.ic_help);
        }
    }

    /**
     * Replaces the list reference and rebinds all rows. Later changes made to the passed list
     * appear only after another notify call.
     */
    public void UpdateParcels(ArrayList<TblParcelsModel> tblParcels){
        items=tblParcels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
