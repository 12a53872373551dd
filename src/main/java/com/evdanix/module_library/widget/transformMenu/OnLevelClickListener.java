package com.evdanix.module_library.widget.transformMenu;

/**
 * Told which level (1 to {@link TransformMenuView#LEVEL_COUNT}) was picked in a
 * {@link TransformMenuView}.
 */
public interface OnLevelClickListener {
    void onLevelClick(int level);
}
