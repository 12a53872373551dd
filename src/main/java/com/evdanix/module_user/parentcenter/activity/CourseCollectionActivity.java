/*
 * Shows the user's collected courses in a paged carousel split into four tabs. Each tab keeps its
 * own adapter, next page number and last selected position in parallel arrays that tabIndexOf
 * indexes. Switching tabs reuses a cached adapter or requests page one, and swiping to where the
 * adapter wants more asks the model for the next page of five and appends it. One loading flag
 * covers every request, so tab clicks and further loads are ignored while one is in flight. Any
 * event from the relay reloads the current tab from page one, and an item click opens a detail
 * screen chosen by the tab.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.CourseBean;
import com.evdanix.module_user.parentcenter.adapter.CourseAdapter;
import com.evdanix.module_user.parentcenter.contract.CourseListPresenter;
import com.evdanix.module_user.parentcenter.view.CollectionExhibitView;

import io.reactivex.functions.Consumer;

import java.util.List;

public class CourseCollectionActivity extends APresenter<CourseListPresenter> {
    private CollectionExhibitView collectionView;
    private AppCompatTextView noContentView;
    private AppCompatTextView nameView;
    private AppCompatTextView titleView;
    private ImageView lightView;
    private View menuPanel;
    private ImageView menuView;

    /**
     * Page number to request next for each tab. It starts at 1 and is bumped after each non-empty
     * result, and slot order follows tabIndexOf.
     */
    private int[] nextPageNums = {1, 1, 1, 1};
    /**
     * Last selected carousel page for each tab, restored by switchTab when that tab is shown
     * again.
     */
    private int[] currentPositions = new int[4];
    private String currentTab = "animation";
    /**
     * Shared by all tabs: it is set before each loadCourses call and cleared first thing in each
     * callback, so at most one request is outstanding.
     */
    private boolean loading = false;

    private CourseAdapter animationAdapter = null;
    private CourseAdapter listenAdapter = null;
    private CourseAdapter singAdapter = null;
    private CourseAdapter oralAdapter = null;

    /**
     * Subscribed to the event relay in doCreate, and every event it receives reloads the current
     * tab.
     */
    Consumer<Object> busSubscriber;

    @Override
    protected ModelProvider<CourseListPresenter> setModel() {
        return new ModelProvider<CourseListPresenter>() {
            @Override
            public Class<? extends CourseListPresenter> getModelClass() {
                return CourseListPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_course_collection;
            }
        };
    }

    @Override
    protected void doCreate() {
        ScreenUtils.fitContainer(findViewById(R.id.container));
        initViews();
        // Loads the default animation tab first; the title and menu highlight set next match that
        // tab.
        switchTab(currentTab);
        showTitle(R.string.user_course_watch_cartoon);
        selectMenu(1);
        // menuView starts unselected, so this first toggle, a second after creation, slides the
        // menu panel right by its own width.
        menuPanel.postDelayed(this::toggleMenuPanel, 1000);

        busSubscriber = this::onBusEvent;
        EventRelay.getInstance().subscribe(this, busSubscriber);
    }

    private void onBusEvent(Object raw) {
        loadCurrentTab();
    }

    private void initViews() {
        collectionView = (CollectionExhibitView) get(R.id.pc_collection_exhibit);
        collectionView.setItemScale(0.639f);
        collectionView.setItemTransY(0.3f);
        collectionView.setStateListener(new CollectionExhibitView.StateListener() {
            @Override
            public void onPageSelected(int position) {
                // Asks the shown adapter whether this position needs more data and fetches the
                // next page for the current tab before recording the position.
                if (collectionView.getAdapter().shouldLoadMore(position)) {
                    loadTab(currentTab);
                }
                currentPositions[tabIndexOf(currentTab)] = position;
            }

            @Override
            public void onScrollStateChanged(int state) {
                // The light and course name show only while the scroll state is 0 and hide
                // otherwise; the name then follows the recorded position.
                setHeaderVisible(state == 0);
                updateTitleName();
            }

            @Override
            public void onItemClick(int position) {
                if (checkClickAccess()) {
                    openDetail(position);
                }
            }
        });

        noContentView = (AppCompatTextView) get(R.id.pc_course_no_content);
        nameView = (AppCompatTextView) get(R.id.pc_course_name);
        titleView = (AppCompatTextView) get(R.id.pc_course_title);
        lightView = (ImageView) get(R.id.pc_collection_light);
        menuPanel = get(R.id.pc_course_collection_menu_panel);
        menuView = (ImageView) get(R.id.pc_course_collection_menu);

        setOnClickListener(this, R.id.pc_course_back);
        bindMenuClicks();
    }

    /**
     * Reloads the current tab from scratch by resetting its page number to 1 and its position to
     * 0, then requesting five items. It does nothing while another request runs, or when the tab
     * has no adapter, so only a tab whose earlier load returned data is reloaded.
     */
    private void loadCurrentTab() {
        if (!loading) {
            // The tab is captured so the callback applies the result to the tab that was
            // requested, whatever currentTab is when it returns.
            String tab = currentTab;
            CourseAdapter adapter = adapterOf(tab);
            if (adapter != null) {
                loading = true;
                nextPageNums[tabIndexOf(tab)] = 1;
                currentPositions[tabIndexOf(tab)] = 0;
                model.loadCourses(nextPageNums[tabIndexOf(tab)],
                        5, tab,
                        (courses, totalCount) -> onFirstPageLoaded(tab, courses, totalCount));
            }
        }
    }

    /**
     * Replaces the tab's adapter with a fresh one holding the first page and puts it on the
     * carousel. A null or empty result drops the tab's adapter instead and shows the empty state.
     */
    private void onFirstPageLoaded(String tab, List courses, int totalCount) {
        loading = false;
        if (courses != null && courses.size() > 0) {
            CourseAdapter adapter = new CourseAdapter(this);
            adapter.setData(courses, totalCount);
            setAdapterFor(adapter, tab);

            collectionView.setAdapter(adapter);
            // Keeps the saved position inside the loaded items; for example, a saved 7 with 5
            // courses becomes 4.
            if (currentPositions[tabIndexOf(tab)] >= courses.size()) {
                currentPositions[tabIndexOf(tab)] = courses.size() - 1;
            }
            collectionView.setCurrentPage(currentPositions[tabIndexOf(tab)]);
            setContentVisible(true);
            updateTitleName();
            // After page 1 has loaded, the next load for this tab asks for page 2.
            nextPageNums[tabIndexOf(tab)] += 1;
        } else {
            setAdapterFor(null, tab);
            collectionView.setAdapter(null);
            setContentVisible(false);
        }
    }

    /**
     * On a first visit the tab has no adapter, so its first page is requested; if loading is
     * already true, only currentTab changes. Later visits reattach the cached adapter and restore
     * the saved page without any request.
     */
    private void switchTab(String tab) {
        currentTab = tab;
        CourseAdapter adapter = adapterOf(tab);
        if (adapter == null) {
            if (!loading) {
                loading = true;
                model.loadCourses(nextPageNums[tabIndexOf(tab)], 5, tab,
                        (courses, totalCount) -> onTabPageLoaded(tab, courses, totalCount));
            }
        } else {
            adapter = adapterOf(tab);
            collectionView.setAdapter(adapter);
            collectionView.setCurrentPage(currentPositions[tabIndexOf(currentTab)]);
            setContentVisible(adapter.getCount() > 0);
            updateTitleName();
        }
    }

    /**
     * Works like onFirstPageLoaded but restores no saved position. On an empty result it leaves
     * the tab's adapter null, so the next switchTab to that tab requests again.
     */
    private void onTabPageLoaded(String tab, List courses, int totalCount) {
        loading = false;
        if (courses != null && courses.size() > 0) {
            CourseAdapter adapter = new CourseAdapter(this);
            adapter.setData(courses, totalCount);
            setAdapterFor(adapter, tab);
            collectionView.setAdapter(adapter);
            updateTitleName();

            nextPageNums[tabIndexOf(tab)] += 1;
        }
        setContentVisible(courses != null && courses.size() > 0);
    }

    /**
     * Requests the next page for the given tab; onMorePagesLoaded appends the results to the tab's
     * existing adapter.
     */
    private void loadTab(String tab) {
        if (!loading) {
            loading = true;
            model.loadCourses(nextPageNums[tabIndexOf(tab)], 5, tab,
                    (courses, totalCount) -> onMorePagesLoaded(tab, courses, totalCount));
        }
    }

    /**
     * Appends the page to the tab's adapter and advances its page number; an empty or null result
     * leaves the page number as it was.
     */
    private void onMorePagesLoaded(String tab, List courses, int totalCount) {
        loading = false;
        if (courses != null && courses.size() > 0) {
            CourseAdapter adapter = adapterOf(tab);
            adapter.addData(courses);
            nextPageNums[tabIndexOf(tab)] += 1;
        }
    }

    /**
     * Maps tab keys to array slots 0 to 3, and any key other than the first three, "oralLanguage"
     * included, falls to slot 3. adapterOf and setAdapterFor use the same default, which keeps all
     * three in step.
     */
    private int tabIndexOf(String tab) {
        switch (tab) {
            case "animation":
                return 0;
            case "listenSong":
                return 1;
            case "singSong":
                return 2;
            default:
                return 3;
        }
    }

    /**
     * With no network the empty-state text stays hidden even when there is no content, while the
     * carousel and header follow visible.
     */
    private void setContentVisible(boolean visible) {
        if (checkIfNoNet()) {
            noContentView.setVisibility(View.INVISIBLE);
        } else {
            noContentView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
        collectionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setHeaderVisible(visible);
    }

    private void setHeaderVisible(boolean visible) {
        lightView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        nameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the name of the course at the current tab's recorded position. Nothing changes when
     * the tab has no adapter or the adapter returns null for that position.
     */
    private void updateTitleName() {
        CourseAdapter adapter = adapterOf(currentTab);
        if (adapter != null) {
            CourseBean course = adapter.getItem(currentPositions[tabIndexOf(currentTab)]);
            if (course != null) {
                nameView.setText(course.getName());
            }
        }
    }

    private CourseAdapter adapterOf(String tab) {
        switch (tab) {
            case "animation":
                return animationAdapter;
            case "listenSong":
                return listenAdapter;
            case "singSong":
                return singAdapter;
            default:
                return oralAdapter;
        }
    }

    /**
     * Passing null clears the tab's cached adapter, which makes switchTab request that tab again.
     */
    private void setAdapterFor(CourseAdapter adapter, String tab) {
        switch (tab) {
            case "animation":
                animationAdapter = adapter;
                break;
            case "listenSong":
                listenAdapter = adapter;
                break;
            case "singSong":
                singAdapter = adapter;
                break;
            default:
                oralAdapter = adapter;
        }
    }

    private void bindMenuClicks() {
        periodClick(get(R.id.pc_course_collection_menu), 1000, this::onMenuClick);
        periodClick(get(R.id.pc_course_collection_watch_cartoon), 1000, this::onCartoonClick);
        periodClick(get(R.id.pc_course_collection_listen_song), 1000, this::onListenClick);
        periodClick(get(R.id.pc_course_collection_sing_song), 1000, this::onSingClick);
        periodClick(get(R.id.pc_course_collection_tongue), 1000, this::onOralClick);
    }

    private void onMenuClick(View v) {
        toggleMenuPanel();
    }

    /**
     * Ignored while a request runs, so the title, menu highlight and tab cannot change while a
     * load is pending.
     */
    private void onCartoonClick(View v) {
        if (!loading) {
            showTitle(R.string.user_course_watch_cartoon);
            selectMenu(1);
            switchTab("animation");
        }
    }

    private void onListenClick(View v) {
        if (!loading) {
            showTitle(R.string.user_course_listen_song);
            selectMenu(2);
            switchTab("listenSong");
        }
    }

    private void onSingClick(View v) {
        if (!loading) {
            showTitle(R.string.user_course_sing_song);
            selectMenu(3);
            switchTab("singSong");
        }
    }

    private void onOralClick(View v) {
        if (!loading) {
            showTitle(R.string.user_course_tongue);
            selectMenu(4);
            switchTab("oralLanguage");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pc_course_back) {
            onBackPressed();
        }
    }

    /**
     * Called back from the no-network view. If the network is still missing it returns and leaves
     * the view up; otherwise it replays a deferred "TransToPage" open with the stored position,
     * then dismisses the view.
     */
    @Override
    public void onRequest(NoNetView noNetView) {
        if (checkIfNoNetWithToast()) {
            return;
        }
        if ("TransToPage".equals(noNetView.getAction())) {
            int pos = (int) noNetView.getExtra();
            openDetail(pos);
        }
        noNetView.dismiss();
    }

    /**
     * Tags 1 to 4 select the cartoon, listen, sing and tongue menu buttons in that order, and
     * exactly one of them ends up selected.
     */
    private void selectMenu(int tag) {
        get(R.id.pc_course_collection_watch_cartoon).setSelected(tag == 1);
        get(R.id.pc_course_collection_listen_song).setSelected(tag == 2);
        get(R.id.pc_course_collection_sing_song).setSelected(tag == 3);
        get(R.id.pc_course_collection_tongue).setSelected(tag == 4);
    }

    private void showTitle(int nameResId) {
        // The title is the shared course title string followed by the tab's own name.
        titleView.setText(getString(R.string.user_course_title).concat(getString(nameResId)));
    }

    /**
     * menuView's selected state records whether the panel is slid out. Selecting animates
     * translationX from 0 to the panel width in 500 ms, and deselecting animates it back to 0.
     */
    private void toggleMenuPanel() {
        if (menuView.isSelected()) {
            menuView.setSelected(false);
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuPanel, "translationX", 1.0f * menuPanel.getWidth(), 0);
            animator.setDuration(500);
            animator.start();
        } else {
            menuView.setSelected(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuPanel, "translationX", 0, 1.0f * menuPanel.getWidth());
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Looks up the course at position in the current tab's adapter and returns when there is none.
     * When noNetAlertWithAction returns true, the open is deferred with "TransToPage" and the
     * position, to be replayed through onRequest. Otherwise the detail screen is resolved by tag
     * through RouterT: the cartoon and listen tabs pass the unit id, and the sing and oral tabs
     * pass the object id.
     */
    private void openDetail(int position) {
        CourseAdapter adapter = adapterOf(currentTab);
        CourseBean course = adapter.getItem(position);
        if (course == null) {
            return;
        }
        if (noNetAlertWithAction("TransToPage", position)) {
            return;
        }
        if ("animation".equals(currentTab)) {
            Intent intent = new Intent(this, RouterT.getClassByTag("WatchCartoonsActivity"));
            intent.putExtra("unit_id", course.getUnitId());
            intent.putExtra("fromCollection", true);
            intent.putExtra("show_complete_dialog", false);
            startIntent(intent);
        } else if ("listenSong".equals(currentTab)) {
            Intent intent = new Intent(this, RouterT.getClassByTag("ListenSongActivity"));
            // The unit id goes in as a string through the shared builder, with the remaining
            // arguments fixed to constant values.
            ActivityIntents.LearnDetailIntentBuilder.putLearnDetailExtras(intent, String.valueOf(course.getUnitId()), true, null, -1, null, false, -1);
            startIntent(intent);
        } else if ("singSong".equals(currentTab)) {
            Intent intent = new Intent(this, RouterT.getClassByTag("SingSongDetailActivity"));
            intent.putExtra("songId", course.getObjectId());
            intent.putExtra("fromCollection", true);
            startIntent(intent);
        } else if ("oralLanguage".equals(currentTab)) {
            Intent intent = new Intent(this, RouterT.getClassByTag("KsDetailActivity"));
            intent.putExtra("oralId", course.getObjectId());
            intent.putExtra("fromCollection", true);
            startIntent(intent);
        }
    }

    private void startIntent(Intent intent) {
        startActivity(intent);
    }
}
