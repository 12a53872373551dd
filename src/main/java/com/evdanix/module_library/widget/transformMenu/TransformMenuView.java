/*
 * Builds a vertical column of LEVEL_COUNT square text buttons in the constructor, one per level,
 * numbered from 1. The view's only state is selectedLevel and expanded, and update redraws every
 * button from them. The selected button gets the green background and the others the gray one. The
 * others are hidden with GONE unless the list is expanded. A tap while collapsed only opens the
 * list, while a tap while expanded picks that level, collapses the list and then tells the
 * listener.
 */
package com.evdanix.module_library.widget.transformMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdanix.module_library.R;
import com.evdanix.module_library.widget.TypefaceTextView;

/**
 * The level picker of the list pages: collapsed it shows only the chosen level; a tap opens the
 * list of all levels, and picking one closes it again and tells the listener.
 */
public class TransformMenuView extends LinearLayout {
    /**
     * Levels run from 1 to LEVEL_COUNT, and levelViews index i holds the button for level i + 1.
     */
    public static final int LEVEL_COUNT = 5;

    private final TypefaceTextView[] levelViews = new TypefaceTextView[LEVEL_COUNT];
    /**
     * Starts at 1, so the first button is the one visible when collapsed; only a click in the
     * expanded list changes it.
     */
    private int selectedLevel = 1;
    private boolean expanded = false;
    private OnLevelClickListener onLevelClickListener;

    public TransformMenuView(Context context) {
        this(context, null);
    }

    public TransformMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 56 dp in pixels, used for both width and height; the bottom margin is a sixth of it, so
        // 168 px at density 3 gives a 28 px gap.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // A final local per pass, so each click lambda keeps its own level rather than reading
            // the loop counter.
            final int level = i + 1;
            TypefaceTextView view = new TypefaceTextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFFFFFFFF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            view.setText(context.getString(R.string.lib_transform_menu_level, level));
            view.setOnClickListener(v -> onLevelViewClick(level));
            LayoutParams params = new LayoutParams(size, size);
            params.bottomMargin = size / 6;
            addView(view, params);
            levelViews[i] = view;
        }
        // Shows the starting state without animation: only level 1 is visible, with the green
        // background.
        update(false);
    }

    public void setOnLevelClickListener(OnLevelClickListener listener) {
        this.onLevelClickListener = listener;
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        setExpanded(false, true);
    }

    /**
     * Opens (true) or closes the list of levels; animate fades the other levels in or out.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        this.expanded = expanded;
        update(animate);
    }

    /**
     * When collapsed, only the selected button is visible, so the first tap opens the list
     * whatever level it carries. The listener is called only after the new level is stored and the
     * views are updated.
     */
    private void onLevelViewClick(int level) {
        if (!expanded) {
            setExpanded(true, true);
            return;
        }
        selectedLevel = level;
        setExpanded(false, true);
        if (onLevelClickListener != null) {
            onLevelClickListener.onLevelClick(level);
        }
    }

    private void update(boolean animate) {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            TypefaceTextView view = levelViews[i];
            boolean selected = i + 1 == selectedLevel;
            view.setBackgroundResource(selected ? R.drawable.lib_button_green_bg : R.drawable.lib_button_gray_bg);
            boolean shown = expanded || selected;
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
            // Each shown button other than the selected one starts fully transparent and fades to
            // opaque over 200 ms.
            if (animate && shown && !selected) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(200).start();
            }
        }
    }
}
