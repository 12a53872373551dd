/*
 * Shows two word cards side by side, each with its word, meaning, picture and its own audio button
 * and ripple, and builds a two-card share picture. loadCards fills one or both slots. With two
 * cards it plays the first card's audio, then on completion or error plays the second, and the
 * arrow buttons stay unclickable from the first clip's start until the second clip ends. A tap on
 * either audio button plays just that card; the tap must pass the host's checkClickAccess and is
 * skipped while audio is playing. bindShareConfig needs both cards to be loaded.
 */
package com.evdanix.module_maincourse.wordCard.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.utils.SharePicGenerator;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.utils.ViewConfigHelper;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_maincourse.wordCard.audio.WordCardAudioPlayer;
import com.evdanix.module_maincourse.wordCard.widget.RippleView;

import java.util.List;

/**
 * 显示两个单词卡片
 */
public class WordCardStudyTwoFrameLayout extends BaseWordCardFrameLayout implements View.OnClickListener {

    /**
     * Views for the two card slots, where 'one' shows the first entry of the loaded list and 'two'
     * the second.
     */
    private ImageView picOneView;
    private ImageView picTwoView;
    private ImageView shareView;
    private AppCompatTextView englishOneText, chinaOneText;
    private AppCompatTextView englishTwoText, chinaTwoText;
    private ImageView listenerOne, listenerTwo;
    private RippleView rippleOne, rippleTwo;
    private WordCardAudioPlayer audioPlayer;
    /**
     * Set by loadCards; when fewer than two cards are loaded, cardTwo keeps its previous value,
     * possibly null, and bindShareConfig reads both.
     */
    private WordCardListBean.LevelWordCardConfigDtosBean cardOne,cardTwo;
    private RequestOptions requestOptions = new RequestOptions();

