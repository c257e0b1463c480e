/*
 * Lists the parcels of an order in a RecyclerView with weight, dimensions, declared value, a
 * one-based row number and the last four characters of each barcode. Each row has edit and delete
 * buttons that report to a single OnItemClickListener, set through setOnItemClickListener, passing
 * a task string of edit or delete with the parcel and its position. The adapter itself neither
 * edits nor removes items; the listener decides what to do with them.
 */
package ir.dalberen.ips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dalberen.ips.R;
import ir.dalberen.ips.model.TblParcelsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context ctx;
    private List<TblParcelsModel> items = new ArrayList<>();
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    /**
     * Stays null until setOnItemClickListener is called; the button handlers check for null, so
     * taps before then do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * task is edit or delete, as sent by the row's two buttons.
         */
        void onItemClick(String task,  TblParcelsModel item, int position);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView weight;
        public TextView size;
        public TextView row;
        public TextView barcode;
        public TextView value;
        public ImageButton btnEdit;
        public ImageButton btnDelete;

        public OriginalViewHolder(View v) {
            super(v);
            weight = (TextView) v.findViewById(R.id.txtWeight);
            size = (TextView) v.findViewById(R.id.txtSize);
            row = (TextView) v.findViewById(R.id.txtRow);
            barcode = (TextView) v.findViewById(R.id.txtBarcode);
            value = (TextView) v.findViewById(R.id.txtValue);
            btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
            btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
        }
    }

    public ListOrderAdapter(Context ctx, List<TblParcelsModel> items) {
        this.items = items;
        this.ctx = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_order, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TblParcelsModel c = items.get(position);

            // Weight is shown as the raw value followed by kg, e.g. 2.5 kg.
            view.weight.setText(c.getFldWeight() + " kg");
            // Dimensions appear as length*width*height, e.g. 30, 20 and 10 give 30*20*10.
            view.size.setText(c.getFldLength() + "*" + c.getFldWidth() + "*" + c.getFldHeight());
            view.value.setText(String.format(Locale.ENGLISH, "%,d", c.getFldValue()));
            // One-based row number, so position 0 shows 1.
            view.row.setText((position + 1) + "");
            // show only the last four digits of the barcode
            view.barcode.setText(c.getFldBarcode().substring(c.getFldBarcode().length() - 4));

            // Listeners are set again on each bind and capture this call's position, reading the
            // item from items only when the button is tapped.
            view.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!= null){
                        mOnItemClickListener.onItemClick("edit", items.get(position),position);
                    }
                }
            });

            view.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!= null){
                        mOnItemClickListener.onItemClick("delete", items.get(position),position);
                    }
                }
            });

        }

    }

    @Override

    public int getItemCount() {
        return items.size();
    }
}
