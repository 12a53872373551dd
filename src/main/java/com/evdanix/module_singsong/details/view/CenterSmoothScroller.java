/*
 * A LinearSmoothScroller that spends a fixed 300 ms on every scroll; -1 is SNAP_TO_START, so the
 * target row's top lines up with the list's top.
 */
package com.evdanix.module_singsong.details.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

class CenterSmoothScroller extends LinearSmoothScroller {
  CenterSmoothScroller(Context context) {
    super(context);
  }

  @Override
  protected int calculateTimeForScrolling(int dx) {
    return 300;
  }

  @Override
  protected int getVerticalSnapPreference() {
    return -1;
  }
}
