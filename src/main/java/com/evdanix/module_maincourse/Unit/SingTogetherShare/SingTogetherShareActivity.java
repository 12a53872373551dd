/*
 * Plays a song recording on a spinning disc view beside the baby's photo, a share button and
 * follow-up action buttons, then sends the user onward. doCreate runs in a fixed order: views are
 * bound and filled from the model, intent extras are copied into fields, then the music source and
 * action buttons are chosen from those fields. The fromLearnDetail flag and the sharedType string
 * drive most branches: local file or web URI for playback, and which button group appears. Action
 * clicks pause the disc, navigate, and finish, several returning an ACTION extra with result code
 * 1 to the caller. On destroy the local file named by musicFilePath is deleted and the disc view
 * released.
 */
package com.evdanix.module_maincourse.Unit.SingTogetherShare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.BitmapUtil;
import com.evdanix.module_library.utils.FontUtils;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ListenSong.view.CustomView.DiscView;
import com.evdanix.module_maincourse.Unit.SingTogetherShare.provider.SingTogetherShareProvider;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;

import java.io.File;

import io.reactivex.functions.Consumer;

public class SingTogetherShareActivity extends APresenter<SingTogetherShareProvider> {
    /**
     * When true, the share button is hidden and the a1_v44 prompt is skipped; it is also forwarded
     * to the cartoon and entrance screens.
     */
    private boolean experienceCourse;
    /**
     * Read from the intent with a -1 default and used only as the last argument to
     * EntranceLauncher.launch.
     */
    private int experienceDay;
    private TextView finishTextView;
    private boolean fromLearnDetail;
    private DiscView discView;
    private String discImageUrl;
    private int songId;
    /**
     * Used only as a path segment of the share URL; -1 when the extra is absent.
     */
    private int sharedSongId;
    private TextView songNameView;
    private ImageView photoImageView;
    private TextView shareTextView;
    private ShareDialog shareDialog;
    /**
     * Local recording played when not coming from learn detail; onDestroy deletes this file.
     */
    private String musicFilePath;
    private String keyLevelId;
    private int keyUnitSerialId;
    private String keyUnitUnlockValue;
    private View tipsViewGroup;
    /**
     * Only "singSong" and "listenSong" are compared against; it also forms the last segment of the
     * share URL.
     */
    private String sharedType;
    /**
     * Records whether the disc was playing at onPause, so onResume restarts only animations that
     * onPause stopped.
     */
    private boolean paused = false;
    private String unitId;
    private String webVoicePath;

    private String songName;

    @Override
    protected void doCreate() {
        // initViews must run before initIntentData, which writes into songNameView; initMusic then
        // needs both the views and the intent fields.
        ScreenUtils.setBackground(rootView, R.mipmap.mc_sing_share_bg);
        initViews();
        initIntentData();
        initMusic();
        // Each user info update reloads the photo and finish text from the model.
        UserInfoBus.getInstance().subscribe(this, new UserInfoConsumer());
    }

