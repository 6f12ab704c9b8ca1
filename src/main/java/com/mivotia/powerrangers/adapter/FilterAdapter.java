/*
 * Shows filter thumbnails and frames the checked one in yellow. Each thumbnail's drawable is
 * looked up at bind time by the LabeledChoice's title. A tap reports the position to the listener,
 * which may change the checked flags, and then the whole list is redrawn so both the old frame and
 * the new frame update.
 */
package com.mivotia.powerrangers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.model.LabeledChoice;

import java.util.ArrayList;

/**
 * The effects list: each filter's thumbnail is the drawable named by its title, and the checked
 * one is framed.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private Context context;
    private ArrayList<LabeledChoice> items;
    private FilterClickListener filterClickListener;

    public interface FilterClickListener {
        void onItemClick(View view, int position);
    }

    public FilterAdapter(Context context, ArrayList<LabeledChoice> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener(FilterClickListener listener) {
        filterClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LabeledChoice item = items.get(position);
        // The title must equal a drawable's resource name. getIdentifier returns 0 when no
        // drawable has that name, and the view then shows no image.
        holder.filterImage.setImageResource(context.getResources().getIdentifier(item.title, "drawable", context.getPackageName()));
        // Both branches set the background because rows are recycled. The transparent reset stops
        // a reused view from keeping an earlier row's yellow frame.
        holder.filterImage.setBackgroundColor(item.checked ? Color.YELLOW : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView filterImage;

        ViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.img_filter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (filterClickListener != null) {
                filterClickListener.onItemClick(v, getAdapterPosition());
            }
            // The listener moves the check; the list is drawn again to show it.
            notifyDataSetChanged();
        }
    }
}
