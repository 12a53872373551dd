/*
 * Plays a picture book as flipping pages, each with its own narration audio. doCreate binds the
 * views, shows the loading dialog and requests storage permission, and only then asks the model to
 * load the book. The model reports back through showDetail, which attaches the FlipView with
 * per-page record times that pace auto flipping. Every page change goes through playPageAudio,
 * which reuses the single MediaPlayer. Over-flipping past a later page slides in a finish-reading
 * view whose share button starts a model request answered by showBuyDialog. onPause and onResume
 * use the paused and resumeAutoPlay flags to stop and restart audio and auto flipping.
 */
package com.evdanix.module_maincourse.pictureBook.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.Api21ScrollView;
import com.evdanix.module_library.utils.DensityUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.SharePicGenerator;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.utils.ViewConfigHelper;
import com.evdanix.module_library.widget.RippleView;
import com.evdanix.module_library.widget.flipView.FlipView;
import com.evdanix.module_library.widget.flipView.FlipViewBuilder;
import com.evdanix.module_library.widget.flipView.FlipViewHelper;
import com.evdanix.module_library.widget.flipView.OverFlipMode;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.pictureBook.adapter.PictureBookFlipAdapter;
import com.evdanix.module_maincourse.pictureBook.model.PictureBookDetailModel;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailItemBean;
import com.evdanix.module_maincourse.pictureBook.view.PictureBookDetailView;
import com.evdanix.module_maincourse.pictureBook.widget.LoadingPictureBookDialog;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

/**
 * Serves both as the presenter for PictureBookDetailModel and as the PictureBookDetailView that
 * the model calls back through showDetail, setProgress, hideLoading, showBuyDialog,
 * isAudioPlaying, onAudioStopped and isPageLocked.
 */
public class PictureBookMainDetailActivity extends APresenter<PictureBookDetailModel> implements PictureBookDetailView {

    /**
     * 启动阅读详情
     *
     * @param context
     * @param bookId
     */
    public static void start(final Context context, int bookId) {
        Intent intent = new Intent(context, PictureBookMainDetailActivity.class);
        // The same key is read back in doCreate's permission callback, which falls back to book id
        // 2 when the extra is absent.
        intent.putExtra(bookIdExtra, bookId);
        context.startActivity(intent);
    }

    /**
     * Intent extra key shared by start and doCreate.
     */
    private static String bookIdExtra = "bookId";
    private LoadingPictureBookDialog loadingDialog;
    private FlipView flipView;
    private RippleView playingRipple;
    private MediaPlayer player;
    private View headsetIconView;
    private ImageView autoPlayImage;
    private ImageView flipPlayImage;
    private PictureBookDetailBean bookDetail;
    private ViewStub finishReadStub;
    private View browseView;
    /**
     * Set in onPause only when auto flipping was running, and consumed and cleared by onResume.
     */
    private boolean resumeAutoPlay = false;
    private List<PictureBookDetailItemBean> items;
    /**
     * Delay in milliseconds used three ways: before the silent-volume toast, before the first
     * page's audio starts, and added to the first page's record time before the first auto flip.
     */
    private int flipDelay = 2000;
    /**
     * True from onPause until onResume. While it is set, playPageAudio starts no new audio and
     * isPageLocked reports the page as locked.
     */
    private boolean paused = false;
    /**
     * Main-thread handler for the delayed toast and the first-page audio. onDestroy removes every
     * pending callback on it.
     */
    private Handler handler = new Handler();

