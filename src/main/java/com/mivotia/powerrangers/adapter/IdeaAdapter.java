/*
 * Binds IdeaItem entries to rows that show the name as text and the logo loaded by uri through the
 * shared ImageLoader instance. That instance must be initialised before the first bind. Taps are
 * forwarded with the row's adapter position to an optional listener, and what a tap opens is left
 * to that listener.
 */
package com.mivotia.powerrangers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivotia.powerrangers.Idea.IdeaItem;
import com.mivotia.powerrangers.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The home screen's more-apps list: each app's logo and name.
 */
public class IdeaAdapter extends RecyclerView.Adapter<IdeaAdapter.ViewHolder> {

    private Context context;
    /**
     * The owner's list is read live by bind and count, so changes show only after a notify call.
     */
    private ArrayList<IdeaItem> items;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public IdeaAdapter(Context context, ArrayList<IdeaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_idea, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdeaItem item = items.get(position);
        holder.nameText.setText(item.getName());
        // The loader ties each load to its ImageView, so when a recycled row is bound again the
        // earlier logo request for that view is replaced rather than landing in the wrong row.
        ImageLoader.getInstance().displayImage(item.getLogo(), holder.logoImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView logoImage;
        TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.img_logo);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
