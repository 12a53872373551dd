/*
 * Screen that loads a talk detail by the oralId extra and steps through its talks one at a time,
 * showing the English and Chinese lines. The user can play the reference audio, record on a
 * countdown, play back their own recording, and collect or uncollect the talk. Each recording is
 * scored, and the result is stored in preferences as a JSON map keyed by the English sentence,
 * which findSavedRecording reads back. The recording flag blocks navigation and playback while
 * recording, and canAdvance blocks leaving past the last talk until scoring returns. Moving past
 * the last talk opens KsRecordActivity, and destroying this screen wipes the stored scores and
 * recordings.
 */
package com.evdanix.module_kidspeak.view;

import android.Manifest;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_kidspeak.R;
import com.evdanix.module_kidspeak.model.OralPresenter;
import com.evdanix.module_kidspeak.net.Bean.EvaluationSave;
import com.evdanix.module_kidspeak.net.Bean.OralDetailBean;
import com.evdanix.module_kidspeak.net.Bean.TalksBean;
import com.evdanix.module_kidspeak.view.listener.RecordListener;
import com.evdanix.module_kidspeak.view.widget.KsGuideView;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.audio.HeadsetUtils;
import com.evdanix.module_library.utils.audio2.AudioRecorder;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.utils.audio2.SpeechEvaluator;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_library.widget.RippleView;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 说话详情
 */
public class KsDetailActivity extends APresenter<OralPresenter> implements RecordListener {

    /**
     * Index of the shown talk in oralDetail's talk list. It starts at 0, showPrevTalk never takes
     * it below 0, and showNextTalk opens KsRecordActivity instead of moving past size minus 1.
     */
    private int talkIndex;

    private AppCompatImageView listenSelfButton;
    private LibRecordView recordView;
    private AppCompatImageView listenButton;
    private RippleView listenRipple;
    private RippleView listenSelfRipple;
    private OralDetailBean oralDetail;
    private TextView contentText;
    private TextView titleText;
    private ImageView collectButton;

    /**
     * Stays -1 until loadOralDetail reads the intent, where a missing extra gives 0;
     * onCollectClick ignores clicks while it is -1.
     */
    private int oralId = -1;
    /**
     * 1 means collected, 0 means not. It is read from the intent, defaulting to 1, updated on each
     * collect click before the server replies, and forwarded to KsRecordActivity.
     */
    private int isCollect;

    /**
     * Path of the recording made for the current talk in this session. It is cleared on each talk
     * change, so listen-self falls back to the saved evaluation.
     */
    private String recordedPath;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by onPermissionResult; when false, startRecording asks for permission again instead
     * of recording.
     */
    private boolean canRecord;
    private TextView chineseText;
    private TextView englishText;
    /**
     * True from the start of startRecording's recording until onRecordFinish. While set, it blocks
     * talk navigation, both listen buttons and collect clicks.
     */
    private boolean recording;
    /**
     * Created only when permissions are granted, so it stays null if they are refused.
     */
    private AudioRecorder recorder;
    /**
     * Set by either collection callback; onDestroy then posts a "kidSpeak" event.
     */
    private boolean collectChanged;

    /**
     * Cleared when a recording finishes and set again when its score is saved, so the last talk
     * cannot be left while scoring is still pending.
     */
    private boolean canAdvance = true;

    @Override
    protected ModelProvider<OralPresenter> setModel() {
        return new ModelProvider<OralPresenter>() {
            @Override
            public Class<? extends OralPresenter> getModelClass() {
                return OralPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.ks_activity_detail;
            }
        };
    }

    @Override
    protected void doCreate() {
        ignoreEyeProtection(true);
        UmengEventTracker.track(this, "homepage_to_speak_english_click_android");
        // Only warns; recording stays available with a Bluetooth headset connected.
        if (HeadsetUtils.isBluetoothHeadsetConnected()) {
            HeadsetUtils.showUnsupportedToast(this);
        }
        setOnClickListener(this, new int[]{R.id.ks_detail_back});
        initViews();
        showGuide();
        loadOralDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }

