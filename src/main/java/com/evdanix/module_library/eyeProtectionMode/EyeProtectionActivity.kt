/*
 * Runs a full-screen eye protection session that plays a song list through a bound MusicService
 * and shows two lyric tracks under a seek bar. Songs come from the model through onGetSongs. The
 * first song starts in whichever of onGetSongs or onServiceConnected runs once both the songs and
 * the binder are present. Progress callbacks from the service then drive the seek bar and the
 * lyric lines. Each lyric file is looked up in StoragePaths.singSongLyricsDir and downloaded with
 * OkDownload when absent, and per-track status codes decide whether lyrics or a notice is shown.
 * Leaving needs a right answer in ArithmeticDialog or a call to onEyeProtectEnd, and back presses
 * do nothing.
 */
package com.evdanix.module_library.eyeProtectionMode

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.os.IBinder
import android.view.View
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.module_library.R
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.download.AnimationEndListener
import com.evdanix.module_library.download.DownloadListenerAdapter
import com.evdanix.module_library.eyeProtectionMode.bean.EyeProtectionSong
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.service.MusicService
import com.evdanix.module_library.utils.AnimationHelper
import com.evdanix.module_library.utils.TimeUtils
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.lyric.LyricParser
import com.evdanix.module_library.utils.setOutlineRadius
import com.evdanix.module_library.widget.ArithmeticDialog
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import io.flutter.embedding.android.FlutterActivity
import java.io.File
import kotlin.math.max

/**
 * Lyric status codes. Their numeric order matters because updateLyricsVisibility takes the max of
 * both tracks, so failed (12) outranks loading (11), which outranks success (10).
 */
private const val lyricsGetSuccess = 10
private const val lyricsLoadingStatus = 11
private const val lyricsGetFailed = 12

class EyeProtectionActivity:APresenter<EyeProtectionModel>(),EyeProtectionView {
    /**
     * Tells the APresenter base which model class to attach and which layout to use as the root.
     */
    override fun setModel(): DoAttach<EyeProtectionModel> {
        return object : DoAttach<EyeProtectionModel> {
            override fun getModelClass(): Class<out EyeProtectionModel> {
                return EyeProtectionModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.lib_activity_eye_protaction_mode
            }
        }
    }

