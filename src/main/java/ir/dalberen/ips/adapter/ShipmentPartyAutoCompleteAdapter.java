/*
 * Feeds shipment parties to an auto-complete field through ArrayAdapter. Each party is shown as
 * "title - city name" in the platform's simple_list_item_1 row. Counting, item lookup and
 * filtering are left to ArrayAdapter; getCount and getItem only delegate to it.
 */
package ir.dalberen.ips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.dalberen.ips.model.TblShipmentPartyModel;

import java.util.ArrayList;

public class ShipmentPartyAutoCompleteAdapter extends ArrayAdapter<TblShipmentPartyModel>{
    ArrayList<TblShipmentPartyModel> tblShipmentParties;

    public ShipmentPartyAutoCompleteAdapter(Context context,ArrayList<TblShipmentPartyModel> tblShipmentPartyModels , int resource) {
        super(context, resource, tblShipmentPartyModels);
        tblShipmentParties=tblShipmentPartyModels;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows always use the built-in simple_list_item_1 layout, not the resource passed to
            // the constructor. A recycled convertView is reused as it is.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        TblShipmentPartyModel item = getItem(position);
        // getFldCity must not return null. For example, title "Depot" with city "Tabriz" is shown
        // as "Depot - Tabriz".
        textView.setText(item.getFldTitle() +" - "+ item.getFldCity().getFldCityName());

        return convertView;
    }

    @Override
    public TblShipmentPartyModel getItem(int position) {
        return super.getItem(position);
    }
}
