/*
 * Plays one song through a MediaPlayer with a seek bar, time text and scrolling Chinese and
 * English lyrics, and can shrink into a small draggable disc that shows the cover with pulsing
 * rings. The first onLayout runs initViews once; it builds the geometry, offscreen bitmaps, the
 * toggle animator and three RxJava interval consumers for the idle rings, the spinning disc and
 * playback progress. bindSong or bindLocalSong resets the progress fields and calls prepareSource;
 * MediaPlayerCallback.onPrepared then either starts playback or restores pendingSeekPosition. The
 * fields seekPending, networkConnected and bufferPercent are shared by play, isBufferSufficient
 * and the callbacks, and decide whether playback resumes or waits for more data. Lyrics load from
 * a cached file or are downloaded, and a LrcStatus code for each language drives the notice text.
 */
package com.evdanix.module_singsong.details.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.download.DownloadListenerAdapter;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.lyric.LyricParser;
import com.evdanix.module_library.widget.ScrollingBar;
import com.evdanix.module_singsong.R;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LyricsAudioView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "LyricsAudioView";

    // 歌词加载状态
    private static final class LrcStatus {
        /**
         * Codes rise with severity, so updateNoticeText can take the max: any ERROR shows the
         * failure text, and the notice hides only when neither is LOADING or ERROR. NONE marks a
         * song without that lyrics file.
         */
        static final int NONE = 9;
        static final int LOADED = 10;
        static final int LOADING = 11;
        static final int ERROR = 12;
    }

    /**
     * Created by createPlayer on the first prepareSource and reused through reset() for later
     * songs; release() sets it to null, so the next prepare builds a new player.
     */
    private MediaPlayer player;
    /**
     * Serves as every MediaPlayer listener and as the seek bar listener, so playback events and
     * user seeks all go through one object.
     */
    private MediaPlayerCallback playerCallback;

    private SongBriefBean song;
    /**
     * Used only when localSource is true and the file exists; in any other case prepareSource
     * streams song.getSongUrl() instead.
     */
    private File localFile;
    private StateChangeListener stateListener;

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView lastButton;
    private View packUpButton;

    private SeekBar seekBar;
    private AppCompatTextView progressTimeView;

    private AppCompatTextView songNameTopView;
    private AppCompatTextView songNameBottomView;

    private RecyclerView lyricsList;
    private LyricsAdapter lyricsAdapter;
    private AppCompatTextView lyricsNoticeView;

    private LyricParser chineseLrcParser;
    private LyricParser englishLrcParser;
    private int chineseLrcStatus = LrcStatus.LOADING;
    private int englishLrcStatus = LrcStatus.LOADING;

    /**
     * Index 0 holds the loading text and index 1 the failure text, as read by updateNoticeText.
     */
    private String[] statusTexts;

    /**
     * Set in prepareSource when autoPlay is on and cleared in onPrepared; isPlaying counts this
     * window as playing.
     */
    private boolean preparing = true;
    private boolean seeking = false; // 拖动滑块状态
    private boolean autoPlay = true; // 自动播放状态，缓冲完毕后自动开始播放
    private boolean localSource = false;
    /**
     * When true, the next onPrepared seeks to pendingSeekPosition instead of starting fresh, and
     * play() only reports onRetryPlay.
     */
    private boolean seekPending = false;
    /**
     * Playback position and length in milliseconds; the seek bar max is set to duration, so its
     * progress uses the same unit.
     */
    private int position;
    private int duration;
    /**
     * Last percentage from onBufferingUpdate, 0 to 100; isBufferSufficient turns it into buffered
     * milliseconds.
     */
    private int bufferPercent;
    private int pendingSeekPosition;
    /**
     * Set only from outside through setNetworkStatus; while false, the code checks the buffered
     * data before playing, seeking or completing.
     */
    private boolean networkConnected = true;

    private File lyricsDir;
    private PaintFlagsDrawFilter drawFilter;
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Set on every measure pass; while in the expanded state, draw consumes it by laying the view
     * out again at expandedBounds.
     */
    private boolean needsLayout = false;
    private boolean dragging = false;
    /**
     * True once the expand animation has ended; the view is then laid out at the small
     * expandedBounds and draws the spinning disc instead of the full player.
     */
    private boolean expanded = false;
    /**
     * Picks the direction of the shared animator: false runs the alpha from 1 to 0 toward the
     * disc, true inverts it to run from 0 to 1 back to the full player.
     */
    private boolean collapseRequested = false;

    /**
     * Phase of each of the two pulse rings, from 0 to just under 1; draw maps the phase to a
     * growing radius and a fading alpha.
     */
    private float[] ringProgress = new float[]{0f, 0f};
    /**
     * Alpha of the black backing circle during the disc fade-in; expand() seeds it from
     * shadowPaint and rotationConsumer counts it down.
     */
    private int circleAlpha;
    private Paint ringPaint;
    private Paint progressRingPaint;

    private Paint blackPaint;
    private Paint bitmapPaint;
    private Paint shadowPaint;
    private Paint clearPaint;
    private Paint coverShaderPaint;

    /**
     * Offscreen targets: the ring bitmaps are cleared and redrawn on every draw, while the cover
     * bitmaps hold the disc that drawRotatingDisc paints.
     */
    private Bitmap expandedBitmap;
    private Bitmap coverBitmap;
    private Canvas expandedCanvas;
    private Canvas coverCanvas;

    /**
     * Grows by 5 on each 20 ms rotation tick after expand(); values up to 255 give the fade-in
     * alpha of the disc, and later ticks switch draw to the ring animation.
     */
    private int expandStep = 0;
    private Bitmap expandedCoverBitmap;
    private Canvas expandedCoverCanvas;
    private Bitmap miniCoverBitmap;
    private ValueAnimator toggleAnimator;

    private View playerView;

    /**
     * Full-size position of the view in its parent's coordinates, stored once in initViews;
     * collapse returns the view to it.
     */
    private RectF containerBounds;
    private RectF expandedBounds;
    /**
     * Optional parent-space rectangle the disc is clamped to while it is dragged; when null,
     * dragging is unbounded.
     */
    private RectF dragArea;
    private RectF coverBounds;
    /**
     * Time of the last accepted button click; onClick ignores clicks that come within 500 ms of
     * it.
     */
    private long lastClickTime = 0;

    private io.reactivex.disposables.Disposable autoHideTask;
    private io.reactivex.disposables.Disposable progressTask;

    // 用户手动滚动歌词时的状态
    private boolean userScrolling = false;
    /**
     * Auto-scroll in updateLyrics waits until 3 s after this time, so a manual scroll is not
     * undone at once.
     */
    private long lastUserScrollTime = 0;

    public LyricsAudioView(Context context) {
        this(context, null);
    }

    public LyricsAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricsAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, so findViewById in initViews finds the player
        // controls as children.
        LayoutInflater.from(context).inflate(R.layout.ss_lyrics_audio_layout, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Flags a relayout for draw, because a parent measure pass can move the disc away from
        // expandedBounds.
        needsLayout = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initViews needs measured sizes, so it runs here rather than in the constructor; its own
        // guard makes later layouts skip it.
        initViews();
    }

    private void initViews() {
        // containerBounds is set only below, so this makes all setup run exactly once.
        if (containerBounds != null) {
            return;
        }
        setLayerType(LAYER_TYPE_HARDWARE, null);
        playerView = findViewById(R.id.player);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float size;
        float offset;

        containerBounds = new RectF(getLeft(), getTop(), getLeft() + width, getTop() + height);
        // Example with a 1080 by 300 view: the disc area is 90 by 90 (0.3 of the height), its top
        // sits at getTop() + 105, and it is centered vertically on the full view.
        expandedBounds = new RectF(0, getTop() + height * 0.7f / 2, height * 0.3f, getTop() + height * 1.3f / 2);
        coverBounds = new RectF(0f, 0f, 0f, 0f);
        // Integer division: with a width of 1080 the left edge is 77, not 77.14; the cover square
        // is half the view height on each side and starts a quarter of the way down.
        coverBounds.left = width / 14;
        coverBounds.right = coverBounds.left + height * 0.5f;
        coverBounds.top = height / 4f;
        coverBounds.bottom = coverBounds.top + height * 0.5f;

        setBackgroundColor(Color.parseColor("#00000000"));
        // Adds anti-aliasing and bitmap filtering to every draw in the expanded branch of draw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setColor(Color.parseColor("#000000"));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(0xffffffff);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);

        progressRingPaint = new Paint();
        progressRingPaint.setAntiAlias(true);
        progressRingPaint.setDither(true);
        progressRingPaint.setColor(Color.parseColor("#000000"));

        // Bitmap.createBitmap rejects a zero width or height, so the view must measure tall enough
        // that 0.3 of the height and the later 2/3 fractions stay at least one pixel.
        expandedBitmap = Bitmap.createBitmap(
                (int) expandedBounds.width(),
                (int) expandedBounds.height(),
                Bitmap.Config.ARGB_4444
        );
        expandedCanvas = new Canvas(expandedBitmap);

        coverBitmap = Bitmap.createBitmap(
                (int) coverBounds.width(),
                (int) coverBounds.height(),
                Bitmap.Config.ARGB_4444
        );
        coverCanvas = new Canvas(coverBitmap);

        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setDither(true);
        blackPaint.setColor(Color.BLACK);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setColor(Color.parseColor("#73000000"));

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        coverShaderPaint = new Paint();
        coverShaderPaint.setAntiAlias(true);
        coverShaderPaint.setDither(true);

        // Reused as the width and height of the cover disc, which is two thirds of each bounds box
        // so that a sixth of a margin is left on each side.
        size = expandedBounds.width() * 2 / 3;
        offset = expandedBounds.height() * 2 / 3;
        expandedCoverBitmap = Bitmap.createBitmap((int) size, (int) offset, Bitmap.Config.ARGB_4444);
        expandedCoverCanvas = new Canvas(expandedCoverBitmap);

        size = coverBounds.width() * 2 / 3;
        offset = coverBounds.height() * 2 / 3;
        miniCoverBitmap = Bitmap.createBitmap((int) size, (int) offset, Bitmap.Config.ARGB_4444);

        // Paints the placeholder cover into miniCoverBitmap; it must run after the bitmaps and the
        // shader paint exist.
        setCoverBitmap(null);

        // A single animator serves both directions; the update listener flips the value when
        // collapsing, so one 450 ms run covers either transition.
        toggleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        toggleAnimator.setDuration(450);
        toggleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toggleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Collapse turns the 1 to 0 run into 0 to 1, so the player fades back in and the
                // outline grows from the disc toward containerBounds.
                if (collapseRequested) {
                    value = 1.0f - value;
                }
                setPlayerAlpha(value);
                updateOutline(value);
            }
        });
        toggleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Listeners hear of the expanded state when the animation starts, but of collapse
                // only when it has ended.
                if (!collapseRequested && stateListener != null) {
                    stateListener.onExpandChanged(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // expanded flips only here, so the view keeps its full size while the outline
                // shrinks and snaps to the small bounds at the end.
                if (!collapseRequested) {
                    expanded = true;
                    startRotation();
                } else {
                    expanded = false;
                    stopRotation();
                    startIdleRotation();
                    if (stateListener != null) {
                        stateListener.onExpandChanged(false);
                    }
                }
                // Moves the view to the bounds of the new state; clipping is then turned off
                // because the final size already matches the outline.
                updateLayoutBounds();
                setClipToOutline(false);
            }
        });

        // Drives the pulse rings of the full-size cover every 20 ms with no disc spin.
        idleRotationConsumer = new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Ring 0 starts after tick 51 and ring 1 after tick 101, each cycling over 100
                // ticks (2 s). At tick 151 ring 0 is 0.0 and ring 1 is 0.5, so the rings stay half
                // a cycle apart.
                if (aLong > 51) {
                    ringProgress[0] = (aLong - 51) % 100 / 100f;
                } else {
                    ringProgress[0] = 0;
                }
                if (aLong > 101) {
                    ringProgress[1] = (aLong - 101) % 100 / 100f;
                } else {
                    ringProgress[1] = 0;
                }
                postInvalidate();
            }
        };

        rotationConsumer = new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // At 20 ms per tick, 5 per tick reaches 120 after 24 ticks (about 0.5 s), taking
                // circleAlpha down to 0; draw's fade-in of the cover ends once expandStep passes
                // 255.
                expandStep += 5;
                if (expandStep <= 120) {
                    circleAlpha = 120 - expandStep;
                }
                if (aLong > 51) {
                    ringProgress[0] = (aLong - 51) % 100 / 100f;
                } else {
                    ringProgress[0] = 0;
                }
                if (aLong > 101) {
                    ringProgress[1] = (aLong - 101) % 100 / 100f;
                } else {
                    ringProgress[1] = 0;
                }
                // Redraws the disc into the persistent expandedCoverCanvas, whose rotation builds
                // up one degree per tick.
                drawRotatingDisc(expandedCoverCanvas, true);
                postInvalidate();
            }
        };

        progressConsumer = new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (isPlaying() && !seeking) {
                    // Offline with too little buffered: remember the position and pause. play()
                    // then sees seekPending and only reports onRetryPlay, so playback stays
                    // halted until onBufferingUpdate sees the buffer grow.
                    if (!isBufferSufficient() && !networkConnected) {
                        markSeekPending();
                        pause();
                        play();
                        return;
                    }
                    // The listener gets the position every 100 ms, while the seek bar, time text
                    // and lyrics below change only on every tenth tick, once a second.
                    position = player.getCurrentPosition();
                    if (stateListener != null) {
                        stateListener.onProgressUpdate(position, duration);
                    }
                    if (aLong % 10 == 0) {
                        position = player.getCurrentPosition();
                        seekBar.setProgress(position);
                        progressTimeView.setText(
                                String.format(
                                        getContext().getString(R.string.ss_progress_time_format),
                                        TimeUtils.formatDuration(position),
                                        TimeUtils.formatDuration(duration)
                                )
                        );
                        updateLyrics(position);
                    }
                }
            }
        };

        // The pack-up button reaches expand() through onClick; scheduleAutoHide also clicks it
        // programmatically.
        packUpButton = findViewById(R.id.pack_up);
        packUpButton.setOnClickListener(this);

        playerCallback = new MediaPlayerCallback();
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        lastButton = (ImageView) findViewById(R.id.last);
        lastButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Only user drags count as seeks; see onProgressChanged and onStopTrackingTouch.
        seekBar.setOnSeekBarChangeListener(playerCallback);

        progressTimeView = (AppCompatTextView) findViewById(R.id.progress_time);
        songNameTopView = findViewById(R.id.song_name_top);
        songNameBottomView = findViewById(R.id.song_name_bottom);

        lyricsList = findViewById(R.id.lyrics_list);
        lyricsAdapter = new LyricsAdapter(getContext());
        lyricsList.setLayoutManager(new LinearLayoutManager(getContext()));
        lyricsList.setAdapter(lyricsAdapter);

        ScrollingBar scrollingBar = findViewById(R.id.lyrics_scroll_bar);
        scrollingBar.setMRecyclerView(lyricsList);

        lyricsNoticeView = findViewById(R.id.lyrics_notice);

        // A finger drag sets userScrolling, and returning to idle stamps lastUserScrollTime, which
        // pauses auto-scroll for 3 s in updateLyrics.
        lyricsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (userScrolling) {
                        userScrolling = false;
                        lastUserScrollTime = System.currentTimeMillis();
                    }
                }
            }
        });

        // The custom scroll bar reports the same drag states, so dragging it pauses auto-scroll
        // the same way.
        scrollingBar.setOnDraggingListener(new ScrollingBar.OnDraggingListener() {

            @Override
            public void onDragging(int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (userScrolling) {
                        userScrolling = false;
                        lastUserScrollTime = System.currentTimeMillis();
                    }
                }
            }
        });

        chineseLrcParser = new LyricParser();
        englishLrcParser = new LyricParser();

        statusTexts = new String[2];
        statusTexts[0] = getContext().getString(R.string.ss_loading_lyrics);
        statusTexts[1] = getContext().getString(R.string.ss_lyrics_load_fail);

        // Started last because it needs idleRotationConsumer, which is created above.
        startIdleRotation();
    }

    /**
     * Circles are drawn in order, so later ones cover earlier ones: the cover fills radius h/2,
     * then a ring at h/6.2, a shadow at h/4.8, and finally clearPaint's CLEAR mode cuts a
     * transparent hole of radius h/12. For h = 60 the radii are 30, about 9.7, 12.5 and 5.
     */
    private void drawRotatingDisc(Canvas canvas, boolean rotating) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (rotating) {
            // Canvas.rotate concatenates onto the canvas matrix, and the canvas is never restored,
            // so on expandedCoverCanvas each call adds one more degree: 50 degrees a second at the
            // 20 ms tick.
            canvas.rotate(1, width >> 1, height >> 1);
        }
        canvas.drawCircle(width / 2f, height / 2f, height / 2f, coverShaderPaint);
        canvas.drawCircle(width / 2f, height / 2f, height / 6.2f, ringPaint);
        canvas.drawCircle(width / 2f, height / 2f, height / 4.8f, shadowPaint);
        canvas.drawCircle(width / 2f, height / 2f, height / 12f, clearPaint);
    }

    /**
     * A null image falls back to the placeholder resource. The mini disc is painted at once with a
     * shader scaled to its size, and the shader is then replaced with one sized for the expanded
     * disc that rotationConsumer redraws.
     */
    private void setCoverBitmap(Bitmap image) {
        if (image == null) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.ss_placeholder);
        }
        Bitmap miniImage = Bitmap.createScaledBitmap(image, miniCoverBitmap.getWidth(), miniCoverBitmap.getHeight(), true);
        BitmapShader coverShader = new BitmapShader(miniImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverShaderPaint.setShader(coverShader);
        Canvas canvas = new Canvas(miniCoverBitmap);
        drawRotatingDisc(canvas, false);

        // Scaled to 0.66 of expandedBounds, close to the 2/3 size of expandedCoverBitmap, so the
        // shader covers the disc drawn in it.
        Bitmap expandedImage = Bitmap.createScaledBitmap(image, (int) (expandedBounds.width() * 0.66f), (int) (expandedBounds.height() * 0.66f), true);
        coverShader = new BitmapShader(expandedImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverShaderPaint.setShader(coverShader);
    }

    /**
     * Custom layers are drawn before super.draw, so the child player views appear on top of the
     * disc and the rings.
     */
    @Override
    public void draw(Canvas canvas) {
        if (expanded) {
            canvas.setDrawFilter(drawFilter);
            // Applies the pending relayout from onMeasure once, snapping the view back to the
            // dragged or initial expandedBounds.
            if (needsLayout) {
                needsLayout = false;
                updateLayoutBounds();
            }
            int alpha = 255;
            // While expandStep is at most 255 the cover fades in using expandStep as its alpha;
            // after that the pulse rings are drawn at full alpha.
            if (expandStep <= alpha) {
                // fade in from transparent to color
                blackPaint.setAlpha(circleAlpha);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getHeight() * 2 / 6f, blackPaint);
                bitmapPaint.setAlpha(expandStep);
                // An offset of one sixth of the bounds centers the disc bitmap, which is two
                // thirds of the bounds, inside the view.
                canvas.drawBitmap(expandedCoverBitmap, expandedBounds.width() / 6f, expandedBounds.height() / 6f, bitmapPaint);
            } else {
                bitmapPaint.setAlpha(0xff);

                expandedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Ring radius runs from h/3 to h/2 as the phase goes from 0 to 1, while alpha
                // drops from 70 to 0; at phase 0.5 with h = 90 the radius is 37.5 and the alpha
                // 35.
                progressRingPaint.setAlpha((int) ((1 - ringProgress[0]) * 70));
                expandedCanvas.drawCircle(
                        expandedBounds.width() / 2,
                        expandedBounds.height() / 2,
                        expandedBounds.height() * 2f / 6 + expandedBounds.height() * ringProgress[0] / 6,
                        progressRingPaint
                );
                progressRingPaint.setAlpha((int) ((1 - ringProgress[1]) * 70));
                expandedCanvas.drawCircle(
                        expandedBounds.width() / 2,
                        expandedBounds.height() / 2,
                        expandedBounds.height() * 2f / 6 + expandedBounds.height() * ringProgress[1] / 6,
                        progressRingPaint
                );
                expandedCanvas.drawCircle(expandedBounds.width() / 2, expandedBounds.height() / 2, expandedBounds.height() / 18, clearPaint);
                // Drawn at 0,0 because in this state the view itself is laid out at
                // expandedBounds.
                canvas.drawBitmap(expandedBitmap, 0f, 0f, bitmapPaint);
                canvas.drawBitmap(expandedCoverBitmap, expandedBounds.width() / 6f, expandedBounds.height() / 6f, bitmapPaint);

            }
        } else {
            bitmapPaint.setAlpha(0xff);
            // The view background is transparent, so the full-size state paints its own fill here
            // and the expanded state stays see-through.
            canvas.drawColor(Color.parseColor("#2b2b2b"));

            coverCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            progressRingPaint.setAlpha((int) ((1 - ringProgress[0]) * 70));
            coverCanvas.drawCircle(
                    coverBounds.width() / 2,
                    coverBounds.height() / 2,
                    coverBounds.height() * 2f / 6 + coverBounds.height() * ringProgress[0] / 6,
                    progressRingPaint
            );
            progressRingPaint.setAlpha((int) ((1 - ringProgress[1]) * 70));
            coverCanvas.drawCircle(
                    coverBounds.width() / 2,
                    coverBounds.height() / 2,
                    coverBounds.height() * 2f / 6 + coverBounds.height() * ringProgress[1] / 6,
                    progressRingPaint
            );
            coverCanvas.drawCircle(coverBounds.width() / 2, coverBounds.height() / 2, coverBounds.height() / 18, clearPaint);
            // The same ring and hole drawing as the expanded branch, placed at coverBounds, with
            // the mini disc offset by a sixth to center it.
            canvas.drawBitmap(coverBitmap, coverBounds.left, coverBounds.top, bitmapPaint);
            canvas.drawBitmap(miniCoverBitmap, coverBounds.left + coverBounds.width() / 6f, coverBounds.top + coverBounds.height() / 6f, bitmapPaint);
        }
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused during the toggle animation, so a drag cannot move the view while
        // the layout and outline are changing.
        if (toggleAnimator.isRunning()) {
            return false;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Event coordinates are relative to this view, and the view moves with the finger, so
            // this offset from the down point gives the movement to apply to the current position.
            float xx = event.getX() - touchDownX;
            float yy = event.getY() - touchDownY;
            // Moving more than 15 px across or 10 px down turns the gesture into a drag for good,
            // which also stops the click on ACTION_UP.
            if (Math.abs(xx) > 15 || Math.abs(yy) > 10 || dragging) {
                dragging = true;
                if (expanded && !toggleAnimator.isRunning()) {
                    int left = (int) (getLeft() + xx);
                    int top = (int) (getTop() + yy);
                    if (dragArea != null) {
                        // Clamping left and top first and then right and bottom means the right
                        // and bottom edges win: with dragArea.right 1000, a width of 90 and left
                        // 950, right becomes 1000 and left 910.
                        if (left < dragArea.left) {
                            left = (int) dragArea.left;
                        }
                        if (top < dragArea.top) {
                            top = (int) dragArea.top;
                        }
                    }
                    int right = left + getWidth();
                    int bottom = top + getHeight();
                    if (dragArea != null) {
                        if (right > dragArea.right) {
                            right = (int) dragArea.right;
                            left = right - getWidth();
                        }
                        if (bottom > dragArea.bottom) {
                            bottom = (int) dragArea.bottom;
                            top = bottom - getHeight();
                        }
                    }
                    // Stores the dragged spot so that updateLayoutBounds, the outline and the
                    // relayout after onMeasure all keep the disc where it was dropped.
                    expandedBounds.left = left;
                    expandedBounds.top = top;
                    expandedBounds.right = right;
                    expandedBounds.bottom = bottom;
                    layout(left, top, right, bottom);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (!dragging) {
                performClick();
            }
            dragging = false;
        }
        // The DOWN event must be consumed to receive the MOVE and UP events that follow.
        return true;
    }

    /**
     * A tap acts only in the expanded state, where it collapses the disc back to the full player.
     */
    @Override
    public boolean performClick() {
        if (expanded) {
            toggleExpand();
            stopRotation();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        long millis = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted one are dropped entirely, the auto-hide cancel
        // included.
        if (millis - lastClickTime > 500) {
            int id = v.getId();
            if (id == R.id.pack_up) {
                expand();
            } else if (id == R.id.play) {
                if (playButton.isSelected()) {
                    pause();
                } else {
                    play();
                }
            } else if (id == R.id.next) {
                // These buttons only clear seekPending here, when the listener reports that there
                // is no next or previous track.
                if (stateListener != null && !stateListener.hasNext()) {
                    seekPending = false;
                }
            } else if (id == R.id.last) {
                if (stateListener != null && !stateListener.hasPrevious()) {
                    seekPending = false;
                }
            }
            // Any accepted control click cancels a pending auto-hide.
            cancelAutoHide();
            lastClickTime = millis;
        }
    }

    /**
     * Runs only when no animation is in progress. Collapse clears expanded and lays out at full
     * size before animating, while expand keeps the full size until onAnimationEnd.
     */
    private void toggleExpand() {
        if (toggleAnimator.isRunning()) {
            return;
        }
        // Disables the controls on the way to the disc and enables them on the way back, without
        // notifying the listener.
        setControlsEnabled(expanded, false);
        if (expanded) {
            expanded = false;
            updateLayoutBounds();
            collapseRequested = true;
        } else {
            collapseRequested = false;
        }
        toggleAnimator.start();
    }

    /**
     * Takes the given rectangle as is; onTouchEvent reads its edges on every drag move.
     */
    public void setDragArea(RectF area) {
        this.dragArea = area;
    }

    /**
     * Lays the view out at expandedBounds or containerBounds according to the current expanded
     * flag, with sizes truncated to whole pixels.
     */
    private void updateLayoutBounds() {
        int width;
        int height;
        int left;
        float top;

        if (expanded) {
            width = (int) expandedBounds.width();
            height = (int) expandedBounds.height();
            left = (int) expandedBounds.left;
            top = expandedBounds.top;
        } else {
            width = (int) containerBounds.width();
            height = (int) containerBounds.height();
            left = (int) containerBounds.left;
            top = containerBounds.top;
        }
        layout(left, (int) top, left + width, (int) top + height);
    }

    /**
     * Fades the child player view and makes it visible again when it reappears while not expanded.
     */
    private void setPlayerAlpha(float alpha) {
        playerView.setAlpha(alpha);
        if (!expanded && playerView.getVisibility() != VISIBLE && alpha > 0) {
            playerView.setVisibility(VISIBLE);
        }
        if (expanded && alpha < 0.01) {
            playerView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Interpolates a rounded clip between the inner 66% of expandedBounds (alpha 0) and
     * containerBounds (alpha 1); a new provider is set each frame because the alpha is captured in
     * it.
     */
    private void updateOutline(final float alpha) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Trims 17% from each side: for a 90 px disc box the edges move in by 15.3 px,
                // matching the cover disc.
                float p1 = 1 - 0.66f;
                float left1 = expandedBounds.left + expandedBounds.width() * p1 / 2;
                float top1 = expandedBounds.top + expandedBounds.height() * p1 / 2;
                float right1 = expandedBounds.right - expandedBounds.width() * p1 / 2;
                float bottom1 = expandedBounds.bottom - expandedBounds.height() * p1 / 2;

                float height = expandedBounds.height();

                // Each edge moves linearly: at alpha 0.5 it lies halfway between the disc edge and
                // the container edge, and the corner radius shrinks to zero as alpha reaches 1.
                outline.setRoundRect(
                        (int) (left1 - (left1 - containerBounds.left) * alpha),
                        (int) (top1 - (top1 - containerBounds.top) * alpha),
                        (int) (right1 + (containerBounds.right - right1) * alpha),
                        (int) (bottom1 + (containerBounds.bottom - bottom1) * alpha),
                        (int) ((containerBounds.height() - height) / 2 * (1 - alpha))
                );
            }
        });
        // Clipping stays on for the whole animation and is turned off in onAnimationEnd.
        setClipToOutline(true);
    }

    private Consumer<Long> rotationConsumer;
    /**
     * Shared by the idle and expanded tickers, so at most one of them runs; stopRotation must
     * clear it before the other can start.
     */
    private io.reactivex.disposables.Disposable rotationTask;

    /**
     * Starts only once initViews has created the consumer and only in the expanded state.
     */
    private void startRotation() {
        if (rotationTask == null && rotationConsumer != null && expanded) {
            rotationTask = Observable.interval(0, 20, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(rotationConsumer);
        }
    }

    private void stopRotation() {
        if (rotationTask != null) {
            rotationTask.dispose();
            rotationTask = null;
            // Also resets the View's rotation property.
            setRotation(0);
        }
    }

    private Consumer<Long> idleRotationConsumer;

    /**
     * The counterpart for the full-size state; onAnimationEnd calls it after stopRotation on
     * collapse.
     */
    private void startIdleRotation() {
        if (rotationTask == null && idleRotationConsumer != null && !expanded) {
            rotationTask = Observable.interval(0, 20, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(idleRotationConsumer);
        }
    }

    /**
     * Besides answering, this locks the controls near the end of the track (3 s for local files,
     * 800 ms when fully buffered) and notifies the listener through setPlayerOperationState.
     */
    private boolean isBufferSufficient() {
        if (localSource) {
            if (duration - position < 3000) {
                setPlayerOperationState(false);
            }
            return true;
        } else {
            if (bufferPercent == 100) {
                if (duration - position < 800) {
                    setPlayerOperationState(false);
                } else if (!playButton.isClickable()) {
                    setPlayerOperationState(true);
                }
                // When the whole stream is buffered, anything before the end is enough.
                return position < duration;
            } else {
                // Needs at least 5 s buffered ahead: with duration 200000 and 50% buffered that is
                // 100000 ms, so a position of 96000 leaves 4000 and returns false.
                return bufferPercent / 100f * duration - position >= 5000;
            }
        }
    }

    /**
     * Loads a streamed song: a null song is ignored, the progress fields are reset, and the
     * player, lyrics and cover are prepared again.
     */
    public void bindSong(final SongBriefBean song, boolean hasNext, boolean hasPrevious) {
        if (song == null) {
            return;
        }
        this.song = song;
        // initViews must already have run, because the title views are looked up there.
        songNameTopView.setText(song.getName());
        songNameBottomView.setText(this.song.getName());
        if (nextButton != null) {
            nextButton.setVisibility(hasNext ? VISIBLE : INVISIBLE);
            lastButton.setVisibility(hasPrevious ? VISIBLE : INVISIBLE);
        }
        position = 0;
        duration = 0;
        bufferPercent = 0;
        localSource = false;
        setVisibility(VISIBLE);
        // A pending seek keeps the old seek bar values, so the bar does not jump to 0 before
        // onPrepared restores pendingSeekPosition.
        if (!seekPending) {
            resetProgress();
        }
        cancelAutoHide();
        prepareSource();
        clearLyricsList();
        loadLyrics();
        loadCoverImage();
    }

    /**
     * Same reset as bindSong, but it hides the view, marks the source as local and loads no cover
     * image.
     */
    public void bindLocalSong(final SongBriefBean song, final File localFile) {
        this.song = song;
        this.localFile = localFile;
        position = 0;
        duration = 0;
        bufferPercent = 0;
        localSource = true;
        setVisibility(INVISIBLE);

        cancelAutoHide();
        prepareSource();
        clearLyricsList();
        loadLyrics();
    }

    public void setOnStateChangeListener(StateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * Changes the controls and also tells the listener through onOperationStateChanged.
     */
    public void setPlayerOperationState(boolean enabled) {
        setControlsEnabled(enabled, true);
    }

    /**
     * The notify flag chooses between a silent change and one the listener hears about.
     */
    public void setControlsEnabled(boolean enabled, boolean notify) {
        playButton.setClickable(enabled);
        nextButton.setClickable(enabled);
        lastButton.setClickable(enabled);
        packUpButton.setClickable(enabled);

        seekBar.setClickable(enabled);
        seekBar.setEnabled(enabled);

        if (notify) {
            if (stateListener != null) {
                stateListener.onOperationStateChanged(enabled);
            }
        }
    }

    /**
     * Does nothing in the expanded state; otherwise it replaces any earlier timer, so only the
     * latest 5 s countdown fires.
     */
    public void scheduleAutoHide() {
        if (expanded) {
            return;
        }
        cancelAutoHide();
        autoHideTask = Flowable.timer(5L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Goes through onClick, so it expands unless another click was accepted
                        // within the last 500 ms.
                        packUpButton.performClick();
                    }
                });

    }

    public void cancelAutoHide() {
        if (autoHideTask != null) {
            autoHideTask.dispose();
            autoHideTask = null;
        }
    }

    public void expand() {
        if (!expanded) {
            expandStep = 0;
            // Resets the fade-in counters before the animation, so the disc fades in from the
            // start each time.
            circleAlpha = shadowPaint.getAlpha();
            toggleExpand();
            // Stops the idle ticker so that onAnimationEnd's startRotation finds rotationTask
            // empty.
            stopRotation();
        }
    }

    public void collapse() {
        if (expanded) {
            toggleExpand();
            stopRotation();
        }
    }

    /**
     * Counts an unfinished prepare as playing, so the progress ticker keeps running through
     * preparation.
     */
    public boolean isPlaying() {
        return player != null && (player.isPlaying() || preparing);
    }

    /**
     * After this the player is null, the play button shows stopped, and the auto-hide, rotation
     * and progress tasks are disposed.
     */
    public void release() {
        if (player != null) {
            player.pause();
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        if (playButton != null) {
            playButton.setSelected(false);
        }

        cancelAutoHide();
        stopRotation();
        stopProgressTimer();
    }

    /**
     * Routes every MediaPlayer event to playerCallback, which initViews must already have created.
     */
    private void createPlayer() {
        player = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        player.setAudioAttributes(audioAttributes);
        player.setOnBufferingUpdateListener(playerCallback);
        player.setOnCompletionListener(playerCallback);
        player.setOnPreparedListener(playerCallback);
        player.setOnSeekCompleteListener(playerCallback);
        player.setOnErrorListener(playerCallback);
        player.setOnInfoListener(playerCallback);
    }

    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    private void prepareSource() {
        if (song == null) {
            return;
        }
        if (stateListener != null) {
            stateListener.onLoadStarted();
        }
        if (autoPlay) {
            preparing = true;
        }
        // Controls stay locked until onPrepared or onError. An IOException goes to onError.
        setPlayerOperationState(false);
        try {
            if (player == null) {
                createPlayer();
            } else {
                player.reset();
            }
            // Streams from the joined service URL unless this is a local bind with an existing
            // file.
            if (!localSource || localFile == null || !localFile.exists()) {
                player.setDataSource(getContext(), Uri.parse(ServiceParams.joinUrl(song.getSongUrl())));
            } else {
                player.setDataSource(localFile.getAbsolutePath());
            }
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // Takes the same path as a player error: the seek position is kept, the controls
            // unlock and the listener hears onBufferReady.
            playerCallback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Starts or resumes playback, unless the data is too short offline or a seek is pending.
     */
    public void play() {
        if (!networkConnected && !isBufferSufficient() && !localSource) {
            // The buffer is checked only while offline; onPlayRequested is called and play returns
            // whatever it answers.
            if (stateListener != null && stateListener.onPlayRequested()) {
            }
            return;
        }
        // Assumes a listener is set, since it is called here without a null check.
        if (seekPending) {
            stateListener.onRetryPlay();
            return;
        }
        // Refreshes the duration on each start, because it is only known once the player is
        // prepared.
        if (player != null && !player.isPlaying()) {
            player.start();
            if (playButton != null) {
                playButton.setSelected(true);
            }
            updateDuration();
            startProgressTimer();
        }
    }

    private void updateDuration() {
        if (player != null) {
            duration = player.getDuration();
            seekBar.setMax(duration);
        }
    }

    private Consumer<Long> progressConsumer;

    /**
     * A single 100 ms ticker; calling it while one is running has no effect.
     */
    private void startProgressTimer() {
        if (progressTask == null) {
            progressTask = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(progressConsumer);
        }
    }

    private void stopProgressTimer() {
        if (progressTask != null && !progressTask.isDisposed()) {
            progressTask.dispose();
            progressTask = null;
        }
    }

    /**
     * Pausing during preparation sets autoPlay to false, so onPrepared does not start playback and
     * then turns autoPlay back on.
     */
    public void pause() {
        if (playButton != null) {
            playButton.setSelected(false);
        }
        if (player != null && player.isPlaying()) {
            player.pause();
            stopProgressTimer();
        } else if (preparing) {
            autoPlay = false;
        }
    }

    /**
     * Remembers the current position for onPrepared to seek back to after the next prepare.
     */
    private void markSeekPending() {
        seekPending = true;
        pendingSeekPosition = position;
    }

    public void setNetworkStatus(boolean connected) {
        networkConnected = connected;
    }

    /**
     * seeking makes progressConsumer skip updates until onSeekComplete, and the listener sees a
     * load start until onBufferReady.
     */
    private void seekToPosition(int seekPosition) {
        if (player != null) {
            seeking = true;
            position = seekPosition;
            player.seekTo(seekPosition);
            if (stateListener != null) {
                stateListener.onLoadStarted();
            }
            // Reached from onPrepared's delayed runnable after seekPending has been cleared there,
            // so this play() goes ahead and starts playback.
            if (!player.isPlaying()) {
                play();
            }
        }
    }

    private void clearLyricsList() {
        lyricsAdapter.setChineseLines(new ArrayList<String>());
        lyricsAdapter.setEnglishLines(new ArrayList<String>());
    }

    /**
     * Both languages start as LOADING, then each becomes LOADED from cache, stays LOADING while
     * downloading, or NONE when the song has no such file.
     */
    private void loadLyrics() {
        if (song != null) {
            chineseLrcStatus = LrcStatus.LOADING;
            englishLrcStatus = LrcStatus.LOADING;
            updateNoticeText();

            final String lrcPath = song.getChineseLrc();
            if (lrcPath != null && !lrcPath.isEmpty()) {
                // Keeps only the last path segment, so "x/y/a.lrc" looks for "a.lrc" in the lyrics
                // directory.
                String[] strings = lrcPath.split(File.separator);
                String lrcFile = strings[strings.length - 1];
                String lrcFilePath = StoragePaths.filesSingSongLyricsDir + File.separator + lrcFile;
                // A cache miss or a file that fails to parse both lead to a fresh download.
                if (chineseLrcParser.load(lrcFilePath)) {
                    chineseLrcStatus = LrcStatus.LOADED;
                    updateNoticeText();
                    lyricsAdapter.setChineseLines(chineseLrcParser.getTexts());
                } else {
                    downloadLyrics(song.getChineseLrc(), lrcFile, "lyrics_chinese");
                }
            } else {
                chineseLrcStatus = LrcStatus.NONE;
            }
            String lrcPathEn = song.getEnglishLrc();
            if (lrcPathEn != null && !lrcPathEn.isEmpty()) {
                String[] stringsEn = song.getEnglishLrc().split(File.separator);
                String lrcFileEn = stringsEn[stringsEn.length - 1];
                String lrcFilePathEn = StoragePaths.filesSingSongLyricsDir + File.separator + lrcFileEn;
                if (englishLrcParser.load(lrcFilePathEn)) {
                    englishLrcStatus = LrcStatus.LOADED;
                    updateNoticeText();
                    lyricsAdapter.setEnglishLines(englishLrcParser.getTexts());
                } else {
                    downloadLyrics(song.getEnglishLrc(), lrcFileEn, "lyrics_english");
                }
            } else {
                englishLrcStatus = LrcStatus.NONE;
            }
            // Final refresh, because NONE results do not update the notice on their own.
            updateNoticeText();
        }
    }

    /**
     * Runs once a second from progressConsumer and does nothing in the expanded state.
     */
    private void updateLyrics(int position) {
        if (expanded) {
            return;
        }
        String lrcString;
        int index = 0;
        if (chineseLrcStatus == LrcStatus.LOADED) {
            lrcString = chineseLrcParser.getLine(position);
            index = chineseLrcParser.indexAt(position);
            if (stateListener != null) {
                stateListener.onChineseLine(lrcString);
            }
        }
        if (englishLrcStatus == LrcStatus.LOADED) {
            lrcString = englishLrcParser.getLine(position);
            // The larger line index of the two languages picks the row, so the list follows
            // whichever track is further ahead.
            index = Math.max(index, englishLrcParser.indexAt(position));
            if (stateListener != null) {
                stateListener.onEnglishLine(lrcString);
            }
        }
        lyricsAdapter.setSelectedPosition(index+2);
        // Auto-scroll runs only when the user is not dragging and has not scrolled in the last 3
        // s.
        if (!userScrolling && (System.currentTimeMillis() - lastUserScrollTime > 3000)) {
            CenterSmoothScroller smoothScroller = new CenterSmoothScroller(getContext());
            smoothScroller.setTargetPosition(index);
            lyricsList.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Shows the worst status: Chinese LOADED (10) with English LOADING (11) gives 11 and the
     * loading text.
     */
    private void updateNoticeText() {
        switch (Math.max(chineseLrcStatus, englishLrcStatus)) {
            case LrcStatus.NONE:
            case LrcStatus.LOADED:
                lyricsNoticeView.setVisibility(INVISIBLE);
                break;
            case LrcStatus.LOADING:
                lyricsNoticeView.setText(statusTexts[0]);
                lyricsNoticeView.setVisibility(VISIBLE);
                break;
            case LrcStatus.ERROR:
                lyricsNoticeView.setText(statusTexts[1]);
                lyricsNoticeView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Downloads into the lyrics directory under the given file name; the tag tells taskEnd which
     * parser and status to update.
     */
    private void downloadLyrics(String url, final String filename, String tag) {
        String downloadUrl = ServiceParams.joinUrl(url);
        lyricsDir = new File(StoragePaths.filesSingSongLyricsDir);
        if (!lyricsDir.exists()) {
            lyricsDir.mkdirs();
        }
        // With setPassIfAlreadyCompleted, a file that has already finished downloading is reported
        // as complete without fetching it again.
        DownloadTask lyricsTask = new DownloadTask.Builder(downloadUrl, lyricsDir)
                .setFilename(filename)
                .setPassIfAlreadyCompleted(true)
                .build();
        lyricsTask.setTag(tag);
        // Captures the song so that a result for a song rebound since then is ignored by the
        // identity check in taskEnd.
        final SongBriefBean taskSong = song;
        lyricsTask.enqueue(new DownloadListenerAdapter() {
            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e) {
                if (taskSong != song) {
                    return;
                }
                if (cause == EndCause.COMPLETED) {
                    if ("lyrics_chinese".equals(task.getTag())) {
                        // A download that completes but does not parse is still an ERROR.
                        if (chineseLrcParser.load(lyricsDir + File.separator + filename)) {
                            chineseLrcStatus = LrcStatus.LOADED;
                            lyricsAdapter.setChineseLines(chineseLrcParser.getTexts());
                        } else {
                            chineseLrcStatus = LrcStatus.ERROR;
                        }
                    } else if ("lyrics_english".equals(task.getTag())) {
                        if (englishLrcParser.load(lyricsDir + File.separator + filename)) {
                            englishLrcStatus = LrcStatus.LOADED;
                            lyricsAdapter.setEnglishLines(englishLrcParser.getTexts());
                        } else {
                            englishLrcStatus = LrcStatus.ERROR;
                        }
                    }
                } else {
                    // Any end cause other than COMPLETED counts as a failure for that language.
                    if ("lyrics_chinese".equals(task.getTag())) {
                        chineseLrcStatus = LrcStatus.ERROR;
                    } else if ("lyrics_english".equals(task.getTag())) {
                        englishLrcStatus = LrcStatus.ERROR;
                    }
                }
                updateNoticeText();
            }
        });
    }

    /**
     * Loads the cover on the io scheduler. A null bitmap completes without emitting, so the
     * current cover stays, and errors are dropped.
     */
    private void loadCoverImage() {
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // song is read on the background thread when the work starts.
                Bitmap bitmap = GlideUtil.loadBitmapCached(getContext(), song.getImg());
                if (bitmap != null) {
                    emitter.onNext(bitmap);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                setCoverBitmap(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                //ignore
            }
        });
    }

    /**
     * Callbacks from this view to its host, such as lyric lines, progress, state of the controls
     * and load stages.
     */
    public interface StateChangeListener {

        void onChineseLine(String line);

        void onEnglishLine(String line);

        void onProgressUpdate(int position, int duration);

        void onOperationStateChanged(boolean enabled);

        void onExpandChanged(boolean expanded);

        void onLoadStarted();

        /**
         * Called after a prepare, a seek that completes, or an error, which ends the state that
         * onLoadStarted began.
         */
        void onBufferReady();

        void onPlayStarted();

        void onPlayCompleted();

        boolean hasNext();

        boolean hasPrevious();

        /**
         * Called from play() when seekPending is set, and on the offline-completion path.
         */
        void onRetryPlay();

        /**
         * Called when play is asked for offline with too little data.
         */
        boolean onPlayRequested();

    }

    /**
     * All playback and seek bar events come through here, and they update the outer view's fields
     * directly.
     */
    private class MediaPlayerCallback implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
            SeekBar.OnSeekBarChangeListener {

        private int seekProgress; // SeeKBar拖动偏移量/ms

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // A pending seek is released only after preparation and only when the buffer grows,
            // which lets play() proceed on the next attempt.
            if (!preparing && seekPending && percent > bufferPercent) {
                seekPending = false;
            }
            bufferPercent = percent;
            // Secondary progress is in milliseconds: 40% of 200000 gives 80000.
            seekBar.setSecondaryProgress((int) (duration * (bufferPercent / 100f)));
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "onCompletion");
            // Completion while offline with a partial buffer means the data ran out: the position
            // is kept and play() reports onRetryPlay.
            if (!networkConnected && bufferPercent != 100 && !localSource) {
                markSeekPending();
                play();
            } else {
                seekPending = false;
                pendingSeekPosition = 0;

                // Jumps the bar to the end so it shows the full length, not the last tick's value.
                position = seekBar.getMax();
                seekBar.setProgress(position);
                playButton.setSelected(false);
                if (stateListener != null) {
                    stateListener.onPlayCompleted();
                }
                // Unlocks the controls after one second.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPlayerOperationState(true);
                    }
                }, 1000);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "error: " + what + " extra: " + extra);
            Context context = getContext();
            // The toast is skipped only when what is 38 or -38 and extra is 0; every error still
            // runs the steps below.
            if (Math.abs(what) != 38 || extra != 0) {
                ToastUtils.showLong(context, context.getString(R.string.lib_play_error));
            }

            // Keeps the position so the next prepare can resume from it.
            markSeekPending();
            setPlayerOperationState(true);
            playButton.setSelected(false);
            if (stateListener != null) {
                stateListener.onBufferReady();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "info: " + what + " extra: " + extra);
            // Returns false, leaving these events unhandled beyond the log line.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            preparing = false;
            if (autoPlay) {
                if (seekPending) {//恢复上一次的进度
                    // The 200 ms delay runs the seek after seekPending is cleared below, so
                    // seekToPosition's play() is not blocked.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekToPosition(pendingSeekPosition);
                        }
                    }, 200);
                    // Cleared now so the delayed seek and later play() calls are not treated as
                    // pending.
                    seekPending = false;
                } else {
                    play();
                    if (stateListener != null) {
                        stateListener.onPlayStarted();
                    }
                    if (!localSource) {
                        scheduleAutoHide();
                    }
                }
            } else {
                // autoPlay=false skipped only this one start; resetting it lets later prepares
                // play again.
                autoPlay = true;
            }

            setPlayerOperationState(true);
            if (stateListener != null) {
                stateListener.onBufferReady();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Ends the seek started in seekToPosition, so progress updates resume and the controls
            // unlock silently.
            seeking = false;
            if (stateListener != null) {
                stateListener.onBufferReady();
            }
            setControlsEnabled(true, false);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, only the text follows the thumb; the player seeks on release.
            if (fromUser) {
                seekProgress = progress;
                progressTimeView.setText(
                        String.format(
                                getContext().getString(R.string.ss_progress_time_format),
                                TimeUtils.formatDuration(seekProgress),
                                TimeUtils.formatDuration(duration)
                        )
                );
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the ticker so it does not move the thumb back during a drag, and cancels
            // auto-hide.
            stopProgressTimer();
            cancelAutoHide();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Offline with too little data, the drop is ignored and no seek happens.
            if (!networkConnected && !isBufferSufficient()) {
                return;
            }
            // The controls stay locked until onSeekComplete re-enables them.
            setControlsEnabled(false, false);
            seekToPosition(seekProgress);
            startProgressTimer();
        }
    }
}
