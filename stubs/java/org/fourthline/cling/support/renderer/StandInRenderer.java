// Stand-in for a TV on the LAN (a UPnP MediaRenderer), which can't be had here. It keeps the state
// a renderer keeps (media URI, transport state, play position on the clock it is given, volume, mute), answers
// the AVTransport and RenderingControl actions from it and sends state events to subscribers. The
// media it is sent is fetched only for its length (the MP4 movie header, read with jcodec); nothing
// is decoded or shown. Put it on the stand-in LAN with transport.Lan.announce.
package org.fourthline.cling.support.renderer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.TransportState;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongSupplier;

public class StandInRenderer extends Device {
    private static final String NOT_AVAILABLE = "Transition not available";

    private String uri;
    private String metadata;
    private long durationMillis = -1;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long positionMillis;
    private long playingSince;
    private int volume = 30;
    private boolean mute;
    private final LongSupplier clock;

    /** CLOCK gives the time in milliseconds that the play position counts on. */
    public StandInRenderer(String friendlyName, LongSupplier clock) {
        super(new UDADeviceType("MediaRenderer"), new DeviceDetails(friendlyName),
                new AVTransport(), new RenderingControl());
        this.clock = clock;
    }

    public synchronized String getTransportURI() {
        return uri;
    }

    public synchronized String getMetadata() {
        return metadata;
    }

    public synchronized TransportState getTransportState() {
        return state;
    }

    public synchronized long getPositionSeconds() {
        return position() / 1000;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /**
     * The position keeps growing while PLAYING, even past the media length; a real renderer
     * reaches the end of the track and stops.
     */
    private long position() {
        return state == TransportState.PLAYING
                ? positionMillis + clock.getAsLong() - playingSince : positionMillis;
    }

    private static String time(long millis) {
        long s = millis / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** The length of the MP4 file at URI as its movie header gives it, or -1 when it can't be fetched or read. */
    private static long mediaMillis(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            byte[] bytes = in.readAllBytes();
            MovieBox movie = MP4Demuxer.createMP4Demuxer(new ByteBufferSeekableByteChannel(ByteBuffer.wrap(bytes), bytes.length)).getMovie();
            return movie.getDuration() * 1000 / movie.getTimescale();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static String duration(long millis) {
        return millis < 0 ? "NOT_IMPLEMENTED" : time(millis);
    }

    private static long millis(String time) {
        if (time == null || !time.matches("\\d+:\\d{2}:\\d{2}")) return -1;
        String[] p = time.split(":");
        return (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2])) * 1000;
    }

    private synchronized String avTransport(ActionInvocation a) {
        switch (a.getActionName()) {
            case "SetAVTransportURI":
                uri = (String) a.getInput("CurrentURI");
                metadata = (String) a.getInput("CurrentURIMetaData");
                // Only an empty URI is refused; any other is taken whatever its media type, which
                // a real renderer checks.
                if (uri == null || uri.isEmpty()) return "Illegal MIME-type";
                durationMillis = mediaMillis(uri);
                state = TransportState.STOPPED;
                positionMillis = 0;
                return null;
            case "Play":
                if (uri == null) return NOT_AVAILABLE;
                if (state != TransportState.PLAYING) playingSince = clock.getAsLong();
                state = TransportState.PLAYING;
                return null;
            case "Pause":
                if (state != TransportState.PLAYING) return NOT_AVAILABLE;
                positionMillis = position();
                state = TransportState.PAUSED_PLAYBACK;
                return null;
            case "Stop":
                positionMillis = 0;
                state = uri == null ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
                return null;
            case "Seek":
                long target = millis((String) a.getInput("Target"));
                if (uri == null || target < 0) return "Illegal seek target";
                positionMillis = target;
                playingSince = clock.getAsLong();
                return null;
            case "GetPositionInfo":
                a.setOutput("TrackURI", uri == null ? "" : uri);
                a.setOutput("TrackDuration", duration(durationMillis));
                a.setOutput("RelTime", time(position()));
                return null;
            // GetTransportInfo, GetMediaInfo, Next, Previous and other actions the AVTransport
            // spec requires are not served and land here.
            default:
                return "Invalid Action";
        }
    }

    private synchronized String renderingControl(ActionInvocation a) {
        // InstanceID and Channel are never read: one volume and one mute stand for every channel,
        // which the spec keeps per channel.
        switch (a.getActionName()) {
            case "GetVolume":
                a.setOutput("CurrentVolume", volume);
                return null;
            case "SetVolume":
                long desired = ((Number) a.getInput("DesiredVolume")).longValue();
                if (desired < 0 || desired > 100) return "Argument Value Out of Range";
                volume = (int) desired;
                return null;
            case "SetMute":
                mute = (Boolean) a.getInput("DesiredMute");
                return null;
            default:
                return "Invalid Action";
        }
    }

    private static class AVTransport extends Service {
        AVTransport() {
            super(new UDAServiceType("AVTransport"));
        }

        @Override
        public String invoke(ActionInvocation invocation) {
            String error = ((StandInRenderer) getDevice()).avTransport(invocation);
            if (error == null && !invocation.getActionName().startsWith("Get")) fireEvent();
            return error;
        }

        @Override
        public Map<String, String> currentValues() {
            StandInRenderer r = (StandInRenderer) getDevice();
            Map<String, String> values = new HashMap<>();
            synchronized (r) {
                values.put("TransportState", r.state.name());
                values.put("AVTransportURI", r.uri == null ? "" : r.uri);
                values.put("CurrentTrackDuration", duration(r.durationMillis));
            }
            return values;
        }
    }

    private static class RenderingControl extends Service {
        RenderingControl() {
            super(new UDAServiceType("RenderingControl"));
        }

        @Override
        public String invoke(ActionInvocation invocation) {
            String error = ((StandInRenderer) getDevice()).renderingControl(invocation);
            if (error == null && !invocation.getActionName().startsWith("Get")) fireEvent();
            return error;
        }

        @Override
        public Map<String, String> currentValues() {
            StandInRenderer r = (StandInRenderer) getDevice();
            Map<String, String> values = new HashMap<>();
            synchronized (r) {
                values.put("Volume", String.valueOf(r.volume));
                values.put("Mute", r.mute ? "1" : "0");
            }
            return values;
        }
    }
}
