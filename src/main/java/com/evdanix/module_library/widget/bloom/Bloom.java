package com.evdanix.module_library.widget.bloom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.evdanix.module_library.widget.bloom.config.BloomConfig;
import com.evdanix.module_library.widget.bloom.listener.BloomListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Bursts a view into round particles of its own colours that fly away from a point, scale and fade
 * out, drawn on an overlay over the activity's content. The view itself is left as it is; the
 * listener hides or removes it.
 */
public class Bloom {

    private final Activity activity;
    private float radius = 10f;
    private BloomConfig config = new BloomConfig.Builder().build();
    private BloomListener listener;

    private Bloom(Activity activity) {
        this.activity = activity;
    }

    public static Bloom with(Activity activity) {
        return new Bloom(activity);
    }

    public Bloom setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public Bloom setConfig(BloomConfig config) {
        this.config = config;
        return this;
    }

    public Bloom setListener(BloomListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(View view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] viewAt = new int[2];
        int[] contentAt = new int[2];
        view.getLocationInWindow(viewAt);
        content.getLocationInWindow(contentAt);
        Overlay overlay = new Overlay(activity, particles(view), viewAt[0] - contentAt[0], viewAt[1] - contentAt[1]);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(config.duration);
        animator.addUpdateListener(a -> overlay.setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                content.removeView(overlay);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    /** One particle per cell of 2 radius, coloured by the view's pixel at the cell's centre. */
    private List<Particle> particles(View view) {
        List<Particle> list = new ArrayList<>();
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) {
            return list;
        }
        Bitmap snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));
        float originX = config.x >= 0 ? config.x : w / 2f;
        float originY = config.y >= 0 ? config.y : h / 2f;
        Random random = new Random();
        int step = Math.max(1, Math.round(radius * 2));
        for (int y = step / 2; y < h; y += step) {
            for (int x = step / 2; x < w; x += step) {
                int color = snapshot.getPixel(x, y);
                if ((color >>> 24) == 0) {
                    continue;
                }
                double angle = Math.atan2(y - originY, x - originX);
                float scale = config.minScale + random.nextFloat() * (config.maxScale - config.minScale);
                float fade = config.fadeStart + random.nextFloat() * (config.fadeEnd - config.fadeStart);
                list.add(new Particle(x, y, (float) Math.cos(angle), (float) Math.sin(angle), color, scale, fade));
            }
        }
        snapshot.recycle();
        return list;
    }

    private static final class Particle {
        final float x;
        final float y;
        final float dirX;
        final float dirY;
        final int color;
        final float scale;
        final float fadeAt;

        Particle(float x, float y, float dirX, float dirY, int color, float scale, float fadeAt) {
            this.x = x;
            this.y = y;
            this.dirX = dirX;
            this.dirY = dirY;
            this.color = color;
            this.scale = scale;
            this.fadeAt = fadeAt;
        }
    }

    @SuppressLint("ViewConstructor")
    private final class Overlay extends View {
        private final List<Particle> particles;
        private final float left;
        private final float top;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float progress;

        Overlay(Context context, List<Particle> particles, float left, float top) {
            super(context);
            this.particles = particles;
            this.left = left;
            this.top = top;
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float travelled = config.distance * config.interpolator.getInterpolation(progress);
            for (Particle p : particles) {
                float alpha = progress <= p.fadeAt ? 1f : Math.max(0f, 1f - (progress - p.fadeAt) / (1f - p.fadeAt + 1e-6f));
                float r = radius * (config.effect.scaleX(p.scale, progress) + config.effect.scaleY(p.scale, progress)) / 2f;
                paint.setColor(p.color);
                paint.setAlpha(Math.round(alpha * (p.color >>> 24)));
                canvas.drawCircle(left + p.x + p.dirX * travelled, top + p.y + p.dirY * travelled, r, paint);
            }
        }
    }
}
