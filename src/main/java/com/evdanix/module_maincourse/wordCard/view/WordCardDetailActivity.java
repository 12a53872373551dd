/*
 * Shows one word card at a time and lets the user step through a paged card list, or shows the
 * configs of a single item fetched by id when the screen is opened from a scanned code. doCreate
 * reads the launch extras. It then either builds the layout from the passed list or waits for
 * levelConfigObserver. setupLevelLayout rebuilds the card view on every move and calls bindCards,
 * which wires the previous and next handlers. Reaching the end of the list requests the next page,
 * which cardListObserver merges in. exitPage hands the grown list, page and position back to the
 * caller, or reopens the list screen for a bought scanned item.
 */
package com.evdanix.module_maincourse.wordCard.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.wordCard.viewmodel.WordCardViewModel;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;
import com.evdanix.module_maincourse.wordCard.view.activity.WordCardDetailModel;
import com.evdanix.module_maincourse.wordCard.view.layout.BaseWordCardFrameLayout;
import com.evdanix.module_maincourse.wordCard.view.layout.OnCardChangeListener;
import com.evdanix.module_maincourse.wordCard.view.layout.WordCardStudyOneFrameLayout;
import com.evdanix.module_maincourse.wordCard.view.layout.WordCardStudyTwoFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WordCardDetailActivity extends APresenter<WordCardDetailModel> {

    private WordCardViewModel loader;
    private FrameLayout contentLayout;
    private BaseWordCardFrameLayout cardLayout;
    /**
     * Position in cardList of the card on screen; it stays 0 if no card in the list matches the
     * requested item id.
     */
    private int cardIndex;
    /**
     * Last page number already merged into cardList; the next request asks for curPageNo + 1.
     */
    private int curPageNo;
    private int pageSize;
    /**
     * When true and the last card is shown, next is hidden instead of triggering another page
     * load.
     */
    private boolean allCardsLoaded;
    /**
     * Null in the scan path, because only the list path reads it from the intent; bindCards then
     * skips all navigation.
     */
    private ArrayList<WordCardListBean> cardList;
    private int levelId;
    private boolean isQrCode;
    /**
     * 单词卡学习区分扫码 类型
     */
    private int qrCodeType = -1;
    private int itemId;

    @Override
    protected void doCreate() {
        contentLayout = (FrameLayout) get(R.id.flayout_content);

        loader = new WordCardViewModel(this);

        Intent intent = getIntent();
        isQrCode = intent.getBooleanExtra("intent_qr_code", false);
        qrCodeType = intent.getIntExtra("intent_qr_code_type",-1);
        itemId = intent.getIntExtra("ItemId", 0);

        // List path: the caller hands over its loaded cards and paging state so this screen can
        // keep paging where the list left off.
        if (!isQrCode) {
            cardList = intent.getParcelableArrayListExtra("intent_card_list");
            curPageNo = intent.getIntExtra("intent_card_cur_page_no", 0);
            pageSize = intent.getIntExtra("intent_card_page_size", 15);
            levelId = intent.getIntExtra("intent_level_id", -1);
            allCardsLoaded = intent.getBooleanExtra("intent_all_card_is_loaded", false);

            // Linear search by card id; the first match sets both the start index and the layout.
            for (int i = 0; i < cardList.size(); i++) {
                WordCardListBean wordCard = cardList.get(i);
                if (wordCard.getLevelWordCardId() == itemId) {
                    cardIndex = i;
                    setupLevelLayout(wordCard.getLevelWordCardConfigDtos());
                    break;
                }
            }
        } else {
            // Scan path: no list exists, so only this item's configs are fetched, and the layout
            // is built once they arrive.
            loader.loadLevelConfigs(itemId)
                    .observe(this, levelConfigObserver);
        }

        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volumeValue = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only a fully muted music stream triggers the hint, which is posted to show 1000 ms
        // later.
        if (volumeValue == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showTitledLong(WordCardDetailActivity.this,
                            getResources().getString(R.string.mc_wc_notice),
                            getResources().getString(R.string.mc_wc_open_voice_listen_english));
                }
            }, 1000);
        }
    }


    /**
     * The card view is discarded and rebuilt for each card, and the variant is picked by the
     * card's config count, one or two.
     */
    private void setupLevelLayout(List<WordCardListBean.LevelWordCardConfigDtosBean> levelWordCards) {
        contentLayout.removeAllViews();
        if (levelWordCards.size() == 1) {
            cardLayout = new WordCardStudyOneFrameLayout(this);
        } else if (levelWordCards.size() == 2) {
            cardLayout = new WordCardStudyTwoFrameLayout(this);
        }
        contentLayout.addView(cardLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardLayout.setOnShareClickListener(this);
        cardLayout.loadCards(levelWordCards);

        bindCards();
    }

    /**
     * Runs after each rebuild because the new card view starts without a listener or navigation
     * state; it needs cardLayout set and cardList non-null.
     */
    private void bindCards() {
        if (cardList == null)
            return;

        cardLayout.updateButtons(cardList,cardIndex);
        updateNavigation();

        cardLayout.setChangeCardInterface(new OnCardChangeListener() {
            @Override
            public void onPreviousClick(View view) {
                if (cardIndex > 0) {
                    cardIndex--;
                    setupLevelLayout(cardList.get(cardIndex).getLevelWordCardConfigDtos());
                    updateNavigation();
                }
            }

            @Override
            public void onNextClick(View view) {
                // Within the loaded list next just advances; on the last card it fetches page
                // curPageNo + 1 instead. Example: 30 cards from pages 1–2 and cardIndex 29 request
                // page 3 with pageSize 15.
                if (cardIndex < cardList.size() - 1) {
                    cardIndex++;
                    setupLevelLayout(cardList.get(cardIndex).getLevelWordCardConfigDtos());
                    updateNavigation();
                } else {
                    //加载更多的
                    cardLayout.setNextClickable(false);
                    // Next was disabled just above to hold back repeated taps while this request
                    // is pending.
                    loader.loadWordCardList(levelId, curPageNo + 1, pageSize, true)
                            .observe(WordCardDetailActivity.this, cardListObserver);
                }
            }
        });
    }


    private void updateNavigation() {
        // Example: with 3 cards and cardIndex 2, next shows while allCardsLoaded is false (tapping
        // it loads more) and hides once it is true; index 0 hides previous.
        cardLayout.setLastVisibility(cardIndex == 0 ? View.GONE : View.VISIBLE);
        cardLayout.setNextVisibility(cardIndex == cardList.size() - 1 && allCardsLoaded ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ModelProvider<WordCardDetailModel> setModel()
    {
        return new WordCardDetailModel();
    }

    private Observer<Result<List<WordCardListBean>>> cardListObserver = new Observer<Result<List<WordCardListBean>>>() {
        @Override
        public void onChanged(Result<List<WordCardListBean>> result) {
            // Re-enabled on every answer, including empty or null ones, so the lock from
            // onNextClick is always released.
            cardLayout.setNextClickable(true);
            if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                // A non-empty page is appended and the view jumps to its first card at old
                // cardIndex + 1. Example: 30 cards at index 29 plus a page of 15 gives 45 cards,
                // index 30, and curPageNo one higher.
                curPageNo++;
                cardList.addAll(result.getData());
                cardIndex++;
                setupLevelLayout(cardList.get(cardIndex).getLevelWordCardConfigDtos());
            } else if (result != null) {
                // A missing or empty page marks the list as complete, which lets updateNavigation
                // hide next on the last card. A failed load (null result) leaves next available.
                ToastUtils.showLong(WordCardDetailActivity.this, "单词已加载完毕");
                allCardsLoaded = true;
            }
            updateNavigation();
        }
    };

    /**
     * Set only in the scan path when the fetched item is marked bought; it makes exitPage skip
     * returning a result.
     */
    private boolean hasBoughtLevel = false;
    private Observer<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> levelConfigObserver = new Observer<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>>() {
        @Override
        public void onChanged(Result<List<WordCardListBean.LevelWordCardConfigDtosBean>> result) {
            if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                // Only the first config's flag decides, with 1 counting as bought, and its level
                // id is kept so the list can be reopened for it.
                if (result.getData().get(0).getIsBuy() == 1) {
                    if (isQrCode) {
                        hasBoughtLevel = true;
                        WordCardListBean.LevelWordCardConfigDtosBean bean = result.getData().get(0);
                        levelId = bean.getLevelId();
                    }
                }
                setupLevelLayout(result.getData());
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Null when no card layout was built, for example while scan data has not arrived yet.
        if(cardLayout != null) {
            cardLayout.stopPlaying();
        }
    }

    public void back(View view) {
        exitPage();
    }

    @Override
    public void onBackPressed() {
        // the result has to be set before the activity finishes
        exitPage();
        super.onBackPressed();
    }


    /**
     * 退出单词卡
     */
    private void exitPage() {
        // Bought scan entry: qrCodeType 1 opens the list screen for the stored levelId before
        // finishing, and any other type just finishes.
        if (hasBoughtLevel) {
            if(qrCodeType == 1){
                openCardList();
            }else{
                finish();
            }
        } else {
            // Otherwise the caller gets the possibly extended list, the last loaded page and the
            // current index, so it can restore its own list and position.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("intent_backed_list", cardList);
            intent.putExtra("intent_backed_cur_page", curPageNo);
            intent.putExtra("intent_backed_word_index", cardIndex);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void openCardList() {
        WordCardListActivity.start(this, levelId, isQrCode);
        finish();
    }


    @Override
    public void onClick(View view) {
        if(!checkClickAccess())return;

        if (view.getId() == R.id.img_share && model != null) {
            // Sharing takes two steps: the config is loaded asynchronously, then handed to the
            // current card view.
            model.loadShareConfig(config -> shareCard(config));
        }
    }

    private void shareCard(BuyCourseConfig config) {
        cardLayout.bindShareConfig(config);
    }
}
