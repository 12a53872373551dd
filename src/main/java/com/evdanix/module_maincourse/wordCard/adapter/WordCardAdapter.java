/*
 * Binds word-card rows for a BaseQuickAdapter list: each row gets a background drawable picked by
 * position, the card's words joined with slashes, a lock icon when the card is unbought, and a
 * Glide-loaded cover image. Binding enters through onBindViewHolder, which calls bindBackground.
 * That method sets the background first and then runs the base class binding, which calls convert
 * and so bindItem for data rows. The constructor switches load-more on, with a footer whose
 * loading, failed and ended states all point at one view id.
 */
package com.evdanix.module_maincourse.wordCard.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.widget.transformMenu.TransformMenuView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;
import com.evdanix.module_maincourse.wordCard.widget.MyTypefaceTextView;

import java.util.List;

public class WordCardAdapter extends BaseQuickAdapter<WordCardListBean, WordCardAdapter.MyHolder> {
    /**
     * Background drawables used in turn; the row position modulo this array's length picks one.
     */
    private int[] cardImageIds = {R.drawable.wc_the_word_card_one, R.drawable.wc_the_word_card_two, R.drawable.wc_the_word_card_four,R.drawable.wc_the_word_card_three};
    /**
     * Shared by every Glide load; fitCenter scales the cover to fit inside picImage.
     */
    private RequestOptions requestOptions;

    private TransformMenuView transformMenuView;


    public void setTransformMenuView(TransformMenuView transformMenuView) {
        this.transformMenuView = transformMenuView;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        bindBackground(holder, position);
    }

    public class MyHolder extends BaseViewHolder {
        ImageView bgImage;
        ImageView picImage;
        MyTypefaceTextView valueText;
        ImageView lockImage;

        public MyHolder(View view) {
            super(view);
            bgImage = view.findViewById(R.id.img_bg);
            picImage = view.findViewById(R.id.img_pic);
            valueText = view.findViewById(R.id.txt_value);
            lockImage = view.findViewById(R.id.img_lock);
        }
    }

    public WordCardAdapter(int layoutResId, List<WordCardListBean> data) {
        super(layoutResId, data);
        setEnableLoadMore(true);
        setLoadMoreView(new LoadMoreFooter());
        requestOptions = new RequestOptions();
        requestOptions.fitCenter();
    }

    public class LoadMoreFooter extends LoadMoreView {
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

    // Cycles the card background through the drawables by position before the regular binding
    public void bindBackground(MyHolder holder, int position) {
        int index = position % cardImageIds.length;
        // Position 5 gives index 5 % 4 = 1, the second drawable. The null check covers holders
        // whose layout has no img_bg.
        if (holder.bgImage != null) {
            holder.bgImage.setBackgroundResource(cardImageIds[index]);
        }
        // The base binding runs after the background is set, and it is what leads on to convert
        // and bindItem.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void convert(MyHolder helper, WordCardListBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(MyHolder helper, WordCardListBean item) {
        helper.valueText.setTextValue(joinWords(item));
        // INVISIBLE rather than GONE keeps the lock's space, so locked and unlocked cards lay out
        // alike.
        helper.lockImage.setVisibility(item.isLock() ? View.VISIBLE : View.INVISIBLE);
        Glide.with(helper.itemView.getContext())
                .load(ServiceParams.joinUrl(item.getCoverImage()))
                .apply(requestOptions)
                .into(helper.picImage);
    }

    /**
     * Returns the words of the card's config entries in list order, separated by slashes. A null
     * item or a null or empty list gives an empty string, and a null word is appended as the text
     * null.
     */
    public String joinWords(WordCardListBean item) {
        if (item == null || item.getLevelWordCardConfigDtos() == null || item.getLevelWordCardConfigDtos().isEmpty()) {
            return "";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (WordCardListBean.LevelWordCardConfigDtosBean bean : item.getLevelWordCardConfigDtos()) {
                stringBuffer.append(bean.getWord());
                stringBuffer.append("/");
            }
            // Drops the trailing slash: the words cat and dog build cat/dog/ and return cat/dog.
            stringBuffer.deleteCharAt(Math.max(stringBuffer.length() - 1, 0));
            return stringBuffer.toString();
        }
    }

}
