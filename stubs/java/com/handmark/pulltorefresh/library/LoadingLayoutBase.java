// Stand-in for the PullToRefresh fork's LoadingLayoutBase (com.handmark.pulltorefresh, not
// served): the base of a custom header/footer that PullToRefreshBase shows while pulling. It is
// told how far it is pulled and when the pull can refresh, is refreshing, or is reset.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class LoadingLayoutBase extends FrameLayout {

    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /** How far (px) it must be pulled before a release refreshes. */
    public abstract int getContentSize();

    /** Pulled, but not far enough to refresh on release. */
    public abstract void pullToRefresh();

    /** Pulled far enough: a release now refreshes. */
    public abstract void releaseToRefresh();

    /** The pull as a fraction of getContentSize(). */
    public abstract void onPull(float scaleOfLayout);

    public abstract void refreshing();

    public abstract void reset();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);
}
