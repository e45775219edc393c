/*
 * Adapts a list of Tarix_list rows to a ListView and filters them by a case-insensitive substring
 * match on the Malumot text. The constructor keeps the given list in temp_array, which every
 * filter pass searches, while menu_lists is replaced by each published result and is what getView
 * reads. filters is null when no search is active, and getCount and getItem then fall back to
 * menu_lists. Rows reuse a ViewHolder stored as each view's tag.
 */
package com.valmera.gold_valley_zavod.d;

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

public class Tarix_adapter extends BaseAdapter implements Filterable {
    ArrayList<Tarix_list> menu_lists;
    Context context;
    private int layout;
    /**
     * Non-null only while a non-empty search text is applied, and then it is the same list object
     * as menu_lists.
     */
    ArrayList<Tarix_list> filters = null;
    CustomFilter customFilter;
    /**
     * Same reference as the list passed in, so each search starts from the full set, and later
     * changes to the caller's list show up in later searches.
     */
    ArrayList<Tarix_list> temp_array;
    public Tarix_adapter(Context context, int layout, ArrayList<Tarix_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.temp_array = menu_lists;
        this.layout = layout;

    }

    @Override
    public int getCount() {
        if(filters == null){
            return menu_lists.size();
        }else{
            return filters.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if(filters == null){
            return menu_lists.get(i);
        }else{
            return filters.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when filtering reorders or removes rows.
        return i;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request and reused afterwards.
        if (customFilter==null)
            customFilter = new CustomFilter();
        return customFilter;
    }

    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                // Both the search text and each Malumot are upper-cased, so "abc" matches "ABC".
                constraint = constraint.toString().toUpperCase();

                ArrayList<Tarix_list> filters = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getMalumot().toUpperCase().contains(constraint)) {
                        Tarix_list bunker_list = temp_array.get(i);
                        filters.add(bunker_list);
                    }
                }

                filterResults.count = filters.size();
                filterResults.values = filters;
            } else {
                filterResults.count = temp_array.size();
                filterResults.values = temp_array;
                // An empty or null constraint restores the full list; publishResults clears the
                // filter state.
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            menu_lists = (ArrayList<Tarix_list>) results.values;
            // filters is set only when search text is present; an empty query makes getCount fall
            // back to menu_lists, which now holds temp_array again.
            filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder{
        TextView txt_malumot,
                txt_fio, txt_vaqti, txt_bolim, txt_jarayon, txt_tartib;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder = new ViewHolder();
        // Only a new row is inflated and has its six text views looked up; recycled rows take
        // their holder from the tag.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params from the layout's root element are not
            // applied.
            row = inflater.inflate(layout,null);

            holder.txt_malumot = row.findViewById(R.id.txt_malumot);
            holder.txt_fio = row.findViewById(R.id.txt_fio);
            holder.txt_vaqti = row.findViewById(R.id.txt_vaqti);
            holder.txt_bolim = row.findViewById(R.id.txt_bolim);
            holder.txt_jarayon = row.findViewById(R.id.txt_jarayon);
            holder.txt_tartib = row.findViewById(R.id.txt_tartib);

            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        // Reads menu_lists, which after publishResults is the filtered list, so it stays in step
        // with getCount.
        Tarix_list r_l_s_t = menu_lists.get(i);
        holder.txt_malumot.setText(r_l_s_t.getMalumot());
        holder.txt_vaqti.setText(r_l_s_t.getVaqti());
        holder.txt_fio.setText(r_l_s_t.getFio());
        holder.txt_jarayon.setText(r_l_s_t.getJarayon());
        holder.txt_bolim.setText(r_l_s_t.getBolim());
        holder.txt_tartib.setText(r_l_s_t.getTartib());

        return  row;
    }
}
