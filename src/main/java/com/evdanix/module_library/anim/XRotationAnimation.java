/*
 * An Animation that tilts a view about its horizontal centre line with a 3D Camera, moving the
 * angle linearly from fromDegrees to toDegrees. The framework must call initialize before
 * applyTransformation, because initialize records the size and creates the camera.
 */
package com.evdanix.module_library.anim;

import android.graphics.Camera;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class XRotationAnimation extends Animation {

    private Camera camera;
    private float fromDegrees;
    private float toDegrees;
    private int width;
    private int height;


    XRotationAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    public static XRotationAnimation create(float fromDegrees, float toDegrees) {
        return new XRotationAnimation(fromDegrees, toDegrees);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation of the angle: from 0 to 90 at time 0.5 gives 45 degrees.
        float x = (fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime));
        camera.save();
        camera.rotateX(x);
        camera.getMatrix(t.getMatrix());
        camera.restore();
        // Shifting by half the size before the rotation and back after it puts the pivot at the
        // centre of the view, not at its top-left corner.
        t.getMatrix().preTranslate(-width / 2f, -height / 2f);
        t.getMatrix().postTranslate(width / 2f, height / 2f);
    }
}
