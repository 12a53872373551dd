package com.evdanix.module_library.media.adapter;

import java.util.List;

/**
 * Callbacks for the player's own buttons and panels. Every method does nothing by default, so a
 * screen overrides only the buttons it shows. PlayerListenerHelper calls them.
 */
public class PlayerInfo {

    /** The top back button (video_back). */
    public void onBackClick() {
    }

    /** The back button of a complete panel (complete_back). */
    public void onCloseClick() {
    }

    /** The back button of the error panel (error_back). */
    public void onExitClick() {
    }

    /** The collect button; answered is true when the video was collected before the click. */
    public void onSaveClick(boolean answered) {
    }

    /** The sing-together button of the top menu. */
    public void onSingClick() {
    }

    /** The cast button, with the player's URLs and the position in milliseconds. */
    public void onCastClick(List<String> urls, long position) {
    }

    /** The caption switch; showing is its new state. */
    public void onLyricsToggle(boolean showing) {
    }

    /** "Again" on a complete panel. The panel is already removed. */
    public void onReplayClick() {
    }

    /** "Next" on a cartoon complete panel: the unit's song. */
    public void onKidSongClick() {
    }

    /** The game button of a complete panel. */
    public void onPlayGameClick() {
    }

    /** The sing button of the song complete panel. */
    public void onToSingClick() {
    }

    /** dub_replay on a dubbing complete panel. The panel is already removed. */
    public void onWatchOriginal() {
    }

    /** dub_record on the dubbing detail complete panel. The panel is already removed. */
    public void onStartDubbing() {
    }

    /** Every source of the play list failed; the error panel is shown. */
    public void onError() {
    }

    /** A complete panel was shown or removed. */
    public void onCompleteViewChanged() {
    }
}
