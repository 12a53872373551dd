/*
 * Builds ffmpeg argument arrays by formatting one command string and splitting it on single
 * spaces, so each path must contain no spaces to remain one argument.
 */
package com.evdanix.module_library.utils;

import java.io.File;

public class FFmpegUtils {
    public static String[] buildMergeCommand(String videoPath, String audioPath, String outputPath) {
        // A missing input is only logged; the command is still built and returned.
        if (!new File(videoPath).exists()) LogUtil.logWarn("FFmpegUtils", videoPath + " is not exists");
        if (!new File(audioPath).exists()) LogUtil.logWarn("FFmpegUtils", audioPath + " is not exists");
        // Both inputs' audio is converted to 44.1 kHz stereo float, the first at full volume and
        // the second at 0.2, then merged into one stream; only that merged audio is mapped to the
        // output.
        return String.format("ffmpeg -i %s -i %s -filter_complex [0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo," +
                "volume=1[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=0.2[a1];[a0][a1]amerge=inputs=2[aout] " +
                "-map [aout] -ac 2 %s", videoPath, audioPath, outputPath).split(" ");
    }

    public static String[] buildDelayMixCommand(String bgmPath, String voicePath, int delay, String targetPath) {
        // The voice track is boosted fourfold and delayed by delay milliseconds on both channels,
        // then mixed with the first input's audio; video is copied without re-encoding, and a
        // delay of 0 or below becomes 1.
        String command = String.format("ffmpeg -i %s -i %s -filter_complex [1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=4[s1];"+
                "[s1]adelay=%s|%s[s2];[0:a][s2]amix=2[a] -map 0:v -map [a] -c:v copy %s",
                bgmPath, voicePath, delay <= 0 ? 1 : delay, delay <= 0 ? 1 : delay, targetPath);
        LogUtil.logInfo("FFmpegUtils",command);
        return command.split(" ");
    }
}
