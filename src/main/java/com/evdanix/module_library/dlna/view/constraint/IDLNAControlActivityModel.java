/*
 * The control page's model: requests for play, pause, stop, new media, volume, seeking and
 * position.
 */
package com.evdanix.module_library.dlna.view.constraint;

public interface IDLNAControlActivityModel {

    void play();

    void pause();

    void stop();

    void playNew();

    void setVolume(int progress);

    void getVolume();

    void seekProgress(int progress);

    void getPosition();
}
