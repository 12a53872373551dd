/*
 * Shows a unit's dubbing items as pages in a depth-style pager and opens a recorded result or an
 * item's detail from each page. The presenter is asked for the list by unit id, and its answer
 * arrives in showDubList. That method builds one DepthLayout per item, then sets up the pager, so
 * items and layouts stay aligned by index. Arrow buttons move one page at a time and hide at
 * either end. Taps on the pager's edges reach the arrows through two throttled emitters set up in
 * initClicks. Bus events update one item's recording by id, and a KidsPlaceholder event closes the
 * screen.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.model.IndexedName;
import com.evdanix.module_maincourse.kidsPlay.model.KidsPlaceholder;
import com.evdanix.module_maincourse.kidsPlay.presenter.DubListPresenter;
import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;
import com.evdanix.module_maincourse.kidsPlay.viewpager.DepthLayout;
import com.evdanix.module_maincourse.kidsPlay.viewpager.DepthViewPager;
import com.evdanix.module_maincourse.kidsPlay.viewpager.DepthPageTransformer;
import com.evdanix.module_maincourse.kidsPlay.viewpager.DepthScroller;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.DubListView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DubListActivity extends APresenter<DubListPresenter> implements DubListView {
    private DepthViewPager viewPager;
    /**
     * Holds the emitter captured when the left-tap observable is subscribed in initClicks;
     * onLeftClick pushes the value 1 into it.
     */
    private ObservableEmitter<Integer> leftEmitter;
    private ObservableEmitter<Integer> rightEmitter;
    private FeedbackImageView leftButton;
    private FeedbackImageView rightButton;

    /**
     * One prebuilt page per entry of items, at the same index; updateItem and the adapter both
     * rely on this alignment.
     */
    private List<DepthLayout> layouts = new ArrayList<>();
    private List<DubListItemBean> items = new ArrayList<>();
    /**
     * Defaults to -1 when the launching intent carries no unit id.
     */
    private int unitId;
    private int levelId;
    private boolean experienceCourse;
    /**
     * Uptime in ms of the last accepted left-arrow tap, used for the 200 ms repeat guard.
     */
    private long lastLeftClickTime;
    private long lastRightClickTime;
    private boolean fromCollection = false;

    /**
     * The extra keys written here must match the ones doCreate reads back.
     */
    public static void start(Context context, int unitId, int levelId, boolean isExperience, boolean fromCollection) {
        Intent intent = new Intent(context, DubListActivity.class);
        intent.putExtra("key_unit_id", unitId);
        intent.putExtra("key_level", levelId);
        intent.putExtra("experienceCourse", isExperience);
        intent.putExtra("fromCollection", fromCollection);
        context.startActivity(intent);
    }

    @Override
    protected void doCreate() {
        if (getIntent() != null) {
            unitId = getIntent().getIntExtra("key_unit_id", -1);
            levelId = getIntent().getIntExtra("key_level", -1);
            experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
            fromCollection = getIntent().getBooleanExtra("fromCollection", false);
        }
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);

        // initClicks runs first so both emitters already exist before the list loads and
        // initViewPager registers the edge-tap callback that uses them.
        initClicks();
        model.loadDubList(unitId, this);

        // An IndexedName event carries an item id as index and the new recording as name;
        // updateItem matches the id against the loaded items.
        RxBus.getInstance().subscribeWithLifecycle(this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof IndexedName) {
                    IndexedName indexedName = (IndexedName) o;
                    LogUtil.logInfo("DubListActivity", "RecordChangeEvent:" + indexedName.index + ":" + indexedName.name);
                    updateItem(indexedName.index, indexedName.name);
                }
            }
        });

        // DubRecordResultActivity posts KidsPlaceholder when it jumps to the treasure screen, so
        // this list closes along with it.
        RxBus.getInstance().subscribeWithLifecycle(this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof KidsPlaceholder) {
                    finish();
                }
            }
        });
    }

    /**
     * Scans the items linearly and stops at the first whose id, parsed from its string form,
     * equals id. The page at the same index then redraws its record button; for ids "5" and "7"
     * and id 7, i is 1 and layouts.get(1) is refreshed. No match changes nothing.
     */
    private void updateItem(int id, String recordVideo) {
        for (int i = 0; i < items.size(); i++) {
            DubListItemBean item = items.get(i);
            if (Integer.valueOf(item.getId()) == id) {
                item.setRecordVideo(String.valueOf(recordVideo));
                layouts.get(i).refreshRecordButton(item);
                LogUtil.logInfo("DubListActivity", "update item " + id);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected ModelProvider<DubListPresenter> setModel() {
        return new ModelProvider<DubListPresenter>() {
            @Override
            public Class<? extends DubListPresenter> getModelClass() {
                return DubListPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_dub_list;
            }
        };
    }

    private void initClicks() {
        // Back closes the screen; periodClick is given a 2000 ms period.
        periodClick(get(R.id.kp_back), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                onBackClick((View) o);
            }

            private void onBackClick(View view) {
                finish();
            }
        });


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = SystemClock.uptimeMillis();
                // Drops taps that come within 200 ms of the last accepted one. For example, with
                // taps at 1000 and 1150 ms the second is ignored, because 150 is less than 200.
                // Uptime is unaffected by wall-clock changes.
                if (now - lastLeftClickTime < 200) {
                    return;
                }
                lastLeftClickTime = now;
                Log.i("DubListActivity", "accept: mBtnLeft");
                // Stops at the first page and does not wrap.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });


        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = SystemClock.uptimeMillis();
                if (now - lastRightClickTime < 200) {
                    return;
                }
                lastRightClickTime = now;
                Log.i("DubListActivity", "accept: mBtnRight");
                // Stops at the last index, items.size() - 1.
                if (viewPager.getCurrentItem() < items.size() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Taps on the pager's edges are forwarded to the arrow buttons through these emitters
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // The emitter is stored as soon as the subscribe call below runs, which happens at
                // once in initClicks.
                leftEmitter = emitter;
            }
        })
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleLeft((Integer) o);
                    }

                    private void handleLeft(Integer integer) {
                        Log.i("DubListActivity", "accept: left");
                        // Only the value 1 that onLeftClick sends is acted on. callOnClick runs
                        // the arrow's listener, so its 200 ms guard and bounds check still apply.
                        if (integer != 1) {
                            return;
                        }
                        leftButton.callOnClick();
                    }
                });

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                rightEmitter = emitter;
            }
        })
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleRight((Integer) o);
                    }

                    private void handleRight(Integer integer) {
                        // Only the value 2 that onRightClick sends is acted on.
                        if (integer != 2) {
                            return;
                        }
                        Log.i("DubListActivity", "accept: right");
                        rightButton.callOnClick();
                    }
                });
    }

    /**
     * Called only from showDubList after initLayouts, so layouts already holds one page per item.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.vp_main_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the prebuilt page for this position instead of inflating a new one.
                // Click handlers are attached again each time the page is instantiated, and they
                // capture this position.
                DepthLayout item = layouts.get(position);
                FeedbackImageView mRecord = item.findViewById(R.id.btn_record);
                AppCompatImageView mCoverClick = item.findViewById(R.id.click_container);
                periodClick(mRecord, 2000, new Consumer() {
                    @Override
                    public void accept(Object view) {
                        handleRecord((View) view);
                    }

                    private void handleRecord(View view) {
                        Log.i("DubListActivity", "accept: mRecord");
                        // Does nothing when there is no network.
                        if (DubListActivity.this.checkIfNoNetWithToast()) {
                            return;
                        }
                        // Opens the result only when this item already has a recorded video path.
                        if (items == null || items.size() == 0 || TextUtils.isEmpty(items.get(position).getRecordVideo())) {
                            return;
                        }
                        // Passing "cos" makes the result screen fetch credentials and a signed
                        // URL. The recording is then not treated as a local file, which that
                        // screen would delete on finish.
                        DubRecordResultActivity.start(DubListActivity.this,
                                items.get(position).getId(),
                                items.get(position).getRecordVideo(),
                                "cos",
                                items.get(position).getUserVideoId(),
                                levelId,
                                unitId,
                                experienceCourse,
                                fromCollection);
                    }
                });

                periodClick(mCoverClick, 2000, new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleCover((View) o);
                    }

                    private void handleCover(View view) {
                        Log.i("DubListActivity", "accept: mCoverClick");
                        if (items == null || items.size() == 0) {
                            return;
                        }
                        // The item's string id is parsed to an int for the detail screen.
                        DubDetailActivity.start(DubListActivity.this, Integer.valueOf(items.get(position).getId()), unitId, levelId, experienceCourse, fromCollection);
                    }
                });
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the layout stays in the list so it can be reused.
                container.removeView(layouts.get(position));
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
                // data change.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the layout itself, so identity is the match.
                return view == object;
            }
        });


        // The right arrow shows only when there are at least two pages; the left arrow is not
        // touched until a page is selected.
        if (items.size() > 1) {
            rightButton.setVisibility(View.VISIBLE);
        }

        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Taps on the pager's left and right edges go into the throttled emitters set up in
        // initClicks.
        viewPager.setIClickCallback(new DepthViewPager.ClickCallback() {
            @Override
            public void onLeftClick() {
                leftEmitter.onNext(1);
            }

            @Override
            public void onRightClick() {
                rightEmitter.onNext(2);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter() != null) {
                    // The last-page case is checked first. With 3 pages: position 2 hides the
                    // right arrow, position 0 hides the left arrow, and position 1 shows both.
                    if (viewPager.getAdapter().getCount() - 1 == position) {
                        rightButton.setVisibility(View.INVISIBLE);
                        leftButton.setVisibility(View.VISIBLE);
                    } else if (position == 0) {
                        rightButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A page change animates over 400 ms.
        setPagerScroller(this, viewPager, 400);
    }

    /**
     * Adds pages in item order, keeping layouts index-aligned with items.
     */
    private void initLayouts() {
        for (int i = 0; i < items.size(); i++) {
            DepthLayout layout = new DepthLayout(this);
            layout.setupView(items.get(i));
            layouts.add(layout);
        }
    }

    // Replaces the pager's scroller through reflection to set the page change duration
    private void setPagerScroller(final Context context, final ViewPager viewPager, final int duration) {
        try {
            // Looks the field up by the name "mScroller". If the lookup or the assignment throws, the
            // exception is only printed and the pager keeps its current scroller.
            Field mFieldScroller = ViewPager.class.getDeclaredField("mScroller");
            // The field is private, so access must be enabled before it can be written.
            mFieldScroller.setAccessible(true);
            DepthScroller scroller = new DepthScroller(
                    context, new AccelerateInterpolator());
            // The duration set here replaces the scroller's default timing for page changes.
            scroller.setDuration(duration);
            mFieldScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDubList(List<DubListItemBean> items) {
        // Stores the list reference. A null or empty list builds no pages and sets no adapter.
        this.items = items;
        if (items != null && items.size() != 0) {
            initLayouts();
            initViewPager();
        }
    }

    @Override
    public void showEmpty() {

    }
}
