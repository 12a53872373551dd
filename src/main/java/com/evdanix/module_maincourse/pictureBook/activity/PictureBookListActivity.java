/*
 * Shows a horizontally scrolling, paged list of picture books for one level, where the level comes
 * from the launch intent, a later intent or the level menu. Every level change resets paging and
 * asks the model for the first page, passing this activity as the callback. onListLoaded replaces
 * the shown books and decides whether load-more is on, while onListFailed appends its result's
 * data. Both callbacks edit bookList in place and then notify the adapter built on it. Tapping a
 * book opens its detail screen if it is bought, and otherwise shows the buy dialog.
 */
package com.evdanix.module_maincourse.pictureBook.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dialog.BuyLevelDialog;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.utils.ScanManager;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_library.widget.transformMenu.OnLevelClickListener;
import com.evdanix.module_library.widget.transformMenu.TransformMenuView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.adapter.PictureBookListAdapter;
import com.evdanix.module_maincourse.pictureBook.model.PictureBookListModel;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookBean;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookListCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本列表页
 */
public class PictureBookListActivity extends APresenter<PictureBookListModel> implements PictureBookListCallback {
    private TransformMenuView menuView;
    private RecyclerView recyclerView;


    private PictureBookListAdapter adapter;

    /**
     * Set only in initViews from the first launch intent, so onNewIntent collapses the menu
     * according to how the activity was first started.
     */
    private boolean fromQrCode;
    private int level;
    private final int pageSize = 15;
    /**
     * Holds the next page number to request, because every request passes pageIndex++.
     */
    private int pageIndex = 1;
    private List<PictureBookBean> bookList = new ArrayList<>();
    private TypefaceTextView titleView;

