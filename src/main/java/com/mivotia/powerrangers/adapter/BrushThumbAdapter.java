/*
 * Binds a list of image uris to brush thumbnails, one row per uri. Each image is loaded through
 * the ImageLoader passed to the constructor rather than through the shared instance. A tap is
 * passed on with the holder's current adapter position to an optional listener that is set after
 * construction. The adapter keeps no selection state of its own.
 */
package com.mivotia.powerrangers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivotia.powerrangers.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The brush list: each thumbnail uri ("assets://brushthumb/bN.png") is shown through the given
 * loader.
 */
public class BrushThumbAdapter extends RecyclerView.Adapter<BrushThumbAdapter.ViewHolder> {

    private Context context;
    /**
     * The list is held by reference and read on every bind and count, so changes the owner makes
     * show only after a notify call.
     */
    private ArrayList<String> uris;
    private ImageLoader imageLoader;
    private BrushThumbClickListener brushThumbClickListener;

    public interface BrushThumbClickListener {
        void onItemClick(View view, int position);
    }

    public BrushThumbAdapter(Context context, ArrayList<String> uris, ImageLoader imageLoader) {
        this.context = context;
        this.uris = uris;
        this.imageLoader = imageLoader;
    }

    public void setClickListener(BrushThumbClickListener listener) {
        brushThumbClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brush_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        imageLoader.displayImage(uris.get(position), holder.brushImage);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView brushImage;

        ViewHolder(View itemView) {
            super(itemView);
            brushImage = (ImageView) itemView.findViewById(R.id.img_brush);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing. getAdapterPosition can return NO_POSITION
            // (-1) while a row is being removed, and the listener receives that value as it is.
            if (brushThumbClickListener != null) {
                brushThumbClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
