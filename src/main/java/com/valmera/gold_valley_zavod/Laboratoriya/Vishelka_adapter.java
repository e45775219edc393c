/*
 * List adapter that shows one row per item, with a label and a checkbox, and keeps each row's
 * checked state on the item object itself. It narrows the rows by a case-insensitive substring
 * match on item names. The constructor stores the list twice: menu_lists holds what the rows show,
 * and temp_array holds what the filter searches. publishResults replaces menu_lists and sets
 * filters, and getCount and getItem consult both. Filtered lists hold the same objects, so ticks
 * made while a search is active remain on the items after it is cleared.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_stanok_list;

import java.util.ArrayList;

public class Vishelka_adapter extends BaseAdapter implements Filterable {

    Context context;
    ArrayList<Volocheniya_stanok_list> menu_lists;
    /**
     * Same list object as the constructor argument and never reassigned, so every search runs over
     * the full list rather than over the previous result.
     */
    ArrayList<Volocheniya_stanok_list> temp_array;
    private int layout;
    CustomFilter customFilter;
    /**
     * Null means no active search. After publishResults, a non-null value is the very list
     * menu_lists points to.
     */
    ArrayList<Volocheniya_stanok_list> filters = null;

    public Vishelka_adapter(Context context, int layout, ArrayList<Volocheniya_stanok_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.temp_array = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        if (filters == null) {
            return menu_lists.size();
        } else return filters.size();
    }

    @Override
    public Object getItem(int i) {

        if (filters == null) {
            return menu_lists.get(i);
        } else return filters.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes whenever filtering changes which items
        // are shown.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    public class ViewHolder {
        TextView txt_nomi;
        CheckBox check_tanlandi;
        LinearLayout layout;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        Vishelka_adapter.ViewHolder holder = new Vishelka_adapter.ViewHolder();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);

            holder.txt_nomi = v.findViewById(R.id.txt_nomi);
            holder.layout = v.findViewById(R.id.layout);
            holder.check_tanlandi = v.findViewById(R.id.check_tanlandi);

            v.setTag(holder);
        } else {
            holder = (Vishelka_adapter.ViewHolder) v.getTag();
        }
        // Reads menu_lists, not filters. The two agree because publishResults points menu_lists at
        // the filtered list whenever filters is set.
        final Volocheniya_stanok_list r_l_s_t = menu_lists.get(i);


        holder.txt_nomi.setText(r_l_s_t.getVishelkaQoshimchaInfo());

        Vishelka_adapter.ViewHolder finalHolder = holder;
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires its change listener, so a tap anywhere on the row
                // also updates the item.
                finalHolder.check_tanlandi.setChecked(!finalHolder.check_tanlandi.isChecked());
            }
        });

        // Replaced on every bind, so a recycled checkbox writes only to the item now shown in it,
        // and then shows that item's own state.
        holder.check_tanlandi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                r_l_s_t.setChecked(isChecked);
            }
        });
        holder.check_tanlandi.setChecked(r_l_s_t.isChecked());

        return v;
    }

    class CustomFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                // Both sides are uppercased. For items named "ab1", "Xb2" and "AB3", the
                // constraint "ab" becomes "AB" and keeps "ab1" and "AB3", giving a count of 2.
                constraint = constraint.toString().toUpperCase();
                ArrayList<Volocheniya_stanok_list> filters = new ArrayList<>();

                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(constraint)) {
                        Volocheniya_stanok_list bunker_list = temp_array.get(i);
                        filters.add(bunker_list);
                    }
                }

                results.count = filters.size();
                results.values = filters;
            } else {
                // A null or empty constraint returns the whole original list, which restores the
                // unfiltered view.
                results.count = temp_array.size();
                results.values = temp_array;

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the fields used by getCount and getView change only here.
            menu_lists = (ArrayList<Volocheniya_stanok_list>) results.values;
            // Null for an empty query, so getCount falls back to menu_lists, which is the full
            // list again at that point.
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();


        }
    }

}
