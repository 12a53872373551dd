/*
 * Wraps a ViewPager in a LinearLayout to show overlapping, scaled collection pages, and reports
 * page, scroll and item events to one StateListener. The constructor inflates the pager layout,
 * and onFinishInflate finds the pager and registers its listeners. A posted setupPager then
 * applies a negative margin and a PageScaleTransformer once the width is known. setAdapter gives
 * the adapter that transformer and an item listener whose previous and next callbacks move the
 * pager one page.
 */
package com.evdanix.module_user.parentcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.adapter.BasePagerAdapter;
import com.evdanix.module_user.parentcenter.adapter.transform.PageScaleTransformer;

public class CollectionExhibitView extends LinearLayout {
    private ViewPager viewPager;
    private BasePagerAdapter adapter;
    /**
     * The three -1 values mark settings as unset; setupPager replaces a margin of -1 or less with
     * -0.5, while scale and translation reach the transformer as they are.
     */
    private float itemScale = -1;
    private float itemTransY = -1;
    private float itemMargin = -1;
    private PageScaleTransformer pageTransformer;
    private StateListener stateListener;
    private BasePagerAdapter.OnPagerItemListener itemClickListener;

    public CollectionExhibitView(Context context) {
        this(context, null);
    }

    public CollectionExhibitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionExhibitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addItemView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initPager runs only here, and Android calls onFinishInflate only after inflation from
        // XML, so a view built in code has no viewPager.
        initPager();
    }

    private void addItemView(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.user_collection_exhibit_view, this, false));
    }

    private void initPager() {
        try {
            // With splitting off, one touch sequence is not divided among several children.
            setMotionEventSplittingEnabled(false);
            viewPager = findViewById(R.id.pc_collection_pager);
            // Posting defers setupPager until after layout, when getWidth returns the real width
            // that the margin is based on.
            viewPager.post(this::setupPager);
            // 设置缓存的页面数量
            viewPager.setOffscreenPageLimit(4);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The adapter must be set before the first page change, because this line
                    // dereferences it.
                    adapter.setCurrentPosition(position);
                    if (stateListener != null) {
                        stateListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    dispatchScrollState(state);
                }

            });

            itemClickListener = new BasePagerAdapter.OnPagerItemListener() {
                @Override
                public void onItemSelected(int position) {
                    if (stateListener != null) {
                        stateListener.onItemClick(position);
                    }
                }

                @Override
                public void onPrevious() {
                    scrollToPrevious();
                }

                @Override
                public void onNext() {
                    scrollToNext();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPager() {
        if (itemMargin <= -1) {
            itemMargin = -0.5f;
        }
        // A width of 1000 px with the default -0.5 gives a margin of -500 px, so neighbouring
        // pages overlap by half the width, and the transformer gets the positive 0.5.
        viewPager.setPageMargin((int) (viewPager.getWidth() * itemMargin));
        pageTransformer = new PageScaleTransformer(-itemMargin, itemScale, itemTransY);
        viewPager.setPageTransformer(false, pageTransformer);
    }

    private void dispatchScrollState(int state) {
        if (stateListener != null) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // The idle state is reported 50 ms late through notifyPageChanged; all other
                // states are reported at once.
                postDelayed(() -> notifyPageChanged(state), 50);
            } else {
                stateListener.onScrollStateChanged(state);
            }
        }
    }

    private void notifyPageChanged(int state) {
        // 已到末尾时上报 -1
        if (adapter.isAtEnd()) {
            // The listener then receives -1 instead of SCROLL_STATE_IDLE, so onScrollStateChanged
            // carries a state code, not a position.
            stateListener.onScrollStateChanged(-1);
        } else {
            stateListener.onScrollStateChanged(state);
        }
    }

    private void scrollToPrevious() {
        int pagerItem = viewPager.getCurrentItem();
        if (pagerItem > 0) {
            viewPager.setCurrentItem(pagerItem - 1, true);
        }
    }

    private void scrollToNext() {
        if (adapter != null) {
            int pagerItem = viewPager.getCurrentItem();
            // With 5 pages and current item 4 nothing happens; scrollToPrevious likewise stops at
            // item 0.
            if (pagerItem < adapter.getCount() - 1) {
                viewPager.setCurrentItem(pagerItem + 1, true);
            }
        }
    }

    public void setItemScale(float itemScale) {
        this.itemScale = itemScale;
        // Until setupPager builds the transformer the value is only stored and used when it is
        // built, as in setItemTransY.
        if (pageTransformer != null) {
            pageTransformer.setMinScale(itemScale);
        }
    }

    public void setItemTransY(float itemTransY) {
        this.itemTransY = itemTransY;
        if (pageTransformer != null) {
            pageTransformer.setTranslationY(itemTransY);
        }
    }

    public void setItemMargin(float itemMargin) {
        this.itemMargin = itemMargin;
        if (viewPager != null) {
            // The margin is computed in a post, after the pager has its width; before
            // onFinishInflate the value is only stored for setupPager.
            viewPager.post(this::updatePageMargin);
        }
    }

    private void updatePageMargin() {
        viewPager.setPageMargin((int) (viewPager.getWidth() * itemMargin));
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setAdapter(BasePagerAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            // pageTransformer exists only after the posted setupPager has run. An adapter that
            // comes before it (an answer faster than the first layout) sets the pager up first,
            // as the adapter needs the transformer for its side pages.
            if (pageTransformer == null) {
                setupPager();
            }
            this.adapter.setTransformer(pageTransformer);
            this.adapter.setOnItemClickListener(itemClickListener);
        }

        // A null adapter skips the wiring and clears the pager's adapter.
        viewPager.setAdapter(this.adapter);
    }

    public BasePagerAdapter getAdapter() {
        return this.adapter;
    }

    public void setCurrentPage(int page) {
        // Jumps without the smooth-scroll animation, and still fires onPageSelected when the page
        // changes.
        viewPager.setCurrentItem(page, false);
    }

    public interface StateListener {
        void onPageSelected(int position);

        void onScrollStateChanged(int position);

        void onItemClick(int position);
    }
}
