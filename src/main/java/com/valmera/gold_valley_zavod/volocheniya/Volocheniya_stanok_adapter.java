/*
 * Backs a list view of Volocheniya_stanok_list rows with a name search. The constructor keeps the
 * caller's list as the full source, and getCount, getItem and getView read whichever list is
 * currently shown. CustomFilter builds a case-insensitive name match from the full source and
 * publishes it by replacing the shown list. It also sets the filters field, which tells getCount
 * and getItem whether a filter is active. The layout id passed in chooses which text views each
 * row fills.
 */
package com.valmera.gold_valley_zavod.volocheniya;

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

public class Volocheniya_stanok_adapter extends BaseAdapter implements Filterable {
     int layout;
     /**
      * The list currently displayed; publishResults replaces it with each filter result, and an
      * empty search puts the full source back.
      */
     ArrayList<Volocheniya_stanok_list> menu_lists;
     /**
      * Holds the same reference as the caller's list and is never reassigned, so every filter pass
      * searches the complete set rather than the previous result.
      */
     ArrayList<Volocheniya_stanok_list> temp_array;
     Context context;
     CustomFilter customFilter;
     /**
      * Null when no search text is active. Otherwise it points to the same list as menu_lists, so
      * both branches of getCount and getItem agree.
      */
     ArrayList<Volocheniya_stanok_list> filters = null;

     public Volocheniya_stanok_adapter(Context context, int layout, ArrayList<Volocheniya_stanok_list> cat_list) {
          this.context = context;
          this.menu_lists = cat_list;
          this.temp_array=cat_list;
          this.layout=layout;
     }
     @Override
     public int getCount() {
          if (filters == null) {
               return menu_lists.size();
          } else {
               return filters.size();
          }
     }

     @Override
     public Volocheniya_stanok_list getItem(int position) {
          if (filters == null) {
               return menu_lists.get(position);
          } else {
               return filters.get(position);
          }
     }

     @Override
     public long getItemId(int position) {
          // The position doubles as the id, so an id refers to a different row after the list is
          // filtered.
          return position;
     }

     @Override
     public Filter getFilter() {
          // A single filter instance is created lazily and reused for every search.
          if (customFilter == null) {
               customFilter = new CustomFilter();
          }
          return customFilter;
     }

     public class ViewHolder{
          TextView txt_qoldiq,txt_nomi,txt_vishelka;
     }
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          View v = convertView;
          // A fresh holder is built on each call; when a recycled view arrives, it is replaced by
          // the holder stored in that view's tag.
          ViewHolder holder = new ViewHolder();

          if (v==null){
               LayoutInflater layoutInflater = (LayoutInflater)   context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               v= layoutInflater.inflate(layout,null);

               holder.txt_nomi=v.findViewById(R.id.txt_nomi);
               // Only item_sim and item_sim_vishelkalik look up the remainder view, and only the
               // latter looks up the wire view; item_vishelka and other layouts fill the name
               // alone.
               if (layout==R.layout.item_sim){
                    holder.txt_qoldiq=v.findViewById(R.id.txt_qoldiq);
               } else if (layout==R.layout.item_sim_vishelkalik){
                    holder.txt_qoldiq=v.findViewById(R.id.txt_qoldiq);
                    holder.txt_vishelka=v.findViewById(R.id.txt_vishelka);
               }
               v.setTag(holder);
          }else{
               holder = (ViewHolder) v.getTag();
          }

          // Reads menu_lists, which publishResults swaps for the filtered list, so a position here
          // matches what getCount reports.
          Volocheniya_stanok_list mylist = menu_lists.get(position);


          if (layout==R.layout.item_vishelka){
               // A row with name "K-12" and netto "35.4" shows "K-12 (35.4 кг)"; getNetto falls
               // back to the remainder or "0" when netto is empty.
               holder.txt_nomi.setText(String.format("%s (%s кг)", mylist.getNomi(), mylist.getNetto()));
          } else if (layout==R.layout.item_sim_vishelkalik){
               holder.txt_nomi.setText(mylist.getNomi());
               holder.txt_vishelka.setText(mylist.getKatanka_nomi());
               holder.txt_qoldiq.setText(mylist.getQoldiq());

          }else {
               holder.txt_nomi.setText(mylist.getNomi());

          }
          if (layout==R.layout.item_sim){
               holder.txt_qoldiq.setText(mylist.getQoldiq());
          }

          return v;
     }

     class CustomFilter extends Filter {

          @Override
          protected FilterResults performFiltering(CharSequence constraint) {
               FilterResults results = new FilterResults();
               // Null or empty text restores the full list, and publishing it sets filters to null,
               // so counting falls back to menu_lists.
               if (constraint != null && constraint.length() > 0) {
                    //CHANGE TO UPPER
                    String charString = constraint.toString().toUpperCase();

                    //STORE FILTERED ITEMS
                    ArrayList<Volocheniya_stanok_list> filters = new ArrayList<>();

                    // The search matches a substring in upper case on both sides: typing "ab"
                    // becomes "AB" and matches a name like "Cab-3". No matches gives an empty list
                    // with count 0.
                    for (int i = 0; i < temp_array.size(); i++) {
                         if (temp_array.get(i).getNomi().toUpperCase().contains(charString)) {
                              Volocheniya_stanok_list contacts = temp_array.get(i);
                              filters.add(contacts);
                         }
                    }
                    results.count = filters.size();
                    results.values = filters;

               } else {
                    // An empty search returns the full source list itself, not a copy.
                    results.count = temp_array.size();
                    results.values = temp_array;
               }
               return results;
          }

          @Override
          protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
               // The cast holds because performFiltering only ever stores an ArrayList of rows in
               // results.values.
               menu_lists = (ArrayList<Volocheniya_stanok_list>) results.values;
               filters = (constraint != null && constraint.length() > 0) ? menu_lists : null;
               notifyDataSetChanged();
          }
     }
}
