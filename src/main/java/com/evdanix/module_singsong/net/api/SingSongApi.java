/*
 * Retrofit declarations for the song endpoints, each returning an RxJava Observable of a Result
 * wrapper. They cover paging the song list, fetching one song's detail, saving a collection entry,
 * uploading a voice file, saving a recording's URL and play time, submitting a song, and clearing
 * its record. All are POST requests; every one sends form-encoded fields except the upload, which
 * is multipart.
 */
package com.evdanix.module_singsong.net.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_singsong.net.bean.CommitSongResult;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.evdanix.module_singsong.net.bean.SongDetailBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

public interface SingSongApi {

  @POST("/api/starkid/level/saveCollection")
  @FormUrlEncoded
  Observable<Result<Void>> saveCollection(@Field("type") String type,@Field("optType") int optType,@Field("objId") int id);

  @POST("/api/starkid/singSong/getSongs")
  @FormUrlEncoded
  Observable<Result<List<SongBriefBean>>> fetchSongs(@Field("pageNo") String pageNo,@Field("pageSize") String pageSize);

  @POST("/api/starkid/singSong/getSongDetail")
  @FormUrlEncoded
  Observable<Result<SongDetailBean>> fetchSongDetail(@Field("songId") int songId);

  @Multipart
  @POST("/api/starkid/common/uploadVoice")
  Observable<Result<UpLoadVoiceResult>> uploadVoice(@Part MultipartBody.Part part, @Query("type") String type);

  @POST("/api/starkid/singSong/saveSingSongUrl")
  @FormUrlEncoded
  Observable<Result<CommitSongResult>> saveSongUrl(@Field("songId") String songId,@Field("songUrl") String url,@Field("playTime") String seconds);

  @POST("/api/starkid/singSong/submitSingSong")
  @FormUrlEncoded
  Observable<Result<Object>> submitSong(@Field("songId") String songId);

  @POST("/api/starkid/singSong/clearSingSong")
  @FormUrlEncoded
  Observable<Result<Object>> clearSongRecord(@Field("songId") String songId);

}
