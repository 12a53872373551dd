/*
 * Shows the user's collected problem items as a paged carousel, with the right and wrong counts of
 * the selected item, and lets the user retest or relearn that item. Pages of 10 come from
 * ProblemListPresenter.loadProblems, and each result arrives in a callback that clears the loading
 * flag, builds or extends the ProblemAdapter, and then sets the empty hint and the score overlay.
 * The first load, a refresh fired through EventRelay and a load-more asked for by the carousel all
 * share the loading flag, pageNum and currentPosition. When test or learn finds no network, the
 * retry comes back through onRequest with the same action tag.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.ProblemBean;
import com.evdanix.module_user.parentcenter.adapter.ProblemAdapter;
import com.evdanix.module_user.parentcenter.contract.ProblemListPresenter;
import com.evdanix.module_user.parentcenter.view.CollectionExhibitView;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ProblemCollectionActivity extends APresenter<ProblemListPresenter> {

    private CollectionExhibitView exhibitView;
    private ImageView lightView;
    private AppCompatTextView noContentText;
    private AppCompatTextView correctText, wrongText;
    private ImageView correctImage, wrongImage;
    private FeedbackTextView testAgainView;
    private FeedbackTextView learnAgainView;

    private ProblemAdapter adapter;
    /**
     * Index of the carousel item whose counts are shown and which test and learn act on;
     * refreshData resets it to 0.
     */
    private int currentPosition = 0;

    /**
     * Set in doCreate and handed to EventRelay's subscribe together with this activity.
     */
    Consumer<Object> eventListener;
    /**
     * Next page to request, starting at 1; it moves on only after a page arrives with at least one
     * item, so an empty page is requested again next time.
     */
    private int pageNum = 1;

    /**
     * Set while a request is in flight so that first load, refresh and load-more cannot start a
     * second request; each of the three result callbacks clears it first.
     */
    private boolean loading = false;

    @Override
    protected ModelProvider<ProblemListPresenter> setModel() {
        return new ModelProvider<ProblemListPresenter>() {
            @Override
            public Class<? extends ProblemListPresenter> getModelClass() {
                return ProblemListPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_problem_collection;
            }
        };
    }

    @Override
    protected void doCreate() {
        ScreenUtils.fitContainer(findViewById(R.id.container));
        initViews();
        loadNextPage();
        // reload the list from the first page whenever a refresh event arrives
        eventListener = object -> onRefreshEvent(object);
        EventRelay
                .getInstance()
                .subscribe(this, eventListener);
    }

    private void onRefreshEvent(Object object) {
        refreshData();
    }

    private void initViews() {
        exhibitView = get(R.id.pc_collection_exhibit);
        // Item geometry for this screen, given as fractions; the song screen passes its own
        // values.
        exhibitView.setItemScale(0.417f);
        exhibitView.setItemTransY(0.42f);
        exhibitView.setItemMargin(-0.38f);
        exhibitView.setStateListener(new CollectionExhibitView.StateListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter decides from the selected position whether the next page should be
                // fetched; loadMore drops the call while another load is running.
                if (exhibitView.getAdapter().shouldLoadMore(position)) {
                    loadMore();
                }
                currentPosition = position;
            }

            @Override
            public void onScrollStateChanged(int position) {
                // The score overlay is shown only when the reported value is 0 and is hidden
                // otherwise; showing it also refreshes the counts.
                setContentVisible(position == 0);
            }

            @Override
            public void onItemClick(int position) { }
        });
        LottieUtils.playLottie(get(R.id.pc_animation_background));
        noContentText = get(R.id.pc_problem_no_content);
        lightView = get(R.id.pc_collection_light);
        correctText = get(R.id.pc_problem_correct_text);
        correctImage = get(R.id.pc_problem_correct);
        wrongText = get(R.id.pc_problem_wrong_text);
        wrongImage = get(R.id.pc_problem_wrong);
        testAgainView = get(R.id.pc_problem_test_again);
        learnAgainView = get(R.id.pc_problem_learn_again);
        setOnClickListener(this,
                R.id.pc_problem_back,
                R.id.pc_problem_test_again,
                R.id.pc_problem_learn_again);
        // Endless vertical bobbing of both count icons between 10 and -10, with 1500 as the
        // duration argument.
        AnimationHelper.loopTranslateY(correctImage, 10f, -10f, null, 1500).start();
        AnimationHelper.loopTranslateY(wrongImage, 10f, -10f, null, 1500).start();
    }

    private void loadNextPage() {
        if (!loading) {
            loading = true;
            // The page number is not advanced here; showNextPage does that only after a non-empty
            // result.
            model.loadProblems(pageNum, 10, (array, page) -> showNextPage(array, page));
        }
    }

    private void showNextPage(List<ProblemBean> array, int page) {
        loading = false;
        // A null or empty list shows the empty hint and leaves the adapter and pageNum as they
        // were.
        if (array != null && array.size() > 0) {
            // A new adapter replaces any earlier one; later pages are appended through appendItems
            // instead.
            adapter = new ProblemAdapter(this);
            adapter.setData(array, page);
            exhibitView.setAdapter(adapter);
            // keep the selected position inside the loaded range
            if (currentPosition >= array.size()) {
                currentPosition = array.size() - 1;
            }
            exhibitView.setCurrentPage(currentPosition);
            updateScores();
            showEmptyState(true);
            // After a successful page, the next request goes for the following page.
            pageNum++;
        } else {
            showEmptyState(false);
        }
    }

    private void refreshData() {
        if (!loading) {
            // Starting over from page 1 and item 0 happens only when no load is in flight, so a
            // refresh event that arrives mid-load is dropped.
            pageNum = 1;
            currentPosition = 0;
            loading = true;
            model.loadProblems(pageNum, 10, (array, page2) -> showRefreshedPage(array, page2));
        }
    }

    private void showRefreshedPage(List<ProblemBean> array, int page) {
        loading = false;
        if (array != null && array.size() > 0) {
            adapter = new ProblemAdapter(this);
            adapter.setData(array, page);
            exhibitView.setAdapter(adapter);
            // currentPosition was reset to 0 in refreshData, so the carousel returns to its first
            // item.
            exhibitView.setCurrentPage(currentPosition);
            updateScores();
            showEmptyState(array.size() > 0);
            pageNum++;
        } else {
            // An empty refreshed list removes the adapter, so updateScores finds nothing and the
            // carousel shows no items.
            adapter = null;
            exhibitView.setAdapter(null);
            showEmptyState(false);
        }
    }

    private void loadMore() {
        if (!loading) {
            loading = true;
            model.loadProblems(pageNum, 10, (array, page2) -> appendItems(array, page2));
        }
    }

    private void appendItems(List<ProblemBean> array, int page2) {
        loading = false;
        if (array != null && array.size() > 0) {
            // Extends the current adapter instead of replacing it, so the carousel keeps its
            // position; an empty page leaves pageNum unchanged and is asked for again.
            adapter.addData(array);
            pageNum++;
        }
    }

    private void updateScores() {
        if (adapter != null) {
            // A null item leaves the previous count texts in place.
            ProblemBean bean = adapter.getItem(currentPosition);
            if (bean != null) {
                // Fills the localized templates with the item's right and wrong counts.
                String correct = String.format(getString(R.string.user_problem_correct), bean.getRightNum());
                String wrong = String.format(getString(R.string.user_problem_wrong), bean.getWrongNum());
                correctText.setText(correct);
                wrongText.setText(wrong);
            }
        }
    }

    private void showEmptyState(boolean show) {
        // true means there is content: the hint is hidden and both action buttons are shown; false
        // does the opposite.
        noContentText.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        learnAgainView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        testAgainView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        setContentVisible(show);
    }

    private void setContentVisible(boolean show) {
        if (show) {
            // Counts are refreshed before the overlay appears, so it shows the numbers of the
            // current item.
            updateScores();
            lightView.setVisibility(View.VISIBLE);
            correctText.setVisibility(View.VISIBLE);
            wrongText.setVisibility(View.VISIBLE);
            correctImage.setVisibility(View.VISIBLE);
            wrongImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps each view's layout space, so the surrounding views
            // do not move.
            lightView.setVisibility(View.INVISIBLE);
            correctText.setVisibility(View.INVISIBLE);
            wrongText.setVisibility(View.INVISIBLE);
            correctImage.setVisibility(View.INVISIBLE);
            wrongImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when the base class's access check fails.
        if (!checkClickAccess()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.pc_problem_back) {
            onBackPressed();
        } else if (id == R.id.pc_problem_test_again) {
            startTest();
        } else if (id == R.id.pc_problem_learn_again) {
            startLearn();
        }
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        // Replays the action stored when the no-network view was raised; while there is still no
        // network it returns early and the view stays open.
        if (checkIfNoNetWithToast()) {
            return;
        }
        String type = noNetView.getAction();
        // These tags match the ones startLearn and startTest pass to noNetAlertWithAction.
        if ("transToLearn".equals(type)) {
            startLearn();
        } else if ("transToTest".equals(type)){
            startTest();
        }
        noNetView.dismiss();
    }

    private void startTest() {
        // When the base class raises the no-network view, it is tagged transToTest and the method
        // stops; onRequest later calls this method again.
        if (noNetAlertWithAction("transToTest")) {
            return;
        }
        ProblemBean bean = adapter.getItem(currentPosition);
        if (bean != null) {
            // Microphone and storage permissions are requested; openTest launches practice only
            // when all of them were granted, and otherwise nothing happens.
            obtainPermission(allGranted -> openTest(bean, allGranted),
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    private void openTest(ProblemBean bean, Boolean allGranted) {
        if (allGranted) {
            // Opens the practice screen for the item's unit and level.
            ActivityIntents.PracticeLauncher.launch(this,
                    bean.getUnitId(),
                    true,
                    bean.getLevel(),
                    false);
        }
    }

    private void startLearn() {
        if (noNetAlertWithAction("transToLearn")) {
            return;
        }
        ProblemBean bean = adapter.getItem(currentPosition);
        if (bean != null) {
            // Opens the cartoon viewer for the item's unit; this path requests no permissions.
            ActivityIntents.WatchCartoonsLauncher.launch(
                    this,
                    bean.getUnitId());
        }
    }
}
