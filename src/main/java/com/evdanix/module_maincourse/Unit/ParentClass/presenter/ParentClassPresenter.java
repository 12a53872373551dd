/*
 * Presenter for the parent class screen: it fetches class data through the Retrofit service made
 * from ParentClassApi and records study time. It also holds UI helpers for the volume hint and the
 * entrance animation. init must run before the other methods, because it stores the context used
 * by the volume toast and builds commonService from requestFactory, which recordStudyTime needs.
 * Study time goes either to the server or, for experience courses, to a local recorder.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.openMouthUtil.ExperienceCourseLearnTimeRecorderKt;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentClassBean;
import com.evdanix.module_maincourse.Unit.ParentClass.net.api.ParentClassApi;

import io.reactivex.functions.Consumer;

/**
 * 家长课堂
 */
public class ParentClassPresenter extends RetrofitModel<ParentClassApi> {

    Context context;
    private CommonService commonService;

    @Override
    public void init(Context context) {
        // The base init runs before requestFactory is used on the next lines.
        super.init(context);
        this.context = context;
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<ParentClassApi> createServiceClass() {
        // Tells the base class which API interface to create as service.
        return ParentClassApi.class;
    }

    public void loadParentClass(String unitId, final DataLoader<ParentClassBean> loader) {
        requestFactory.add(service.fetchParentClass(unitId), new Consumer<Result<ParentClassBean>>() {
            @Override
            public void accept(Result<ParentClassBean> result) throws Exception {
                // result.getData() is passed through unchecked and may be null; the activity's
                // loader returns early in that case.
                loader.loadData(result.getData());
            }
        }).subscribe();
    }

    /**
     * 音量为0时，弹出提示
     */
    public void showVolumeHint(AppCompatActivity appCompatActivity) {
        AudioManager audioManager = (AudioManager) appCompatActivity.getSystemService(Context.AUDIO_SERVICE);
        // Only the music stream is checked, and the hint appears only at volume exactly 0.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            // new Handler() binds to the calling thread's Looper, so the toast is shown on the
            // thread that called this method, one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showTitledLong(context, "提示", "打开声音，听纯正英语");
                }
            }, 1000);
        }
    }


    /**
     * The time is cast from long to int for the server call, and the value 5 is sent as the third
     * argument of studyTimeRecord.
     */
    public void recordStudyTime(long time,int unitId,boolean experienceCourse) {
        if (!experienceCourse) {
            // The loading indicator is turned off and both the success and error consumers are
            // empty, so this report runs in the background and any failure is ignored.
            requestFactory.add(commonService.studyTimeRecord((int)time,unitId, 5), new Consumer<Result<Object>>() {
                @Override
                public void accept(Result<Object> result) throws Exception {
                }
            })
                    .setShowLoading(false)
                    .subscribe(new Consumer<NetError>() {
                        @Override
                        public void accept(NetError netError) {

                        }
                    });
        } else {
            // Experience courses record the time locally instead of posting it.
            ExperienceCourseLearnTimeRecorderKt.recordLearnTime(time);
        }
    }


    /**
     * The view drops in from two of its own heights above while growing from zero size about its
     * centre, both over 600 ms.
     */
    public void playEntranceAnimation(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF, 0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With true, both animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(600);
        view.startAnimation(animationSet);
    }
}
