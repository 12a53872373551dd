/*
 * Shows the picture book found by a QR scan. doCreate reads the "ItemId" extra and asks the
 * fetcher to load the book, passing this activity as the callback. onDetailLoaded stores the bean,
 * shows the title and cover, and reveals the more-books button for bought books. The buttons open
 * the reader or the level's book list, but only once bookDetail has arrived.
 */
package com.evdanix.module_maincourse.pictureBook.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.model.PictureBookDetailFetcher;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookDetailCallback;

import io.reactivex.functions.Consumer;

/**
 * 功能：扫码结果页面
 */
public class PictureBookQRScanResultActivity extends APresenter<PictureBookDetailFetcher> implements PictureBookDetailCallback {

    private AppCompatImageView scanMask;
    private TypefaceTextView titleView;
    private PictureBookDetailBean bookDetail;
    private int itemId;

    @Override
    protected ModelProvider<PictureBookDetailFetcher> setModel() {
        return new ModelProvider<PictureBookDetailFetcher>() {

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_pb_activity_picture_book_scan;
            }

            @Override
            public Class<? extends PictureBookDetailFetcher> getModelClass() {
                return PictureBookDetailFetcher.class;
            }
        };
    }

    @Override
    protected void doCreate() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            // The id defaults to -1 when the extra is missing and is passed to the fetcher
            // unchanged.
            itemId = intent.getIntExtra("ItemId", -1);
        }

        bindViews();
        bindClicks();
        // bookDetail stays null until onDetailLoaded runs, so taps before then do nothing.
        model.loadDetail(itemId, this);
    }

    @Override
    public void onDetailLoaded(PictureBookDetailBean detail) {
        bookDetail = detail;
        // The button is only ever made visible here, never hidden again.
        if (detail.getIsBuy() == 1) { //已购
            get(R.id.btn_more_book).setVisibility(View.VISIBLE);
        }

        titleView.setText(detail.getTitle());
        GlideUtil.loadImage(this, scanMask, detail.getCoverScanPicUrl(), R.drawable.mc_pb_bg_picture_book_default);
    }

    private void bindViews() {
        scanMask = (AppCompatImageView) get(R.id.scan_mask);
        titleView = (TypefaceTextView) get(R.id.title);
    }

    private void bindClicks() {
        periodClick(get(R.id.back), 1000, this::onBackClick);
        periodClick(get(R.id.btn_start_read), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // The network check comes first, so with no network a toast appears even before
                // the detail has loaded.
                if (!NetJudge.isNetworkAvailable(PictureBookQRScanResultActivity.this)) {
                    ToastUtils.showLong(PictureBookQRScanResultActivity.this, "请打开网络后重试");
                    return;
                }
                if (null != bookDetail) {
                    // The reader is started with the scanned itemId, not an id taken from
                    // bookDetail.
                    PictureBookMainDetailActivity.start(PictureBookQRScanResultActivity.this, itemId);
                }
            }
        });

        periodClick(get(R.id.btn_more_book), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // The bought status is checked again here, as well as through the button's
                // visibility.
                if (null != bookDetail && bookDetail.getIsBuy() == 1) {
                    PictureBookListActivity.start(PictureBookQRScanResultActivity.this, bookDetail.getLevelId(), true);
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

}
