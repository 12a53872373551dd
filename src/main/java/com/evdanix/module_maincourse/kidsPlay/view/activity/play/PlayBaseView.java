/*
 * Every callback here has an empty default body, so an implementer overrides only those it uses.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_maincourse.kidsPlay.bean.PlayDetailBean;

/**
 * 玩法资源包下载的回调
 */
public interface PlayBaseView {
    default void onProgressChanged(int progress) {
    }

    default void onPlayDetail(PlayDetailBean detail) {
    }

    default void onPlayFinished() {
    }
}
