/*
 * Shows a list of drawable resource ids as image items in a RecyclerView. Each new item is a
 * BackgroundImageView as wide as the value given to setItemWidth and as tall as the display, and
 * FIT_XY stretches the image to fill it. Binding looks up the id at the position and sets it as
 * the image resource. The width is read only when a view is created, so setItemWidth must be
 * called before the list lays out its items.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_library.widget.background_imageview.BackgroundImageView;

import java.util.List;

public class UnitImageAdapter extends RecyclerView.Adapter {

    public List<Integer> imageIds;
    public Context context;
    /**
     * Stays 0 until setItemWidth is called. It is also the fallback height when the display size
     * cannot be read.
     */
    private int itemWidth;

    public UnitImageAdapter(List<Integer> imageIds, Context context) {
        this.imageIds = imageIds;
        this.context = context;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSizePoint = new Point();
        // If the window manager is unavailable, the point stays at (0, 0).
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            display.getSize(outSizePoint);
        }
        int heightPixels = outSizePoint.y;
        // A zero display height falls back to itemWidth, which makes the item square; for example,
        // a width of 300 gives a 300x300 item.
        heightPixels = heightPixels == 0 ? this.itemWidth : heightPixels;
        BackgroundImageView imageView = new BackgroundImageView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, heightPixels);
        imageView.setLayoutParams(layoutParams);
        // FIT_XY stretches the image to the item's bounds and does not keep its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }


    public void bindImage(ImageViewHolder holder, int position) {
        //load data
        int id = imageIds.get(position);
        // The stored integer is used directly as a drawable resource id.
        holder.image.setImageResource(id);
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        BackgroundImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            // This cast works because onCreateViewHolder always supplies a BackgroundImageView as
            // the item view.
            this.image = (BackgroundImageView) itemView;
        }
    }
}