    /**
     * The guide shows when KsGuideFlag is true, which is also its default. The record view is
     * shown and then hidden behind the guide, and becomes visible again only when the guide is
     * dismissed.
     */
    private void showGuide() {
        boolean value = PreferenceStoreCache.get("share_app_data").getBoolean("KsGuideFlag", true);
        if (value) {
            KsGuideView guideDialog = new KsGuideView(this);
            recordView.show();
            recordView.setVisibility(View.GONE);
            guideDialog.addOnDismissListener(d -> {
                onGuideDismissed(d);
            });
            guideDialog.show();
        }
    }

    private void onGuideDismissed(BaseDialogView d) {
        recordView.setVisibility(View.VISIBLE);
    }


    /**
     * A missing oralId extra gives 0, not -1, so collect clicks are accepted once this has run.
     */
    private void loadOralDetail() {
        oralId = getIntent().getIntExtra("oralId", 0);
        model.loadOralDetail(oralId,
                data -> onDetailLoaded(data));
    }

    /**
     * oralDetail must be set before findSavedRecording, which returns early without touching the
     * listen-self icon while it is null.
     */
    private void onDetailLoaded(OralDetailBean data) {
        oralDetail = data;
        findSavedRecording();
        bindContent();
    }

    /**
     * Needs at least one talk, since the texts are read from index 0. The arrow and listen
     * handlers are attached only here, so these controls do nothing before the detail loads.
     * Starting the countdown begins recording, and the end of the countdown stops the recorder.
     */
    private void bindContent() {

        titleText.setText(oralDetail.getName());
        contentText.setText(oralDetail.getSence());
        englishText.setText(oralDetail.getTalks().get(0).getEnglish());
        chineseText.setText(oralDetail.getTalks().get(0).getChinese());
        recordView.setCountDownTime(oralDetail.getTalks().get(talkIndex).getCountDown());
        recordView.setHideOnFinish(false).setAnimateIn(false).show();
        recordView.setKPRecordCallBack(
                new LibRecordView.CountDownCallBack() {
                    @Override
                    public void onCountDownFinish() {
                        recorder.stop();
                    }

                    @Override
                    public void onCountDownStart() {
                        startRecording();
                    }
                });

        get(R.id.ks_detail_arrow_right).setOnClickListener(v -> {
            onNextClick(v);
        });
        get(R.id.ks_detail_arrow_left).setOnClickListener(v -> {
            onPrevClick(v);
        });
        periodClick(listenButton, 2000, v -> {
            onListenClick(v);
        });
    }

    private void onNextClick(View v) {
        showNextTalk();
    }

    private void onPrevClick(View v) {
        showPrevTalk();
    }

    /**
     * Plays the current talk's English voice, with the relative path prefixed by the file service
     * URL. It does nothing while recording, when the talk has no voice path, or without network.
     */
    private void onListenClick(View v) {
        if (recording) return;
        stopAll();
        String url = oralDetail.getTalks().get(talkIndex).getEnglishVoice();
        if (url == null) return;
        if (checkIfNoNetWithToast()) return;
        listenRipple.start();
        playAudio(ServiceParams.getParams().getFileServiceUrl() + url, listenRipple);
    }

    /**
     * Example: at talkIndex 1 this moves to 0 and hides the left arrow; at 0 it stays at 0 and
     * only refreshes the texts, countdown and listen-self icon.
     */
    private void showPrevTalk() {
        if (recording) return;
        if (checkIfNoNetWithToast()) return;
        stopAll();
        if (talkIndex > 0) {
            talkIndex--;
        }
        if (0 == talkIndex) {
            get(R.id.ks_detail_arrow_left).setVisibility(View.INVISIBLE);
        }
        recordedPath = null;
        englishText.setText(oralDetail.getTalks().get(talkIndex).getEnglish());
        chineseText.setText(oralDetail.getTalks().get(talkIndex).getChinese());
        recordView.setCountDownTime(oralDetail.getTalks().get(talkIndex).getCountDown());
        findSavedRecording();
    }

