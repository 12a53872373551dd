/*
 * Receives the presenter's results for video-info loading and for collect or uncollect requests.
 */
package com.evdanix.module_maincourse.Unit.WatchCartoons.callback;

import com.evdanix.module_maincourse.Unit.WatchCartoons.net.VideoInfo;

public interface WatchCartoonsCallback {
    void onVideoInfoLoaded(VideoInfo videoInfo);
    void onLoadError();
    void onEnshrineChanged(boolean collected);
}
