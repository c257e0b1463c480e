/*
 * Lists pickup contracts with a row number, contract number, sender, receiver, address and parcel
 * count. One row at a time can be selected and highlighted. A row click hands that contract's
 * parcels to the OnContractClickListener, so another view can show them. Rows can be deleted
 * unless Mode is "Approve". Tapping the contract number opens its details, and a long press copies
 * the number. selectedIndex is the single piece of state shared by the click, delete and bind
 * paths, and the delete handler keeps it in step with removals.
 */
package ir.dalberen.ips.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.dalberen.ips.R;
import ir.dalberen.ips.activity.ContractInfoActivity;
import ir.dalberen.ips.model.TblContractModel;
import ir.dalberen.ips.model.TblParcelsModel;

import java.util.ArrayList;

public class PickupContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private ArrayList<TblContractModel> items = new ArrayList();
    /**
     * Adapter position of the highlighted row, or NO_POSITION (-1) when nothing is selected.
     */
    private int selectedIndex=RecyclerView.NO_POSITION;

    private String Mode;

    /**
     * Notifies both the old and the new row, so the old one loses its highlight and the new one
     * gains it. For example, moving from 2 to 5 rebinds rows 2 and 5. The oldIndex check skips the
     * notify when nothing was selected before.
     */
    public void SetSelectedIndex(int position){
        int oldIndex = this.selectedIndex;
        this.selectedIndex = position;

        if(oldIndex>=0)
            notifyItemChanged(oldIndex);

        notifyItemChanged(this.selectedIndex);
    }

    /**
     * Receives the parcels of the clicked contract, or an empty list when the selected contract is
     * deleted.
     */
    public interface OnContractClickListener {
        void onContractClick(ArrayList<TblParcelsModel> parcels);
    }

    private final OnContractClickListener listener;

    /**
     * Mode must not be null, since each view holder calls Mode.equals on it.
     */
    public PickupContractAdapter(Context context, ArrayList<TblContractModel> tblContractModels, String Mode, OnContractClickListener listener) {
        items = tblContractModels;
        this.ctx = context;
        this.listener = listener;
        this.Mode = Mode;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView
                txtRowNo,
                txtContractNo,
                txtSender,
                txtReceiver,
                txtReceiverAddress,
                txtParcelsCount;

        public View container;
        public ImageView btnDelete;

        public OriginalViewHolder(View v) {
            super(v);

            txtRowNo = (TextView) v.findViewById(R.id.txtRowNo);
            txtContractNo = (TextView) v.findViewById(R.id.txtContractNo);
            txtSender = (TextView) v.findViewById(R.id.txtSender);
            txtReceiver = (TextView) v.findViewById(R.id.txtReceiver);
            txtReceiverAddress = (TextView) v.findViewById(R.id.txtReceiverAddress);
            txtParcelsCount = (TextView) v.findViewById(R.id.txtParcelsCount);
            container = itemView.findViewById(R.id.container);
            btnDelete = itemView.findViewById(R.id.btnDelete);

            // In "Approve" mode the delete button is hidden on every row as it is created, and
            // bind never shows it again.
            if(Mode.equals("Approve"))
                btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pickup_contract, parent, false);

        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            TblContractModel item = items.get(position);

            // Row numbers are 1-based, so position 0 shows "1".
            view.txtRowNo.setText(""+ (position + 1));
            view.txtContractNo.setText(""+ item.getFldContractNo());
            view.txtSender.setText(item.getSenderName());
            view.txtReceiver.setText(item.getReceiverName());
            view.txtReceiverAddress.setText(item.getReceiverAddress());
            view.txtParcelsCount.setText(""+ item.getParcelsCount());

            // Both branches set a colour because holders are recycled: a row that was once
            // highlighted would otherwise keep its background.
            view.container.setBackgroundColor(position==selectedIndex?Color.parseColor("#A5D6A7"):Color.TRANSPARENT);
            // The count stays red until the scanned count equals the total parcel count.
            view.txtParcelsCount.setTextColor(item.getParcelsCount() == item.getScannedParcelsCount()?Color.BLACK:Color.RED);

            // The captured position stays current because the delete handler rebinds every row
            // from the removed one onward.
            view.itemView.setOnClickListener(v -> {
                SetSelectedIndex(position);

                if (listener != null) {
                    listener.onContractClick(item.getTblParcels());
                }
            });

            view.btnDelete.setOnClickListener(v -> {
                // Reads the live adapter position instead of the captured one. It is NO_POSITION
                // while the holder is being removed or a layout is pending, and then nothing is
                // done.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                items.remove(pos);
                notifyItemRemoved(pos);

                // Keeps the selection valid. If the removed row was selected, the selection is
                // cleared and the listener gets an empty list. If the selection was below the
                // removed row, it shifts up by one: with 4 selected and row 1 deleted, it becomes
                // 3.
                if (selectedIndex == pos) {
                    selectedIndex = RecyclerView.NO_POSITION;

                    if (listener != null) {
                        listener.onContractClick(new ArrayList<>());
                    }

                } else if (selectedIndex > pos) {
                    selectedIndex--;
                }

                // Rebinds rows from pos down, so row numbers and the click lambdas' captured
                // positions follow the removal; after deleting row 2, the former row 3 now shows
                // "2".
                notifyItemRangeChanged(pos, getItemCount());
            });

            view.txtContractNo.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                TblContractModel item1 = items.get(pos);
                // Opens ContractInfoActivity with the barcode of the contract's first parcel and
                // an empty second argument, so the contract is expected to hold at least one
                // parcel.
                ctx.startActivity(ContractInfoActivity.newIntent(ctx, item1.getTblParcels().get(0).getFldBarcode(),""));
            });


            view.txtContractNo.setOnLongClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return false;

                TblContractModel item1 = items.get(pos);

                // Copies the contract number as plain text labelled "ContractNo". Returning true
                // consumes the long press, so the click listener on the same view does not fire as
                // well.
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ContractNo", String.valueOf(item1.getFldContractNo()));
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ctx, "Copied ✔", Toast.LENGTH_SHORT).show();
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
