/*
 * FrameLayout that builds the player UI from a PlayerConfig and forwards commands to a
 * PlayerController. setPlayerParam must run first. It keeps the config's state adapter, inflates
 * the configured layout to fill this view, applies the resize mode to the StarkidPlayer inside it
 * and creates the controller. Most public methods return silently while controller is null. The
 * query methods isPlaying, getCurrentPosition, getTotalVideoTime, getVideoTotalMillions,
 * getVideoCurrentMillions, getLockStatus and getCaptionSwitchStatus dereference it without a
 * check.
 */
package com.evdanix.module_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdanix.module_library.R;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.bean.PlayerConfig;
import com.evdanix.module_library.media.player.StarkidPlayer;
import com.evdanix.module_library.media.util.XorStringUtil;
import com.evdanix.module_library.media.widget.StrokeTextView;

public class PlayerControllerUI extends FrameLayout {

    /**
     * controller，播放器的状态机器
     */
    private PlayerController controller;
    private OnStatePlayerAdapter stateAdapter;
    private final static String TAG = PlayerControllerUI.class.getName();

    public PlayerControllerUI(Context context) {
        this(context, null);
    }

    public PlayerControllerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /****
     * 设置PLAY参数
     * @param playerConfig
     */
    public void setPlayerParam(PlayerConfig playerConfig){
        stateAdapter = playerConfig.getStateAdapter();
        setupViewStatus(playerConfig);
    }

    /***
     * 根据传过来的配置 创建 PlayerController
     * @param playerConfig
     */
    private void setupViewStatus(PlayerConfig playerConfig){
        View decorView;
        // Inflated with a null parent, so the layout root's own params are dropped; the
        // MATCH_PARENT params set next make it fill this FrameLayout.
        decorView = LayoutInflater.from(getContext()).inflate(playerConfig.getControllerLayout(), null);
        decorView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // If the layout lacks this id, findViewById returns null and setResizeMode throws.
        StarkidPlayer starkidPlayer = decorView.findViewById(R.id.starkid_video_player);
        starkidPlayer.setResizeMode(playerConfig.getResizeMode());
        // The controller gets the inflated tree and the config before the tree is attached to this
        // view.
        controller = new PlayerController(decorView, playerConfig);

        // Each call adds another inflated layout, so calling setPlayerParam twice stacks two trees
        // and keeps only the second controller.
        addView(decorView);
    }

    //主动调用播放
    public void playUrl(String videoUrl,String ...url){
        // Without setPlayerParam there is no controller, so the request is dropped, not queued.
        if(controller == null || controller.getOptions() == null){
            return;
        }
        // videoUrl is always passed unchanged and prepare() always follows setPlaylist; only the
        // varargs are mapped. For example, with the default sourceType 0 they go through
        // XorStringUtil.xorStrings.
        if(-1 == controller.getOptions().getSourceType()) {
            controller.getPlayer().setPlaylist(videoUrl,url);
            controller.getPlayer().prepare();
        }else {
            controller.getOptions().getSourceType();
            controller.getPlayer().setPlaylist(videoUrl,XorStringUtil.xorStrings(url));
            controller.getPlayer().prepare();
        }
    }

    public PlayerController getController(){
        return controller;
    }
    /**
     * 判断播放器是否已经播放完毕
     * 播放完成后，重新从0开始播放
     */
    public void togglePlay() {
        if(controller == null)
            return;
        if(controller.getPlayer() == null)
            return;
        // When isCompleted() is true, playVideo runs; any other state, including one that is
        // already paused, goes to pauseVideo.
        if (controller.getPlayer().isCompleted()) {
            //从头开始播放
            controller.playVideo();
        } else {
            //开始暂停播放
            controller.pauseVideo();
        }
    }

    /**
     * Calls controller.resumeVideo() when a controller exists.
     */
    public void stop() {
        if(controller == null)
            return;
        controller.resumeVideo();
    }

    /**
     * Calls controller.playVideo() when a controller exists.
     */
    public void pause() {
        if(controller == null)
            return;
        controller.playVideo();
    }

