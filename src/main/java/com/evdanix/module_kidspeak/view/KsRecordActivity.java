/*
 * Shows a lesson's sentences in a list, lets the user play each one, and offers sharing and a
 * fresh recording session. loadIntentData reads the sentence list and lesson ids from the intent,
 * then attaches saved scores whose audio files still exist, and setupRecycler hands that same list
 * to KSRecordAdapter, which colors sentences by those scores. Playback runs through one static
 * MediaPlayer that onPlayClick replaces on each new play and releasePlayer frees, while
 * lastPlayButton tracks which row's icon shows the playing state. The record button, once storage
 * permission is granted, wipes saved scores and recordings and opens KsDetailActivity.
 */
package com.evdanix.module_kidspeak.view;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdanix.module_kidspeak.R;
import com.evdanix.module_kidspeak.model.KidSpeakInitializer;
import com.evdanix.module_kidspeak.net.Bean.EvaluationSave;
import com.evdanix.module_kidspeak.net.Bean.TalksBean;
import com.evdanix.module_kidspeak.view.widget.KSRecordAdapter;
import com.evdanix.module_kidspeak.view.widget.KsRecordGuideView;
import com.evdanix.module_kidspeak.view.widget.KsShareDialog;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.share.ShareDialogLauncher;
import com.evdanix.module_library.share.SharePicCreator;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.widget.ScrollingBar;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class KsRecordActivity extends APresenter<KidSpeakInitializer> {
    /**
     * Returns the model class and root layout id that the APresenter base asks for.
     */
    @Override
    protected ModelProvider<KidSpeakInitializer> setModel() {
        return new ModelProvider<KidSpeakInitializer>() {
            @Override
            public Class<? extends KidSpeakInitializer> getModelClass() {
                return KidSpeakInitializer.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.ks_activity_record;
            }
        };
    }

    private RecyclerView recyclerView;

    @Override
    protected void doCreate() {
        UmengEventTracker.track(this, "stand_speak_evaluator_click_android");
        setOnClickListener(this, R.id.ks_record_back, R.id.ks_record_record, R.id.ks_record_share);
        // Order matters: loadIntentData assigns talks and recyclerView, which setupRecycler and
        // showGuideIfNeeded then use.
        loadIntentData();
        setupRecycler();
        showGuideIfNeeded();
    }

    /**
     * Shows the record guide overlay until it has been dismissed once; the flag reads true while
     * unset, and KsRecordGuideView writes false to it on dismiss.
     */
    private void showGuideIfNeeded() {
        boolean guideFlag = PreferenceStoreCache.get("share_app_data")
                .getBoolean("KsRecordGuideFlag", true);
        if (guideFlag) {
            KsRecordGuideView guideView = new KsRecordGuideView(this, talks);
            guideView.show();
        }
    }


    /**
     * The adapter gets the same talks instance, so scores restored into talks in loadIntentData
     * show in the rows; a row tap goes to onPlayClick with the tapped row view.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        KSRecordAdapter adapter = new KSRecordAdapter(talks);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClicked(quickAdapter, view, position));
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        onPlayClick(view, position);
    }

    /**
     * Sentences from the intent extra listTalks; an entry may carry a saved ScoreResult, and its
     * index matches the adapter position.
     */
    private List<TalksBean> talks;


    /**
     * Toggles playback for one row. Without network only rows with a saved recording can play,
     * since other rows stream from the file service. Tapping the row that is playing stops it; any
     * other tap resets the previous row's icon, builds a new player and plays either the saved
     * recording path or the file service URL joined with the sentence's englishVoice.
     */
    private void onPlayClick(View view, int position) {
        if (!NetJudge.isNetworkAvailable(this) && talks.get(position).getSentenceResult() == null) {
            ToastUtils.showLong(this, "请打开网络后重试");
            return;
        }
        ImageView selectedPlay = view.findViewById(R.id.ks_record_play);
        if (lastPlayButton != null && lastPlayButton != selectedPlay) {
            lastPlayButton.setBackgroundResource(R.drawable.ks_record_play);
        }
        // The same button while playing acts as a stop toggle; the stopped player is released on
        // the next play.
        if (lastPlayButton == selectedPlay && player.isPlaying()) {
            player.stop();
            selectedPlay.setBackgroundResource(R.drawable.ks_record_play);
            return;
        }

        selectedPlay.setBackgroundResource(R.drawable.lib_playing);
        // A fresh MediaPlayer per play, because setDataSource is only accepted on a player in its
        // idle state.
        releasePlayer();
        player = new MediaPlayer();
        if (talks.get(position).getSentenceResult() == null) {
            String englishVoice = talks.get(position).getEnglishVoice();
            // No remote audio for this sentence: the playing icon is undone and the new player
            // stays idle, while lastPlayButton keeps pointing at the earlier row.
            if (englishVoice == null) {
                selectedPlay.setBackgroundResource(R.drawable.ks_record_play);
                return;
            }
            String playUrl = ServiceParams.getParams().getFileServiceUrl() + englishVoice;
            playUrl(playUrl);
        } else {
            playUrl(talks.get(position).getSentenceResult().getAudioFilePath());
        }

        // Setting this after playUrl still works because prepareAsync returns before playback
        // starts; completion restores this row's icon.
        player.setOnCompletionListener(mediaPlayer -> onPlayCompletion(mediaPlayer));
        lastPlayButton = selectedPlay;
    }


    /**
     * Completion only resets the icon; the player stays allocated until the next play or
     * onDestroy.
     */
    private void onPlayCompletion(MediaPlayer mediaPlayer) {
        if (lastPlayButton != null) {
            lastPlayButton.setBackgroundResource(R.drawable.ks_record_play);
        }
    }

    /**
     * Lesson ids from the intent, passed unchanged to KsDetailActivity; the defaults 8 and 1 apply
     * when the extras are missing.
     */
    private int oralId, isCollect;

    /**
     * Icon of the row last started; onPlayClick, onPlayCompletion and onPause set it back to the
     * idle drawable.
     */
    private ImageView lastPlayButton;

    /**
     * Views and the first player are set up before the emptiness check, so they exist even for a
     * missing or empty list, for which the score restore is skipped.
     */
    private void loadIntentData() {
        talks = (List<TalksBean>) getIntent().getSerializableExtra("listTalks");
        String oralTitle = getIntent().getStringExtra("name");
        oralId = getIntent().getIntExtra("oralId", 8);
        isCollect = getIntent().getIntExtra("isCollect", 1);
        ((TextView) get(R.id.ks_record_title)).setText(oralTitle);
        recyclerView = get(R.id.ks_record_recycler);
        // Deferred with post to a later turn of the UI thread instead of binding during creation.
        recyclerView.post(() -> bindScrollBar());

        player = new MediaPlayer();

        if (talks == null || talks.size() == 0) {
            return;
        }

        // Restore saved evaluation results whose recordings still exist
        String recordCache = PreferenceStoreCache.get("sp_config_data").getString("KidSpeakEvaluator", "");
        // Nothing is restored when the stored value equals ApiCredentials.placeholder; otherwise
        // it is parsed as EvaluationSave JSON whose map keys are compared with sentence texts.
        if (!ApiCredentials.placeholder.equals(recordCache)) {
            EvaluationSave save = new Gson().fromJson(recordCache, EvaluationSave.class);
            Map<String, ScoreResult> map = save.getMap();
            for (Map.Entry<String, ScoreResult> entry : map.entrySet()) {
                ScoreResult value = entry.getValue();
                String audioFilePath = value.getAudioFilePath();
                if (audioFilePath == null) {
                    continue;
                }
                boolean result = new File(audioFilePath).exists();
                if (result) {
                    for (int i = 0; i < talks.size(); i++) {
                        // Keys match by exact English text, so every row with that text receives
                        // the same ScoreResult; two rows reading the same sentence both get it.
                        if (talks.get(i).getEnglish().equals(entry.getKey())) {
                            talks.get(i).setSentenceResult(value);
                        }
                    }
                }
            }
        }
    }

    private void bindScrollBar() {
        ScrollingBar scrollingBar = get(R.id.ks_record_recycler_scroll_bar);
        scrollingBar.setMRecyclerView(recyclerView);
    }

    @Override
    protected void onPause() {
        // Audio stops when the screen leaves the foreground and the row icon is reset; the player
        // itself is kept and released later.
        if (player != null && player.isPlaying()) {
            player.stop();
            lastPlayButton.setBackgroundResource(R.drawable.ks_record_play);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ks_record_back) {
            finish();
        } else if (id == R.id.ks_record_share) {
            // prepareKidsSharePic is given a callback; the dialog it leads to shows the picture at
            // SharePicCreator.getKsSharePicPath().
            ShareDialogLauncher.prepareKidsSharePic(this, showShare -> showShareDialog(showShare));
        } else if (id == R.id.ks_record_record) {
            UmengEventTracker.track(this, "replay_speak_click_android");
            // Storage permissions are requested before a new session, and goToDetail runs with the
            // grant result.
            obtainPermission(jurisdiction -> goToDetail(jurisdiction), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void showShareDialog(boolean show) {
        KsShareDialog shareDialog = KsShareDialog.create(this, getString((com.evdanix.module_library.R.string.lib_invite_friends)),
                SharePicCreator.getKsSharePicPath(), false);
        shareDialog.show();
    }

    /**
     * Acts only on a grant: saved scores and recordings are wiped first so the new session starts
     * empty, this screen finishes, and KsDetailActivity opens with the same oralId and isCollect.
     */
    private void goToDetail(Boolean jurisdiction) {
        if (jurisdiction) {
            clearCache();
            finish();
            Intent intent = new Intent(this, KsDetailActivity.class);
            intent.putExtra("isCollect", isCollect);
            intent.putExtra("oralId", oralId);
            startActivity(intent);
        }
    }

    /**
     * Blanks the KidSpeakEvaluator entry that loadIntentData restores from, then deletes the
     * entries listed directly under kidSpeakDir without walking into nested folders.
     */
    private void clearCache() {
        PreferenceStoreCache.get("sp_config_data").put("KidSpeakEvaluator", "").apply();
        File file = new File(StoragePaths.kidSpeakDir);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Static, so it outlives the activity instance and is reachable from the static onPrepared;
     * releasePlayer sets it to null.
     */
    private static MediaPlayer player;

    /**
     * Loads a path or URL into the current player and starts it once preparation finishes; a null
     * source does nothing, and an IOException from setDataSource is printed and leaves the player
     * unprepared.
     */
    public void playUrl(String videoUrl) {
        if (videoUrl == null) {
            return;
        }
        try {
            player.setDataSource(videoUrl);
            player.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts whichever player the static field holds when preparation completes; a null field,
     * left by releasePlayer, is skipped.
     */
    private static void onPrepared(MediaPlayer mediaPlayer) {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stop, release, then null, so later calls do nothing until a new player is created.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
