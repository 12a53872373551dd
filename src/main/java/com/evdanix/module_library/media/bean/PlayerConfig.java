/*
 * Mutable holder for the settings a video player screen reads: host Activity, state callback
 * adapter, player, title, URL, layouts, animations and display flags. PlayerConfigBuilder fills
 * one instance through the setters. PlayerControllerUI passes it to PlayerController and reads
 * getControllerLayout, getResizeMode and getStateAdapter when it builds its views. Every field
 * starts at the default written on it, so a config with nothing set still names the library's own
 * controller and error layouts.
 */
package com.evdanix.module_library.media.bean;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.animation.TranslateAnimation;

import com.evdanix.module_library.R;
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;

/**
 * 播放器的配置参数
 */
public class PlayerConfig {

	/**
	 * Held as a plain reference for as long as the config lives; nothing in this class clears it.
	 */
	private Activity activity;
	/**
	 * Null unless the builder sets it; PlayerControllerUI.setPlayerParam reads it as it is.
	 */
	private OnStatePlayerAdapter onStatePlayerAdapter;
	/***
	 * 表示播放视频的播放器
	 */
	private PlayerInfo player;
	/***
	 * 表示是否支持收藏
	 */
	private boolean collectable = true;
	//视频标题
	private String title;
	/***
	 * 表示视频的地址
	 */
	private String videoUrl;
	/**
	 * 控制器的布局
	 */
	private int controllerLayout = R.layout.lib_video_controller;
	/**
	 * None of the eight animations has a setter, so each getter below returns null unless the
	 * field is assigned inside this class.
	 */
	private TranslateAnimation topInAnimation;
	private TranslateAnimation topOutAnimation;
	private TranslateAnimation bottomInAnimation;
	private TranslateAnimation bottomOutAnimation;
	private TranslateAnimation leftInAnimation;
	private TranslateAnimation leftOutAnimation;
	private TranslateAnimation rightInAnimation;
	private TranslateAnimation rightOutAnimation;
	/**
	 * Like controllerLayout, this has no setter, so it always stays the library resource.
	 */
	private int errorLayout = R.layout.lib_layout_video_play_error;


	//播放模式
	private int playMode = 0;

	//视频的缩放模式
	private int resizeMode = 1;

	//初始设定是否全屏，
	private boolean fullScreen = false;

	//是否显示返回按钮
	private boolean showBackButton = true;

	//是否显示进度条
	private boolean showProgress = true;

	//是否显示标题
	private boolean showTitle = true;

	//是否显示底部
	private boolean showBottomBar = true;

	//是否显示字幕开关
	private boolean captionSwitchEnabled = true;

	//是否支持锁
	private boolean lockable = false;

	//视频来源类型
	private int sourceType = 0;

	//是否自动隐藏
	private boolean autoHide = true;

	//显示的字体
	private Typeface typeface;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity(){
		return this.activity;
	}

	/**
	 * PlayerControllerUI inflates this layout and requires it to contain
	 * R.id.starkid_video_player.
	 */
	public int getControllerLayout(){
		return this.controllerLayout;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getPlayMode(){
		return this.playMode;
	}

	public TranslateAnimation getTopInAnimation(){
		return this.topInAnimation;
	}

	public TranslateAnimation getTopOutAnimation(){
		return this.topOutAnimation;
	}
	public TranslateAnimation getBottomInAnimation(){
		return this.bottomInAnimation;
	}

	public TranslateAnimation getBottomOutAnimation(){
		return this.bottomOutAnimation;
	}

	public TranslateAnimation getLeftInAnimation(){
		return this.leftInAnimation;
	}

	public TranslateAnimation getLeftOutAnimation(){
		return this.leftOutAnimation;
	}

	public TranslateAnimation getRightInAnimation(){
		return this.rightInAnimation;
	}

	public TranslateAnimation getRightOutAnimation(){
		return this.rightOutAnimation;
	}

	public OnStatePlayerAdapter getStateAdapter() {
		return onStatePlayerAdapter;
	}

	public void setStateAdapter(OnStatePlayerAdapter onStatePlayerAdapter) {
		this.onStatePlayerAdapter = onStatePlayerAdapter;
	}

	public PlayerInfo getPlayer() {
		return player;
	}

	public void setPlayer(PlayerInfo player) {
		this.player = player;
	}

	/**
	 * PlayerControllerUI.setCollected calls setFullScreen on the controller's options with its
	 * collected flag, so this value can follow the collect state.
	 */
	public boolean getFullScreen() {
		return this.fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean getCollectable(){
		return collectable;
	}

	public void setCollectable(boolean collectable){
		this.collectable = collectable;
	}

	public String getVideoUrl(){
		return this.videoUrl;
	}

	public void setVideoUrl(String videoUrl){
		this.videoUrl = videoUrl;
	}

	public String getTitle(){
		return this.title;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public int getErrorLayout(){
		return this.errorLayout;
	}

	/**
	 * Defaults to 1; PlayerControllerUI passes it to StarkidPlayer.setResizeMode once, when it
	 * inflates the controller layout.
	 */
	public int getResizeMode() {
		return resizeMode;
	}

	public void setResizeMode(int resizeMode) {
		this.resizeMode = resizeMode;
	}

	/**
	 * Null unless set; no default font is chosen here.
	 */
	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public boolean getLockable() {
		return lockable;
	}

	public void setLockable(boolean lockable) {
		this.lockable = lockable;
	}

	public boolean getShowProgress(){
		return showProgress;
	}

	public void setShowProgress(boolean showProgress){
		this.showProgress = showProgress;
	}

	/**
	 * autoHide has no setter, so this reports true on every instance.
	 */
	public boolean getAutoHide(){
		return autoHide;
	}

	/**
	 * PlayerControllerUI.playUrl compares this with -1. At -1 the extra URLs go to the player
	 * unchanged. Any other value, including the default 0, sends them through
	 * XorStringUtil.xorStrings first.
	 */
	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public boolean getShowBackButton() {
		return showBackButton;
	}

	public void setShowBackButton(boolean showBackButton) {
		this.showBackButton = showBackButton;
	}

	public boolean getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public boolean getShowBottomBar() {
		return showBottomBar;
	}

	public void setShowBottomBar(boolean showBottomBar) {
		this.showBottomBar = showBottomBar;
	}

	public boolean getCaptionSwitchEnabled() {
		return captionSwitchEnabled;
	}

	public void setCaptionSwitchEnabled(boolean captionSwitchEnabled) {
		this.captionSwitchEnabled = captionSwitchEnabled;
	}
}