    override fun getCustomTheme(): Int {
        return R.style.lib_AppCompatActivityTranslucentFullScreenTheme
    }
    /**
     * Filled in doCreate; updateLyricsVisibility reads index 0 as the loading text and index 1 as
     * the failure text.
     */
    private lateinit var lyricsLoadingNotice:List<String>
    private var musicBinder: MusicService.MusicBinder? = null
    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private var registered = false
    /**
     * Index into songs of the song whose lyrics are loaded and matched against finished downloads;
     * nextSong wraps it.
     */
    private var currentSongIndex = 0
    /**
     * The seek bar is never enabled here, and the play button stays disabled until songs arrive or
     * the no-network notice enables it. createConnection must run before the dialog dismisses,
     * because bindMusicService dereferences the connection with !!.
     */
    override fun doCreate() {
        findViewById<View>(R.id.eye_protection_player_panel).setOutlineRadius(0.06f)
        lyricsLoadingNotice = listOf(getString(R.string.lib_loading_lyrics),getString(R.string.lib_load_lyrics_failed))
        findViewById<AppCompatSeekBar>(R.id.seek_bar).isEnabled = false
        findViewById<View>(R.id.play_button).isEnabled = false
        setOnClickListener(this,findViewById(R.id.close_btn),findViewById(R.id.play_button))
        // Songs are requested only when the network check passes; otherwise noticeNoNet has
        // already shown its notice.
        if(noticeNoNet()){
            model.getSongs(false)
        }
        createConnection()
        // Fading in the main scene and binding the service both wait until the entry dialog starts
        // to dismiss.
        EnterEyeProtectionModeDialog(this)
            .addOnDismissListener(object :BaseDialogView.DismissListener{
                override fun onDismissStart() {
                    showMainScene()
                    bindMusicService()
                }
                override fun onDismiss(view: BaseDialogView?) {
                }
            })
            .show()
    }
    private fun createConnection(){
        // On connect the binder is stored and a playback listener is registered whose callbacks
        // update the seek bar, the lyrics and the play button.
        connection = object :ServiceConnection{
            override fun onServiceDisconnected(name: ComponentName?) {
                musicBinder = null
                // Clearing the connection also keeps onDestroy from unbinding after the service
                // has gone away.
                connection = null
            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                musicBinder = binder as MusicService.MusicBinder
                // If onGetSongs ran before the service connected, the first song starts here;
                // otherwise onGetSongs starts it.
                if(songs.size > 0){
                    musicBinder?.play(songs[0].songUrl,songs[0].name)
                }
                musicBinder?.setPlaybackListener(object : MusicService.PlaybackListener{
                    override fun onProgress(position: Int, duration: Int) {
                        // Max is reset on every tick to the reported duration so the bar follows
                        // the current song's length; the duration text shows the elapsed position,
                        // not the total.
                        findViewById<AppCompatSeekBar>(R.id.seek_bar).max = duration
                        findViewById<AppCompatSeekBar>(R.id.seek_bar).progress = position
                        updateChineseLyrics(position)
                        updateEnglishLyrics(position)
                        findViewById<AppCompatTextView>(R.id.song_duration).text = TimeUtils.formatDuration(position.toLong())
                    }
                    override fun onLoading() {
                        processing(true)
                    }
                    override fun onPrepared(mediaPlayer: MediaPlayer) {
                        processing(false)
                        findViewById<View>(R.id.play_button).isSelected = true
                    }
                    // With network, an error skips to the next song and returns true; offline, it
                    // returns false and noticeNoNet shows the no-network notice.
                    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                        if(noticeNoNet()){
                            nextSong()
                            return true
                        }
                        return false
                    }
                    // Songs advance only while the network check passes.
                    override fun onCompletion() {
                        if(noticeNoNet()){
                            nextSong()
                        }
                    }
                    override fun onPause() {
                        findViewById<View>(R.id.play_button).isSelected = false
                    }
                    override fun onStart() {
                        findViewById<View>(R.id.play_button).isSelected = true
                    }
                })
            }
        }
    }
    /**
     * Returns true when the network is available. When checkIfNoNet reports no network, it
     * replaces the lyrics with the no-network notice and enables the play button, so a tap can
     * retry fetching songs, then returns false.
     */
    fun noticeNoNet():Boolean{
        if(checkIfNoNet()){
            findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).text = getString(R.string.lib_eye_protection_no_net)
            findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.lyrics_chinese).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.lyrics_english).visibility = View.INVISIBLE
            findViewById<View>(R.id.play_button).isEnabled = true
            return false
        }
        return true
    }

    private val chineseLyricsTag = "lyrics_chinese"
    private val englishLyricsTag = "lyrics_english"
    private val chineseLyricsHelper = LyricParser()
    private val englishLyricsHelper = LyricParser()
    private var chineseLyricsStatus = lyricsLoadingStatus
    private var englishLyricsStatus = lyricsLoadingStatus
    private var connection:ServiceConnection? = null
    private val songs = ArrayList<EyeProtectionSong>()
    /**
     * Replaces the song list and starts the first song if the service is already bound. An empty
     * list shows the network-error notice instead of lyrics. In either case the play button is
     * enabled again, undoing the disable set in doCreate or onClick.
     */
    override fun onGetSongs(songs: ArrayList<EyeProtectionSong>) {
        this.songs.clear()
        this.songs.addAll(songs)
        if(this.songs.size > 0){
            musicBinder?.play(this.songs[0].songUrl,this.songs[0].name)
            findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.INVISIBLE
            loadLyrics()
        }else{
            findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).text = getString(R.string.lib_eye_protection_net_error)
            findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.lyrics_chinese).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.lyrics_english).visibility = View.INVISIBLE
        }
        findViewById<View>(R.id.play_button).isEnabled = true
    }

    /**
     * True until the first onResume, which enters the mode exactly once.
     */
    private var enterEyeProtectionMode = true
    override fun onResume() {
        super.onResume()
        if(enterEyeProtectionMode){
            EyeProtectionManager.enterMode()
            enterEyeProtectionMode = false
        }else{
            if(EyeProtectionManager.isEyeProtectionActive()){
                // Later resumes restore playback only while the mode is still active and the play
                // button is selected.
                if(findViewById<View>(R.id.play_button).isSelected && musicBinder?.isPlaying() == false){
                    musicBinder?.resume()
                }
            }
        }
        BackgroundMusicManager.dispatch(12)
    }
    override fun onPause() {
        super.onPause()
        if(musicBinder?.isPlaying() == true){
            musicBinder?.pause()
        }
    }

    override fun onDestroy() {
        // Unbinds only when bindService succeeded and onServiceDisconnected has not dropped the
        // connection.
        connection?.let {
            if(registered){
                unbindService(connection!!)
            }
        }
        super.onDestroy()
    }
    private fun bindMusicService(){
        val intent = Intent(this,MusicService::class.java)
        // Requires createConnection to have run first; BIND_AUTO_CREATE creates the service if it
        // is not already running.
        registered = bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
    }
    private fun showMainScene(){
        findViewById<ConstraintLayout>(R.id.eye_protection_container).visibility = View.VISIBLE
        // Fades the container from transparent to opaque over 1000 ms, and only then closes the
        // other screens that it now covers.
        AnimationHelper.fadeBetween(findViewById<ConstraintLayout>(R.id.eye_protection_container),1000,0f,1f,object:AnimationEndListener(){
            override fun onAnimationEnd(animation: Animation) {
                finishOtherActivity()
            }
        })
    }
    private fun hideMainScene(){
        // After the 1000 ms fade-out the container is hidden and the activity finishes.
        AnimationHelper.fadeBetween(findViewById<ConstraintLayout>(R.id.eye_protection_container),1000,1f,0f,object:AnimationEndListener(){
            override fun onAnimationEnd(animation: Animation) {
                findViewById<ConstraintLayout>(R.id.eye_protection_container).visibility = View.INVISIBLE
                finish()
            }
        })
    }

    /**
     * Finishes each tracked activity that is an APresenter or FlutterActivity, except this one and
     * any class whose simple name is MainActivity. overridePendingTransition(0,0) suppresses their
     * exit animation.
     */
    private fun finishOtherActivity(){
        for (activity in APresenter.list) {
            if(activity.javaClass.simpleName != "MainActivity"){
                if(activity !is EyeProtectionActivity){
                    if(activity is APresenter<*> || activity is FlutterActivity){
                        activity.finish()
                        activity.overridePendingTransition(0,0)
                    }
                }
            }
        }
        BackgroundMusicManager.dispatch(12)
    }

    /**
     * Advances cyclically: with 3 songs, index 2 goes back to 0 and 0 goes to 1. Unlike the first
     * play, no song name is passed to play.
     */
    fun nextSong(){
        if(songs.size <= 0){
            return
        }
        if(currentSongIndex == songs.size - 1){
            currentSongIndex = 0
        }else{
            currentSongIndex++
        }
        musicBinder?.play(songs[currentSongIndex].songUrl)
        loadLyrics()
    }

    /**
     * Taps are ignored whenever checkClickAccess returns false.
     */
    override fun onClick(view: View?) {
        view?.let {
            if(!checkClickAccess()){
                return
            }
            when(it){
                findViewById<View>(R.id.play_button) -> {
                    // With no songs yet, a tap refetches them when online and disables the button
                    // until onGetSongs enables it again.
                    if(songs.size <= 0){
                        if(noticeNoNet()){
                            model.getSongs(true)
                            findViewById<View>(R.id.play_button).isEnabled = false
                        }
                        return
                    }
                    // The selected state is flipped first, so the icon follows the tap even when
                    // the binder is null or already in the target state.
                    if(findViewById<View>(R.id.play_button).isSelected){
                        findViewById<View>(R.id.play_button).isSelected = false
                        if(musicBinder?.isPlaying() == true){
                            musicBinder?.pause()
                        }
                    }else{
                        findViewById<View>(R.id.play_button).isSelected = true
                        if(musicBinder?.isPlaying() == false){
                            musicBinder?.resume()
                        }
                    }
                }
                findViewById<FeedbackImageView>(R.id.close_btn) -> {
                    doArithmetic()
                }
            }
        }
    }

    /**
     * The dialog callback receives whether the answer was right, and only a right answer ends the
     * mode.
     */
    private fun doArithmetic(){
        ArithmeticDialog(this).show{
            if(it){
                ToastUtils.showShort(this,getString(R.string.lib_eye_protection_end_toast))
                onEyeProtectEnd()
            }else{
                ToastUtils.showShort(this,getString(R.string.lib_eye_incorrect_answer_toast))
            }
        }
    }

    /**
     * The warning toast is shown only while this screen is resumed; runOnUiThread lets the call
     * arrive from any thread.
     */
    override fun onPrepareEyeProtectEnd() {
        if(lifeCircleStatus == APresenter.LifeCycleStatus.RESUMED){
            runOnUiThread {
                ToastUtils.showLong(this,getString(R.string.lib_eye_protection_end_toast))
            }
        }
    }

    /**
     * A stopped activity is not visible, so it pauses and finishes at once. A visible one fades
     * out first and stops playback. In both cases the manager then leaves the mode.
     */
    override fun onEyeProtectEnd() {
        runOnUiThread{
            if(lifeCircleStatus == APresenter.LifeCycleStatus.STOPPED){
                musicBinder?.pause()
                finish()
            }else{
                hideMainScene()
                musicBinder?.stop()
            }
            EyeProtectionManager.exitMode()
        }
    }

    /**
     * Skips updates unless the Chinese file loaded and the current song has a Chinese lyrics url.
     * An empty url marks the status as success without loading the parser, so this check keeps the
     * parser from being read for that song.
     */
    private fun updateChineseLyrics(time:Int){
        if(chineseLyricsStatus == lyricsGetSuccess && songs.getOrNull(currentSongIndex)?.chineseLrc?.isNotEmpty() == true){
            val line = chineseLyricsHelper.getLine(time)
            findViewById<AppCompatTextView>(R.id.lyrics_chinese).text = line
        }
    }

    private fun updateEnglishLyrics(time:Int){
        if(englishLyricsStatus == lyricsGetSuccess){
            val line = englishLyricsHelper.getLine(time)
            findViewById<AppCompatTextView>(R.id.lyrics_english).text = line
        }
    }

    private fun updateLyricsVisibility(){
        // The highest code wins. Success 10 and loading 11 give 11, so the loading notice stays
        // until both tracks succeed, and any failure shows the failure notice. Both lines are
        // cleared first so text from the previous song does not linger.
        val lyricsStatus = max(chineseLyricsStatus, englishLyricsStatus)
        findViewById<AppCompatTextView>(R.id.lyrics_chinese).text = ""
        findViewById<AppCompatTextView>(R.id.lyrics_english).text = ""
        when(lyricsStatus){
            lyricsGetSuccess ->{
                findViewById<AppCompatTextView>(R.id.lyrics_chinese).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_english).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.INVISIBLE
            }
            lyricsLoadingStatus ->{
                findViewById<AppCompatTextView>(R.id.lyrics_chinese).visibility = View.INVISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_english).visibility = View.INVISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).text = lyricsLoadingNotice[0]
                findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.VISIBLE
            }
            lyricsGetFailed ->{
                findViewById<AppCompatTextView>(R.id.lyrics_chinese).visibility = View.INVISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_english).visibility = View.INVISIBLE
                findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).text = lyricsLoadingNotice[1]
                findViewById<AppCompatTextView>(R.id.lyrics_loading_notice).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both tracks are reset to loading before either is looked up. A cached file is parsed
     * straight away. Otherwise the lrc url is downloaded into the lyrics directory under its own
     * file name, and the status changes when the download ends.
     */
    private fun loadLyrics(){
        if(songs.size > 0){
            chineseLyricsStatus = lyricsLoadingStatus
            englishLyricsStatus = lyricsLoadingStatus
            updateLyricsVisibility()
            //中文歌词
            with(songs[currentSongIndex].chineseLrc){
                // With no Chinese lyrics, only this block is left and the English lyrics still load.
                if(isEmpty()){
                    chineseLyricsStatus = lyricsGetSuccess
                    return@with
                }
                // last non-empty path segment of the lyrics url
                val fileName = split(File.separator.toRegex()).dropLastWhile { ite -> ite.isEmpty() }.toTypedArray().let {
                    // For "a/b/song.lrc/" the split gives a, b, song.lrc and an empty piece; the
                    // empty piece is dropped and song.lrc is taken.
                    it[it.size - 1]
                }
                // Downloads land in this same directory, so a lyrics file fetched once is found
                // here on later plays.
                val path = StoragePaths.singSongLyricsDir + File.separator + fileName
                if(chineseLyricsHelper.load(path)){
                    chineseLyricsStatus = lyricsGetSuccess
                    updateLyricsVisibility()
                }else{
                    downloadLyrics(this,fileName,chineseLyricsTag)
                }
            }
            //英文歌词
            with(songs[currentSongIndex].englishLrc){
                if(isEmpty()){
                    return
                }
                val fileName = split(File.separator.toRegex()).dropLastWhile { ite -> ite.isEmpty() }.toTypedArray().let {
                    it[it.size - 1]
                }
                val path = StoragePaths.singSongLyricsDir + File.separator + fileName
                if(englishLyricsHelper.load(path)){
                    englishLyricsStatus = lyricsGetSuccess
                    updateLyricsVisibility()
                }else{
                    downloadLyrics(this,fileName,englishLyricsTag)
                }
            }
        }
    }
    /**
     * The url argument is the lrc url itself. The tag names the track, and taskEnd uses it to pick
     * which parser and status to update.
     */
    private fun downloadLyrics(url:String, fileName:String, tag:String){
        val filesDir = File(StoragePaths.singSongLyricsDir)
        // Creates the lyrics directory on first use so the download has a target.
        if(!filesDir.exists()){
            filesDir.mkdirs()
        }
        // setPassIfAlreadyCompleted(true) lets OkDownload report an already complete file as done
        // without fetching it again.
        DownloadTask.Builder(url,filesDir)
            .setFilename(fileName)
            .setPassIfAlreadyCompleted(true)
            .build()
            .apply {
                setTag(tag)
            }
            .enqueue(object : DownloadListenerAdapter() {
                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                    // A download that belongs to a song other than the current one is ignored.
                    val current = songs.getOrNull(currentSongIndex)
                    if(current == null || url != (if(chineseLyricsTag == task.tag) current.chineseLrc else current.englishLrc)){
                        return
                    }
                    // A completed download still counts as failed when the parser cannot load the
                    // file; any other end cause fails the track directly.
                    if(cause == EndCause.COMPLETED){
                        if(chineseLyricsTag == task.tag){
                            chineseLyricsStatus = if(chineseLyricsHelper.load(filesDir.absolutePath + File.separator + fileName)){
                                lyricsGetSuccess
                            }else{
                                lyricsGetFailed
                            }
                        }else if(englishLyricsTag == task.tag){
                            englishLyricsStatus = if(englishLyricsHelper.load(filesDir.absolutePath + File.separator + fileName)){
                                lyricsGetSuccess
                            }else{
                                lyricsGetFailed
                            }
                        }
                    }else{
                        if(chineseLyricsTag == task.tag){
                            chineseLyricsStatus = lyricsGetFailed
                        }else if(englishLyricsTag == task.tag){
                            englishLyricsStatus = lyricsGetFailed
                        }
                    }
                    // Refreshing here shows lyrics only once both tracks have reached success.
                    updateLyricsVisibility()
                }
            })
    }

    // back navigation is ignored in this mode
    override fun onBackPressed() {
    }

}
