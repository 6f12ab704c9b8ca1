/*
 * Binds ToggleHolder entries to picture cells, building each image uri from the holder's text so
 * that one grid can mix bundled assets and files on disk. Taps go to an optional listener with the
 * cell's adapter position. ideaGrid sets no listener, so its cells only display.
 */
package com.mivotia.powerrangers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.model.ToggleHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A grid of pictures; each item's text is an asset path ("emoji1/x.png") or, starting with "/",
 * a file path.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ToggleHolder> items;
    private OnStickerClickListener stickerClickListener;

    public interface OnStickerClickListener {
        void onStickerClick(View view, int position);
    }

    public StickerAdapter(Context context, ArrayList<ToggleHolder> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        stickerClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String text = items.get(position).text;
        ImageLoader.getInstance().displayImage((text.startsWith("/") ? "file://" : "assets://") + text, holder.stickerImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView stickerImage;

        ViewHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_sticker);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (stickerClickListener != null) {
                stickerClickListener.onStickerClick(v, getAdapterPosition());
            }
        }
    }
}
