/*
 * Shows one word card from a ParentsClassroomWordsBean passed in the launching intent and lets the
 * user hear the reference pronunciation, record their own attempt, play it back and have it
 * scored. doCreate reads the bean and calls bindData, which sets up the sentence list, the scroll
 * header, the click listeners and the permission request before filling the text views. The
 * recording, canPlay and evaluating flags carry state between listeners. canPlay turns true only
 * after the recorder reports a finished file, so the playback and evaluation buttons do nothing
 * until a first recording completes. While the recording popup is shown the other buttons are
 * unclickable, and its dismissal stops the recorder and restores them.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.media.util.XorStringUtil;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.Api21ScrollView;
import com.evdanix.module_library.utils.DensityUtil;
import com.evdanix.module_library.utils.ExpandListView;
import com.evdanix.module_library.utils.audio.HeadsetUtils;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.utils.audio2.SpeechEvaluator;
import com.evdanix.module_library.utils.audio2.AudioRecorder;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ParentClass.adapter.ParentClassSentenceAdapter;
import com.evdanix.module_maincourse.Unit.ParentClass.presenter.ParentClassBounceAnimator;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentsClassroomWordsBean;
import com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView.KeyWordSpeakPop;
import com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView.ParentClassGuideView;
import com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView.SpeakVoicePop;
import com.evdanix.module_maincourse.Unit.ParentClass.view.callback.ParentClassCallback;

import java.io.File;
import java.io.IOException;

/**
 * Screen whose model class and layout come from setModel; it also acts as the ParentClassCallback
 * passed to the model's bounce animation and receives onAction through it.
 */
public class WordCardActivity extends APresenter<ParentClassBounceAnimator> implements ParentClassCallback {

    private ParentsClassroomWordsBean wordBean ;

    private ExpandListView listView;
    private ParentClassSentenceAdapter adapter;
    private Api21ScrollView scrollView;
    private ConstraintLayout motionlessLayout;
    /**
     * Scroll offset in pixels, converted from 20dp in initScrollView, at or beyond which the fixed
     * header layout is shown.
     */
    private int scrollThreshold ;

    private ImageView voiceButton;
    private ImageView playButton;
    private ImageView detectionButton;
    private MediaPlayer mediaPlayer;
    private AudioRecorder recorder;
    private SpeechEvaluator speechEvaluator;
    /**
     * True from the start of a recording in toggleRecord until the popup is dismissed; a record
     * tap while it is true dismisses the popup instead of starting a new recording.
     */
    private boolean recording ;
    /**
     * Set from the permission callback; while it is false, a record tap requests the permissions
     * again instead of recording.
     */
    private Boolean permissionGranted= false ;
    private SpeakVoicePop speakVoicePop;
    /**
     * Set by the detection tap and cleared only when a new recording finishes, so each recording
     * is sent for evaluation at most once.
     */
    private boolean evaluating;
    private View speakView;
    private View goBackView;
    /**
     * Becomes true in onRecordFinish and gates both playback and evaluation.
     */
    private boolean canPlay;

    @Override
    protected ModelProvider<ParentClassBounceAnimator> setModel() {
        return new ModelProvider<ParentClassBounceAnimator>() {
            @Override
            public Class<? extends ParentClassBounceAnimator> getModelClass() {
                return ParentClassBounceAnimator.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_parent_class_word;
            }
        };
    }

    @Override
    protected void doCreate() {
        // A connected Bluetooth headset only triggers the unsupported notice; setup still
        // continues.
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        goBackView = get(R.id.goBack);
        setOnClickListener(WordCardActivity.this, R.id.goBack);
        model.playBounceAnimation(get(R.id.menu), WordCardActivity.this);
        // bindData reads fields from this bean directly, so the launching intent must supply it
        // under this key.
        wordBean = (ParentsClassroomWordsBean) getIntent().getSerializableExtra("ParentsClassroomWordsBean");
        bindData();
    }


    private void bindData() {
        initListView();
        initScrollView();
        initClickListeners();
        // The recorder is created in the permission callback through initRecorder, so recorder is
        // null until that callback runs.
        requestPermissions();

        setText(R.id.mc_textview12,wordBean.getWord());

        setText(R.id.mc_textview2,wordBean.getWord());

        // A null or blank phonetic string is shown as empty; otherwise two spaces are appended for
        // spacing, e.g. "/kæt/" becomes "/kæt/  ".
        String name = wordBean.getPhoneticAlphabet();
        if (name == null || "".equals(name.trim())) {
            name = "";
        } else {
            name = name + "  " ;
        }
        setText(R.id.mc_textview18,name);
        setText(R.id.mc_textview8,name);

        // This view shows only the first meaning, so the meaning list must hold at least one
        // entry.
        setText(R.id.mword,wordBean.getWordMeaningList().get(0).getChiyi());
        //设置Textview不同颜色
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // Each meaning becomes part of speech plus " ." in grey, then the meaning plus two spaces
        // in dark grey; e.g. "n" gives "n ." of length 3, which the grey span covers exactly as 1
        // + 2. The dark span stops before the two trailing spaces.
        for (ParentsClassroomWordsBean.WordMeaningListBean entity : wordBean.getWordMeaningList()){
            //创建一个SpannableStringBuilder对象
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(entity.getChixing() + " .");
            //设置文字颜色
            ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, entity.getChixing().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder ssb2 = new SpannableStringBuilder(entity.getChiyi()+"  ");
            ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, entity.getChiyi().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.append(ssb1).append(ssb2);
        }
        TextView default_textview = (TextView)findViewById(R.id.mc_textview19);
        default_textview.setText(spannable);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; a tap on it closes the screen.
        int i = v.getId();
        if (R.id.goBack == i) {
            finish();
        }
    }

