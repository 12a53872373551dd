/*
 * Shows a single word card with its word, meaning, picture and an audio button, and builds a
 * shareable picture of it. loadCards stores the first card, fills the views, and after layout
 * sizes the ripple and plays the word audio through WordCardAudioPlayer. While audio plays, the
 * ripple animates and the arrow buttons are made unclickable. bindShareConfig combines stored
 * share texts, the current card and the buy-course config into a generated image shown in a share
 * dialog, so loadCards must run first.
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
 * 显示一个单词卡片
 */
public class WordCardStudyOneFrameLayout extends BaseWordCardFrameLayout implements View.OnClickListener {

    private ImageView picView, shareView;
    private AppCompatTextView englishText, chinaText;
    private ImageView listenerView;
    private RippleView rippleView;
    private WordCardAudioPlayer audioPlayer;
    /**
     * Set by loadCards and read by bindShareConfig; it is null until a card has been loaded.
     */
    private WordCardListBean.LevelWordCardConfigDtosBean currentCard;
    private RequestOptions requestOptions = new RequestOptions();

    public WordCardStudyOneFrameLayout(Context context) {
        super(context);
        // The player comes from WordCardAudioPlayer.getInstance rather than being created for each
        // view.
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    public WordCardStudyOneFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    public WordCardStudyOneFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audioPlayer = WordCardAudioPlayer.getInstance();
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.mc_wc_layout_word_card_study_one, this, true);
        // bindViews needs the inflated layout attached to this view, because it finds the arrow
        // buttons by id.
        bindViews();
        picView = (ImageView) root.findViewById(R.id.img_pic);
        shareView = (ImageView) root.findViewById(R.id.img_share);
        shareView.setOnClickListener(this);
        englishText = (AppCompatTextView) root.findViewById(R.id.txt_english);
        chinaText = (AppCompatTextView) root.findViewById(R.id.txt_china);
        rippleView = (RippleView) root.findViewById(R.id.view_ripple);
        listenerView = (ImageView) root.findViewById(R.id.img_listener);
        listenerView.setOnClickListener(this);
        requestOptions.fitCenter();
    }

    @Override
    public void loadCards(List<WordCardListBean.LevelWordCardConfigDtosBean> cardsEntities) {
        // Only the first entry is shown, and an empty list makes get(0) throw.
        currentCard = cardsEntities.get(0);
        englishText.setText(currentCard.getWord());
        chinaText.setText(currentCard.getWordMeaning());
        // The audio path is kept as the button's tag and read back by playAudio.
        listenerView.setTag(currentCard.getWordVideo());
        Glide.with(WordCardStudyOneFrameLayout.this).load(ServiceParams.joinUrl(currentCard.getImage())).apply(requestOptions).into(picView);
        rippleView.setColor(Color.parseColor("#ffb78454"));
        // Posted so it runs after layout, when the listen button has a measured size. Example: a
        // 96 px tall button gives a minimum ripple radius of 48. Playback then starts without a
        // tap.
        post(new Runnable() {
            @Override
            public void run() {
                rippleView.setMinRadius(listenerView.getMeasuredHeight() / 2);
                playAudio();
            }
        });
    }


    @Override
    public void stopPlaying() {
        // Called from outside to end the audio; the ripple is stopped here as well as in the play
        // listener.
        audioPlayer.release();
        rippleView.stop();
    }

    public void playAudio() {
        // Without a network, the no-network view is shown and nothing plays.
        if (!NetJudge.isNetworkAvailable(getContext())) {
            new NoNetView(getContext()).show();
            return;
        }
        Object tag = listenerView.getTag();
        // A tap while audio is already playing is ignored rather than restarting the clip.
        if (audioPlayer.isPlaying()) {
            return;
        }
        rippleView.start();
        audioPlayer.play(getContext(), ServiceParams.joinUrl(tag.toString()), new WordCardAudioPlayer.OnPlayStateListener() {
            @Override
            public void onStateChanged(WordCardAudioPlayer.PlayState state) {
                // The arrows stay unclickable from START until the clip completes, errors or
                // stops, so the card cannot be switched mid-playback.
                if (state == WordCardAudioPlayer.PlayState.COMPLETE || state == WordCardAudioPlayer.PlayState.ERROR || state == WordCardAudioPlayer.PlayState.STOP) {
                    rippleView.stop();
                    setLastClickable(true);
                    setNextClickable(true);
                } else if (state == WordCardAudioPlayer.PlayState.START) {
                    setLastClickable(false);
                    setNextClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_listener) {
            playAudio();
        } else if (id == R.id.img_share) {
            onShareClick(v);
        }
    }

    @Override
    public void bindShareConfig(BuyCourseConfig buyCourseConfig) {
        // The texts come from the sp_config_data preference store with empty-string defaults, and
        // every '%' in the title is replaced by the user's baby name.
        String title = replaceBabyName(PreferenceStoreCache.get("sp_config_data").getString("wordCardShareTitle", ""));
        String content = PreferenceStoreCache.get("sp_config_data").getString("wordCardShareContent", "");
        String bg = PreferenceStoreCache.get("sp_config_data").getString("word_card_share_bg_img_url", "");
        // currentCard must have been set by loadCards before this runs.
        String cardName = currentCard.getWord();
        showOneCardShare(title, content, bg, currentCard.getImage(), cardName,
                buyCourseConfig.getAdvertisingCopywriter1(),
                buyCourseConfig.getAdvertisingCopywriter2(),
                buyCourseConfig.getQrCode());
    }

    private String replaceBabyName(String title) {
        // String.replace swaps every '%', so a title such as "Hi %, %" gets the name twice.
        return title.replace("%", UserInfoStore.getUserInfo().getBabyName());
    }

    public void showOneCardShare(String title, String subTitle, String bgImage, String wordImage, String cardName,
                                 String line1, String line2, String qrCode) {
        // The generator uses the one-card share layout, lets onConfigView fill it, and passes its
        // result string to onFinish, which opens the image share dialog.
        new SharePicGenerator(getContext())
                .setLayout(R.layout.mc_one_card_share_layout)
                .generate(new SharePicGenerator.OnProcessCallback() {

                    @Override
                    public boolean onConfigView(View view, ViewConfigHelper helper) {
                        helper.setText(R.id.title_text_view, title);
                        helper.setText(R.id.sub_title_text_view, subTitle);
                        helper.setText(R.id.card_name_text_view, cardName);
                        helper.setImage(R.id.card_word_image_view, wordImage, 0);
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
}
