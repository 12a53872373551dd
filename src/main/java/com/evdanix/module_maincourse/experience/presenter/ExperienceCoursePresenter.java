/*
 * Presenter for the experience course screen, built on RetrofitModel with ExperienceApi as its
 * service. Each public load method queues one request on requestFactory with the loading indicator
 * on. On success it forwards the payload to the ExperienceView taken from the init context, and it
 * does this only when the data is non-null. getLearnedDays reads from local preferences the
 * learned-day counter that the activity increments on first visits.
 */
package com.evdanix.module_maincourse.experience.presenter;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.experience.api.ExperienceApi;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseInfo;
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo;
import com.evdanix.module_maincourse.experience.bean.UserSell;
import com.evdanix.module_maincourse.experience.presenter.contract.ExperienceView;

public class ExperienceCoursePresenter extends RetrofitModel<ExperienceApi> {

    private ExperienceView view;

    @Override
    public void init(Context context) {
        super.init(context);
        // The context passed to init must implement ExperienceView, or this cast throws
        // ClassCastException; every success callback below goes through this field.
        view = (ExperienceView) context;
    }

    @Override
    protected Class<ExperienceApi> createServiceClass() {
        return ExperienceApi.class;
    }

    public void loadWechatId(){
        requestFactory.add(service.getUserSell(),result -> onWechatIdLoaded(result))
                .setShowLoading(true)
                .subscribe(netError ->  logWechatError(netError));
    }

    private void onWechatIdLoaded(Result<UserSell> result){
        // A successful reply with no data is dropped silently, so no dialog opens.
        if (result.getData() != null){
            view.showWechatDialog(result.getData().getWechatId());
        }
    }

    private static void logWechatError(NetError netError){
        Log.e("RequestError",netError.toString());
    }

    public void loadPunchShare(){
        requestFactory.add(service.getPunchShare(),result -> onPunchShareLoaded(result))
                .setShowLoading(true)
                .subscribe();
    }

    /**
     * Requires courseBeans to be loaded already, because the view's showPunchShare walks that list
     * to build its totals.
     */
    private void onPunchShareLoaded(Result<PunchShareInfo> result){
        if (result.getData() != null){
            view.showPunchShare(result.getData());
        }
    }

    public void loadCourseInfo(){
        requestFactory.add(service.getExperienceUnits(),result -> onCourseInfoLoaded(result))
                .setShowLoading(true)
                .subscribe(netError ->  logCourseError(netError));
    }

    private void onCourseInfoLoaded(Result<ExperienceCourseInfo> result){
        if (result.getData() != null) {
            view.showCourseInfo(result.getData());
        }
    }

    private static void logCourseError(NetError netError){
        Log.e("RequestError",netError.toString());
    }

    public void submitLearnTime(){
        // Only the side effect on the server matters, so a successful reply is discarded and only
        // failures are logged.
        requestFactory.add(service.submitExperienceTime(),result -> ignoreSubmitResult(result))
                .setShowLoading(true)
                .subscribe(netError -> logSubmitError(netError));
    }

    private static void ignoreSubmitResult(Result result){}

    private static void logSubmitError(NetError netError){
        Log.e("RequestError",netError.toString());
    }

    /**
     * Reads the counter that the activity's onDayClicked increments once per first-time day visit,
     * returning 0 if none.
     */
    public int getLearnedDays(boolean isFree) {
        PreferenceStore preferenceStore = PreferenceStoreCache.get("share_user_data");
        String expericeCourseLearnDayKey = "experience_learned_day";
        // The key joins the base string, the user id and the boolean text, e.g. user 42 with
        // isFree true gives "experience_learned_day42true", so free and paid progress are counted
        // separately per user.
        return preferenceStore.getInt(expericeCourseLearnDayKey + UserInfoStore.getUserId() + isFree, 0);
    }

}
