/*
 * Shows optional header and footer views around the items of a caller's adapter by installing a
 * wrapping adapter in its place. The wrapper lists headers first, then the inner adapter's items,
 * then footers. It maps positions back to the inner adapter for binding, ids and view types, and
 * marks header and footer rows with fixed negative view types. An observer on the inner adapter
 * re-reports its changes on the wrapper with positions moved past the headers. setAdapter empties
 * both view lists, so headers and footers are added after it. Because the wrapper shares those
 * lists, later additions show up the next time counts are read.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加header和footer的RecyclerView
 */
public class HeaderFooterRecyclerView extends RecyclerView {
    public HeaderFooterRecyclerView(Context context) {
        super(context);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // The scroll is posted to the view's message queue instead of running at once, so the call
        // returns before any scrolling and the scroll runs after work already queued on the UI
        // thread.
        post(() -> HeaderFooterRecyclerView.super.scrollBy(dx, dy));
    }

    /**
     * Forwards each change reported by originalAdapter to wrappedAdapter, with positions shifted
     * past the headers and counts as given.
     */
    private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full-change signal carries no positions, so it becomes a full refresh of the
            // wrapper, headers and footers included.
            wrappedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with one header, an inner change at position 2 is reported on the wrapper
            // at position 3.
            wrappedAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrappedAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrappedAdapter.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrappedAdapter.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrappedAdapter.notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
        }
    };

    /**
     * The caller's adapter, which the observer watches; it may be null.
     */
    private Adapter originalAdapter;
    /**
     * The HeaderFooterAdapter actually installed on RecyclerView, and the one the observer
     * notifies.
     */
    private Adapter wrappedAdapter;

    @Override
    public void setAdapter(Adapter adapter) {
        // Headers or footers added before this call are dropped, so they must be added after
        // setting the adapter.
        _clearFooterViews();
        _clearHeaderViews();
        if (originalAdapter != null) {
            // Detaching from the previous adapter keeps its later notifications from reaching the
            // new wrapper.
            originalAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        originalAdapter = adapter;
        // A null adapter still gets a wrapper, and its count then covers only headers and footers.
        super.setAdapter(wrappedAdapter = new HeaderFooterAdapter(headerViews, footerViews, originalAdapter));
        if (originalAdapter != null) {
            originalAdapter.registerAdapterDataObserver(adapterDataObserver);
        }
    }

    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();

    /**
     * The list is cleared before adding, so it holds at most one header and a second call replaces
     * the first; onCreateViewHolder relies on this by always taking element 0.
     */
    public void addHeaderView(View view) {
        _clearHeaderViews();
        headerViews.add(view);
    }

    /**
     * Same rule for footers: at most one, and the newest call wins.
     */
    public void addFooterView(View view) {
        _clearFooterViews();
        footerViews.add(view);
    }

    public void _clearHeaderViews() {
        headerViews.clear();
    }

    public void _clearFooterViews() {
        footerViews.clear();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    private class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Adapter adapter;
        private List<View> headers;
        private List<View> footers;

        public HeaderFooterAdapter(List<View> headers, List<View> footers, Adapter adapter) {
            this.adapter = adapter;
            this.headers = headers;
            this.footers = footers;
        }

        private class FixedViewHolder extends RecyclerView.ViewHolder {
            public FixedViewHolder(View itemView) {
                super(itemView);
            }
        }

        public int getHeaderCount() {
            return headers.size();
        }

        public int getFooterCount() {
            return footers.size();
        }

        public boolean isHeader(int position) {
            // Headers take positions 0 to headers.size() - 1.
            return position >= 0 && position < headers.size();
        }

        public boolean isFooter(int position) {
            // Footers take the last footers.size() positions. Example: one header, three inner
            // items and one footer give a count of 5, with position 0 the header, 1 to 3 mapped to
            // inner positions 0 to 2, and 4 the footer.
            return position < getItemCount() && (position >= (getItemCount() - footers.size()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // -101 and -102 are the header and footer types from getItemViewType; the inner
            // adapter must not use these values for its own types, or its rows would be built
            // around the header or footer view.
            if (viewType == -101) {
                return new FixedViewHolder(headers.get(0));
            }
            if (viewType == -102) {
                return new FixedViewHolder(footers.get(0));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isHeader(position)) {
                // Header and footer rows show their fixed views and have nothing to bind.
                return;
            }
            if (isFooter(position)) {
                return;
            }
            // Shift into the inner adapter's range, e.g. wrapper position 3 with one header binds
            // inner position 2.
            position = position - getHeaderCount();
            int adapterCount = adapter.getItemCount();
            if (adapter != null && position < adapterCount) {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public long getItemId(int position) {
            if (adapter != null) {
                if (position >= getHeaderCount()) {
                    int adjPosition = position - getHeaderCount();
                    int adapterCount = adapter.getItemCount();
                    if (adjPosition < adapterCount) {
                        return adapter.getItemId(adjPosition);
                    }
                }
            }
            // Header and footer rows get -1, the value RecyclerView uses as NO_ID.
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return -101;
            }
            if (isFooter(position)) {
                return -102;
            }
            int adjPosition = position - getHeaderCount();
            // With a null inner adapter every position is a header or footer, so this line only
            // runs when an inner adapter exists.
            int adapterCount = adapter.getItemCount();

            if (adjPosition < adapterCount) {
                int type = adapter.getItemViewType(adjPosition);
                return type;
            }
            // Positions from 0 to getItemCount() - 1 that are neither header nor footer always
            // fall inside the inner range, so valid positions never reach this value.
            return -103;
        }

        @Override
        public int getItemCount() {
            if (adapter != null) {
                // Example: one header, one footer and 10 inner items give 12 rows.
                return getHeaderCount() + getFooterCount() + adapter.getItemCount();
            } else {
                return getHeaderCount() + getFooterCount();
            }
        }

        /**
         * Observers, including RecyclerView's own, attach to this wrapper, so inner adapter
         * notifications reach RecyclerView through the forwarding observer with shifted positions.
         */
        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
        }

    }
}
