/*
 * start finds the burst point in window coordinates and builds particles from a snapshot of the
 * view. It then adds a full-window ParticleView to the decor view and drives it with a
 * ValueAnimator from 0 to 1. ParticleView is an inner class that reads radius and config from the
 * helper on every frame, so changing them during a bloom changes its drawing.
 */
package com.evdanix.module_library.widget.bloom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.evdanix.module_library.widget.bloom.config.BloomConfig;
import com.evdanix.module_library.widget.bloom.listener.BloomListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One bloom: start(view) takes a picture of the view, cuts it into round particles of the given
 * radius and lets them fly from the burst point over the activity's window, fading and scaling
 * as the config says. The view itself is left as it is (listeners usually hide it on start).
 */
public class BloomHelper {
    private final Activity activity;
    /**
     * Particle radius in px; it also sets the sampling grid, one sample every 2 x radius px.
     */
    private float radius = 10f;
    private BloomConfig config = new BloomConfig.Builder().build();
    private BloomListener listener;
    /**
     * Holds only the most recently started animator, which is the one cancel stops.
     */
    private ValueAnimator animator;

    BloomHelper(Activity activity) {
        this.activity = activity;
    }

    public BloomHelper setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public BloomHelper setConfig(BloomConfig config) {
        this.config = config;
        return this;
    }

    public BloomHelper setListener(BloomListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(View view) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        // A negative config x or y means the view's centre; otherwise the value is an offset
        // inside the view, added to the view's window position.
        float cx = origin[0] + (config.x < 0 ? view.getWidth() / 2f : config.x);
        float cy = origin[1] + (config.y < 0 ? view.getHeight() / 2f : config.y);
        ParticleView layer = new ParticleView(activity, createParticles(view, origin, cx, cy));
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.duration);
        animator.addUpdateListener(a -> {
            // fraction moves linearly with time; the interpolator is applied only in onDraw.
            layer.fraction = (float) a.getAnimatedValue();
            layer.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onBloomStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls this after cancel, so the layer is removed and the listener
                // told in both cases.
                decor.removeView(layer);
                if (listener != null) {
                    listener.onBloomEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Stops a running bloom; the particles go and the listener hears the end.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private List<Particle> createParticles(View view, int[] origin, float cx, float cy) {
        List<Particle> particles = new ArrayList<>();
        // A view not yet laid out has no size to draw, so the bloom runs with no particles.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return particles;
        }
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        Random random = new Random();
        // With radius 10 the grid step is 20 px, starting at 10: a 100 x 60 view is sampled at x
        // 10, 30, 50, 70, 90 and y 10, 30, 50, giving up to 15 particles.
        int step = Math.max(1, (int) (radius * 2));
        for (int x = step / 2; x < picture.getWidth(); x += step) {
            for (int y = step / 2; y < picture.getHeight(); y += step) {
                int color = picture.getPixel(x, y);
                // Fully transparent samples get no particle.
                if (Color.alpha(color) == 0) {
                    continue;
                }
                Particle p = new Particle();
                p.color = color;
                p.startX = origin[0] + x;
                p.startY = origin[1] + y;
                // Each particle flies straight away from the burst point; a sample exactly on the
                // point gets atan2(0, 0) = 0 and flies right.
                double angle = Math.atan2(p.startY - cy, p.startX - cx);
                // Flight is between half and all of config.distance: with 300, 150 to 300 px.
                float flight = config.distance * (0.5f + random.nextFloat() / 2);
                p.dx = (float) (Math.cos(angle) * flight);
                p.dy = (float) (Math.sin(angle) * flight);
                // scale and fadeStart are uniform picks between the two bounds of their config
                // ranges.
                p.scale = config.scaleFrom + random.nextFloat() * (config.scaleTo - config.scaleFrom);
                p.fadeStart = config.fadeFrom + random.nextFloat() * (config.fadeTo - config.fadeFrom);
                particles.add(p);
            }
        }
        // Particles keep only colours and positions, so the snapshot is not needed after this.
        picture.recycle();
        return particles;
    }

    private static class Particle {
        int color;
        float startX;
        float startY;
        float dx;
        float dy;
        float scale;
        float fadeStart;
    }

    private class ParticleView extends View {
        private final List<Particle> particles;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float fraction;

        ParticleView(Activity activity, List<Particle> particles) {
            super(activity);
            this.particles = particles;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Position follows the interpolated fraction, while fade and size follow the linear
            // one.
            float moved = config.interpolator.getInterpolation(fraction);
            // Size factor goes linearly from 1 to the mean of scaleX and scaleY: with 0.5 and 1.5
            // it stays 1, and with 0.5 and 0.5 it halves by the end.
            float effect = 1f + ((config.effect.scaleX + config.effect.scaleY) / 2f - 1f) * fraction;
            for (Particle p : particles) {
                // Opaque until fadeStart, then linear down to 0 at the end: with fadeStart 0.4,
                // alpha is 0.5 at fraction 0.7.
                float alpha = fraction <= p.fadeStart ? 1f : Math.max(0f, 1f - (fraction - p.fadeStart) / (1f - p.fadeStart));
                paint.setColor(p.color);
                // setColor also sets alpha, so setAlpha must come after it; the sampled pixel's
                // own alpha is scaled, not replaced.
                paint.setAlpha((int) (Color.alpha(p.color) * alpha));
                canvas.drawCircle(p.startX + p.dx * moved, p.startY + p.dy * moved, radius * p.scale * effect, paint);
            }
        }
    }
}