    @Override
    protected ModelProvider<SingTogetherShareProvider> setModel() {
        return new ModelProvider<SingTogetherShareProvider>() {
            @Override
            public Class<? extends SingTogetherShareProvider> getModelClass() {
                return SingTogetherShareProvider.class;
            }
            @Override
            public int getRootLayoutId() {
                return R.layout.mc_sing_together_share;
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Back is handled only when checkClickAccess allows it.
        if (checkClickAccess()) {
            if (view.getId() == R.id.back) {
                // Releasing the shared player first stops any prompt before the screen is left.
                MusicPlayer.getInstance().release();
                // Learn detail simply closes; listenSong returns ACTION 2 with result code 1;
                // singSong opens the song list through the router with the pass-through extras.
                if (fromLearnDetail) {
                    finish();
                } else if ("listenSong".equals(sharedType)) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 2);
                    setResult(1, intent);
                    finish();
                } else if ("singSong".equals(sharedType)) {
                    Intent to = new Intent(this, RouterT.getClassByTag("SongListActivity"));
                    startActivity(ActivityIntents.PassThroughIntentBuilder.passThrough(to));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the disc was not playing when paused, nothing is restarted.
        if (paused) {
            discView.resumeAnimations();
        }
    }

    @Override
    protected void netConnectNotice(int netWorkStatus) {
        // Status 0 is handled as lost network: an unprepared player is reset, the processing
        // indicator cleared, the play button re-enabled and playback stopped.
        if (netWorkStatus == 0) {
            if (!discView.isPrepared()) {
                discView.resetPlayer();
            }
            ToastUtils.showLong(this, getString(R.string.lib_no_net));
            processing(false);
            discView.setPlayClickable(true);
            discView.stopPlaying();
        }
    }

    @Override
    protected void onPause() {
        // The flag must be set before super.onPause so onResume sees the state at pause time.
        if (discView.isPlaying()) {
            paused = true;
            discView.pauseAnimations();
        } else {
            paused = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only a non-empty path that still exists on disk is deleted.
        if (!TextUtils.isEmpty(musicFilePath)) {
            File file = new File(musicFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        discView.release();
        super.onDestroy();
    }

    private void initViews() {
        discView = (DiscView) get(R.id.mc_play_view);
        songNameView = (TextView) get(R.id.mc_song_name_textview);
        finishTextView = (TextView) get(R.id.finish_textview);
        photoImageView = (ImageView) get(R.id.photo_imageview);
        shareTextView = (TextView) get(R.id.share_textview);
        tipsViewGroup = get(R.id.learn_detail_tips_textview_viewgroup);
        shareTextView.setTypeface(FontUtils.getHyxrtFont(this));
        // Back goes through onClick; every other action button instead uses periodClick with an
        // interval of 1000.
        setOnClickListener(this, new int[]{R.id.back});
        periodClick(shareTextView, 1000, new ShareClickListener());
        // Starts with lib_default_avatar; UserInfoConsumer later reloads with lib_hold_avatar as
        // placeholder and error image.
        GlideUtil.loadImage(this, photoImageView, model.getBabyImage(), R.drawable.lib_default_avatar);
        finishTextView.setText(model.getRecordFinishText());
        // The listener shows the processing indicator and disables play while a track starts, and
        // reverses both once prepared.
        discView.setStatusListener(new PlayStatusListener());
    }

    private void initIntentData() {
        Intent intent = getIntent();
        unitId = intent.getStringExtra("unitId");
        musicFilePath = intent.getStringExtra("musicFilePath");
        discImageUrl = intent.getStringExtra("discImageUrl");
        webVoicePath = intent.getStringExtra("webVoicePath");
        songName = intent.getStringExtra("songName");
        // Missing int extras default to -1 (songId, sharedSongId, keyUnitSerialId, experienceDay);
        // missing strings stay null.
        songId = intent.getIntExtra("songId", -1);
        fromLearnDetail = intent.getBooleanExtra("isFromLearnDetail", false);
        sharedSongId = intent.getIntExtra("shared_song_id", -1);
        sharedType = intent.getStringExtra("shared_type");
        keyLevelId = intent.getStringExtra("key_level_id");
        keyUnitUnlockValue = intent.getStringExtra("key_unit_unlock_value");
        keyUnitSerialId = intent.getIntExtra("key_unit_serial_id", -1);
        experienceCourse = intent.getBooleanExtra("key_experience_course", false);
        experienceDay = intent.getIntExtra("experience_day", -1);
        LogUtil.logInfo(TAG, "intent\n" +
                "UnitId:" + unitId + "\n" +
                "MusicFilePath:" + musicFilePath + "\n" +
                "DiscImageUrl:" + discImageUrl + "\n" +
                "WebVoicePath:" + webVoicePath + "\n" +
                "SongName:" + songName + "\n" +
                "SongId:" + songId + "\n" +
                "IsFromLearnDetail:" + fromLearnDetail + "\n" +
                "SharedId:" + sharedSongId + "\n" +
                "ShareType:" + sharedType + "\n" +
                "KeyLevelId:" + keyLevelId + "\n" +
                "KeyUnitUnlockValue:" + keyUnitUnlockValue + "\n" +
                "KeyUnitSerialId:" + keyUnitSerialId + "\n");
        songNameView.setText(songName);
    }

    private void initMusic() {
        // A local path wins when not from learn detail; learn detail needs webVoicePath as a URI;
        // otherwise the screen finishes.
        if (!fromLearnDetail && musicFilePath != null) {
            discView.setMusicFile(new File(musicFilePath));
        } else if (fromLearnDetail) {
            if (webVoicePath != null) {
                discView.setMusicUri(Uri.parse(webVoicePath));
            } else {
                finish();
            }
        } else {
            // finish does not return from this method, so the disc image and buttons below are
            // still set up.
            finish();
        }
        // INVISIBLE keeps the share button's layout space.
        if (experienceCourse) {
            shareTextView.setVisibility(View.INVISIBLE);
        }
        discView.loadDiscImage(discImageUrl);
        initActionButtons();
    }

    private void initActionButtons() {
        // right_container_2 holds the sing buttons and right_container_1 the unit buttons.
        ViewGroup singViewGroup = (ViewGroup) get(R.id.right_container_2);
        ViewGroup unitViewGroup = (ViewGroup) get(R.id.right_container_1);
        // Learn detail shows only the tips: both button groups hidden, no prompt played and no
        // action listeners attached.
        if (fromLearnDetail) {
            tipsViewGroup.setVisibility(View.VISIBLE);
            singViewGroup.setVisibility(View.INVISIBLE);
            unitViewGroup.setVisibility(View.INVISIBLE);
            return;
        }
        if (!experienceCourse) {
            MusicPlayer.getInstance().play(this, "a1_v44");
        }
        tipsViewGroup.setVisibility(View.INVISIBLE);
        // Only singSong gets listen and record; any other value, including null or listenSong,
        // gets play, watch and again.
        if ("singSong".equals(sharedType)) {
            View listenView;
            View recordView;
            singViewGroup.setVisibility(View.VISIBLE);
            listenView = singViewGroup.findViewById(R.id.mc_listen_imageview);
            recordView = singViewGroup.findViewById(R.id.mc_record_imageview);
            periodClick(listenView, 1000, new ListenClickListener());
            periodClick(recordView, 1000, new RecordClickListener());
        } else {
            View playView;
            View watchView;
            View againView;
            unitViewGroup.setVisibility(View.VISIBLE);
            playView = unitViewGroup.findViewById(R.id.mc_play_imageview);
            watchView = unitViewGroup.findViewById(R.id.mc_look_imageview);
            againView = unitViewGroup.findViewById(R.id.mc_again_imageview);
            periodClick(playView, 1000, new PlayClickListener());
            periodClick(watchView, 1000, new WatchCartoonsClickListener());
            periodClick(againView, 1000, new AgainClickListener());
        }
    }

    @Override
    protected void screenOffCallback() {
        // Only the shared MusicPlayer is released here; the disc view keeps its own state.
        MusicPlayer.getInstance().release();
    }

    // Consumes back key releases so the back key does nothing here
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every other key returns false, leaving it unhandled here.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * onStart and onPrepared2 toggle the same two things in opposite directions, so the play
     * button is clickable only when no start is pending.
     */
    private class PlayStatusListener implements DiscView.StatusListener {
        private PlayStatusListener() {
        }

        @Override
        public void onPrepared2() {
            processing(false);
            discView.setPlayClickable(true);
        }

        @Override
        public void onStart() {
            processing(true);
            discView.setPlayClickable(false);
        }
    }

    /**
     * The UserInfo argument is not read; photo and text are fetched again from the model.
     */
    private class UserInfoConsumer implements Consumer<UserInfo> {
        private UserInfoConsumer() {
        }

        @Override
        public void accept(UserInfo userInfo) {
            handleUserInfo(userInfo);
        }

        public void handleUserInfo(UserInfo userInfo) {
            GlideUtil.loadImage(SingTogetherShareActivity.this, photoImageView, model.getBabyImage(), R.drawable.lib_hold_avatar, R.drawable.lib_hold_avatar);
            finishTextView.setText(model.getRecordFinishText());
        }
    }

    private class ShareClickListener implements Consumer<View> {
        private ShareClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            // The analytics event is sent only for singSong shares.
            if ("singSong".equals(sharedType)) {
                UmengEventTracker.track(SingTogetherShareActivity.this, "share_kid_song2_click_android");
            }
            // The dialog is built once and reused, so later changes to the share fields do not
            // affect it; for sharedSongId 12 and singSong the URL is joinWebUrl("/Recording")
            // followed by "/12/singSong".
            if (shareDialog == null) {
                Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lib_share_default_img);
                // The bundled default image, after compressBitmap, becomes the shared page's
                // thumbnail.
                shareBitmap = BitmapUtil.compressBitmap(shareBitmap, 30);
                String shareUrl = ServiceParams.joinWebUrl("/Recording") + "/" + sharedSongId + "/" + sharedType;
                LogUtil.logInfo(TAG, shareUrl);
                shareDialog = ShareDialog.createWebpageDialog(SingTogetherShareActivity.this, getResources().getString(R.string.mc_share_song_tips), shareUrl, model.getShareTitle(SingTogetherShareActivity.this), model.getShareContent(SingTogetherShareActivity.this), shareBitmap);
            }
            shareDialog.show();
        }
    }

    private class ListenClickListener implements Consumer<View> {
        private ListenClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            // The short-circuit means checkClickAccess is consulted only when
            // checkIfNoNetWithToast returns false.
            if (!checkIfNoNetWithToast() && checkClickAccess()) {
                discView.pausePlaying();
                Intent to = new Intent(SingTogetherShareActivity.this, RouterT.getClassByTag("SingSongDetailActivity"));
                // Listen and record open the same screen and differ only in this flag: true here,
                // false for record.
                ActivityIntents.SongIntentBuilder.putSongExtras(to, songId, true);
                startActivity(to);
                finish();
            }
        }
    }

    private class RecordClickListener implements Consumer<View> {
        private RecordClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            if (!checkIfNoNetWithToast() && checkClickAccess()) {
                discView.pausePlaying();
                Intent to = new Intent(SingTogetherShareActivity.this, RouterT.getClassByTag("SingSongDetailActivity"));
                ActivityIntents.SongIntentBuilder.putSongExtras(to, songId, false);
                startActivity(to);
                finish();
            }
        }
    }

    private class AgainClickListener implements Consumer<View> {
        private AgainClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            if (!checkIfNoNetWithToast() && checkClickAccess()) {
                discView.pausePlaying();
                Intent intent = new Intent();
                // ACTION 1 asks the caller to repeat, unlike ACTION 2 used by the back, watch and
                // play paths.
                intent.putExtra("ACTION", 1);
                setResult(1, intent);
                finish();
            }
        }
    }

    private class WatchCartoonsClickListener implements Consumer<View> {
        private WatchCartoonsClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            if (!checkIfNoNetWithToast() && checkClickAccess()) {
                discView.pausePlaying();
                // unitId must be a numeric string here, since Integer.parseInt throws on null or
                // non-digits.
                WatchCartoonsActivity.startWatchCartoons(SingTogetherShareActivity.this, Integer.parseInt(unitId), true, keyLevelId, keyUnitSerialId, keyUnitUnlockValue, experienceCourse, false);
                // After starting the cartoons the caller still gets ACTION 2 with result code 1 as
                // this screen closes.
                Intent intent = new Intent();
                intent.putExtra("ACTION", 2);
                setResult(1, intent);
                finish();
            }
        }
    }

    private class PlayClickListener implements Consumer<View> {
        private PlayClickListener() {
        }

        @Override
        public void accept(View view) {
            handleClick(view);
        }

        public void handleClick(View view) {
            if (!checkIfNoNetWithToast() && checkClickAccess()) {
                discView.pausePlaying();
                // Both unitId and keyLevelId must parse as integers, or Integer.parseInt throws
                // before navigation.
                ActivityIntents.EntranceLauncher.launch(SingTogetherShareActivity.this, Integer.parseInt(unitId), keyUnitSerialId, Integer.parseInt(keyLevelId), experienceCourse, experienceDay);
                Intent intent = new Intent();
                intent.putExtra("ACTION", 2);
                setResult(1, intent);
                finish();
            }
        }
    }
}
