package com.valmera.gold_valley_zavod.Laboratoriya;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_stanok_list;

import java.util.List;

/**
 * Shows the chosen vishelkas as chips. The adapter keeps the caller's list itself, not a copy, so
 * the caller changes that list in place and then calls notifyDataSetChanged. The close button only
 * reports the position to the listener; the listener removes the item.
 */
public class ChipsAdapter extends RecyclerView.Adapter<ChipsAdapter.ViewHolder> {

    List<Volocheniya_stanok_list> items;
    OnRemoveListener listener;

    public ChipsAdapter(List<Volocheniya_stanok_list> items, OnRemoveListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(items.get(position).getNomi());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View ibClose;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ibClose = itemView.findViewById(R.id.ibClose);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it is current even after earlier
                    // chips were removed.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemRemoved(position);
                    }
                }
            });
        }
    }
}
