/*
 * Shows parcels being distributed in a RecyclerView, each row holding its barcode and an icon for
 * whether that barcode has been scanned. The adapter holds the caller's list, and its single
 * holder type, OriginalViewHolder, caches the two views so binding does no lookups.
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
import java.util.List;

public class DistributeParcelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context ctx;
    private List<TblParcelsModel> items = new ArrayList<>();

    /**
     * Looks up the barcode text and status image once per inflated row, so rebinding a recycled
     * holder only sets values.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView Barcode;
        public ImageView Status;

        public OriginalViewHolder(View v) {
            super(v);
            Barcode = (TextView) v.findViewById(R.id.txtBarcode);
            Status = (ImageView) v.findViewById(R.id.imgStatus);
        }
    }

    public DistributeParcelAdapter(Context ctx, List<TblParcelsModel> items) {
        this.items = items;
        this.ctx = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_distribute_parcel, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only this adapter's own holder type is bound; onCreateViewHolder creates no other type.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TblParcelsModel c = items.get(position);

            view.Barcode.setText(c.getFldBarcode());
            // A scanned barcode shows the done icon and an unscanned one the help icon; both
            // branches set an image so a recycled row never keeps the previous parcel's icon.
            if (c.getIsBarcodeScanned())
                view.Status.setImageResource(R.drawable.ic_done);
            else view.Status.setImageResource(R.drawable.ic_help);
        }

    }

    @Override

    public int getItemCount() {
        return items.size();
    }
}
