/*
 * Supplies city suggestions for an autocomplete field from a list that its filter swaps out.
 * getCount and getItem read tblCities directly rather than the ArrayAdapter's own storage, so
 * whatever list publishResults assigns is what the dropdown shows. Filtering queries the city
 * table for constraints of two or more characters and otherwise hands back the current list
 * unchanged.
 */
package ir.dalberen.ips.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.dalberen.ips.data.TblCityData;
import ir.dalberen.ips.model.TblCityModel;

import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<TblCityModel> {

    /**
     * Backing list for getCount and getItem; publishResults replaces it as a whole rather than
     * editing it in place.
     */
    ArrayList<TblCityModel> tblCities;

    public AutoCompleteAdapter(@NonNull Context context, ArrayList<TblCityModel> tblCities, int textViewResourceId) {
        // The base adapter is given no list, so counts and items come only from tblCities.
        super(context, textViewResourceId);
        this.tblCities = tblCities;
    }

    @Override
    public int getCount() {
        return tblCities.size();
    }

    @Nullable
    @Override public TblCityModel getItem(int position) { return tblCities.get(position); }


    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {

            @NonNull
            @Override
            protected FilterResults performFiltering(@Nullable CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<TblCityModel> cities = tblCities; // the list shown is only replaced on the UI thread
                // A null constraint leaves values null and count zero, so publishResults keeps the
                // old list and invalidates the view.
                if (constraint != null) {
                    try {
                        // only query the city table once at least two characters are typed
                        if (constraint.length() >= 2)
                            cities = TblCityData.Select(constraint.toString());

                    }
                    catch (Exception ex) {
                        // If the query throws, cities still holds the previous list, so the
                        // dropdown keeps its last results.
                        Log.e("myException", ex.getMessage());
                    }
                    filterResults.values = cities;
                    filterResults.count = cities.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(@Nullable CharSequence constraint, @Nullable FilterResults results) {
                if (results != null && results.values != null)
                    tblCities = (ArrayList<TblCityModel>) results.values;
                // Zero results invalidate instead of refreshing; e.g. a one-character constraint
                // returns the current list with its own size, so it refreshes only if that list is
                // non-empty.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
