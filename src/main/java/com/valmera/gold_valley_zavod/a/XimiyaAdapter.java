/*
 * Binds XimiyaList items to a row layout with five text columns: a running number, ximiya, unit,
 * postavshik and pokazatel. Rows are filtered case-insensitively on the getXimiya text only. The
 * constructor's list is kept in temp_array as the full source. CustomFilter searches temp_array,
 * and publishResults puts the result into menu_lists, which getView reads. The filters field is
 * non-null only while a non-empty search is active, and getCount and getItem prefer it then.
 */
package com.valmera.gold_valley_zavod.a;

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

public class XimiyaAdapter extends BaseAdapter implements Filterable {
    Context context;
    CustomFilter customFilter;
    ArrayList<XimiyaList> filters = null;

    ArrayList<XimiyaList> menu_lists;
    ArrayList<XimiyaList> temp_array;
    private int layout;

    public XimiyaAdapter(Context context, int layout, ArrayList<XimiyaList> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        // temp_array is never reassigned, so every search starts from this full list and an empty
        // search restores it.
        this.temp_array = menu_lists;
        this.layout = layout;

    }
    @Override
    public int getCount() {
        return filters == null ? menu_lists.size() : filters.size();
    }

    @Override
    public Object getItem(int position) {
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
        // Only a freshly inflated row keeps this holder. A recycled row gets its holder back from
        // the tag set at inflation.
        ViewHolder holder = new ViewHolder();

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layout, null);
            holder.txt_tartib = row.findViewById(R.id.txt_tartib);
            holder.txt_ximiya = row.findViewById(R.id.txt_ximiya);
            holder.txt_ed_izm = row.findViewById(R.id.txt_ed_izm);
            holder.txt_pokazatel_postavshik = row.findViewById(R.id.txt_pokazatel_postavshik);
            holder.txt_pokazatel = row.findViewById(R.id.txt_pokazatel);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // menu_lists holds the currently published list, filtered or full, so position indexes the
        // rows on screen.
        XimiyaList r_l_s_t = menu_lists.get(position);
        // The number shows position + 1, not getTartib, so numbering restarts after a search.
        // Three matches show 1, 2 and 3, whatever their places in the full list.
        holder.txt_tartib.setText(String.valueOf(position + 1));
        holder.txt_ximiya.setText(r_l_s_t.getXimiya());
        holder.txt_ed_izm.setText(r_l_s_t.getEdIzm());
        holder.txt_pokazatel_postavshik.setText(r_l_s_t.getPostavshik());
        holder.txt_pokazatel.setText(r_l_s_t.getPokazatel());

        return row;
    }

    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns all of temp_array. Otherwise both sides are
            // upper-cased, e.g. "na" becomes "NA" and matches "Natriy" as "NATRIY".
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();
                ArrayList<XimiyaList> filters = new ArrayList<>();

                for (int i = 0; i < temp_array.size(); i++) {
                    // Only the Ximiya text is searched, so text in the unit, postavshik or
                    // pokazatel columns never matches. Each item's getXimiya() must be non-null.
                    if (temp_array.get(i).getXimiya().toUpperCase().contains(constraint)) {
                        XimiyaList bunker_list = temp_array.get(i);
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
            // Android's Filter runs this on the UI thread, so menu_lists and filters change before
            // notifyDataSetChanged makes the list redraw.
            menu_lists = (ArrayList<XimiyaList>) results.values;
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        TextView txt_tartib;
        TextView txt_ximiya;
        TextView txt_ed_izm;
        TextView txt_pokazatel_postavshik;
        TextView txt_pokazatel;
    }
}
