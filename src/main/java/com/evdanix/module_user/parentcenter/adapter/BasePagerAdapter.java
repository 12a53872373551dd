/*
 * Backs a ViewPager with a typed list plus one trailing load-more page while fewer than totalCount
 * items are loaded. Subclasses inflate and bind the item views; live ones are kept by position,
 * and destroyed ones are pooled for reuse. currentPosition drives the selected look, the shrinking
 * of neighbouring pages and how a click reaches the listener, by comparing it with the position
 * stored as each view's string tag. setTransformer must be called before any page is created,
 * because instantiateItem uses the transformer without a check.
 */
package com.evdanix.module_user.parentcenter.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.adapter.transform.PageScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter implements View.OnClickListener {
    private int currentPosition;
    private int totalCount;
    private LayoutInflater inflater;
    private OnPagerItemListener listener;
    private ArrayMap<Integer, View> views;
    private ArrayList<View> recycled;
    /**
     * This position gets one extra onSelected call when its view is created. It starts at 0 and
     * becomes -1 after use, so the first page is marked selected only once.
     */
    private int pendingPosition;
    private PageScaleTransformer transformer;

    Context context;
    List<T> items;

    BasePagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        views = new ArrayMap<>();
        recycled = new ArrayList<>();
        pendingPosition = 0;
    }

    public void setOnItemClickListener(OnPagerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: with 10 of 25 items loaded this returns 11; with 25 of 25 loaded it returns 25.
        if (items != null) {
            // One extra page for the "load more" item while not everything is loaded
            return items.size() < totalCount ? items.size() + 1 : items.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // position equal to items.size() can only be the load-more slot, and getCount adds that
        // slot only while items.size() < totalCount.
        if (items.size() == position) {
            view = inflater.inflate(R.layout.user_pager_item_load_more, container, false);
            view.setTag("LOAD_MORE");
        } else {
            view = recycled.isEmpty() ? inflater.inflate(getLayoutId(), container, false)
                    : recycled.remove(0);
            if (position == currentPosition) {
                onSelected(view);
            } else {
                onDeselected(view);
            }
            view.setTag(String.valueOf(position));
            bindItem(view, position);
            bindClick(view);
            views.put(position, view);
        }
        // Pages beside the current one start shrunk
        float scale;
        // Pages left of the current one shrink toward their right edge, and pages to the right
        // shrink toward their left edge. Both pivot at the container height times the
        // transformer's translationY factor, and the current page stays at scale 1.
        if (currentPosition > position) {
            scale = transformer.getMinScale();
            ViewCompat.setPivotX(view, container.getWidth());
            ViewCompat.setPivotY(view, container.getHeight() * transformer.getTranslationY());
        } else if (currentPosition < position) {
            scale = transformer.getMinScale();
            ViewCompat.setPivotX(view, 0);
            ViewCompat.setPivotY(view, container.getHeight() * transformer.getTranslationY());
        } else {
            scale = 1f;
            ViewCompat.setPivotX(view, 0);
            ViewCompat.setPivotY(view, 0);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTag(R.dimen.user_collection_page_scale_tag, scale);
        if (pendingPosition == position) {
            onSelected(view);
            pendingPosition = -1;
        }
        container.addView(view);
        return view;
    }

    abstract int getLayoutId();

    abstract void bindItem(View view, int position);

    @Override
    public int getItemPosition(Object object) {
        // The load-more page reports POSITION_NONE, so after notifyDataSetChanged the ViewPager
        // drops it and the slot can be rebuilt as a real item; every other page keeps its
        // position.
        if (((String) ((View) object).getTag()).equals("LOAD_MORE")) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only item views go to the pool; the load-more view was never put in views, so it is
        // simply dropped.
        View v = views.remove(position);
        if (v != null) {
            recycled.add(0, v);
        }
    }

    public void setTransformer(PageScaleTransformer transformer) {
        this.transformer = transformer;
    }

    private View getView(int position) {
        return views.get(position);
    }

    public void setCurrentPosition(int currentPosition) {
        // The old view is deselected before the field changes. getView returns null for a position
        // with no live view, so onSelected and onDeselected must accept null.
        onDeselected(getView(this.currentPosition));
        onSelected(getView(currentPosition));
        this.currentPosition = currentPosition;
    }

    private void bindClick(View view) {
        if (!handlesOwnClicks(view)) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (listener == null) return;
            // A tag that is not a number throws, and the catch below prints it. Example: with
            // currentPosition 3, tag 2 calls onPrevious, tag 3 calls onItemSelected(3) and tag 4
            // calls onNext.
            int position = Integer.parseInt((String) view.getTag());
            if (currentPosition == position) {
                listener.onItemSelected(position);
            } else if (currentPosition > position) {
                listener.onPrevious();
            } else {
                listener.onNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean handlesOwnClicks(View view) {
        return false;
    }

    public interface OnPagerItemListener {
        void onItemSelected(int currentPosition);

        void onPrevious();

        void onNext();
    }

    abstract void onSelected(View view);

    abstract void onDeselected(View view);

    public boolean shouldLoadMore(int position) {
        // Example: with 10 of 25 items loaded, position 8 or higher returns true and position 7
        // returns false.
        return position >= (items.size() - 2) && items.size() < totalCount;
    }

    public boolean isAtEnd() {
        return this.currentPosition == items.size();
    }

    public void setData(List<T> list, int totalCount) {
        // Keeps the list reference, so addData later appends into this same list; no
        // notifyDataSetChanged is sent here.
        this.items = list;
        this.totalCount = totalCount;
    }

    public void addData(List<T> list) {
        if (this.items != null) {
            this.items.addAll(list);
        } else {
            this.items = list;
        }
        notifyDataSetChanged();
    }

    public T getItem(int currentPosition) {
        if (this.items == null || currentPosition < 0 || currentPosition >= this.items.size()) {
            return null;
        }
        return this.items.get(currentPosition);
    }
}
