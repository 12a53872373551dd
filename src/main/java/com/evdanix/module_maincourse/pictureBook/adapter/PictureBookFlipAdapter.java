/*
 * Supplies the pages of a flip view from a list of picture book detail items, one page per item,
 * with each item's position used as its id. getView inflates the page layout only when no recycled
 * view is passed in, and keeps the image view in a holder stored as the view's tag. On every call
 * it loads the item's image from a local file path through GlideUtil.
 */
package com.evdanix.module_maincourse.pictureBook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailItemBean;

import java.io.File;
import java.util.List;

public class PictureBookFlipAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so edits to the caller's list show up once the host refreshes
     * the adapter.
     */
    private List<PictureBookDetailItemBean> items;
    private Context context;
    private LayoutInflater inflater;

    public PictureBookFlipAdapter(List<PictureBookDetailItemBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlipViewHolder holder;

        // A null convertView means there is no page to recycle, so the layout is inflated and a
        // holder is created; otherwise the holder saved as the tag is reused.
        if (null == convertView) {
            holder = new FlipViewHolder();
            convertView = inflater.inflate(R.layout.mc_pb_flip_view_page, parent, false);
            holder.cover = (AppCompatImageView) convertView.findViewById(R.id.card);
            convertView.setTag(holder);
        } else {
            holder = (FlipViewHolder) convertView.getTag();
        }

        // getImage is used as a file path, so it must not be null: new File(null) throws
        // NullPointerException.
        String path = items.get(position).getImage();
        GlideUtil.loadImage(context, new File(path), holder.cover);
        return convertView;
    }

    static class FlipViewHolder {
        AppCompatImageView cover;
    }

}
