/*
 * Hosts the parent class screen for one unit: it animates the card in, asks the presenter for the
 * unit's data, then binds the video player and the word list once that data arrives. Playback
 * starts lazily: firstStart stays true until togglePlayback or enterFullscreen first resumes the
 * player, and onPause and onResume touch the player panel only after that. Fullscreen swaps the
 * player's layout: enterFullscreen saves its layout params and stretches it, and exitFullscreen
 * puts them back. Watch time is summed from player state callbacks into curStudyTime and sent
 * through the presenter in onDestroy.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view;

import android.graphics.Outline;
import android.os.Handler;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.support.media.SoundIds;
import com.evdanix.module_library.support.media.SoundPoolHolder;
import com.evdanix.module_library.utils.Api21ScrollView;
import com.evdanix.module_library.utils.ExpandListView;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ParentClass.adapter.ParentClassWordAdapter;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentClassBean;
import com.evdanix.module_maincourse.Unit.ParentClass.presenter.ParentClassPresenter;

import java.util.List;

public class EnterActivity extends APresenter<ParentClassPresenter> implements DLNADeviceListPanel.OnShowDlnaInstructionsListener {

    /**
     * The base class uses this to create ParentClassPresenter as model and to inflate the root
     * layout.
     */
    @Override
    protected ModelProvider<ParentClassPresenter> setModel() {
        return new ModelProvider<ParentClassPresenter>() {
            @Override
            public Class<? extends ParentClassPresenter> getModelClass() {
                return ParentClassPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_parent_class_enter;
            }
        };
    }

    private PlayerControllerUI playerView;
    private ImageView paddingImage;
    /**
     * Cleared the first time playback is resumed; until then the pause overlay and panel handlers
     * treat the player as not started.
     */
    private boolean firstStart = true;
    private ParentClassWordAdapter wordAdapter;
    private Api21ScrollView scrollView;
    private ExpandListView listView;
    /**
     * Set only in enterFullscreen; exitFullscreen puts these params back on the player.
     */
    private ConstraintLayout.LayoutParams collapseLayoutParams;
    private boolean isFullScreen;
    private ParentClassBean parentClassBean;
    private int unitId;
    /**
     * Latch for the double tap on videoPreview: false means a first tap happened less than 350 ms
     * ago.
     */
    private boolean canTogglePreview = true;

    /**
     * Seconds of watched time so far; lastStudyTime marks the start of the interval still open.
     */
    private long curStudyTime;
    private long lastStudyTime = TimeUtils.currentTimeSeconds();

    private boolean experienceCourse=false;//体验课标示

    @Override
    protected void doCreate() {
        // The card is animated and the volume is checked before views are bound; the volume toast
        // itself appears one second later.
        model.playEntranceAnimation(get(R.id.mc_constraintlayout5));
        model.showVolumeHint(this);
        initViews();
    }

    private void initViews() {
        setOnClickListener(EnterActivity.this, R.id.iv_back);

        playerView = (PlayerControllerUI) get(R.id.starKidVideoView);
        paddingImage = (ImageView) get(R.id.video_padding);
        setRoundOutline(playerView);

        initPlayer();

        // Falls back to 8 when the Intent carries no unit id.
        unitId = getIntent().getIntExtra("key_unit_id", 8);
        experienceCourse = getIntent().getBooleanExtra("experienceCourse", false);
        // The id is sent as a string; a null bean is skipped, so the video and content stay
        // unbound.
        model.loadParentClass(unitId +"", new DataLoader<ParentClassBean>() {
            @Override
            public void loadData(ParentClassBean bean) {
                if (bean==null){
                    return;
                }
                parentClassBean = bean;
                bindVideo();
                bindContent();
            }
        });
    }


    private void initPlayer() {
        playerView.setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(EnterActivity.this)
                .setShowProgress(false)
                .setStateAdapter(new OnStatePlayerAdapter() {
                    @Override
                    public void onFullScreenChanged(boolean fullscreen) {
                        // Only the fullscreen state this activity manages is undone here, and the
                        // pause overlay is shown again in either case.
                        if (isFullScreen) {
                            exitFullscreen();
                        }
                        get(R.id.pausePreview).setVisibility(View.VISIBLE);
                    }
                })
                .setShowBackButton(false)
                .setPlayer(new PlayerInfo() {
                    @Override
                    public void onCastClick(List<String> path, long pos) {
                        UmengEventTracker.track(EnterActivity.this,"Screening_click");
                        ClingManager.getInstance().showDevicePanel(EnterActivity.this,
                                path.get(0),
                                parentClassBean.getName(),
                                (int) (pos / 1000));
                    }

                    @Override
                    public void onBackClick() {
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
                        exitFullscreen();
                    }
                })
                .setStateAdapter(new OnStatePlayerAdapter() {
                    private void startRecord() {
                        lastStudyTime = TimeUtils.currentTimeSeconds();
                    }

                    // Adds the time since the last mark and moves the mark to now; with a mark at
                    // 100 and now at 130, curStudyTime grows by 30.
                    private void endRecord() {
                        curStudyTime += TimeUtils.currentTimeSeconds() - lastStudyTime;
                        lastStudyTime = TimeUtils.currentTimeSeconds();
                    }

                    @Override
                    public void onPlayStartPrepare(boolean autoPlay) {
                        super.onPlayStartPrepare(autoPlay);
                        // An interval opens here only when playback starts on its own.
                        if (autoPlay) {
                            startRecord();
                        }
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                        startRecord();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The player's onStart and a fullscreen change each close the current
                        // interval.
                        endRecord();
                    }

                    @Override
                    public void onFullScreenChanged(boolean fullscreen) {
                        super.onFullScreenChanged(fullscreen);
                        endRecord();
                    }
                })
                .setCollectable(false)
                .setResizeMode(2)
                .build());
    }


    private void bindVideo() {
        String videoUrl = parentClassBean.getVideoUrl();
        String videoBakUrl = parentClassBean.getVideoBakUrl();

        // The backup URL is handed to the player together with the main URL.
        playerView.setTitle(parentClassBean.getName())
                .playUrl("EnterActivity", videoUrl, videoBakUrl);
        playerView.seekTo(0);
        get(R.id.pausePreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        get(R.id.videoPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 350ms 内第二次点击才切换播放
                if (canTogglePreview) {
                    canTogglePreview = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canTogglePreview = true;
                        }
                    }, 350);
                } else {
                    canTogglePreview = true;
                    togglePlayback();
                }
            }
        });
    }

    /**
     * 播放 <--> 暂停  切换开关
     */
    private void togglePlayback() {
        // The first toggle resumes the player and hides the overlay; after that it stops or
        // restarts playback, showing the overlay only while stopped.
        if (firstStart) {
            playerView.resume();
            get(R.id.pausePreview).setVisibility(View.GONE);
            firstStart = false;
        } else if (playerView.isPlaying()) {
            get(R.id.pausePreview).setVisibility(View.VISIBLE);
            playerView.stop();
        } else {
            get(R.id.pausePreview).setVisibility(View.GONE);
            playerView.togglePlay();
        }
    }

    private void bindContent() {
        // Experience courses show a fixed title string instead of the class name.
        if (getIntent()!=null&&experienceCourse){
            ((TextView) get(R.id.mc_textview5)).setText(getString(R.string.mc_unit_mode_select_parent_learn));
        }else {
            ((TextView) get(R.id.mc_textview5)).setText(parentClassBean.getName());
        }

        ((TextView) get(R.id.mc_textview7)).setText(parentClassBean.getDescription());

        get(R.id.mc_imageview6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏显示
                enterFullscreen();
            }
        });

        initParentWords();
    }

    private void initParentWords() {
        listView = (ExpandListView) get(R.id.lisview);
        scrollView = (Api21ScrollView) get(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
        scrollView.setScrollViewListener(new Api21ScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView sc, int x, int y, int oldx, int oldy) {
                // The arrow flips once the scroll is within 20 px of the bottom: with content 2000
                // px high and a viewport of 800, y above 1180 shows the up arrow.
                if (y > get(R.id.scrolLinear).getHeight() - sc.getHeight() - 20) {
                    ((ImageView) get(R.id.mc_imageview9)).setImageResource(R.drawable.mc_parent_jiao_up);
                } else {
                    ((ImageView) get(R.id.mc_imageview9)).setImageResource(R.drawable.mc_parent_jiao);
                }
            }
        });

        wordAdapter = new ParentClassWordAdapter(parentClassBean.getParentsClassroomWords(), this);
        listView.setAdapter(wordAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first and closes the screen only when the player is already
        // small.
        if (isFullScreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    private void exitFullscreen() {
        get(R.id.videoPreview).setVisibility(View.VISIBLE);
        isFullScreen = false;
        // Restores the size and position saved in enterFullscreen.
        playerView.setLayoutParams(collapseLayoutParams);
        playerView.setClipToOutline(true);
        get(R.id.mc_imageview6).setVisibility(View.VISIBLE);
        playerView.unlock();
        // The overlay comes back only if the video is not playing.
        if (!playerView.isPlaying()) get(R.id.pausePreview).setVisibility(View.VISIBLE);
    }

    /**
     * 全屏
     */
    private void enterFullscreen() {
        get(R.id.videoPreview).setVisibility(View.GONE);
        // The first entry resumes playback; after that, a paused player is restarted so fullscreen
        // always plays.
        if (firstStart) {
            playerView.resume();
            firstStart = false;
        }

        if (!playerView.isPlaying() && !firstStart) {
            playerView.togglePlay();
        }
        isFullScreen = true;
        get(R.id.pausePreview).setVisibility(View.GONE);
        get(R.id.mc_imageview6).setVisibility(View.INVISIBLE);
        // The params are saved before they are replaced with -1 by -1, which is MATCH_PARENT in
        // both directions.
        collapseLayoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        playerView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -1));
        // Clipping is turned off so the rounded outline does not cut the corners of the fullscreen
        // video.
        playerView.setClipToOutline(false);
        playerView.lock();
    }

    /**
     * 圆角outline
     */
    private void setRoundOutline(View view) {
        // The corner radius is half the height, which gives round ends: a view 200 px high gets a
        // radius of 100.
        paddingImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2);
            }
        });
        paddingImage.setClipToOutline(true);

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2);
            }
        });
        view.setClipToOutline(true);

        get(R.id.videoPreview).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2);
            }
        });
        get(R.id.videoPreview).setClipToOutline(true);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The panel is reset only after playback has started once.
        if (playerView != null&&!firstStart) {
            playerView.resetPanel();
        }
        super.onPause();
    }

    /**
     * Set to false by the DLNA instructions callback so the next onResume skips showing the panel,
     * then reset to true there.
     */
    private boolean resumeEnabled = true;

    @Override
    public void onShowDlnaInstructions() {
        resumeEnabled = false;
    }

    @Override
    protected void onResume() {
        if (resumeEnabled) {
            if (playerView != null&&!firstStart) {
                get(R.id.pausePreview).setVisibility(View.GONE);
                playerView.showPanel();
            }
        } else {
            resumeEnabled = true;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player is released first, then the time collected so far is sent through the
        // presenter.
        if (playerView != null) playerView.release();
        if (model!=null)model.recordStudyTime(curStudyTime,unitId,experienceCourse);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Releases the shared MusicPlayer each time the screen finishes, whether from the back
        // button or from the system back action.
        MusicPlayer.getInstance().release();
        super.finish();
    }
}