    /**
     * Example with 3 talks: at index 1 it moves to 2 and shows that talk; at index 2 (size minus
     * 1) it opens KsRecordActivity, or shows a toast if scoring is still pending. The left arrow
     * is made visible in both cases.
     */
    private void showNextTalk() {
        if (recording) return;
        if (checkIfNoNetWithToast()) return;
        stopAll();
        if (get(R.id.ks_detail_arrow_left).getVisibility() == View.INVISIBLE) {
            get(R.id.ks_detail_arrow_left).setVisibility(View.VISIBLE);
        }

        if (talkIndex >= oralDetail.getTalks().size() - 1) {
            if (!canAdvance) {
                ToastUtils.showLong(this, "请等待评测结果");
                return;
            }
            Intent intent = new Intent(this, KsRecordActivity.class);
            // The cast requires the list from getTalks to be Serializable at runtime, or a
            // ClassCastException is thrown here.
            intent.putExtra("listTalks", (Serializable) oralDetail.getTalks());
            intent.putExtra("name", oralDetail.getName());
            intent.putExtra("oralId", oralId);
            intent.putExtra("isCollect", isCollect);
            startActivity(intent);
        } else {
            recordedPath = null;
            talkIndex++;
            englishText.setText(oralDetail.getTalks().get(talkIndex).getEnglish());
            chineseText.setText(oralDetail.getTalks().get(talkIndex).getChinese());
            recordView.setCountDownTime(oralDetail.getTalks().get(talkIndex).getCountDown());
            findSavedRecording();
        }
    }

    /**
     * Called when the countdown starts. Without record permission it resets the record view and
     * asks for permission again instead of recording.
     */
    private void startRecording() {
        if (recording) return;
        UmengEventTracker.track(this, "record_speak_click_android");
        if (checkIfNoNetWithToast()) return;
        stopAll();
        if (canRecord) {
            recording = true;
            // The current English sentence serves as the text to evaluate, as the name argument
            // for the recording and as the preference key for the score.
            String evaluateSentence = oralDetail.getTalks().get(talkIndex).getEnglish();
            recorder.setRecordCallback(new AudioRecorder.RecordCallback() {
                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordFinish(String path) {
                    recording = false;
                    recordedPath = path;
                    listenSelfButton.setImageResource(R.drawable.ks_child_speaking_detail_listen_self);
                    // Blocks leaving past the last talk until saveEvaluation runs for this
                    // recording.
                    canAdvance = false;
                    SpeechEvaluator evaluator = new SpeechEvaluator(
                            KsDetailActivity.this,
                            (score, evaluated, result) -> {
                                saveEvaluation(evaluateSentence, score, evaluated, result);
                            });
                    evaluator.startAutoDataEva(recorder.readWavBytes(), evaluateSentence,recordedPath);
                }

                // 以句子为键保存评测结果
                private void saveEvaluation(String evaluateSentence, float score, boolean evaluated, ScoreResult result) {
                    canAdvance = true;
                    EvaluationSave evaluationSave;
                    String evaluatorStr =
                            PreferenceStoreCache
                                    .get("sp_config_data")
                                    .getString("KidSpeakEvaluator", "");
                    // When the stored string equals ApiCredentials.placeholder, a new empty map is
                    // started instead of parsing JSON.
                    if (!ApiCredentials.placeholder.equals(evaluatorStr)) {
                        evaluationSave = new Gson().fromJson(evaluatorStr, EvaluationSave.class);
                        evaluationSave.getMap().remove(evaluateSentence);
                    } else {
                        evaluationSave = new EvaluationSave();
                    }
                    evaluationSave.getMap().put(evaluateSentence, result);
                    PreferenceStoreCache
                            .get("sp_config_data")
                            .put("KidSpeakEvaluator", new Gson().toJson(evaluationSave))
                            .apply();
                }
            });
            recorder.startRecording(StoragePaths.kidSpeakDir, evaluateSentence);
        } else {
            recordView.reset();
            requestPermission();
        }
    }

