/*
 * Lists the word cards of one level in a horizontal strip that loads page by page, and opens the
 * detail screen for a tapped card. Every page request goes through loader.loadWordCardList and
 * lands in cardListObserver, which appends the data and records the page count. pageNo and
 * isRefresh are shared by the initial load, switchLevel, onLoadMoreRequested and onActivityResult.
 * Locked cards open a purchase dialog instead of the detail screen. When the detail screen
 * returns, its list and page replace the adapter contents so paging continues after the pages it
 * loaded. The scan buttons go through login and the camera permission before reaching the scanner.
 */
package com.evdanix.module_maincourse.wordCard.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dialog.BuyLevelDialog;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ScanManager;
import com.evdanix.module_library.widget.transformMenu.OnLevelClickListener;
import com.evdanix.module_library.widget.transformMenu.TransformMenuView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_maincourse.wordCard.adapter.WordCardAdapter;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;
import com.evdanix.module_maincourse.wordCard.view.activity.WordCardListModel;
import com.evdanix.module_maincourse.wordCard.viewmodel.WordCardViewModel;
import com.evdanix.module_maincourse.wordCard.widget.ScrollRecylerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class WordCardListActivity extends APresenter<WordCardListModel>
        implements BaseQuickAdapter.RequestLoadMoreListener {
    private TextView titleView;
    private ScrollRecylerView recyclerView;
    private TransformMenuView levelMenu;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private WordCardViewModel loader;
    /**
     * Current level; 1 when the launching intent carries no level.
     */
    private int levelId = 1;
    /**
     * True until the first load-more request and never reset afterwards, so only answers before
     * any load-more trigger slideOut.
     */
    private boolean isRefresh = true;
    /**
     * Last page requested; it is rolled back when that page comes back empty.
     */
    private int pageNo = 1;
    private boolean isQrCode;

    private int totalCount = 0;
    /**
     * Page count from the last non-empty answer; 0 before any answer.
     */
    private int pageCount = 0;

    /**
     * Fixed code 0, matched in onActivityResult to recognise the detail screen's result.
     */
    private int requestCode = 0;
    private WordCardAdapter adapter;

    /**
     * Launch entry used by the detail screen to reopen the list; the isQrCode flag only decides
     * whether the level menu starts collapsed.
     */
    public static void start(Context context, int levelId, boolean isQrCode) {
        Intent intent = new Intent(context, WordCardListActivity.class);
        intent.putExtra("INTENT_QR_CODE", isQrCode);
        intent.putExtra("level", levelId);
        context.startActivity(intent);
    }

    @Override
    protected ModelProvider<WordCardListModel> setModel()
    {
        return new WordCardListModel();
    }

    @Override
    protected void doCreate() {
        titleView = (TextView) get(R.id.txt_title);
        recyclerView = (ScrollRecylerView) get(R.id.recylerView);

        levelMenu = (TransformMenuView) get(R.id.view_menu);
        levelMenu.setOnLevelClickListener(new OnLevelClickListener() {
            @Override
            public void onLevelClick(int level) {
                switchLevel(level);
            }
        });

        loader = new WordCardViewModel(this);

        ArrayList<WordCardListBean> currentWords = new ArrayList<>();
        adapter = new WordCardAdapter(R.layout.mc_wc_adapter_word_card, currentWords);
        itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter view, View itemView, int position) {
                UmengEventTracker.track(WordCardListActivity.this, "word_card_info_click");
                // Without a network the detail screen is not opened, and a no-network view is
                // shown instead.
                if (!NetJudge.isNetworkAvailable(WordCardListActivity.this)) {
                    NoNetView noNetView = new NoNetView(WordCardListActivity.this);
                    noNetView.show();
                    return;
                }
                WordCardListBean bean = (WordCardListBean) view.getData().get(position);
                // Locked cards never reach the detail screen; the level menu collapses and a
                // purchase dialog opens.
                if (bean.isLock()) {
                    if (levelMenu != null) {
                        levelMenu.collapse();
                    }
                    new BuyLevelDialog(WordCardListActivity.this).show();
                } else {
                    if (levelMenu != null) {
                        levelMenu.collapse();
                    }
                    // The adapter's whole list is passed, not just the tapped card, so the detail
                    // screen can page through it and fetch further pages itself.
                    ArrayList<WordCardListBean> curCardList = (ArrayList<WordCardListBean>) view.getData();
                    Intent intent = new Intent(WordCardListActivity.this, WordCardDetailActivity.class);
                    intent.putExtra("ItemId", bean.getLevelWordCardId());
                    intent.putExtra("intent_card_cur_page_no", pageNo);
                    intent.putExtra("intent_card_page_size", 15);
                    intent.putExtra("intent_level_id", levelId);
                    intent.putParcelableArrayListExtra("intent_card_list", curCardList);
                    // Tells the detail screen whether more pages exist. Example: pageNo 2 with
                    // pageCount 3 gives false, and pageNo 3 gives true.
                    intent.putExtra("intent_all_card_is_loaded", pageNo >= pageCount);
                    startActivityForResult(intent, requestCode);
                }
            }
        };
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setTransformMenuView(levelMenu);
        adapter.setOnLoadMoreListener(this, recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Each item gets a 50-pixel left gap and no other offset.
                outRect.set(50, 0, 0, 0);//分别为左上右下
            }
        });
        //按钮点击事件：
        periodMultiClick(new Consumer() {
            @Override
            public void accept(Object o) {
                BackgroundMusicManager.dispatch(12);
                openScanner();
            }
        }, get(R.id.card_select_to_scan_code), get(R.id.card_select_tv_scan));

        Intent intent = getIntent();
        isQrCode = intent.getBooleanExtra("INTENT_QR_CODE", false);
        if (isQrCode) {
            levelId = intent.getIntExtra("level", 1);
            levelMenu.collapse();
        } else {
            levelId = intent.getIntExtra("level", 1);
        }
        titleView.setText(String.format(getResources().getString(R.string.mc_wc_learn_card_word), levelId));

        loader.loadWordCardList(levelId, pageNo, 15, isRefresh)
                .observe(this, cardListObserver);
    }

    private void openScanner() {
        // Scanning needs login first, then the camera permission; ScanManager is created only when
        // the permission is granted.
        doOnUiThreadWithLogin(() -> requestCameraPermission());
    }

    private void requestCameraPermission() {
        obtainPermission(granted -> onCameraPermission(granted), Manifest.permission.CAMERA);
    }

    private void onCameraPermission(Boolean granted) {
        if (granted) {
            new ScanManager(WordCardListActivity.this, 3);
        }
    }


    public void back(View view) {
        finish();
    }

    /**
     * Resets paging to page 1 and empties the adapter before loading, so cards of the old level
     * are not mixed with the new level's pages; isRefresh keeps its current value.
     */
    public void switchLevel(int level) {
        titleView.setText(String.format(getResources().getString(R.string.mc_wc_learn_card_word), level));
        levelId = level;
        pageNo = 1;
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loader.loadWordCardList(levelId, pageNo, 15, isRefresh)
                .observe(this, cardListObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isQrCode = intent.getBooleanExtra("INTENT_QR_CODE", false);
        if (isQrCode) {
            levelId = intent.getIntExtra("level", 1);
            levelMenu.collapse();
        } else {
            levelId = intent.getIntExtra("level", 1);
        }
        // Reads the same extras as doCreate and reloads through switchLevel, which drops the old
        // level's cards.
        switchLevel(levelId);
    }

    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        // pageNo moves ahead before the answer arrives; cardListObserver undoes the step if the
        // page is empty.
        pageNo++;
        loader.loadWordCardList(levelId, pageNo, 15, isRefresh)
                .observe(this, cardListObserver);
    }

    private Observer<Result<List<WordCardListBean>>> cardListObserver = new Observer<Result<List<WordCardListBean>>>() {
        @Override
        public void onChanged(Result<List<WordCardListBean>> result) {

            // Null, missing or empty data ends paging: pageNo steps back, never below 1, and
            // load-more is disabled. Example: pageNo 4 with an empty page 4 becomes 3.
            if (result == null || result.getData() == null || result.getData().isEmpty()) {
                if (pageNo > 1) {
                    pageNo--;
                }
                adapter.setEnableLoadMore(false);
                return;
            }
            // Re-enables load-more after an earlier empty answer disabled it, for example after a
            // level switch.
            adapter.setEnableLoadMore(true);
            adapter.addData(result.getData());
            if (isRefresh) {
                recyclerView.slideOut();
            }
            // Clears the adapter's loading state so the next scroll to the end can request another
            // page.
            adapter.loadMoreComplete();

            totalCount = result.getTotal();
            // pageCount feeds the all-loaded flag passed to the detail screen on the next card
            // tap.
            pageCount = result.getPages();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen started with requestCode is handled; any other
        // result leaves the list as it was.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Adopts the detail screen's page, which is higher if it loaded extra pages, and keeps
            // the current pageNo when the extra is missing. Example: the list held page 1, the
            // detail screen fetched page 2 and returned 30 cards, so the next load-more asks for
            // page 3.
            pageNo = data.getIntExtra("intent_backed_cur_page", pageNo);
            adapter.getData().clear();
            LogUtil.logInfo(TAG, "backed_page:" + pageNo);
            ArrayList<WordCardListBean> backedList = data.getParcelableArrayListExtra("intent_backed_list");
            // Index of the card last shown in the detail screen, used to scroll the strip back to
            // it; -1 when the extra is missing.
            int wordIndex = data.getIntExtra("intent_backed_word_index", -1);
            recyclerView.scrollToPosition(wordIndex);
            adapter.addData(backedList);
            adapter.notifyDataSetChanged();
        }
    }
}
