/*
 * Binds picture book entries into rows of a quick adapter. For each row it registers child clicks
 * on the cover and the title button, which the host receives through the adapter's child-click
 * listener. It shows a lock overlay for books not bought, loads the cover URL with a default
 * drawable and sets the title.
 */
package com.evdanix.module_maincourse.pictureBook.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookBean;

import java.util.List;

public class PictureBookListAdapter extends BaseQuickAdapter<PictureBookBean, BaseViewHolder> {

    public PictureBookListAdapter(int layoutResId, List<PictureBookBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PictureBookBean item) {
        // convert only delegates, so a subclass can override bindBookView to change how a row is
        // drawn.
        bindBookView(helper, item);
    }

    protected void bindBookView(BaseViewHolder helper, PictureBookBean book) {
        helper.addOnClickListener(R.id.mask);
        helper.addOnClickListener(R.id.btn_title);

        AppCompatImageView bgImageView = helper.getView(R.id.mask);
        FeedbackTextView nameTextView = helper.getView(R.id.btn_title);

        View masklockView = helper.getView(R.id.mask_lock_view);
        AppCompatImageView lockImageView = helper.getView(R.id.lock_view);

        // An isBuy of 0 shows both the mask and the lock icon, and any other value hides them.
        // Both branches set visibility because rows are recycled and a view may still carry the
        // previous book's state.
        if (book.getIsBuy() == 0) {
            masklockView.setVisibility(View.VISIBLE);
            lockImageView.setVisibility(View.VISIBLE);
        } else {
            masklockView.setVisibility(View.GONE);
            lockImageView.setVisibility(View.GONE);
        }

        // Logs the cover URL under the adapter's name each time a row is bound.
        LogUtil.logInfo("PictureBookListAdapter", book.getCoverPicUrl());
        GlideUtil.loadImage(mContext, bgImageView, book.getCoverPicUrl(), R.drawable.mc_pb_bg_picture_book_list_default);
        // 绘本名称
        nameTextView.setText(book.getTitle());
    }

}