    private void initClickListeners(){
        voiceButton = (ImageView) get(R.id.mc_imageview12);
        voiceButton.setOnClickListener(v -> toggleRecord(v));

        playButton = (ImageView) get(R.id.mc_imageview13);
        detectionButton = (ImageView) get(R.id.mc_imageview14);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while audio is already playing, before any recording has
                // finished, or when checkIfNoNetWithToast reports true.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    return;
                }
                if(!canPlay){
                    return;
                }
                if(checkIfNoNetWithToast()){
                    return;
                }
                playRecord();
            }
        });

        detectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!canPlay){
                    return;
                }
                if (checkIfNoNetWithToast()){
                    return;
                }
                // A second tap while evaluating is still true is dropped, so only one evaluation
                // starts per recording.
                if(!evaluating){
                    evaluating = true;
                    startEvaluation();
                }
            }
        });

        speakView = get(R.id.mc_imageview11);
        speakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkIfNoNetWithToast()){
                    return;
                }
                // Stops playback of the user's own recording before the reference popup opens.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                String wordName = wordBean.getWord();
                if (!TextUtils.isEmpty(wordName)) {
                    // The URL is the file service base URL followed by the pronunciation file
                    // value after XorStringUtil.xorString; no popup opens when the word is empty.
                    String voiceUrl = ServiceParams.getParams().getFileServiceUrl() +
                            XorStringUtil.xorString(wordBean.getPronunciationFile());
                    KeyWordSpeakPop keyWordSpeakPop = new KeyWordSpeakPop(WordCardActivity.this, wordName, voiceUrl);
                    keyWordSpeakPop.show();
                }
            }
        });
    }

    /**
     * Starts a recording with its popup, or, when one is already running, dismisses the popup so
     * that its dismissal listener stops the recorder.
     */
    private void toggleRecord(View v){
        if (checkIfNoNetWithToast()){
            return;
        }

        if(!permissionGranted){
            requestPermissions();
            return;
        }
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        // Second tap path: dismissing the popup triggers onPopDismiss, which also stops the
        // recorder and re-enables the buttons.
        if (recording) {//正在录音
            if (speakVoicePop != null) speakVoicePop.dismiss();
            recording = false;
            return;
        }

        recording = true;
        // The popup countdown is the bean's countdown plus one, e.g. 3 becomes 4.
        speakVoicePop = new SpeakVoicePop(WordCardActivity.this,  Integer.valueOf(wordBean.getCountdown()) + 1);
        speakVoicePop.setBackgroundColor(Color.TRANSPARENT);
        speakVoicePop.setCustomViewClickable(false);
        speakVoicePop.setCancelable(true);
        speakVoicePop.addOnDismissListener(dialog -> {
            onPopDismiss(dialog);
        });

        // Every other button, including back, stays unclickable until onPopDismiss re-enables it.
        disableClickables();
        speakVoicePop.show();

        // Each recording is written under the same name, eva.pcm, in the parent class speech
        // directory, so a new take replaces the last one for playback and evaluation.
        recorder.startRecording(StoragePaths.parentClassSpeechDir,"eva" + ".pcm");
        recorder.setVolumeListener(volume -> onVolumeChanged(volume));
    }

    /**
     * speakVoicePop消失后执行逻辑
     */
    private void onPopDismiss(BaseDialogView dialog){
        // Runs for every dismissal, whether from a second record tap or from onStop, so the
        // recorder is stopped and the buttons restored in each case.
        recording = false;
        recorder.stop();
        enableClickables();
    }

    private void onVolumeChanged(int volume){
        // Posted with runOnUiThread so the icon changes run on the main thread whatever thread
        // delivers the volume.
        runOnUiThread(()-> updateVolumeIcon(volume));
    }

    /**
     * 更新音量图标
     */
    private void updateVolumeIcon(int volume){
        ImageView voicePic = speakVoicePop.getVoicePic();
        voicePic.setVisibility(View.VISIBLE);

        // Volume maps to six icon levels above 10, 20, 25, 30, 35 and 40; e.g. 33 selects voice_4,
        // and 10 or less hides the icon.
        if (volume > 40) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_6);
        } else if (volume > 35) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_5);
        } else if (volume > 30) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_4);
        } else if (volume > 25) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_3);
        } else if (volume > 20) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_2);
        } else if (volume > 10) {
            voicePic.setBackgroundResource(R.drawable.mc_parent_voice_1);
        } else {
            voicePic.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        // Stops playback when the screen loses focus; the player itself is released only in
        // playRecord or onDestroy.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        super.onPause();
    }

    /**
     * 开始测评
     */
    private void startEvaluation(){
        // The evaluator is created on first use and reused for later evaluations until onDestroy
        // clears it.
        if (speechEvaluator == null) {
            speechEvaluator = new SpeechEvaluator(WordCardActivity.this,(recordStartTime, recordDuration, result) -> onEvaluated(recordStartTime, recordDuration, result));
        }
        // Sends the WAV bytes of the last recording, the word as reference text and the WAV path;
        // the result comes back through onEvaluated.
        speechEvaluator.startAutoDataEva(recorder.readWavBytes(),wordBean.getWord(),recorder.getWavFile().getAbsolutePath());
    }

    /**
     * 评估完成
     */
    private void onEvaluated(float recordStartTime, boolean recordDuration, ScoreResult result){
        // Only the boolean second argument decides the badge and the pass or fail label; the start
        // time and score result are not read here.
        if(recordDuration){
            detectionButton.setImageResource(R.drawable.mc_parent_voice_good);
            ((TextView)get(R.id.mc_textview20)).setText("合格");
        }else {
            detectionButton.setImageResource(R.drawable.mc_parent_voice_bad);
            ((TextView)get(R.id.mc_textview20)).setText("不合格");
        }
    }

    private void requestPermissions(){
        // The grant result, whatever it is, is handed to initRecorder.
        obtainPermission(granted -> initRecorder(granted), Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void initRecorder(Boolean granted){
        // Each call, including the re-request from toggleRecord, replaces recorder with a new
        // AudioRecorder and a new callback.
        permissionGranted = granted;
        recorder = new AudioRecorder();
        recorder.setRecordCallback(new AudioRecorder.RecordCallback() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordFinish(String filePath) {
                // A finished recording enables the playback and evaluation icons, resets the
                // label, and clears evaluating so the new take can be scored.
                playButton.setImageResource(R.drawable.mc_parent_lback_eable);
                detectionButton.setImageResource(R.drawable.mc_parent_detection_eable);
                ((TextView)get(R.id.mc_textview20)).setText("检验");

                canPlay = true;
                evaluating = false;

            }
        });
    }
    private void initScrollView(){
        scrollView = (Api21ScrollView) get(R.id.scrollView);
        motionlessLayout = (ConstraintLayout) get(R.id.Motionless);
        // Starts the card at the top so the header begins hidden.
        scrollView.smoothScrollTo(0,0);
        scrollThreshold = DensityUtil.dp2px(WordCardActivity.this,20);

        scrollView.setScrollViewListener(new Api21ScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // E.g. with a threshold of 60px the header shows at y 60 and hides again at y 59.
                if (y >= scrollThreshold) {
                    motionlessLayout.setVisibility(View.VISIBLE);
                } else {
                    motionlessLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initListView(){
        listView = (ExpandListView) get(R.id.lisview);
        // The adapter receives the whole bean and builds its sentence rows from it.
        listView.setAdapter(adapter = new ParentClassSentenceAdapter(wordBean,WordCardActivity.this));
    }

    public void playRecord() {
        // Any earlier player is released and a new one built for the recorder's current WAV file;
        // playback starts only once asynchronous preparation finishes. An IOException is only
        // printed, leaving nothing playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        File wavFile = recorder.getWavFile();
        try {
            mediaPlayer.setDataSource(wavFile.getAbsolutePath());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Stops and releases the player, cancels any running evaluation and deletes the recorded
        // WAV file, so no recording is kept after the screen closes.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (speechEvaluator != null) {
            speechEvaluator.cancelSpeechEva();
            speechEvaluator = null;
        }
        if (recorder != null) {
            File recordFile = recorder.getWavFile();
            if (recordFile != null) {
                recordFile.delete();
            }
        }
    }
    @Override
    public void onAction() {
        // The flag defaults to true when nothing is stored, so the guide shows until some other
        // code writes false; this method never writes it.
        boolean showGuide =
                PreferenceStoreCache.get("share_app_data").getBoolean("guide_parent_class_flag",true);
        if(showGuide){
            final ParentClassGuideView guideView = new ParentClassGuideView(WordCardActivity.this);
            guideView.show();
        }
    }

    /**
     * Applied just before the recording popup shows, so no other action can start during a
     * recording.
     */
    private void disableClickables() {
        speakView.setClickable(false);
        playButton.setClickable(false);
        detectionButton.setClickable(false);
        goBackView.setClickable(false);
    }

    /**
     * Called only from onPopDismiss, restoring the four views disabled by disableClickables.
     */
    private void enableClickables(){
        speakView.setClickable(true);
        playButton.setClickable(true);
        detectionButton.setClickable(true);
        goBackView.setClickable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the popup here runs onPopDismiss, stopping any recording when the screen
        // leaves the foreground.
        if(speakVoicePop != null) speakVoicePop.dismiss();
    }
}