    /**
     * The left arrow starts hidden because talkIndex starts at 0.
     */
    private void initViews() {
        listenButton = (AppCompatImageView) get(R.id.ks_detail_listen);
        listenRipple = (RippleView) get(R.id.ks_detail_listen_ripple);
        listenSelfRipple = (RippleView) get(R.id.ks_detail_listen_self_ripple);
        listenSelfButton = (AppCompatImageView) get(R.id.ks_detail_listen_self);
        recordView = (LibRecordView) get(R.id.ks_detail_microphone);
        contentText = (TextView) get(R.id.ks_detail_content);
        chineseText = (TextView) get(R.id.ks_detail_speak_content_chinese);
        englishText = (TextView) get(R.id.ks_detail_speak_content_english);
        collectButton = (ImageView) get(R.id.ks_detail_collect);
        titleText = (TextView) get(R.id.ks_detail_title);
        get(R.id.ks_detail_arrow_left).setVisibility(View.INVISIBLE);
        initState();
    }

    /**
     * Permission is requested as soon as the screen is built, so recorder may already exist before
     * the first countdown. A missing isCollect extra counts as collected.
     */
    private void initState() {
        requestPermission();
        bindClicks();
        isCollect = getIntent().getIntExtra("isCollect", 1);
        if (isCollect == 1) {
            collectButton.setSelected(true);
        } else {
            collectButton.setSelected(false);
        }
    }

    /**
     * Blanks the stored evaluation JSON and deletes the files directly inside kidSpeakDir. A null
     * result from listFiles raises the caught NullPointerException, and then nothing is deleted.
     */
    private void clearRecordCache() {
        PreferenceStoreCache.get("sp_config_data").put("KidSpeakEvaluator", "").apply();
        File cacheDir = new File(StoragePaths.kidSpeakDir);
        if (!cacheDir.exists()) {
            return;
        }

        File[] caches = null;
        try {
            caches = cacheDir.listFiles();
            for (File file : caches) {
                file.delete();
            }
        } catch (NullPointerException ignored) {

        }
    }

    private void bindClicks() {
        periodClick(listenSelfButton, 3000, v1 -> {
            onListenSelfClick(v1);
        });

        periodClick(collectButton, 2000, v2 -> {
            onCollectClick(v2);
        });
    }

    /**
     * Prefers the recording from this session; otherwise it looks up the saved evaluation for the
     * current talk, which also refreshes the icon. Nothing plays without network or when neither
     * path exists.
     */
    private void onListenSelfClick(View v1) {

        if (recording) return;
        if (recordedPath != null) {
            stopAll();
            if (checkIfNoNetWithToast()) return;
            listenSelfRipple.start();
            playAudio(recordedPath, listenSelfRipple);
        } else {
            String saved = findSavedRecording();
            if (saved != null) {
                stopAll();
                if (checkIfNoNetWithToast()) return;
                listenSelfRipple.start();
                playAudio(saved, listenSelfRipple);
            }
        }
    }

    /**
     * The button stays unclickable until onLoadData or onRecordFinish re-enables it. isCollect
     * changes immediately, before the server replies.
     */
    private void onCollectClick(View v2) {
        if (oralId == -1) return;
        if (recording) return;
        if (checkIfNoNetWithToast()) return;
        if (collectButton.isSelected()) {
            collectButton.setClickable(false);
            model.saveCollection("0", String.valueOf(oralId), KsDetailActivity.this);
            isCollect = 0;
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("oralId", String.valueOf(oralId));
            UmengEventTracker.trackWithParams(this, "save_speak_click_android", map);
            collectButton.setClickable(false);
            model.saveCollection("1", String.valueOf(oralId), KsDetailActivity.this);
            isCollect = 1;
        }
    }

