package com.evdanix.module_maincourse.wordCard.view.layout;

import android.view.View;

/**
 * The card layout's arrow buttons: the previous-word arrow calls onPreviousClick, the next-word
 * arrow onNextClick.
 */
public abstract class OnCardChangeListener {

    public abstract void onPreviousClick(View view);

    public abstract void onNextClick(View view);

    void onLastWordClick(View view) {
        onPreviousClick(view);
    }

    void onNextWordClick(View view) {
        onNextClick(view);
    }
}