    /**
     * The extra keys written here are the ones read back in initViews and onNewIntent, where level
     * defaults to 1 when it is absent.
     */
    public static void start(Context context, int level, boolean fromQrCode) {
        Intent intent = new Intent(context, PictureBookListActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("from_qr_code", fromQrCode);
        context.startActivity(intent);
    }


    @Override
    protected ModelProvider<PictureBookListModel> setModel() {
        return new ModelProvider<PictureBookListModel>() {
            @Override
            public Class<? extends PictureBookListModel> getModelClass() {
                return PictureBookListModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_pb_activity_picture_book_list;
            }
        };
    }

    /**
     * Order matters: initViews assigns the views and level, which initListeners and
     * initRecyclerView use. initRecyclerView also fires the first load, which reads level.
     */
    @Override
    protected void doCreate() {
        initViews();
        initListeners();
        initRecyclerView();
    }

    /**
     * Runs when an existing instance is launched again. It takes the new level, refreshes the
     * title and reloads from page 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fromQrCode) {
            level = intent.getIntExtra("level", 1);
            menuView.collapse();
        } else {
            level = intent.getIntExtra("level", 1);
        }
        titleView.setText(getString(R.string.mc_pb_picture_list_title, level));
        loadFirstPage();
    }

    private void initViews() {
        menuView = (TransformMenuView) get(R.id.view_menu);
        recyclerView = (RecyclerView) get(R.id.recycler_view);
        titleView = (TypefaceTextView) get(R.id.title);
        // One scan action is bound to both the scan card and its label.
        periodMultiClick(new Consumer() {
            @Override
            public void accept(Object o) {
                BackgroundMusicManager.dispatch(12);
                onScanClick();
            }
        }, get(R.id.card_select_to_scan_code), get(R.id.card_select_tv_scan));


        // The title format string takes level, so level must be read before the title is set.
        if (getIntent() != null) {
            Intent intent = getIntent();
            level = intent.getIntExtra("level", 1);
            fromQrCode = intent.getBooleanExtra("from_qr_code", false);
            if (fromQrCode) {
                menuView.collapse();
            }
        }
        titleView.setText(getString(R.string.mc_pb_picture_list_title, level));
    }

    /**
     * 点击扫码
     */
    private void onScanClick() {
        // Scanning runs only after the login check and camera permission succeed, and ScanManager
        // is created only when permission is granted.
        doOnUiThreadWithLogin(() -> requestCameraPermission());
    }

    /**
     * 请求摄像机权限并处理权限请求结果.
     */
    private void requestCameraPermission() {
        obtainPermission(granted -> onPermissionResult(granted), Manifest.permission.CAMERA);
    }

    /**
     * 扫描二维码
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            new ScanManager(this, 2);
        }
    }


    private void initListeners() {
        periodClick(get(R.id.back), 1000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                finish();
            }
        });
        menuView.setOnLevelClickListener(new OnLevelClickListener() {
            @Override
            public void onLevelClick(int clicked) {
                Log.i(TAG, "levelOneClick: " + clicked);
                // Tapping the level already shown is ignored, so the list is not reloaded.
                if (level != clicked) {
                    level = clicked;
                    titleView.setText(getString(R.string.mc_pb_picture_list_title, level));
                    loadFirstPage();
                }
            }
        });

    }

    private void initRecyclerView() {
        adapter = new PictureBookListAdapter(R.layout.mc_pb_item_picture_book, bookList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Keeps up to five off-screen item views cached.
        recyclerView.setItemViewCacheSize(5);
        adapter.setLoadMoreView(new PictureBookLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the next page with the first-page flag false. For example, after page 1
                // loads, pageIndex is 2, so page 2 is requested and pageIndex becomes 3.
                adapter.loadMoreEnd(false);
                model.loadList(level, pageIndex++, pageSize, false, PictureBookListActivity.this);
            }
        });


        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UmengEventTracker.track(PictureBookListActivity.this, "painting_book_info_click");
                // With no network, a toast is shown and the tap does nothing else.
                if (checkIfNoNetWithToast()) {
                    return;
                }
                // An empty list shows the buy dialog. Otherwise the tapped position indexes
                // bookList: isBuy equal to 1 opens the detail screen with that book's id, and any
                // other value shows the buy dialog. Confirming the dialog collapses the menu.
                if (bookList == null || bookList.size() == 0) {
                    BuyLevelDialog buyLevelDialog = new BuyLevelDialog(PictureBookListActivity.this);
                    buyLevelDialog.setIClick(new BuyLevelDialog.OnBuyLevelListener() {
                        @Override
                        public void onSubmit() {
                            menuView.collapse();
                        }
                    });
                    buyLevelDialog.show();
                } else if (bookList.get(position).getIsBuy() == 1) {
                    //跳转到详情
                    PictureBookMainDetailActivity.start(PictureBookListActivity.this, bookList.get(position).getLevelCartoonbooksId());
                    menuView.collapse();
                } else {
                    BuyLevelDialog buyLevelDialog = new BuyLevelDialog(PictureBookListActivity.this);
                    buyLevelDialog.setIClick(new BuyLevelDialog.OnBuyLevelListener() {
                        @Override
                        public void onSubmit() {
                            menuView.collapse();
                        }
                    });
                    buyLevelDialog.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    /**
     * Requests page 1 with the first-page flag true, leaving pageIndex at 2. For example, after
     * three pages pageIndex is 4, which is reset to 1, and page 1 is requested.
     */
    private void loadFirstPage() {
        if (pageIndex != 1) {
            pageIndex = 1;
        }
        model.loadList(level, pageIndex++, pageSize, true, this);
    }


    /**
     * Slides the list in from one own-width to the right over 1000 ms. The view is made visible
     * first so the animation can be seen.
     */
    private void playShowAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(1000);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.startAnimation(animation);
    }


    @Override
    public void onListLoaded(Result<List<PictureBookBean>> result) {
        // One page or fewer turns load-more off. For example, a result with 3 pages turns it on.
        if (result.getPages()<=1){
            adapter.setEnableLoadMore(false);
        }else {
            adapter.setEnableLoadMore(true);
        }
        // Clearing the list first makes this a replacement, not an append.
        bookList.clear();
        bookList.addAll(result.getData());
        adapter.notifyDataSetChanged();
        playShowAnimation();
    }

    @Override
    public void onListFailed(Result<List<PictureBookBean>> result) {
        // Stops the load-more indicator and appends this result's data. Load-more is turned off
        // once total is below pageIndex, for example a total of 2 with pageIndex 3 after page 2
        // was requested.
        adapter.loadMoreComplete();
        bookList.addAll(result.getData());
        adapter.notifyDataSetChanged();
        if (result.getTotal() < pageIndex) {
            adapter.setEnableLoadMore(false);
        }
    }

    /**
     * Points the loading, failed and ended states at the same view id, so one view serves all
     * three states.
     */
    private class PictureBookLoadMoreView extends LoadMoreView {
        @Override
        public int getLayoutId() {
            return R.layout.lib_page_item_load_more;
        }

        @Override
        protected int getLoadingViewId() {
            return R.id.loading_view;
        }

        @Override
        protected int getLoadFailViewId() {
            return R.id.loading_view;
        }

        @Override
        protected int getLoadEndViewId() {
            return R.id.loading_view;
        }
    }
}
