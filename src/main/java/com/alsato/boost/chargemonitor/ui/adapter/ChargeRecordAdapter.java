package com.alsato.boost.chargemonitor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.chargemonitor.model.ChargeRecord;
import com.welvelix.apphider.R;

import java.util.List;

public final class ChargeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * An adapter position that counts the none row as 0; -1 matches no row, so every icon starts
     * hidden.
     */
    public int selectedPosition = -1;
    public OnItemClickListener itemClickListener;
    public List<ChargeRecord> items;

    public interface OnItemClickListener {
        void onItemClick(int position, ChargeRecord charge);
    }

    public ChargeRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e9, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no list, getItemCount still reports 1, yet that single row is left unbound here.
        if (items == null) {
            return;
        }

        ChargeRecord ring;

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Position 0 is the fixed "none" entry placed before the items
        if (position == 0) {
            itemViewHolder.titleView.setText(context.getString(R.string.qb));
            itemViewHolder.iconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            return;
        }

        ring = items.get(position - 1);

        itemViewHolder.titleView.setText(ring.title);
        itemViewHolder.iconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // One extra for the none row, so three records give a count of 4.
            return items.size() + 1;
        } else {
            return 1;
        }
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.hi);
            titleView = (TextView) itemView.findViewById(R.id.tn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Clicks are ignored until both a listener and a list are set; position 0 yields a
            // fresh record on each click rather than one taken from items.
            if (itemClickListener != null && items != null) {
                ChargeRecord ring = null;
                if (position == 0) {
                    ring = new ChargeRecord();
                    ring.uri = Uri.parse("content://none");
                    ring.title = context.getString(R.string.qb);
                } else {
                    ring = items.get(position - 1);
                }
                itemClickListener.onItemClick(position, ring);
            }
        }
    }

}