    public void seekTo(int msec) {
        if(controller == null)
            return;
        controller.seekTo(msec);
    }

    /**
     * Calls controller.stopVideo() when a controller exists.
     */
    public void resume() {
        if(controller == null)
            return;
        controller.stopVideo();
    }

    public void lock() {
        if(controller == null)
            return;
        controller.setMenuHidden(true);
    }

    public void unlock() {
        if(controller == null)
            return;
        controller.setMenuHidden(false);
    }

    /**
     * 是否处于播放状态
     * @return
     */
    public boolean isPlaying() {
        // No null check: calling this before setPlayerParam throws NullPointerException.
        return controller.isPlaying();
    }

    public  int getCurrentPosition(){
        // Also requires the controller to return a non-null player.
        return  controller.getPlayer().getCurrentPosition();
    }

    public  int getTotalVideoTime(){
        return controller.getPlayer().getVideoTotalSeconds();
    }

    /**
     * 获取 视频的长度
     * @return
     */
    public long getVideoTotalMillions(){
        return controller.getPlayer().getVideoTotalMillions();
    }
    /**
     * 已经播放的的位置
     */
    public long getVideoCurrentMillions(){
        return controller.getPlayer().getVideoCurrentMillions();
    }

    /**
     * Calls controller.toggleCollect() when a controller exists.
     */
    public void hidePanel(){
        if(controller == null){
            return ;
        }
        controller.toggleCollect();
    }

    /**
     * Calls controller.startPlayer() when a controller exists.
     */
    public void showPanel(){
        if(controller == null){
            return ;
        }
        controller.startPlayer();
    }

    /**
     * Calls controller.pausePlayer() when a controller exists.
     */
    public void resetPanel(){
        if(controller == null){
            return ;
        }
        controller.pausePlayer();
    }

    /**
     *注销ui的时候 要求，必须释放资源
     */
    public void release(){
        if(controller == null){
            return ;
        }
        // The controller field is not cleared afterwards, so the null guards still let later calls
        // reach the released controller.
        controller.release();
    }

    //设置视频标题
    public PlayerControllerUI setTitle(String title){
        // A null title is ignored and the shown text stays as it is.
        if(controller == null  || title == null){
            return this;
        }
        controller.getOptions().setTitle(title);
        // The cached video_title view must be a StrokeTextView, or the cast throws
        // ClassCastException.
        StrokeTextView view = (StrokeTextView) controller.getCachedView(R.id.video_title);
        view.setText(title);
        return this;
    }


    public PlayerControllerUI setCollected(boolean collected){
        if(controller == null){
            return this;
        }
        // The collected flag is stored through setFullScreen, and the video_collect view's
        // selected state is set to match.
        controller.getOptions().setFullScreen(collected);
        if(collected){
            controller.getCachedView(R.id.video_collect).setSelected(true);
        }else{
            controller.getCachedView(R.id.video_collect).setSelected(false);
        }
        return this;
    }

    /***
     * 设置播放模式
     * @return
     */
    public PlayerControllerUI setPlayMode(int playMode){
        if(controller == null){
            return this;
        }
        // Only the options value changes; nothing here notifies the player.
        controller.getOptions().setPlayMode(playMode);
        return this;
    }

    public void setVideoUrl(String videoUrl){
        if(controller == null){
            return ;
        }
        controller.getOptions().setVideoUrl(videoUrl);
    }


    /****
     * 判断是否锁屏
     *
     */
    public boolean getLockStatus(){
        // No null check, so this throws before setPlayerParam.
        return controller.isLocked();
    }

    /**
     * 打开字幕按钮
     */
    public void showCaptions(){
        if(controller == null){
            return ;
        }
        // Calls controller.removeCompleteView() when a controller exists.
        controller.removeCompleteView();
    }

    /***
     * 判断字幕是否打开
     */
    public boolean getCaptionSwitchStatus(){
        // No null check, so this throws before setPlayerParam.
        return controller.isCaptionOn();
    }

    /*****
     * 隐藏字幕
     */
    public void hideCaptions(){
        if(controller == null){
            return ;
        }
        controller.turnOffCaption();
    }

}