    public WordCardStudyTwoFrameLayout(Context context) {
        super(context);
        // The player comes from WordCardAudioPlayer.getInstance, and every play in this view goes
        // through it.
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    public WordCardStudyTwoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    public WordCardStudyTwoFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.mc_wc_layout_word_card_study_two, this, true);
        // bindViews runs after inflation so that the arrow ids exist in the view tree.
        bindViews();
        shareView = (ImageView) root.findViewById(R.id.img_share);
        shareView.setOnClickListener(this);
        picOneView = (ImageView) root.findViewById(R.id.img_picone);
        rippleOne = (RippleView) root.findViewById(R.id.view_ripple_one);
        picTwoView = (ImageView) root.findViewById(R.id.img_pictwo);
        rippleTwo = (RippleView) root.findViewById(R.id.view_ripple_two);
        englishOneText = (AppCompatTextView) root.findViewById(R.id.txt_english_one);
        chinaOneText = (AppCompatTextView) root.findViewById(R.id.txt_china_one);
        listenerOne = (ImageView) root.findViewById(R.id.img_listener_one);
        listenerOne.setOnClickListener(this);
        englishTwoText = (AppCompatTextView) root.findViewById(R.id.txt_english_two);
        chinaTwoText = (AppCompatTextView) root.findViewById(R.id.txt_china_two);
        listenerTwo = (ImageView) root.findViewById(R.id.img_listener_two);
        listenerTwo.setOnClickListener(this);
        // Both Glide loads use these options, which scale each picture with fitCenter.
        requestOptions.fitCenter();
    }

    @Override
    public void loadCards(List<WordCardListBean.LevelWordCardConfigDtosBean> cardsEntities) {
        // An empty list leaves every view unchanged.
        if (cardsEntities.size() < 1) {
            return;
        }
        cardOne = cardsEntities.get(0);
        englishOneText.setText(cardOne.getWord());
        chinaOneText.setText(cardOne.getWordMeaning());
        listenerOne.setTag(cardOne.getWordVideo());
        Glide.with(this).load(ServiceParams.joinUrl(cardOne.getImage())).apply(requestOptions).into(picOneView);
        rippleOne.setColor(Color.parseColor("#ffb78454"));
        // With exactly one card, only the first slot is filled and nothing plays automatically.
        if (cardsEntities.size() < 2) {
            return;
        }
        cardTwo = cardsEntities.get(1);
        englishTwoText.setText(cardTwo.getWord());
        chinaTwoText.setText(cardTwo.getWordMeaning());
        listenerTwo.setTag(cardTwo.getWordVideo());
        Glide.with(this).load(ServiceParams.joinUrl(cardTwo.getImage())).apply(requestOptions).into(picTwoView);
        rippleTwo.setColor(Color.parseColor("#ffb78454"));
        // Posted so the listen buttons are measured first; each ripple's minimum radius is half
        // its button's width, so an 80 px button gives 40.
        post(new Runnable() {
            @Override
            public void run() {
                rippleOne.setMinRadius(listenerOne.getMeasuredWidth() / 2);
                rippleTwo.setMinRadius(listenerTwo.getMeasuredWidth() / 2);
                rippleOne.start();
                final Object tag = listenerOne.getTag();
                // Only the first clip's listener changes the arrows: START disables them, and they
                // are re-enabled when the second clip ends.
                audioPlayer.play(getContext(), ServiceParams.joinUrl(tag.toString()), new WordCardAudioPlayer.OnPlayStateListener() {
                    @Override
                    public void onStateChanged(WordCardAudioPlayer.PlayState state) {
                        // COMPLETE or ERROR on the first clip moves straight on to the second
                        // card's ripple and audio.
                        if (state == WordCardAudioPlayer.PlayState.COMPLETE || state == WordCardAudioPlayer.PlayState.ERROR) {
                            rippleOne.stop();
                            final Object tag = listenerTwo.getTag();
                            rippleTwo.start();
                            audioPlayer.play(getContext(), ServiceParams.joinUrl(tag.toString()), new WordCardAudioPlayer.OnPlayStateListener() {
                                @Override
                                public void onStateChanged(WordCardAudioPlayer.PlayState state) {
                                    // Once the second clip completes, stops or errors, its ripple
                                    // ends and both arrows become clickable again.
                                    if (state == WordCardAudioPlayer.PlayState.COMPLETE || state == WordCardAudioPlayer.PlayState.STOP || state == WordCardAudioPlayer.PlayState.ERROR) {
                                        rippleTwo.stop();
                                        setNextClickable(true);
                                        setLastClickable(true);
                                    }
                                }
                            });
                        } else if (state == WordCardAudioPlayer.PlayState.START) {
                            setNextClickable(false);
                            setLastClickable(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void stopPlaying() {
        // Releases the player and stops both ripples, whichever one was running.
        audioPlayer.release();
        rippleOne.stop();
        rippleTwo.stop();
    }

    /**
     * v is the tapped listen button, whose tag holds that card's audio path, and rv is the ripple
     * beside it. With no network the no-network view is shown, and a busy player ignores the tap.
     */
    public void playAudio(View v, final RippleView rv) {
        if (!NetJudge.isNetworkAvailable(getContext())) {
            new NoNetView(getContext()).show();
            return;
        }
        if (audioPlayer.isPlaying()) {
            return;
        }
        rv.start();
        Object tag = v.getTag();
        // A manual play stops its ripple on COMPLETE, STOP or ERROR and never changes the arrows'
        // clickability.
        audioPlayer.play(getContext(), ServiceParams.joinUrl(tag.toString()), new WordCardAudioPlayer.OnPlayStateListener() {
            @Override
            public void onStateChanged(WordCardAudioPlayer.PlayState state) {
                if (state == WordCardAudioPlayer.PlayState.COMPLETE || state == WordCardAudioPlayer.PlayState.STOP || state == WordCardAudioPlayer.PlayState.ERROR) {
                    rv.stop();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The hosting context must be an APresenter or this cast throws; its checkClickAccess
        // gates the two audio buttons but not the share button.
        APresenter presenter = (APresenter) getContext();
        if (id == R.id.img_listener_one) {
            if (presenter.checkClickAccess()){
                playAudio(v, rippleOne);
            }
        } else if (id == R.id.img_listener_two) {
            if (presenter.checkClickAccess()){
                playAudio(v, rippleTwo);
            }
        }else if (id == R.id.img_share){
            this.onShareClick(v);
        }
    }

    @Override
    public void bindShareConfig(BuyCourseConfig buyCourseConfig) {
        // Uses the same preference keys as the single-card view except for the background, which
        // uses the double-image key; '%' in the title becomes the baby name.
        String title = replaceBabyName(PreferenceStoreCache.get("sp_config_data").getString("wordCardShareTitle", ""));
        String content = PreferenceStoreCache.get("sp_config_data").getString("wordCardShareContent", "");
        String bg = PreferenceStoreCache.get("sp_config_data").getString("word_card_share_bg_double_img_url", "");
        // cardOne and cardTwo must both be set, which needs a loadCards call with at least two
        // cards.
        String cardOneName = cardOne.getWord();
        String cardOneUrl = cardOne.getImage();
        String cardTwoName = cardTwo.getWord();
        showTwoCardShare(title, content, bg, cardOneUrl, cardOneName, cardTwo.getImage(), cardTwoName,
                buyCourseConfig.getAdvertisingCopywriter1(), buyCourseConfig.getAdvertisingCopywriter2(), buyCourseConfig.getQrCode());
    }

    public void showTwoCardShare(String title, String subTitle, String bgImage,
                                 String wordImageOne, String cardNameOne, String wordImageTwo, String cardNameTwo,
                                 String line1, String line2, String qrCode) {
        // Renders the two-card share layout through SharePicGenerator. onConfigView fills the
        // titles, both card names and images, the QR code, the background and the two advertising
        // lines, and onFinish opens the share dialog with the result.
        new SharePicGenerator(getContext())
                .setLayout(R.layout.mc_two_card_share_layout)
                .generate(new SharePicGenerator.OnProcessCallback() {

                    @Override
                    public boolean onConfigView(View view, ViewConfigHelper helper) {
                        helper.setText(R.id.title_text_view, title);
                        helper.setText(R.id.sub_title_text_view, subTitle);
                        helper.setText(R.id.card_name_text_view_first, cardNameOne);
                        helper.setText(R.id.card_name_text_view_sec, cardNameTwo);
                        helper.setImage(R.id.card_word_image_view_first, wordImageOne, 0);
                        helper.setImage(R.id.card_word_image_view_sec, wordImageTwo, 0);
                        helper.setImage(R.id.qr_code_image_view, qrCode, 0);
                        helper.setImage(R.id.bg_image_view, bgImage, 0);
                        helper.setText(R.id.line1_text_view, line1);
                        helper.setText(R.id.line2_text_view, line2);
                        return true;
                    }

                    @Override
                    public void onFinish(String out) {
                        ShareDialog dialog = ShareDialog.createImageDialog(getContext(),
                                getResources().getString(com.evdanix.module_library.R.string.lib_shared_friend),
                                out, false);
                        dialog.show();
                    }

                });
    }

    private String replaceBabyName(String title) {
        // Every '%' is replaced, so a title holding two of them gets the name twice.
        return title.replace("%", UserInfoStore.getUserInfo().getBabyName());
    }
}
