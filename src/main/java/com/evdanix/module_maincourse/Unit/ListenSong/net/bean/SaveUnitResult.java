/*
 * Holds the type and user unit song id that saveUnitSong returns, which
 * ListenSongModel.saveUnitSong passes to its loader. Plain fields with getters and setters.
 */
package com.evdanix.module_maincourse.Unit.ListenSong.net.bean;

public class SaveUnitResult {

    private String type;
    private int userUnitSongId;
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserUnitSongId() {
        return userUnitSongId;
    }

    public void setUserUnitSongId(int userUnitSongId) {
        this.userUnitSongId = userUnitSongId;
    }

}
