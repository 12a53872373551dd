package com.evdanix.module_library.widget.flipView;

/**
 * How a swipe past the first or last page shows: a glow at the edge, or the page stretching like
 * a rubber band.
 */
public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