    @Override
    protected void doCreate() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When the music stream volume is 0, a titled toast appears flipDelay (2000 ms) later to
        // warn that no sound will be heard.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showTitledLong(PictureBookMainDetailActivity.this,
                            getString(R.string.mc_pb_no_voice_title),
                            getString(R.string.mc_pb_no_voice_content));
                }
            }, flipDelay);
        }
        loadingDialog = new LoadingPictureBookDialog(this);
        flipView = (FlipView) get(R.id.flipView);
        playingRipple = (RippleView) get(R.id.playing_ripple);
        headsetIconView = get(R.id.headset_icon_view);
        autoPlayImage = (ImageView) get(R.id.auto_play_imageView);
        flipPlayImage = (ImageView) get(R.id.flip_play_imageView);
        finishReadStub = (ViewStub) get(R.id.finis_read_stub);
        // Closing the loading dialog through its callback cancels the model's download and leaves
        // the screen.
        loadingDialog.setSimpleCallBack(new Callback() {
            @Override
            public void callBack() {
                model.cancelDownload();
                finish();
            }
        });

        //初始化
        loadingDialog.show();

        //初始化loading动画
        LottieUtils.playLottie(findViewById(R.id.panda_lottie), findViewById(R.id.horse_lottie));

        //调整位置
        headsetIconView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs after layout, when the icon's width is known. The inner
                // radius is half the width minus 3dp, so a 60 px icon with 3dp equal to 9 px gives
                // 21 px.
                playingRipple.setInnerRadius(headsetIconView.getWidth() / 2 - DensityUtil.dp2px(PictureBookMainDetailActivity.this, 3));
            }
        });

        //初始化按钮点击
        autoPlayImage.setEnabled(true);
        // The screen starts in manual mode, with auto-play enabled and flip-play disabled. onClick
        // and onFlipEnd swap these two states.
        flipPlayImage.setEnabled(false);
        setOnClickListener(this, R.id.auto_play_imageView, R.id.flip_play_imageView, R.id.finish_page_imageView, R.id.headset_icon_view);

        //初始化音频
        player = new MediaPlayer();
        // When a page's audio ends, the ripple indicator stops. This listener is set once and
        // survives player.reset().
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopIndicator();
            }
        });

        //权限判断
        obtainPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean permissionResult) {
                if (permissionResult) {
                    // The book loads only when both storage permissions are granted. If either is
                    // refused, the screen finishes.
                    model.loadDetail(getIntent().getIntExtra(bookIdExtra, 2));
                } else {
                    finish();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected ModelProvider<PictureBookDetailModel> setModel() {
        return new ModelProvider<PictureBookDetailModel>() {

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_pb_activity_picute_book_main_detail;
            }

            @Override
            public Class<? extends PictureBookDetailModel> getModelClass() {
                return PictureBookDetailModel.class;
            }
        };

    }

    @Override
    public void showDetail(PictureBookDetailBean detail, List<PictureBookDetailItemBean> items) {
        // A null detail or an empty page list means there is nothing to read, so a toast is shown
        // and the screen closes.
        if (detail == null || items == null || items.size() == 0) {
            ToastUtils.showLong(this, getString(R.string.mc_pb_down_pb_no_content));
            finish();
            return;
        }

        // Index i matches the page index, so recordTimes[p] is the time value for page p in the
        // FlipView.
        final int[] recordTimes = new int[items.size()];
        int i = 0;
        for (PictureBookDetailItemBean item : items) {
            recordTimes[i++] = item.getRecordTime();
        }

        bookDetail = detail;
        this.items = items;

        FlipViewHelper.attach(flipView, new FlipViewBuilder()
                .setContext(this)
                .setAdapter(new PictureBookFlipAdapter(items, this))
                .setFlipConfig(new FlipView.FlipConfig(0.286f, 0.778f, 2f))
                .setRecordTimes(recordTimes)
                //准备好
                .setOnReadyListener(new FlipView.OnFlipReadyListener() {
                    @Override
                    public void onReady() {
                        // The first page's audio starts flipDelay after the view is ready. It is
                        // skipped if the activity has been destroyed in the meantime.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    playPageAudio(0);
                                }
                            }
                        }, flipDelay);

                        if (recordTimes.length > 0) {
                            // The first auto flip waits for page 0's record time plus flipDelay.
                            // For example, a record time of 5000 gives 7000.
                            flipView.startAutoFlip(false, recordTimes[0] + flipDelay);
                        }
                    }
                })
                //翻页
                .setOnFlipListener(new FlipView.OnFlipListener() {
                    @Override
                    public void onFlippedToPage(FlipView pageView, int page, long id) {
                        Log.i(TAG, "onFlippedToPage: " + page);
                        // Each page change starts that page's audio, which replaces whatever is
                        // playing.
                        playPageAudio(page);
                    }
                })
                .setOnOverFlipListener(new FlipView.OnOverFlipListener() {
                    // One-shot flag owned by this listener, so the finish view is inflated at most
                    // once however many over-flip events arrive.
                    boolean browsePending = true;

                    @Override
                    public void onOverFlip(FlipView pageView, OverFlipMode mode, boolean toward, float pageOffset, float overFlipDistance) {
                        // Over-flipping while on page 0 is ignored. Only later pages open the
                        // finish view.
                        if (flipView.getCurrentPage() != 0 && browsePending) {
                            browsePending = false;
                            // The listener is set before inflate() so that it runs during
                            // inflation. It slides the browse container out and the new view in,
                            // then fills the new view.
                            finishReadStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                                @Override
                                public void onInflate(ViewStub stub, View inflated) {
                                    animatePages(findViewById(R.id.browse_container), inflated);
                                    bindBrowseView(inflated);
                                }
                            });
                            // After this, browseView is non-null, which stops onResume from
                            // restarting auto play.
                            browseView = finishReadStub.inflate();
                        }
                    }
                })
                .setOnFlipEndListener(new FlipView.OnFlipEndListener() {
                    @Override
                    public void onFlipEnd() {
                        // When auto flipping ends, the buttons return to the manual-mode state.
                        autoPlayImage.setEnabled(true);
                        flipPlayImage.setEnabled(false);
                    }
                })
                //是否循环
                .setLooping(false)
                //是否启动翻页回弹
                .setOverFlipEnabled(false)
                .setOverFlipMode(OverFlipMode.GLOW)
                , FlipViewHelper.Mode.SELF_DEFINE);

    }

    /**
     * Calls reset first so the previous page's audio always stops, even when the new page has no
     * audio or the activity is paused. The page must be a valid index into items.
     */
    private void playPageAudio(int page) {
        if (items == null) return;

        player.reset();
        String audio = items.get(page).getVideo();
        if (TextUtils.isEmpty(audio)) {
            LogUtil.logWarn(TAG, "no video ");
            return;
        }

        // Checked after reset, so while paused the player is left idle instead of starting new
        // audio.
        if (paused) return;

        try {
            player.setDataSource(audio);
            player.prepareAsync();
            // Preparation is asynchronous. Playback and the ripple indicator start only in this
            // prepared callback.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    startIndicator();
                }
            });
        } catch (IOException e) {
            // A data-source failure is only printed, so that page stays silent.
            e.printStackTrace();
        }
    }

    @Override
    public void setProgress(float progress) {
        // Converts a 0 to 1 fraction into a whole percentage. For example, 0.456 becomes 45.6,
        // which is formatted with no decimal places as "46%".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        String result = numberFormat.format(progress * 100) + "%";
        loadingDialog.setLoadingText(result);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean isAudioPlaying() {
        // While the loading dialog is showing, this hides the dialog's back button and reports
        // true. Otherwise it reports false.
        if (loadingDialog != null && loadingDialog.isShown()) {
            loadingDialog.hideBackButton();
            return true;
        }
        return false;
    }

    @Override
    public void onAudioStopped() {
        // When the model reports that audio has stopped, the screen closes.
        finish();
    }

    /**
     * Fills the inflated finish view from bookDetail, which is set by then because this view only
     * appears after showDetail. It also wires back, share and the scroll-position arrow.
     */
    private void bindBrowseView(View container) {
        View backView = container.findViewById(R.id.back);
        View shareView = container.findViewById(R.id.shareView);
        final ImageView nextLineImageView = container.findViewById(R.id.next_line_image_view);
        final Api21ScrollView scrollView = container.findViewById(R.id.pb_scrollview);
        TextView mContent = container.findViewById(R.id.content_textview);//设置内容
        TextView mContentMedal = container.findViewById(R.id.pb_medal);//设置内容

        //设置赞颂
        mContent.setText(bookDetail.getEndConfig());
        //设置勋章信息
        mContentMedal.setText(bookDetail.getTitle());
        // A tap on back, passed through periodClick with a 2000 ms period, closes the screen.
        periodClick(backView, 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                finish();
            }
        });
        scrollView.setScrollViewListener(new Api21ScrollView.ScrollViewListener() {
            @Override//scrollView滑动监听
            public void onScrollChanged(ScrollView changedView, int l, int t, int oldl, int oldt) {
                // The view counts as scrolled to the bottom when the content height minus the
                // viewport height is no more than scrollY. For example, 1500 − 1000 ≤ 500 shows
                // the up arrow. At scrollY 0 the down arrow shows, and between the two the icon is
                // left unchanged.
                if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() <= scrollView.getScrollY()) {//当前已经上拉到了最下面，（剩余内容显示区域的高度为0的时候）
                    nextLineImageView.setImageResource(R.drawable.mc_pb_read_finish_up);
                    LogUtil.logInfo(TAG, "down scroll");
                } else if (scrollView.getScrollY() == 0) {
                    nextLineImageView.setImageResource(R.drawable.mc_pb_read_finish_down);
                    LogUtil.logInfo(TAG, "up scroll");
                }
            }
        });
        // Share goes to onShareClick, which asks the model for the course config. The model
        // answers through showBuyDialog.
        periodClick(shareView, 2000, this::onShareClick);
    }

    private void onShareClick(View view) {
        if (model != null) {
            model.loadCourseConfig();
        }
    }

    @Override
    public void showBuyDialog(BuyCourseConfig config) {
        // The share texts and background URL come from the "sp_config_data" preference store, each
        // defaulting to "". Only the title gets the baby name substituted.
        String mShareTitle = replaceBabyName(PreferenceStoreCache.get("sp_config_data").getString("pictureBookShareTitle", ""));
        String mShareContent = PreferenceStoreCache.get("sp_config_data").getString("pictureBookShareContent", "");
        String mShareBgImgUrl = PreferenceStoreCache.get("sp_config_data").getString("picture_book_share_bg_img_url", "");

        showShareDialog(mShareTitle, mShareContent, mShareBgImgUrl, bookDetail.getCoverScanPicUrl(),
                config.getAdvertisingCopywriter1(), config.getAdvertisingCopywriter2(), config.getQrCode());
    }

    /**
     * Renders the share layout into an image with SharePicGenerator, filling the title, subtitle,
     * cover, QR code, background and two ad lines. onFinish then opens an image share dialog with
     * the generated file path.
     */
    public void showShareDialog(final String title, final String subTitle, final String bgImageUrl, final String picUrl, final String line1, final String line2, final String qrCodeUrl) {
        SharePicGenerator generator = new SharePicGenerator(this)
                .setLayout(R.layout.mc_picture_book_share_layout);
        generator.generate(new SharePicGenerator.OnProcessCallback() {
            @Override
            public boolean onConfigView(View shareView, ViewConfigHelper helper) {
                helper.setText(R.id.title_text_view, title);
                helper.setText(R.id.sub_title_text_view, subTitle);
                helper.setImage(R.id.picture_book_image_view, picUrl, 0);
                helper.setImage(R.id.qr_code_image_view, qrCodeUrl, 0);
                helper.setImage(R.id.bg_image_view, bgImageUrl, 0);
                helper.setText(R.id.line1_text_view, line1);
                helper.setText(R.id.line2_text_view, line2);
                return true;
            }

            @Override
            public void onFinish(String imagePath) {
                ShareDialog.createImageDialog(PictureBookMainDetailActivity.this, getString(com.evdanix.module_library.R.string.lib_shared_friend), imagePath, false).show();
            }
        });
    }

    private String replaceBabyName(String str) {
        // String.replace swaps every "%" for the baby name, so "%'s book" becomes "<name>'s book".
        return str.replace("%", UserInfoStore.getUserInfo().getBabyName());
    }

    private void startIndicator() {
        playingRipple.start();
    }

    private void stopIndicator() {
        playingRipple.reset();
    }

    private void animatePages(View hideView, View showView) {
        // Both translations use hideView's width, so the old view leaves to the left while the new
        // one enters from the right over the same 2000 ms. FlipView touch is turned off and is not
        // turned back on here.
        ObjectAnimator hideAnimator = createTranslation(hideView, 0, -hideView.getWidth(), null, 2000);
        ObjectAnimator slideAnimator = createTranslation(showView,
                hideView.getWidth(), 0, null, 2000);

        flipView.setTouchAble(false);
        hideAnimator.start();
        slideAnimator.start();
    }


    /**
     * Builds a translationX animator. A null interpolator keeps the animator's default.
     */
    private ObjectAnimator createTranslation(View view, float startValue, float endValue, TimeInterpolator interpolator, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationX", startValue, endValue);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Auto-play switches the button states, starts auto flipping and plays the current page's
        // audio.
        if (id == R.id.auto_play_imageView) {
            autoPlayImage.setEnabled(false);
            flipPlayImage.setEnabled(true);

            startAutoPlay();
        } else if (id == R.id.flip_play_imageView) {
            autoPlayImage.setEnabled(true);
            flipPlayImage.setEnabled(false);

            // Flip-play stops auto flipping only, so any audio already playing continues.
            flipView.stopAutoFlip();
        } else if (id == R.id.finish_page_imageView) {
            finish();
        } else if (id == R.id.headset_icon_view && !player.isPlaying()) {
            playPageAudio(flipView.getCurrentPage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Auto play resumes only if it was running before the pause and the finish view has not
        // been shown. The flag is cleared so this happens only once.
        if (resumeAutoPlay && browseView == null) {
            startAutoPlay();
            resumeAutoPlay = false;
        }

        // A readiness notice that the model held back while the screen was in the background is
        // delivered now.
        if (model.isPendingReady()) {
            model.notifyReady();
        }
    }

    private void startAutoPlay() {
        flipView.startAutoFlip();
        playPageAudio(flipView.getCurrentPage());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Audio is paused, not reset. The next page change or a headset tap restarts playback
        // through playPageAudio.
        paused = true;
        if (player.isPlaying()) {
            player.pause();
            stopIndicator();
        }

        if (flipView.isAutoFlipping()) {
            flipView.stopAutoFlip();
            resumeAutoPlay = true;
        }
    }

    /**
     * The page counts as locked exactly while the activity is paused.
     */
    @Override
    public boolean isPageLocked() {
        return paused;
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // pause() and stop() can throw IllegalStateException in some player states, for
            // example when idle after reset. The exception is swallowed so that release() still
            // runs.
            try {
                player.pause();
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
        if (handler != null) {
            // Drops the pending toast and first-page audio runnables so they cannot run after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
