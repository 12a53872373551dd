/*
 * Fluent builder over one PlayerConfig. create() makes a fresh config, each setter forwards its
 * argument to the matching PlayerConfig setter and returns the same builder, and build() hands
 * back that config. build() does not copy, so later builder calls still change a config that has
 * already been built. Calling build() twice returns the same instance. Nothing is validated, so
 * null references and any int value pass straight through.
 */
package com.evdanix.module_library.media.builder;

import android.app.Activity;
import android.graphics.Typeface;

import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.media.bean.PlayerConfig;

/***
 * 建造者模式调用
 */

public class PlayerConfigBuilder {
    /***
     * 播放器配置
     */
    private PlayerConfig config;
    /**
     * Private, so instances come only from create(); the config starts with PlayerConfig's field
     * defaults.
     */
    private PlayerConfigBuilder(){
        config = new PlayerConfig();
    }

    public static PlayerConfigBuilder create(){
        return new PlayerConfigBuilder();
    }

    /****
     * 建造者模式链，设置标题
     * @param title
     * @return
     */
    public PlayerConfigBuilder setTitle(String title){
        // This writes the title. setVideoUrl is the setter that
        // fills PlayerConfig.videoUrl.
        config.setTitle(title);
        return this;
    }
    /****
     * 传入状态回调
     * @return
     */
    public PlayerConfigBuilder setStateAdapter(OnStatePlayerAdapter stateAdapter){
        // Null is accepted and stored; setPlayerParam then reads a null adapter.
        config.setStateAdapter(stateAdapter);
        return this;
    }
    /****
     * 播放器
     * @return
     */
    public PlayerConfigBuilder setPlayer(PlayerInfo player){
        config.setPlayer(player);
        return this;
    }
    /***
     * 视频url
    * @return
    * */
    public PlayerConfigBuilder setVideoUrl(String videoUrl){
        config.setVideoUrl(videoUrl);
        return this;
    }
     /***
     * 是否收藏
      * @return
     * */
    public PlayerConfigBuilder setCollectable(boolean collectable){
        config.setCollectable(collectable);
        return this;
    }

    /***
     * 缩放
     * @return
     * */
    public PlayerConfigBuilder setResizeMode(int resizeMode){
        // Read by PlayerControllerUI when it inflates its layout and handed to
        // StarkidPlayer.setResizeMode there.
        config.setResizeMode(resizeMode);
        return this;
    }

    /***
     * 设置字体
     * @return
     * */
    public PlayerConfigBuilder setTypeface(Typeface typeface){
        config.setTypeface(typeface);
        return this;
    }

    /***
     * 是否支持锁屏
     * @return
     * */
    public PlayerConfigBuilder setLockable(boolean lockable){
        config.setLockable(lockable);
        return this;
    }

    public PlayerConfigBuilder setShowProgress(boolean showProgress){
        config.setShowProgress(showProgress);
        return this;
    }

    /***
     * 设置视频类型
     * @return
     * */
    public PlayerConfigBuilder setSourceType(int sourceType){
        // Pass -1 to have playUrl use the extra URLs as given; any other value makes it map them
        // through XorStringUtil.xorStrings.
        config.setSourceType(sourceType);
        return this;
    }

    /***
     * 设置是否显示返回按钮
     * @return
     * */
    public PlayerConfigBuilder setShowBackButton(boolean showBackButton){
        config.setShowBackButton(showBackButton);
        return this;
    }


    /***
     * 字幕开关
     * @return
     * */
    public PlayerConfigBuilder setCaptionSwitchEnabled(boolean captionSwitchEnabled){
        config.setCaptionSwitchEnabled(captionSwitchEnabled);
        return this;
    }

    /***
     * 设置是否显示标题
     * @return
     * */
    public PlayerConfigBuilder setShowTitle(boolean showTitle){
        config.setShowTitle(showTitle);
        return this;
    }

    /***
     * 设置是否显示底部菜单栏
     * @return
     * */
    public PlayerConfigBuilder setShowBottomBar(boolean showBottomBar){
        config.setShowBottomBar(showBottomBar);
        return this;
    }

    /**
     * The builder keeps no copy; the Activity reference goes straight into the config.
     */
    public PlayerConfigBuilder setActivity(Activity activity){
        config.setActivity(activity);
        return this;
    }

    public PlayerConfig build(){
        return config;
    }

}