    /**
     * Stops playback without releasing the player; playAudio releases it before the next playback.
     */
    private void stopAll() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        listenRipple.reset();
        listenSelfRipple.reset();
    }

    /**
     * All three permissions come back as one boolean, so refusing any of them leaves canRecord
     * false.
     */
    private void requestPermission() {
        obtainPermission(permission -> onPermissionResult(permission),
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void onPermissionResult(Boolean permission) {
        if (permission) {
            canRecord = true;
            // A fresh AudioRecorder is made on each grant.
            recorder = new AudioRecorder();
        } else {
            canRecord = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ks_detail_back) finish();  // 返回键
    }

    /**
     * Returns the path of the stored recording for the current talk and sets the listen-self icon,
     * or returns null and sets the unlisten icon. A saved entry only counts if its audio file
     * still exists on disk.
     */
    private String findSavedRecording() {

        String evaluatorStr =
                PreferenceStoreCache
                        .get("sp_config_data")
                        .getString("KidSpeakEvaluator", "");
        if (!ApiCredentials.placeholder.equals(evaluatorStr)) {
            EvaluationSave evaluationSave = new Gson().fromJson(evaluatorStr, EvaluationSave.class);
            if (oralDetail == null)
                return null;
            String key = oralDetail.getTalks().get(talkIndex).getEnglish();
            if (evaluationSave.getMap().containsKey(key)) {
                ScoreResult scoreResult = evaluationSave.getMap().get(key);
                File file = new File(scoreResult.getAudioFilePath());
                if (file.exists()) {
                    listenSelfButton.setImageResource(R.drawable.ks_child_speaking_detail_listen_self);
                    return file.getAbsolutePath();
                }

            }
        }
        listenSelfButton.setImageResource(R.drawable.ks_child_speaking_detail_unlisten_self);
        return null;
    }

    /**
     * Ignores the request while audio is playing. Otherwise it replaces the player, prepares
     * asynchronously and starts playback in the prepared listener; completion resets the given
     * ripple.
     */
    public void playAudio(String path, RippleView ripple) {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            return;
        if (path == null) return;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        mediaPlayer.setAudioAttributes(attributes);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                onAudioCompleted(ripple, mediaPlayer);
            });
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                onAudioPrepared(mediaPlayer);
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onAudioCompleted(RippleView ripple, MediaPlayer mediaPlayer) {
        ripple.reset();
    }

    /**
     * Starts the field player, which is the one just prepared, because playAudio assigns it before
     * preparing.
     */
    private void onAudioPrepared(MediaPlayer player) {
        mediaPlayer.start();
    }


    /**
     * Order: release playback, wipe the stored scores and recordings, notify listeners if
     * collection changed, then release the recorder.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        clearRecordCache();
        if (collectChanged) EventRelay.getInstance().post("kidSpeak");
        if (recorder != null) recorder.release();
        super.onDestroy();
    }

    /**
     * Stop, reset and release free the player, and nulling the field lets playAudio and stopAll
     * skip it afterwards.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops playback and releases the record view, but keeps the player object for playAudio to
     * release later.
     */
    @Override
    protected void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        listenRipple.reset();
        listenSelfRipple.reset();
        recordView.release();
        super.onPause();
    }

    /**
     * Called by OralPresenter after a collect request with type "1": the item is now collected.
     */
    @Override
    public void onLoadData() {
        collectButton.setSelected(true);
        collectButton.setClickable(true);
        ToastUtils.showLong(this, getString(R.string.lib_toast_collect_success));
        collectChanged = true;
    }

    /**
     * Called by OralPresenter after an uncollect request with type "0": the item is no longer
     * collected.
     */
    @Override
    public void onRecordFinish() {
        collectButton.setSelected(false);
        collectButton.setClickable(true);
        collectChanged = true;
    }

}
