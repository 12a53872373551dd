package com.evdanix.module_singsong.details.callback;

import android.content.Context;

import com.evdanix.module_singsong.net.bean.CommitSongResult;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.evdanix.module_singsong.net.bean.UpLoadVoiceResult;

import java.io.File;
import java.util.List;

/**
 * Callbacks from the song screen logic to its view. Each boolean setter switches one busy state on
 * or off.
 */
public interface SongPlaybackListener {

  void onSongsLoaded(List<SongBriefBean> list);

  void setLoading(boolean z);

  /**
   * Receives the song, upload result, recorded file and commit result together in one call.
   */
  void onCommitResult(SongBriefBean songBriefBean, UpLoadVoiceResult upLoadVoiceResult, File file,
      CommitSongResult commitSongResult);

  void onRecordingReady(File file);

  void setUploading(boolean z);

  void setPlaying(boolean z);

  void setRecording(boolean z);

  void onSongSelected(SongBriefBean songBriefBean);

  void downloadSong(Context context, SongBriefBean songBriefBean, File file);
}
