// Stand-in for Cling's org.fourthline.cling.support.model.PositionInfo (Cling is not served here):
// the GetPositionInfo outputs, times as "H:MM:SS".
package org.fourthline.cling.support.model;

public class PositionInfo {
    private final String trackDuration;
    private final String trackURI;
    private final String relTime;

    public PositionInfo(String trackDuration, String trackURI, String relTime) {
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public String getRelTime() {
        return relTime;
    }

    public long getTrackDurationSeconds() {
        return seconds(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        return seconds(relTime);
    }

    private static long seconds(String time) {
        // Text not shaped H:MM:SS, such as NOT_IMPLEMENTED, gives 0 here; Cling's time parser
        // throws IllegalArgumentException.
        if (time == null || !time.matches("\\d+:\\d{2}:\\d{2}(\\.\\d+)?")) return 0;
        String[] p = time.split("[:.]");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }
}
