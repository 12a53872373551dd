package com.evdanix.module_library.widget.bloom.listener;

/**
 * Told when a bloom starts (the view's particles appear) and when it ends (they are gone).
 */
public interface BloomListener {
    void onBloomStart();

    void onBloomEnd();
}
