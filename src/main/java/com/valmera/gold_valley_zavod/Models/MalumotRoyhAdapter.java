/*
 * Feeds a list widget with MalumotRoyhList items, one row each showing its getNomi() text, and
 * narrows those rows by a case-insensitive substring search. The list given to the constructor
 * stays in temp_array as the full source. CustomFilter searches temp_array, and publishResults
 * swaps the matching list into menu_lists, which getView reads. The filters field is non-null only
 * while a non-empty search is active, and getCount and getItem read it instead of menu_lists in
 * that state.
 */
package com.valmera.gold_valley_zavod.Models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;

import java.util.ArrayList;

public class MalumotRoyhAdapter extends BaseAdapter implements Filterable {
    Context context;
    CustomFilter customFilter;
    ArrayList<MalumotRoyhList> filters = null;

    ArrayList<MalumotRoyhList> menu_lists;
    ArrayList<MalumotRoyhList> temp_array;
    private int layout;

    public MalumotRoyhAdapter(Context context, int layout, ArrayList<MalumotRoyhList> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        // temp_array is never reassigned, so every search scans this full list and an empty search
        // restores it.
        this.temp_array = menu_lists;
        this.layout = layout;

    }
    @Override
    public int getCount() {
        return filters == null ? menu_lists.size() : filters.size();
    }

    @Override
    public MalumotRoyhList getItem(int position) {
        return filters == null ? menu_lists.get(position) : filters.get((position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A reused row already carries its holder as a tag, so the new holder is kept only when a
        // row is inflated.
        ViewHolder holder = new ViewHolder();
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layout, null);
            holder.txt_nomi = row.findViewById(R.id.txt_nomi);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // After any published filter, menu_lists is the shown list, so position indexes the
        // filtered rows.
        MalumotRoyhList r_l_s_t = menu_lists.get(position);
        holder.txt_nomi.setText(r_l_s_t.getNomi());
        return row;
    }
    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full temp_array. Otherwise both sides are
            // upper-cased, e.g. the search "al" becomes "AL" and matches the name "Salim" as
            // "SALIM". Each item's getNomi() must be non-null here.
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();
                ArrayList<MalumotRoyhList> filters = new ArrayList<>();

                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(constraint)) {
                        MalumotRoyhList bunker_list = temp_array.get(i);
                        filters.add(bunker_list);
                    }
                }

                results.count = filters.size();
                results.values = filters;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs this on the UI thread; notifyDataSetChanged makes the list ask
            // getCount and getView again.
            menu_lists = (ArrayList<MalumotRoyhList>) results.values;
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();
        }
    }


    public class ViewHolder {
        TextView txt_nomi;
    }
}
