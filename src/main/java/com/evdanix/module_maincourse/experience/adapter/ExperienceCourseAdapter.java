/*
 * Binds a list of trial-course days into RecyclerView rows and forwards row taps to a single
 * listener. Each row loads the day's image with a default picture for loading and errors, labels
 * the day by its position counted from 1, and shows the lock unless isOpen is 1. setItems can
 * replace the list at any time, and a null list shows no rows.
 */
package com.evdanix.module_maincourse.experience.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseBean;

import java.util.List;

/**
 * The days of a trial course longer than three days: the unit picture, "Day N", and a lock on the
 * days not open yet. A tap reports the day's position.
 */
public class ExperienceCourseAdapter extends RecyclerView.Adapter<ExperienceCourseAdapter.DayHolder> {
    private final Context context;
    private final boolean isFree;
    private List<ExperienceCourseBean> items;
    private OnItemClickListener listener;

    public ExperienceCourseAdapter(Context context, List<ExperienceCourseBean> items, boolean isFree) {
        this.context = context;
        this.items = items;
        this.isFree = isFree;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter before the rows change on
     * screen.
     */
    public void setItems(List<ExperienceCourseBean> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.mc_experience_course_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        ExperienceCourseBean bean = items.get(position);
        GlideUtil.loadImage(context, holder.picture, bean.getImg(), R.drawable.lib_main_background_default_normal, R.drawable.lib_main_background_default_normal);
        // The day number comes from the row position, not the bean: the third row reads as day 3
        // whatever its unitSerialNumber is.
        holder.day.setText(context.getString(R.string.mc_experience_course_day, position + 1));
        // Any isOpen other than 1, including 0, shows the lock.
        holder.lock.setVisibility(bean.getIsOpen() == 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens rather than at bind time, so it
                // follows moves made since binding; it can be RecyclerView.NO_POSITION while the
                // row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView day;
        final View lock;

        DayHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.imageView);
            day = view.findViewById(R.id.title);
            lock = view.findViewById(R.id.lockImageView);
        }
    }
}
