/*
 * Raw resource ids of the shared UI sound effects; SoundPoolHolder preloads exactly these five.
 */
package com.evdanix.module_library.support.media;

import com.evdanix.module_library.R;

public interface SoundIds {
    int BACK_CLICKED = R.raw.music_back_clicked;
    int PAPAW_DELETE_CLICKED = R.raw.music_papaw_delete_clicked;
    int STAR_SHAKE_CLICKED = R.raw.music_star_shake_clicked;
    int STAR_SHOW_CLICKED = R.raw.music_star_show_clicked;
    int SETTLEMENT_FULL_MARK_LIGHT = R.raw.phs_settlement_score_full_mark_star_light;

}
