/*
 * Declares the callbacks through which song screen logic reports to its view: the song list
 * loading, a song being selected, moving to the next or previous song, collect and uncollect
 * results, a recording being ready, a commit result, and a download request.
 */
package com.evdanix.module_singsong.details.callback;

import android.content.Context;

import com.evdanix.module_singsong.net.bean.CommitSongResult;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import java.io.File;
import java.util.List;

/**
 * Callbacks from the song screen logic to its view.
 */
public interface SongPlaybackListener {

  void onSongsLoaded(List<SongBriefBean> list);

  void playNextSong(boolean z);

  /**
   * Delivers the song, the upload result, the local file and the commit result together in a
   * single call.
   */
  void onCommitResult(SongBriefBean songBriefBean, UpLoadVoiceResult upLoadVoiceResult, File file,
      CommitSongResult commitSongResult);

  void onRecordingReady(File file);

  void onUncollectResult(boolean z);

  void onCollectResult(boolean z);

  void playLastSong(boolean z);

  void onSongSelected(SongBriefBean songBriefBean);

  void downloadSong(Context context, SongBriefBean songBriefBean, File file);
}
