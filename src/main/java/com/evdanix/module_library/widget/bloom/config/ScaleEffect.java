package com.evdanix.module_library.widget.bloom.config;

/**
 * How much each particle has shrunk or grown by the end of the bloom, relative to its start size.
 */
public class ScaleEffect {
    public final float scaleX;
    public final float scaleY;

    public ScaleEffect(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
