package com.evdanix.module_library.widget.bloom.listener;

/**
 * Told when a bloom starts and when it has ended and its particles are gone.
 */
public interface BloomListener {
    void onStart();

    void onEnd();
}
