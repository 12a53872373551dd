/*
 * Fetches sing-along song data and sends collect, upvote, play-record and voice-recording requests
 * through a Retrofit service. Each outcome is reported to a SongPlaybackListener taken from the
 * Context given to init(). Each request method hands its Observable and a success consumer to
 * requestFactory, then subscribes an error consumer, so results arrive as listener callbacks
 * rather than return values. Recording upload is chained: upload the file, read its duration, then
 * commit the uploaded path with that duration. A failed step falls back to onRecordingReady or
 * downloadSong.
 */
package com.evdanix.module_singsong.details.presenter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_singsong.details.callback.SongPlaybackListener;
import com.evdanix.module_singsong.net.api.SingSongApi;
import com.evdanix.module_singsong.net.bean.CommitSongResult;
import com.evdanix.module_singsong.net.bean.SongBriefBean;
import com.evdanix.module_singsong.net.bean.SongDetailBean;
import com.evdanix.module_maincourse.Unit.ListenSong.net.bean.UpLoadVoiceResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SongDetailPresenter extends RetrofitModel<SingSongApi> {

    /**
     * Used by the result callbacks below. It is null until init() runs, so init() must come before
     * any request whose callback uses it.
     */
    private SongPlaybackListener listener;

    @Override
    public void init(Context context) {
        super.init(context);
        // The Context passed in must also implement SongPlaybackListener, or this cast throws
        // ClassCastException.
        listener = (SongPlaybackListener) context;

    }

    @Override
    protected Class<SingSongApi> createServiceClass() {
        // Supplies SingSongApi as the API interface class for the RetrofitModel base.
        return SingSongApi.class;
    }

    /**
     * 歌曲列表
     * @param page
     * @param pageSize
     */
    public void loadSongs(int page,int pageSize){
        // Page numbers go to the API as strings. The list in the result is passed to onSongsLoaded
        // unchanged, and the error handler does nothing.
        final Observable observable = service.fetchSongs(String.valueOf(page),String.valueOf(pageSize));
        requestFactory.add(observable, new Consumer<Result<List<SongBriefBean>>>() {
            @Override
            public void accept(Result<List<SongBriefBean>> rst) {
                handleResult(rst);
            }
            public void handleResult(Result<List<SongBriefBean>> rst)
            {
                listener.onSongsLoaded(rst.getData());
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError err) {
                handleError(err);
            }
            public void handleError(NetError err)
            {

            }
        });
    }

    /**
     * 歌曲详情
     * @param songId
     */
    public void loadSongDetail(final int songId){
        final Observable observable = service.fetchSongDetail(songId);

        requestFactory.add(observable, new Consumer<Result<SongDetailBean>>() {
            @Override
            public void accept(Result<SongDetailBean> rst) {
                handleResult(rst);
            }
            public void handleResult(Result<SongDetailBean> rst)
            {
                SongDetailBean bean = rst.getData();
                // onSongSelected takes the same SongBriefBean type as the list callback, so the
                // detail fields are copied across. The id comes from the songId argument, not from
                // the response.
                SongBriefBean songBriefBean = new SongBriefBean();
                songBriefBean.setIsLock(bean.getIsLock());
                songBriefBean.setIsCollect(bean.getIsCollect());
                songBriefBean.setId(songId);
                songBriefBean.setName(bean.getName());
                songBriefBean.setChineseLrc(bean.getChineseLrc());
                songBriefBean.setEnglishLrc(bean.getEnglishLrc());
                songBriefBean.setImg(bean.getImg());
                songBriefBean.setMusicUrl(bean.getMusicUrl());
                songBriefBean.setSongUrl(bean.getSongUrl());
                listener.onSongSelected(songBriefBean);
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError err) {
                handleError(err);
            }
            public void handleError(NetError err)
            {

            }
        });
    }

    /**
     * 收藏与取消
     * @param songId
     * @param isCollect
     */
    public void collectSong(final int songId, final boolean isCollect){

        // Sends songId to clearSongRecord. isCollect only chooses the callback afterwards: true
        // calls playNextSong(true) and false calls playLastSong(true). An error calls neither.
        final Observable observable = service.clearSongRecord(String.valueOf(songId));
        requestFactory.add(observable, new Consumer<Result<Object>>() {
            @Override
            public void accept(Result<Object> rst) {
                handleResult(rst);
            }

            public void handleResult(Result<Object> rst) {
                if(isCollect){
                    listener.playNextSong(true);
                }else {
                    listener.playLastSong(true);
                }

            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {

            }
        });
    }

    /**
     * 点赞
     * @param songId
     */
    public void upvoteSong(int songId) {
        // Flag 1 under the "singSong" type. A msgCode of 0 reports true; any other code or a
        // network error reports false.
        final Observable observable = service.saveCollection("singSong",1, songId);
        requestFactory.add(observable, new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> rst) {
                handleResult(rst);
            }

            public void handleResult(Result<Void> rst) {
                if(rst.getMsgCode() == 0){
                    listener.onCollectResult(true);
                }else {
                    listener.onCollectResult(false);
                }
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {
                listener.onCollectResult(false);
            }
        });
    }

    /**
     * 取消点赞
     * @param songId
     */
    public void cancelUpvote(int songId) {
        // Same request with flag 0, with the outcome reported through onUncollectResult.
        final  Observable observable = service.saveCollection("singSong",0, songId);
        requestFactory.add(observable, new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> rst) {
                handleResult(rst);
            }

            public void handleResult(Result<Void> rst) {
                if(rst.getMsgCode() == 0){
                    listener.onUncollectResult(true);
                }else {
                    listener.onUncollectResult(false);
                }
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {
                listener.onUncollectResult(false);
            }
        });
    }

    /**
     * 记录播放
     * @param songId
     */
    public void recordPlay(int songId) {
        // The loading and no-network options are turned off, and both the response and any error
        // are dropped.
        final Observable observable = service.submitSong(String.valueOf(songId));
        requestFactory.add(observable, new Consumer<Result<Object>>() {
            @Override
            public void accept(Result<Object> rst) {
                handleResult(rst);
            }
            public void handleResult(Result<Object> rst) {

            }
        }).setShowNoNetDialog(false).setShowLoading(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {

            }
        });
    }

    /**
     * 上传录音
     * @param context
     * @param song
     * @param file
     */
    public void uploadSongVoice(final Context context,final SongBriefBean song, final File file) {
        RequestBody requestFile =RequestBody.create(MediaType.parse("audio/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        final Observable observable = service.uploadVoice(part, "singSong");
        // This Observable is cold: nothing reads the file until handleResult subscribes after a
        // successful upload. The duration is read on an io thread and delivered on the main
        // thread.
        final Observable<Long> local = Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws IOException {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    Uri uri = Uri.fromFile(file);
                    retriever.setDataSource(context, uri);
                    String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // If the file has no duration tag, extractMetadata returns null and parseLong
                    // throws. The error then reaches the Throwable consumer below, which calls
                    // onRecordingReady.
                    long duration = Long.parseLong(durationMs);
                    // Milliseconds become whole seconds by integer division; for example, 65432 ms
                    // gives 65.
                    duration = duration / 1000;
                    emitter.onNext(duration);
                } finally {
                    // release() runs whether or not reading succeeded, freeing the retriever.
                    retriever.release();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        requestFactory.add(observable, new Consumer<Result<UpLoadVoiceResult>>() {
            @Override
            public void accept(Result<UpLoadVoiceResult> rst) {
                handleResult(rst);
            }

            public void handleResult(final Result<UpLoadVoiceResult> rst) {

                local.subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        handleDuration(aLong);
                    }

                    public void handleDuration(Long aLong) {
                        // rst.getData() carries the upload result whose relative path
                        // commitSongVoice sends to the server.
                        commitSongVoice(song,rst.getData(),aLong,file);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        listener.onRecordingReady(file);
                    }
                });
            }
        }).setShowLoading(false).setShowNoNetDialog(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {
                // A failed upload hands the context, song and local file to downloadSong instead
                // of committing.
                listener.downloadSong(context,song,file);
            }
        });
    }

    /**
     * 提交录音
     * @param song
     * @param uploadResult
     * @param duration
     * @param file
     */
    public void commitSongVoice(final SongBriefBean song, final UpLoadVoiceResult uploadResult, Long duration, final File file){
        // Sends the song id, the uploaded relative path and the duration in seconds, all as
        // strings.
        final Observable observable = service.saveSongUrl(String.valueOf(song.getId()), uploadResult.getRelativePath(),String.valueOf(duration));
        requestFactory.add(observable, new Consumer<Result<CommitSongResult>>() {
            @Override
            public void accept(Result<CommitSongResult> rst) {
                handleResult(rst);
            }

            public void handleResult(Result<CommitSongResult> rst) {
                // A msgCode of 0 passes the commit result to onCommitResult. A nonzero code or a
                // network error falls back to onRecordingReady with the local file.
                if(rst.getMsgCode() == 0){
                    listener.onCommitResult(song,uploadResult,file,rst.getData());
                }else {
                    listener.onRecordingReady(file);
                }

            }
        }).setShowLoading(false).setShowNoNetDialog(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError ex) {
                handleError(ex);
            }

            public void handleError(NetError ex) {
                listener.onRecordingReady(file);
            }
        });
    }
}
