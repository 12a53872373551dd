/*
 * Builds the app's storage paths once, as static strings computed when the class is first used;
 * nothing here creates a directory. The paths sit under three roots: a starkid folder on external
 * storage, the app's files directory, and the parent of its cache directory. Several initializers
 * call ApplicationProxy.getAppInstance(), so the class must not be touched before that returns the
 * application. Each field joins only fields declared above it, so the declaration order matters.
 */
package com.evdanix.module_library.config;

import android.os.Environment;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.utils.b.ConfigFlag;

import java.io.File;

public class StoragePaths {

    /**
     * Computed once at class load; for example, an external storage root of /sdcard gives
     * /sdcard/starkid, and every path built from rootDir inherits that prefix.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "starkid";

    @ConfigFlag(includeInFirstGroup = false)
    public static final String apkDir = rootDir + File.separator + "apk";



    //====================================================================↓ 听歌相关目录↓

    @ConfigFlag
    public static final String listenSongDir = rootDir + File.separator + "listenSong";

    public static final String recordDir = listenSongDir + File.separator + "record";

    public static final String audioMixDir = listenSongDir + File.separator + "audioMix";

    @ConfigFlag
    public static final String songAccompanyDir = listenSongDir + File.separator + "songAccompany";

    @ConfigFlag
    public static final String lyricDir = listenSongDir + File.separator + "lyric";

    //====================================================================↑ 听歌相关目录↑

    //====================================================================↓ 看动画相关目录↓

    public static final String watchCartoonDir = rootDir + File.separator + "watchCartoon";

    @ConfigFlag
    public static final String watchCartoonLyricDir = watchCartoonDir + File.separator + "lyric";

    //====================================================================↑ 看动画相关目录↑


    //====================================================================↓ 唱儿歌相关目录↓

    public static final String singSongDir = rootDir + File.separator + "singSong";

    /**
     * Mirrors the listen-song tree with its own songAccompany, record, audioMix and lyrics folders
     * under singSong.
     */
    @ConfigFlag
    public static final String singSongAccompanyDir = singSongDir + File.separator + "songAccompany";

    @ConfigFlag
    public static final String originalSingerDir = singSongDir + File.separator + "originalSinger";

    @ConfigFlag
    public static final String singSongRecordDir = singSongDir + File.separator + "record";

    @ConfigFlag
    public static final String singSongAudioMixDir = singSongDir + File.separator + "audioMix";

    @ConfigFlag
    public static final String singSongLyricsDir = singSongDir + File.separator + "lyrics";

    //====================================================================↑ 唱儿歌相关目录↑


    //====================================================================↓ 图片相关目录↓

    @ConfigFlag
    public static final String pictureDir = rootDir + File.separator + "picture";

    public static final String sharePhotoDir = pictureDir + File.separator + "sharePhoto";

    //====================================================================↑ 图片相关目录↑


    //====================================================================↓ 家长班相关目录↓
    public static final String parentClassDir = rootDir + File.separator + "parentClass";
    //====================================================================↑ 家长班相关目录↑


    //====================================================================↓ 日志相关目录↓

    public static final String logDir = rootDir + File.separator + "log";

    //====================================================================↑ 日志相关目录↑


    //====================================================================↓ 绘本目录↓

    @ConfigFlag
    public static final String pictureBookDir = getFilesDirPath() + File.separator + "pictureBook";

    //====================================================================↑ 绘本目录↑


    @ConfigFlag
    public static final String speechEvaluateDir = rootDir + "/speechEvaluate";

    /**
     * speechEvaluateDir is joined with a literal slash instead of File.separator; both are / on
     * Android, so this resolves to /sdcard/starkid/speechEvaluate/kidSpeak.
     */
    public static final String kidSpeakDir = speechEvaluateDir + File.separator + "kidSpeak";


    public static final String parentClassSpeechDir = speechEvaluateDir + File.separator + "parentClass";

    //====================================================================↓ SDK音频目录↓
    public static final String sdkAudioDir = speechEvaluateDir + File.separator + "sdkAudio";

    /**
     * Three levels below the root: /sdcard/starkid/speechEvaluate/sdkAudio/Phoneme.
     */
    @ConfigFlag
    public static final String phonemeDir = sdkAudioDir + File.separator + "Phoneme";

    //====================================================================↑ SDK音频目录↑


    //====================================================================↓ 配音相关目录↓
    public static final String playAndPlayDir = rootDir + File.separator + "playAndPlay";

    public static final String playDubDir = playAndPlayDir + File.separator + "playDub";

    /**
     * Dubbing paths nest four deep, e.g. /sdcard/starkid/playAndPlay/playDub/playDubRecordVoice.
     */
    public static final String playDubRecordVoiceDir = playDubDir + File.separator + "playDubRecordVoice";

    public static final String playDubVideoDir = playDubDir + File.separator + "playDubVideo";

    public static final String avMixDir = playDubDir + File.separator + "avMix";
    //====================================================================↑ 配音相关目录↑


    //====================================================================↓ 纠音相关目录↓

    public static final String correctSoundDir = getFilesDirPath() + File.separator + "correctSound";

    /**
     * The correction-sound tree lives in the app's files directory, not on external storage, so
     * kidWordsDir is <filesDir>/correctSound/kidWords.
     */
    @ConfigFlag
    public static final String kidWordsDir = correctSoundDir + File.separator + "kidWords";

    @ConfigFlag
    public static final String kidShortVideoDir = correctSoundDir + File.separator + "kidShortVideo";


    public static final String kidVideoDir = correctSoundDir + File.separator + "kidVideo";

    public static final String kidAudioDir = correctSoundDir + File.separator + "kidAudio";
    //====================================================================↑ 纠音相关目录↑

    @ConfigFlag
    public static final String unitZipDir = ApplicationProxy.getAppInstance().getCacheDir().getParent() + File.separator + "unit_zip";

    /**
     * Also under the files directory, but at singsong/lyrics, which is a different path from
     * singSongLyricsDir on external storage.
     */
    @ConfigFlag
    public static final String filesSingSongLyricsDir = StoragePaths.getFilesDirPath().concat(File.separator).concat("singsong").concat(File.separator).concat("lyrics");

    /**
     * Shares its root with unitZipDir, the parent of the cache directory; pictureBookReadDir nests
     * one level below it.
     */
    @ConfigFlag
    public static final String phonicsResourceDir = ApplicationProxy.getAppInstance().getCacheDir().getParent() + File.separator + "phonics_resource";

    // 绘本跟读目录
    public static final String pictureBookReadDir = phonicsResourceDir + File.separator + "picture_book_read";

    /**
     * Returns the value fixed at class load; it is not recomputed per call.
     */
    public static String getUnitZipDir() {
        return unitZipDir;
    }

    /**
     * Builds a new string on each call, e.g. <parent of cache dir>/unit_zip/audio.
     */
    public static String getAudioDir() {
        return getUnitZipDir() + File.separator + "audio";
    }


    /**
     * Asks the application for its files directory on every call. The static initializers above
     * call it too, so it needs the application instance while the class is loading.
     */
    public static String getFilesDirPath() {
        return ApplicationProxy.getAppInstance().getFilesDir().toString();
    }
}
