/*
 * A Lottie view that loads its animation from layout attributes, either a res_dir holding
 * data.json plus an images/ folder or an asset file loaded in the background. It lets bitmaps be
 * swapped in before or after the composition has loaded. It also offsets itself by fractions of
 * its own size, keeping that offset in place across later layouts. Playback started through the
 * bitmap methods goes through an AVLifecycleManager when one is set.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.evdanix.module_library.R;
import com.evdanix.module_library.manager.AVLifecycleManager;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.LottieUtils;

import java.util.Map;

/**
 * @Des:封装了lottie，加入加载之前的动画文件功能
 */
public class SimpleLottieAnimationView extends LottieAnimationView {
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one. It marks a ratio or
     * translation as absent, so a ratio equal to exactly that value would be treated as unset.
     */
    private static final float UNSET = Float.MIN_VALUE;

    private float translateYRatio = UNSET;
    private float translateXRatio = UNSET;
    private AVLifecycleManager avLifecycleManager = null;
    /**
     * The last translation applied, kept so that layout can reapply it; it is updated by every
     * setTranslationX and setTranslationY call, including calls from outside.
     */
    private float lastTranslationY = UNSET;
    private float lastTranslationX = UNSET;
    private boolean hardwareAcceleration = true;
    private boolean playing = false;


    public SimpleLottieAnimationView(Context context) {
        this(context, null);
    }

    public SimpleLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * 加载布局属性
     *
     * @param context
     * @param attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleLottieAnimationView);
        // res_dir takes precedence: when it is non-empty, pre_load_file_path is not read at all.
        String resDir = typedArray.getString(R.styleable.SimpleLottieAnimationView_res_dir);
        String preLoadFile = typedArray.getString(R.styleable.SimpleLottieAnimationView_pre_load_file_path);
        if (!TextUtils.isEmpty(resDir)) {//指定了源文件目录
            String path_zip = resDir + "/data.json";
            String path_images = resDir + "/images/";
            setAnimation(path_zip);
            setImageAssetsFolder(path_images);
        } else if (!TextUtils.isEmpty(preLoadFile)) {//指定了需要预加载的动画文件
            // The composition loads asynchronously and is applied in the listener, so
            // getComposition may still be null right after construction.
            LottieCompositionFactory
                    .fromAsset(getContext(), preLoadFile)
                    .addListener(composition -> applyComposition(composition));
        }
        translateYRatio = typedArray.getFloat(
                R.styleable.SimpleLottieAnimationView_translate_y_ratio
                , UNSET
        );
        translateXRatio = typedArray.getFloat(
                R.styleable.SimpleLottieAnimationView_translate_x_ratio
                , UNSET
        );

        // Defaults to true, so hardware acceleration is enabled unless the attribute is set to
        // false.
        hardwareAcceleration = typedArray.getBoolean(
                R.styleable.SimpleLottieAnimationView_hardware_acceleration
                , true
        );
        if (hardwareAcceleration) {
            LottieUtils.enableHardwareAcceleration(this);
        }
        typedArray.recycle();
    }

    private void applyComposition(LottieComposition composition) {
        setComposition(composition);
    }

    /**
     * Does the same as the res_dir attribute at runtime, e.g. "anim/star" loads
     * "anim/star/data.json" with images from "anim/star/images/".
     */
    public void setResDir(String dirPath) {
        String path_zip = dirPath + "/data.json";
        String path_images = dirPath + "/images/";
        setAnimation(path_zip);
        setImageAssetsFolder(path_images);
    }

    public void setAnimationFromLocalFile(String preLoadFile) {
        // When FileUtils.readFile returns null, the current animation is kept. The cast selects
        // the setAnimationFromJson overload that takes a String cache key.
        String json = FileUtils.readFile(preLoadFile);
        if (json != null) {
            setAnimationFromJson(json, (String) null);
        }
    }

    public void setAVLifecycleManager(AVLifecycleManager avLifecycleManager) {
        this.avLifecycleManager = avLifecycleManager;
    }

    /**
     * 加入bitmap
     *
     * @param key
     * @param bitmap
     */
    public void addBitmap(final String key, final Bitmap bitmap) {
        addBitmapAndPlay(key, bitmap, true);
    }

    /**
     * 加入bitmap
     *
     * @param key
     * @param bitmap
     * @param play   是否播放
     */
    public void addBitmapAndPlay(final String key, final Bitmap bitmap, final boolean play) {
        // When the composition is ready, the bitmap is replaced right away. Otherwise the work is
        // deferred to a listener that removes itself on the first load, so it runs only once.
        if (getComposition()!=null)
        {//动画文件已经加载好了，直接加入图片即可
            updateBitmap(key, bitmap);
            if(play){
                if (avLifecycleManager != null) {
                    // The manager, when set, is handed this view to start; only without a manager
                    // does the view play itself.
                    avLifecycleManager.startLottieAnimation(this);
                } else {
                    playAnimation();
                }
            }
        }else {//动画文件未加载完成
            addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    removeLottieOnCompositionLoadedListener(this);
                    SimpleLottieAnimationView.this.updateBitmap(key, bitmap);
                    if (play) {
                        if (avLifecycleManager != null) {
                            avLifecycleManager.startLottieAnimation(SimpleLottieAnimationView.this);
                        } else {
                            playAnimation();
                        }
                    }
                }
            });
        }

    }

    /**
     * 添加多个图片
     *
     * @param bitmaps
     * @param play
     */
    public void addBitmaps(final Map<String, Bitmap> bitmaps, final boolean play) {
        if (getComposition() != null) {//已经加载了动画文件，直接添加图片
            for (String key : bitmaps.keySet()) {
                updateBitmap(key, bitmaps.get(key));
            }
            if (play) {
                playAnimation();
            }
        } else {//未加载动画文件
            addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // Removing the listener first keeps a later composition load from applying the
                    // same bitmaps and replaying.
                    removeLottieOnCompositionLoadedListener(this);
                    for (String key : bitmaps.keySet()) {
                        updateBitmap(key, bitmaps.get(key));
                    }
                    if (play) {
                        playAnimation();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // On the first layout the offset is computed once from the current height, e.g. a ratio of
        // 0.25 at height 400 gives 100 px. Later layouts reapply the stored value instead, so a
        // later size change does not recompute it. Any earlier setTranslationY call, even with 0,
        // makes the ratio ignored.
        if (lastTranslationY == UNSET) {
            if (UNSET != translateYRatio) {
                lastTranslationY = translateYRatio * getHeight();
                setTranslationY(lastTranslationY);
            }
        } else {
            // Reapplying here keeps the offset after each layout pass.
            setTranslationY(lastTranslationY);
        }
        if (lastTranslationX == UNSET) {
            if (UNSET != translateXRatio) {
                lastTranslationX = translateXRatio * getWidth();
                setTranslationX(lastTranslationX);
            }
        } else {
            setTranslationX(lastTranslationX);
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        lastTranslationX = translationX;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        lastTranslationY = translationY;
    }

    /** Plays the frames minFrame to maxFrame. */
    public void playLottieAnimation(int minFrame, int maxFrame) {
        // The frame range stays set on the view, so later plays keep using it until it is changed.
        setMinAndMaxFrame(minFrame, maxFrame);
        playAnimation();
    }

    @Override
    public void resumeAnimation() {
        super.resumeAnimation();
        playing=false;
    }

    @Override
    public void pauseAnimation() {
        super.pauseAnimation();
        playing=true;
    }

    /** For a screen that finishes: stops the animation and drops its listeners. */
    public void release() {
        cancelAnimation();
        removeAllAnimatorListeners();
        removeAllUpdateListeners();
    }
}
