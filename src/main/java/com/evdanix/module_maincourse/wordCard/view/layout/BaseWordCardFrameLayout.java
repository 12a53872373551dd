/*
 * Base frame layout shared by the word card views; it handles the previous and next arrow buttons
 * and the share callback. Subclasses inflate their own layout, which must contain both arrow ids,
 * then call bindViews and implement card loading, share-config binding and stopping playback. Taps
 * on either arrow go through one click listener to the OnCardChangeListener. updateButtons shows
 * or hides the arrows from the list size and the current index.
 */
package com.evdanix.module_maincourse.wordCard.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;

import java.util.List;

/**
 * 基本的单词卡布局
 */

public abstract class BaseWordCardFrameLayout extends FrameLayout {
    /**
     * 左右按钮事件的回调
     */
    private OnCardChangeListener changeCardListener;
    /**
     * 上一个图片按钮
     */
    protected ImageView lastWordView;
    /**
     * 下一个图片按钮
     */
    protected ImageView nextWordView;

    /**
     * One listener serves both arrows and dispatches by view id; taps are ignored while no
     * OnCardChangeListener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.to_last_word_iv) {
                if (changeCardListener != null) {
                    changeCardListener.onLastWordClick(v);
                }
            } else if (id == R.id.to_next_word_iv) {
                if (changeCardListener != null) {
                    changeCardListener.onNextWordClick(v);
                }
            }
        }
    };
    /**
     * Stays null until setOnShareClickListener is called; subclasses reach it through
     * onShareClick, which skips the call while it is null.
     */
    protected OnClickListener shareClickListener = null;

    /**
     * 设置分享按钮回调
     */
    public void setOnShareClickListener(OnClickListener listener) {
        shareClickListener = listener;
    }

    public BaseWordCardFrameLayout(Context context) {
        super(context);
    }

    public BaseWordCardFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWordCardFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after the subclass layout is inflated, since the arrow views are looked up by id;
     * the visibility and clickability setters below use these fields and need bindViews to have
     * run.
     */
    protected void bindViews() {
        lastWordView = (ImageView) findViewById(R.id.to_last_word_iv);
        nextWordView = (ImageView) findViewById(R.id.to_next_word_iv);
        lastWordView.setOnClickListener(clickListener);
        nextWordView.setOnClickListener(clickListener);
    }

    public abstract void bindShareConfig(BuyCourseConfig buyCourseConfig);

    /**
     * 加载卡片View
     */
    public abstract void loadCards(List<WordCardListBean.LevelWordCardConfigDtosBean> cardsEntities);

    /**
     * 设置左右切换按钮的回调
     */
    public void setChangeCardInterface(OnCardChangeListener cardChange) {
        changeCardListener = cardChange;
    }

    public void setLastVisibility(int visibility) {
        lastWordView.setVisibility(visibility);
    }

    public void setNextVisibility(int visibility) {
        nextWordView.setVisibility(visibility);
    }

    public void setNextClickable(boolean clickable){
        nextWordView.setClickable(clickable);
    }


    public void setLastClickable(boolean clickable){
        lastWordView.setClickable(clickable);
    }

    /**
     * With more than one item, index 0 hides only the previous arrow and any other index shows
     * both arrows; a null list or a single item hides both. Example: three items at index 0 gives
     * previous GONE and next VISIBLE.
     */
    public void updateButtons(List<WordCardListBean> data, int currentIndex) {
        if (data != null && data.size() > 1) {
            if (currentIndex == 0) {
                setLastVisibility(View.GONE);
                setNextVisibility(View.VISIBLE);
            } else {
                setLastVisibility(View.VISIBLE);
                setNextVisibility(View.VISIBLE);
            }
        } else {
            setLastVisibility(View.GONE);
            setNextVisibility(View.GONE);
        }
    }

    public abstract void stopPlaying();

    protected void onShareClick(View v) {
        if (shareClickListener != null) {
            shareClickListener.onClick(v);
        }
    }
}
