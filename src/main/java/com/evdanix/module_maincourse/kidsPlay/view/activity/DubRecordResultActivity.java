/*
 * Shows a just-recorded or stored dubbing video after a short praise sound, with share and
 * treasure actions. For "local" sources the intent's path is played directly, and the file is
 * deleted whenever the screen finishes. For "cos" sources the presenter fetches credentials, and
 * onUploadCredential turns them into a signed URL before playback. Playback always goes sound
 * first, then video. hasPlayed and resumeNeeded let a pause that comes before the video starts be
 * picked up again in onResume. The treasure action also posts KidsPlaceholder, which closes the
 * dub list behind it.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ShareCheckKt;
import com.evdanix.module_library.utils.BitmapUtil;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.cos.CosUploadKt;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.model.KidsPlaceholder;
import com.evdanix.module_maincourse.kidsPlay.presenter.CosCredentialPresenter;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.UploadView;
import com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureLoadingActivity;

public class DubRecordResultActivity extends APresenter<CosCredentialPresenter> implements UploadView {
    private int dubbingId;
    private String recordVideoPath;
    /**
     * Null until a local path or signed URL is resolved; onResume only restarts playback when it
     * is set.
     */
    private String playPath;
    /**
     * Set only once the video has actually been started; it keeps playMusic from running again.
     */
    private boolean hasPlayed = false;
    private PlayerControllerUI videoView;
    private ShareDialog shareDialog;
    private String sourceType;
    private int userVideoId;
    private int levelId;
    private int unitId;
    private boolean experienceCourse;
    /**
     * Set in onPause when the video had not started yet; it is never cleared, and hasPlayed keeps
     * any repeat start from happening.
     */
    private boolean resumeNeeded = false;
    private boolean fromCollection = false;

    /**
     * source 的值可能是 local 或 cos,如果是local则从本地加载地址，如果是cos则从云端加载地址
     */
    public static void start(Context context, String dubbingId, String recordVideoPath, String source, int userVideoId, int levelId, int unitId, boolean experienceCourse, boolean fromCollection) {
        Intent intent = new Intent(context, DubRecordResultActivity.class);
        // The string id is parsed with Integer.valueOf, which throws on text that is not a number.
        intent.putExtra("unitPlayDubbingId", Integer.valueOf(dubbingId));
        intent.putExtra("recordVideo", recordVideoPath);
        intent.putExtra("type", source);
        intent.putExtra("userVideoId", userVideoId);
        intent.putExtra("levelId", levelId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("experienceCourse", experienceCourse);
        intent.putExtra("fromCollection", fromCollection);
        context.startActivity(intent);
    }

    @Override
    protected void doCreate() {
        ignoreEyeProtection(true);
        Intent intent = getIntent();
        if (intent != null) {
            dubbingId = intent.getIntExtra("unitPlayDubbingId", 0);
            recordVideoPath = intent.getStringExtra("recordVideo");
            sourceType = intent.getStringExtra("type");
            userVideoId = intent.getIntExtra("userVideoId", -1);
            levelId = intent.getIntExtra("levelId", -1);
            unitId = intent.getIntExtra("unitId", -1);
            experienceCourse = intent.getBooleanExtra("experienceCourse", false);
            fromCollection = intent.getBooleanExtra("fromCollection", false);
        }

        // initViews assigns videoView before initPlayer configures it.
        initViews();
        initListeners();
        initPlayer();

        // Any other or missing source type plays nothing.
        if ("local".equals(sourceType)) {
            if (recordVideoPath == null) {
                // Leaves playPath null, so onResume will not try to play either.
                return;
            }
            playPath = recordVideoPath;
            playMusic();
        } else if ("cos".equals(sourceType)) {
            // The result arrives in onUploadCredential.
            model.loadCosCredential(dubbingId, this);
        }
    }

    @Override
    protected ModelProvider<CosCredentialPresenter> setModel() {
        return new ModelProvider<CosCredentialPresenter>() {
            @Override
            public Class<? extends CosCredentialPresenter> getModelClass() {
                return CosCredentialPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_kp_activity_dub_record_result;
            }
        };
    }

    private void initViews() {
        boolean canShare = ShareCheckKt.canShare("");
        // Share is hidden for experience courses or when canShare reports false.
        if (experienceCourse || !canShare) get(R.id.share).setVisibility(View.INVISIBLE);

        videoView = (PlayerControllerUI) get(R.id.video_view);
        applyRoundOutline(videoView);

        ViewStub tonyApplauding = (ViewStub) get(R.id.tony_applauding);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // A fresh MemoryInfo reports lowMemory false when no ActivityManager is available, so the
        // lottie layout is used. Under low memory the static image layout is chosen instead.
        if (memoryInfo.lowMemory) {
            tonyApplauding.setLayoutResource(R.layout.mc_kp_tony_applauding_image);
        } else {
            tonyApplauding.setLayoutResource(R.layout.mc_kp_tony_applauding_lottie);
        }
        // Making the ViewStub visible inflates the layout chosen above.
        tonyApplauding.setVisibility(View.VISIBLE);
    }

    private void initPlayer() {
        PlayerConfigBuilder configBuilder = PlayerConfigBuilder.create()
                .setActivity(this)
                .setShowProgress(false)
                .setCaptionSwitchEnabled(false)
                .setShowTitle(false)
                .setShowBackButton(false)
                .setShowBottomBar(false)
                .setTitle("type_dub_result_complete")
                .setStateAdapter(new OnStatePlayerAdapter())
                .setPlayer(new PlayerInfo() {
                    @Override
                    public void onCompleteViewChanged() {
                        super.onCompleteViewChanged();
                        // The video stops on its completion view instead of moving on.
                        videoView.pause();
                    }
                })
                .setStateAdapter(new OnStatePlayerAdapter() {
                    @Override
                    public void onFullScreenChanged(boolean isFullscreen) {
                        super.onFullScreenChanged(isFullscreen);
                    }
                })
                .setSourceType(-1)
                .setCollectable(true)
                .setResizeMode(1);
        videoView.setPlayerParam(configBuilder.build());
    }

    private void initListeners() {
        periodClick(get(R.id.back), 2000, this::onBackClick);

        // Share and both treasure views are routed to onClick below.
        setOnClickListener(this, new int[]{R.id.share, R.id.treasure_image_view, R.id.treasure_text_view});
    }

    private void playMusic() {
        if (hasPlayed) {
            return;
        }

        // The recorded video starts only from the callback after the praise sound.
        MusicPlayer.getInstance().play(
                getApplicationContext(),
                "music_you_are_good",
                this::playRecordVideo);
    }

    private void playRecordVideo() {
        videoView.playUrl("DubRecordResultActivity", playPath);
        // Marked only after playUrl is called, so an interruption before that still counts as not
        // played.
        hasPlayed = true;
    }

    private void applyRoundOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clips the player to a rounded rectangle with a 60 px corner radius over its
                // current size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 60F);
            }
        });
        view.setClipToOutline(true);
    }


    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.resetPanel();
        }
        // The praise sound is released on every pause.
        MusicPlayer.getInstance().release();
        if (!hasPlayed) {
            // Asks onResume to start the sequence again because the video never began.
            resumeNeeded = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Requires a play path, so a "cos" screen still waiting for credentials does not start
        // here; onUploadCredential starts it instead.
        if (resumeNeeded && playPath != null) {
            playMusic();
        }
        if (videoView != null) {
            videoView.showPanel();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onUploadCredential(COSCredentialBean credentialBean) {
        String cosUrl = CosUploadKt.getSignedCosUrl(credentialBean, recordVideoPath);
        // Without a signed URL nothing plays.
        if (cosUrl == null) {
            return;
        }
        playPath = cosUrl;
        playMusic();
    }

    @Override
    public void onUploadStart() {
        finish();
    }

    @Override
    public void finish() {
        // Every finish of a local result deletes the recording, whether it comes from back,
        // treasure or upload start; cos results keep theirs.
        if ("local".equals(sourceType)) {
            FileUtils.deleteFile(recordVideoPath);
        }
        super.finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.treasure_image_view || id == R.id.treasure_text_view) {
            TreasureLoadingActivity.start(this, unitId, levelId, experienceCourse, fromCollection);
            finish();
            // Posted after finishing so DubListActivity, which listens for KidsPlaceholder, closes
            // too.
            RxBus.getInstance().post(new KidsPlaceholder());
        } else if (id == R.id.share) {
            // The dialog is built on the first share tap and reused after that.
            if (shareDialog == null) {
                Resources r = getResources();
                Bitmap checkImg = BitmapFactory.decodeResource(r, R.drawable.lib_share_default_img);
                Bitmap compressedImg = BitmapUtil.compressBitmap(checkImg, 30);

                String baseUrl = ServiceParams.joinWebUrl("/DubShare?id=");
                // The id is appended to the joined web URL; for userVideoId 42 the link ends in
                // "?id=42", and a missing extra gives -1.
                String targetUrl = baseUrl + userVideoId;
                LogUtil.logInfo("DubRecordResultActivity", targetUrl);

                shareDialog = ShareDialog.createWebpageDialog(this,
                        r.getString(R.string.mc_kp_share_dub_tips),
                        targetUrl,
                        r.getString(R.string.mc_kp_share_dub_title),
                        r.getString(R.string.mc_kp_share_dub_content),
                        compressedImg
                );
            }
            shareDialog.show();
        }
    }
}
