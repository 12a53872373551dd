/*
 * The home screen shows a galaxy of planet entries, a header with the baby's name, avatar and star
 * count, and buttons for the parent center, purchases, scanning, sharing, the partner plan, star
 * exchange and background music. Startup popups are not shown directly: the notification prompt,
 * push messages, coupons and the update dialog are all added to one DialogQueue, and the planet
 * animation waits until that queue is fully dismissed. Each resume re-reads "voice_status" from
 * the "share_app_data" preferences and reloads logged-in data through model callbacks. It then
 * sets background music codes and the meteor background state. Most entries go through
 * doOnUiThreadWithLogin, so they run only after the login check.
 */
package com.evdanix.starkid.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import kotlin.Unit;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dialog.MessageDialog;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.jpush.ActivityMessageHandler;
import com.evdanix.module_library.jpush.PushMessageRouter;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.permission.PermissionHelper;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.share.ShareDialogLauncher;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.support.media.SoundPoolHolder;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.DialogQueue;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.PushHelper;
import com.evdanix.module_library.utils.ScanManager;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.utils.update.ApkVersionChecker;
import com.evdanix.module_library.utils.update.UpdateApkDialog;
import com.evdanix.module_library.widget.ArithmeticDialog;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.starkid.R;
import com.evdanix.starkid.model.StarKidDataPresenter;
import com.evdanix.starkid.net.Bean.MessageCount;
import com.evdanix.starkid.net.Bean.PartnerCondition;
import com.evdanix.starkid.view.customView.CouponView;
import com.evdanix.starkid.view.customView.MainCourseLevelDialog;
import com.evdanix.starkid.view.customView.NotificationDialog;
import com.evdanix.starkid.view.customView.RotateViewGroup;
import com.evdanix.starkid.view.customView.planets.GalaxyViewGroup;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends APresenter<StarKidDataPresenter> implements ActivityMessageHandler {
    /**
     * Created in initClickListeners, so anything that enqueues dialogs must run after that call;
     * doCreate keeps this order.
     */
    private DialogQueue dialogQueue;
    /**
     * Drives the meteor background: onPause and an open course dialog call clearAnimation, a
     * closed or missing dialog calls pauseAnimation, and onDestroy calls resumeAnimation.
     */
    private MeteorBgController bgLayoutHelper;
    /**
     * Cleared only on a resume that finds voice status 0. Until then resumes send music code 10
     * rather than 11 and fill the entrances from UserInfoStore instead of fetching user info. If
     * music is off on the first resume, the flag stays true.
     */
    private boolean firstLaunch = true;
    private boolean needsRefresh = false;
    /**
     * Lets showPendingPopup start the galaxy animation at most once between resets;
     * refreshVoiceAndStatus sets it back to true on every resume.
     */
    private boolean canShowNotice = true;
    private int backPressCount ;//返回键点击次数
    /**
     * Only planet types 1 and 2 set this to false, and nothing here sets it back. After either
     * choice, onPause no longer sends code 12 for the rest of this activity's life.
     */
    private boolean pauseTrackEnabled = true;//是否播放星球停播放音乐声音

    /**
     * Built once by getOrCreateCourseDialog and reused, so its dismiss listener is attached a
     * single time.
     */
    private MainCourseLevelDialog courseLevelDialog;

    private GalaxyViewGroup galaxyView;
    private ImageView experienceIcon;
    private FeedbackImageView parentIcon, partnerPlanIcon;

    /**
     * Tells the base class which presenter class to create as the model and which root layout to
     * inflate.
     */
    @Override
    protected ModelProvider<StarKidDataPresenter> setModel() {
        return new ModelProvider<StarKidDataPresenter>() {

            @Override
            public Class<? extends StarKidDataPresenter> getModelClass() {
                return StarKidDataPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.app_activity_main;
            }
        };
    }

    @Override
    protected void doCreate() {
        // An appScan value of 0 in the view config hides both the scan button and its label.
        if (ServiceParams.getParams().getViewConfig().getAppScan() == 0) {
            get(R.id.to_scan_code).setVisibility(View.GONE);
            get(R.id.tv_scan).setVisibility(View.GONE);
        }
        bgLayoutHelper = new MeteorBgController();
        bgLayoutHelper.initMainBg(MainActivity.this, findViewById(R.id.main_bg_layout));

        // Must run before the push, notification and permission checks below, because it creates
        // the dialogQueue they enqueue into.
        initClickListeners();
        // Assigns galaxyView, which initPlanetSelection and the animation start further down both
        // dereference.
        bindViews();
        initPlanetSelection();
        initPeriodClicks();
        // Push data carried by the launch intent may come back through onShowActivityMessage and
        // queue a message dialog.
        PushMessageRouter.handlePushMessage(this, getIntent(), this);
        checkNotificationEnabled();
        checkStartupPermissions();
        // Creates the shared SoundPool at startup; onDestroy releases the same holder's pool.
        SoundPoolHolder.getSoundPool();//初始化SoundPool;
        //是否展示完弹框后执行星球动画
        if (dialogQueue.isShowing()) {
            // When a queued dialog is already visible, the planet animation is deferred until
            // every queued dialog has been dismissed.
            dialogQueue.setOnAllDismissListener(this::showPendingPopup);
        } else {
            galaxyView.startAnimation();
        }
        // Passing true to the eye-protection check can trigger onEyeProtectTime as soon as the
        // screen is created, without waiting for a later check.
        if(EyeProtectionManager.EyeProtectionHelper.shouldProtect(true)){
            onEyeProtectTime();
        }
    }

    private void showPendingPopup() {
        // Once canShowNotice is false, a second dismiss callback, or one after the
        // notification-settings jump, leaves the animation unstarted.
        if(!canShowNotice)return;
        canShowNotice = false;
        galaxyView.startAnimation();
    }

    private void initClickListeners(){
        dialogQueue = new DialogQueue();
        // All nine ids are routed to onClick, so both an icon and its text label lead to the same
        // action.
        setOnClickListener(this, R.id.to_parent_center, R.id.to_course_buy, R.id.tv_parent, R.id.tv_course_buy, R.id.profile_image, R.id.to_scan_code,
                R.id.app_partner_plan, R.id.experience_course_iv,R.id.app_star_exchange_button);

        // Each creation writes 0, so a new home screen always starts in the music-on state,
        // whatever was saved before.
        resetVoiceStatus();
    }

    private void resetVoiceStatus() {
        //初始化声音按钮的状态
        PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply();
    }

    /**
     * Called back from PushMessageRouter. The dialog joins the queue instead of appearing over
     * other startup popups. Its look button loads the message through the model before opening the
     * purchase screen.
     */
    @Override
    public void onShowActivityMessage(PushBean bean) {
        MessageDialog messageDialog = new MessageDialog(this, bean);
        messageDialog.setOnActionTakeListener(new MessageDialog.OnActionTakeListener() {
            @Override
            public void onLookClick(PushBean bean) {
                model.loadMessage(bean,result ->  launchPurchase(bean,result));
            }

            @Override
            public void onCloseClick(PushBean bean) {

            }

            private void launchPurchase(PushBean bean,String result) {
                boolean isHorizontal=bean.isHorizontal();
                // The target class is looked up by router tag, and only the push's url is passed
                // on as the "url" extra.
                Intent intent=new Intent(MainActivity.this, RouterT.getClassByTag("CoursePurchaseActivity"));
                intent.putExtra("url",bean.getUrl());
                startActivity(intent);
            }
        });
        dialogQueue.enqueue(messageDialog);
    }

    private void loadCoupons() {
        // Runs on every logged-in resume, so a non-empty coupon list is queued again on each
        // return to this screen.
        model.getCoupons(result ->  showCoupons(result));
    }

    private void showCoupons(List coupons){
        // A null or empty list queues nothing; clearPendingDialogs is still called in both cases.
        if (coupons != null && coupons.size() > 0) {
            CouponView couponView = new CouponView(this);
            couponView.setList(coupons);
            couponView.OnItemClickListener((adapter, itemView, position) -> onCouponClick(adapter,itemView,position));
            dialogQueue.enqueue(couponView);
        }
        clearPendingDialogs();
    }

    private void onCouponClick(BaseQuickAdapter adapter, View view, int position) {
        // Any coupon row sends music code 12 and then opens the purchase screen through the login
        // check.
        BackgroundMusicManager.dispatch(12);
        doOnUiThreadWithLogin(this::openCoursePurchase);
    }

    private void openCoursePurchase(){
        startActivityByTag("CoursePurchaseActivity");
    }

    /**
     * 检测里面的权限是否已经申请
     */
    public boolean checkPermissions(String... permissions) {
        // RxJava's all() is true only if every permission is granted, and blockingGet makes the
        // check synchronous on the calling thread. An empty argument list returns true.
        return (boolean) Observable.fromIterable(Arrays.asList(permissions)).all((Predicate<String>) this::hasPermission).blockingGet();
    }

    /**
     * 检测权限
     */
    private boolean hasPermission(String permission) {
        return new PermissionHelper(this).isGranted(permission);
    }

    private void checkStartupPermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage permissions missing, the request is made at most once per calendar day. In
        // that branch the register-page check and update dialog run only from onPermissionResult.
        if(!checkPermissions(permissions)){//如果没有权限
            PreferenceStore preferenceStore = PreferenceStoreCache.get("share_app_data");
            DateFormat dateFormat =
                    SimpleDateFormat.getDateInstance();
            String currentDate =
                    dateFormat.format(new Date(System.currentTimeMillis()));
            String appStartUpTimesDate = preferenceStore.getString("home_permission_request_date", "");
            // Example: if today's formatted string equals the stored one, no request is made.
            // Neither checkRegisterPage nor the update check runs on that launch.
            if (!appStartUpTimesDate.equals(currentDate)) {
                obtainPermission(aBoolean -> onPermissionResult(preferenceStore, currentDate, aBoolean),permissions);
            }
        }else{
            checkRegisterPage();
            if(ApkVersionChecker.hasNewVersion(this)){
                dialogQueue.enqueue(new UpdateApkDialog(this));
            }
        }
    }

    private void onPermissionResult(PreferenceStore preferenceStore, String currentDate, Boolean aBoolean) {
        // Today's date is saved whether the request was granted or denied, so a denial does not
        // prompt again until the date string changes.
        preferenceStore
                .put("home_permission_request_date", currentDate).apply();
        // The update dialog is queued only after a grant; checkRegisterPage runs regardless of the
        // result.
        if (aBoolean) {
            if(ApkVersionChecker.hasNewVersion(this)){
                dialogQueue.enqueue(new UpdateApkDialog(this));
            }
        }
        checkRegisterPage();
    }

    /**
     * 检测通知权限
     */
    private void checkNotificationEnabled() {
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // The prompt is queued only when the system reports notifications disabled for this app.
        if(!isOpened){
            NotificationDialog dialog = new NotificationDialog(this);
            dialog.setDialogContent("温馨提示", "是否跳转到设置中心打开通知？", "去设置", "取消", (dialog1, which) -> onNotificationDialogClick(dialog1,which));
            dialogQueue.enqueue(dialog);
        }
    }

    private void onNotificationDialogClick(NotificationDialog dialog1, int which) {
        // Only a which value of 1 opens the system app-details page for this package; any other
        // value just closes the prompt.
        if(which==1){
            // With nothing left in the queue, canShowNotice is cleared so the final dismiss does
            // not start the planet animation while the user leaves for settings.
            if(dialogQueue.getQueueSize()==0)canShowNotice=false;
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * 更新限时免费入口
     */
    private void updateExperienceEntrance(boolean isShow,boolean isAdd, boolean isShowPartner) {
        // isShow controls visibility, isAdd picks the pay drawable over the free one, and the
        // partner icon needs both isShowPartner and the config's showPartner flag.
        if(isShow){
            experienceIcon.setVisibility(View.VISIBLE);
            experienceIcon.setImageResource(isAdd?R.drawable.app_get_experience_course_pay:R.drawable.app_get_experience_course_free);
        }else {
            experienceIcon.setVisibility(View.GONE);
        }
        partnerPlanIcon.setVisibility(isShowPartner && ServiceParams.getParams().getViewConfig().showPartner() ? View.VISIBLE : View.GONE);
    }

    private void refreshUserStatus() {
        model.getUserInfo(result ->  applyAdvertisingState(result));
    }

    private void applyAdvertisingState(UserInfo userInfo){
        // Posting on UserInfoBus also reaches the showUserProfile subscriber registered in
        // loadUserProfile, so the header refreshes together with the entrances.
        UserInfoBus.getInstance().post(userInfo);
        Integer isAdvertising=userInfo.isAdvertising();
        Integer isAdvertisingNatural=userInfo.isAdvertisingNatural();
        Integer isNewAdvertising=userInfo.getIsNewAdvertising();
        Integer isNewAdvertisingNatural=userInfo.getIsNewAdvertisingNatural();
        Integer partnerQualification = userInfo.getPartnerQualification();
        // A null Integer never counts as 0. Example: isAdvertising null and isAdvertisingNatural 0
        // gives isShow true, and the partner icon needs a qualification of exactly 1.
        updateExperienceEntrance((isAdvertising!=null && isAdvertising==0) || (isAdvertisingNatural!=null && isAdvertisingNatural==0),
                (isNewAdvertising!=null && isNewAdvertising==0) || isNewAdvertisingNatural!=null && isNewAdvertisingNatural==0,
                partnerQualification !=null && partnerQualification == 1);
    }

    private void initPeriodClicks() {
        //静音
        periodClick(get(com.evdanix.module_flutter.R.id.play_back_music), 1000, v -> toggleVoice(v));
        //分享
        periodClick(get(R.id.app_share), 1000, v -> onShareClick(v));
    }

    private void toggleVoice(View view) {
        // A missing key reads as -1 here, unlike the default 0 in refreshVoiceAndStatus. A missing
        // value therefore takes the else branch, writes 0, sends code 11 and shows the open icon.
        if(PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1)==0){//如果现在处于播放状态
            //切换为停止状态
            PreferenceStoreCache.get("share_app_data").put("voice_status", 1).apply();
            // The stopped state sends code 12, the same code onPause and the coupon click send.
            BackgroundMusicManager.dispatch(12);
            ((ImageView)get(com.evdanix.module_flutter.R.id.play_back_music)).setImageResource(R.drawable.lib_voice_close);
        }else{
            //切换为播放状态
            PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply();
            BackgroundMusicManager.dispatch(11);
            ((ImageView)get(com.evdanix.module_flutter.R.id.play_back_music)).setImageResource(R.drawable.lib_voice_open);
        }
    }

    private void onShareClick(View view) {
        // Sharing runs only after the login check, then asks for storage permission;
        // ShareDialogLauncher prepares the dialog asynchronously.
        doOnUiThreadWithLogin(this::requestShareStoragePermission);
    }

    private void startShare(Boolean granted) {
        ShareDialogLauncher.prepareFriendShareDialog(this, shareDialog ->  showShare(shareDialog));
    }

    private void requestShareStoragePermission() {
        obtainPermission(this::startShare,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void showShare(ShareDialog shareDialog) {
        // The launcher may hand back null, in which case nothing is shown.
        if (shareDialog == null) return;
        shareDialog.show();
    }

    private void loadMessageCount() {
        model.getUnreadCount(result ->  updateMessageIcon(result));
    }

    private void updateMessageIcon(MessageCount result) {
        // Any count above 0 switches the parent icon to the badge image; 0 or less restores the
        // plain one.
        if (result.getCount() > 0) {
            parentIcon.setImageResource(R.drawable.lib_base_parent_with_message);
        } else {
            parentIcon.setImageResource(R.drawable.lib_base_parent);
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks are dropped while the planet ring is rotating or when the base class's
        // checkClickAccess refuses.
        if(RotateViewGroup.isRotating)return;
        if(!checkClickAccess())return;
        int id = v.getId();
        if (R.id.to_parent_center == id || R.id.tv_parent == id) {
            UmengEventTracker.track(this, "homepage_to_parentcenter_click_android");
            doOnUiThreadWithLogin(this::showArithmeticDialog);
        } else if (R.id.to_course_buy == id || R.id.tv_course_buy == id) {
            UmengEventTracker.track(this,"big_earth_buy_click_android");
            doOnUiThreadWithLogin(this::openMajorPage);
        }else if (R.id.profile_image == id) {
            UmengEventTracker.track(this,"homepage_to_baby_info_click_android");
            doOnUiThreadWithLogin(this::openProfile);
        } else if (R.id.to_scan_code == id) {
            doOnUiThreadWithLogin(this::requestCameraPermission);
        } else if(R.id.experience_course_iv == id){
            doOnUiThreadWithLogin(this::openExperienceCourse);
        }else if(R.id.app_partner_plan == id){
            UmengEventTracker.track(this,"HOMEPAGE_TO_PARTNER_PLAN_CLICK");
            doOnUiThreadWithLogin(this::loadPartnerCondition);
        }else if(R.id.app_star_exchange_button == id){
            // Star exchange opens directly, without the login wrapper used by the other branches.
            openStarExchange();
        }
    }

    private void openExperienceCourse() {
        //限时免费入口
        startActivityByTag("UnionExperienceEntranceActivity");
    }

    private void openMajorPage() {
        //跳到专业购买
        ActivityIntents.CoursePurchaseLauncher.launch(this, "key_to_major");
    }

    private void startActivityByTag(String tag) {
        // Every tag-based navigation resolves its target class through RouterT, so the tag strings
        // must match the router's registered tags.
        startActivity(new Intent(this, RouterT.getClassByTag(tag)));
    }


    private void openProfile() {
        MusicPlayer.getInstance().play(this, "a1_v34");
        Intent intent = new Intent(this, RouterT.getClassByTag("LoginProfileActivity"));
        // The profile screen receives "center" under key_login_or_center.
        intent.putExtra("key_login_or_center", "center");
        startActivity(intent);
    }

    private void showArithmeticDialog(){
        MusicPlayer.getInstance().play(this, "a1_v32");
        ArithmeticDialog msg = new ArithmeticDialog(this);
        // The parent center is gated behind the arithmetic dialog; onParentCenterChecked receives
        // the answer.
        msg.show(result ->  onParentCenterChecked(result));
    }

    private Unit onParentCenterChecked(Boolean result) {
        if (result) {
            startActivity(new Intent(this, RouterT.getClassByTag("ParentCenterMainActivity")));
        }else{
            ToastUtils.showTitledShort(this,getString(R.string.lib_notice),getString(R.string.app_incorrect_answer));
        }
        // The callback is typed to return Kotlin Unit, and null is returned as its value.
        return null;
    }

    private void requestCameraPermission() {
        obtainPermission(this::onCameraPermissionResult,Manifest.permission.CAMERA);
    }

    private void onCameraPermissionResult(Boolean result) {
        // ScanManager is created only when the camera is granted, and the instance is not kept.
        if (result) {
            //打开二维码
            new ScanManager(this, 1);
        }
    }

    /**
     * 点击不同的星球选项
     */
    private void initPlanetSelection() {
        galaxyView.setOnPlanetSelectedListener(type ->  onPlanetSelected(type));
    }

    private void onPlanetSelected(int type) {
        // Type 0 opens the course dialog and plays its audio, 1 opens the free course, 2 opens
        // phonics after login; any other value does nothing.
        switch (type) {
            case 0:
                openMainCourseDialog();
                //播放对应的音频
                MusicPlayer.getInstance().play(this, "a1_v19_a1_v29");
                break;
            case 1:
                openFreeCourse();
                pauseTrackEnabled = false;
                break;
            case 2:
                openPhonicsLevelDelayed();//选中自然拼读之后,设置不执行onPause方法播放停止音乐
                pauseTrackEnabled = false;
                break;
        }
    }

    private void openFreeCourse() {
        FreeCourseEntrance.Companion.skipTo(this);
    }

    private void openPhonicsLevel() {
        startActivityByTag("PhonicsLevelActivity");
    }

    private void openPhonicsLevelDelayed() {
        // Phonics opens only after the login check passes.
        doOnUiThreadWithLogin(this::openPhonicsLevel);
    }

    private void loadPartnerCondition(){
        model.getPartnerCondition(result ->  openPartnerPlan(result));
    }

    private void openPartnerPlan(PartnerCondition partnerCondition){
        // A null condition launches the partner plan with false; otherwise toCommission decides
        // the flag.
        if(partnerCondition!=null){
            boolean isPurchase = partnerCondition.toCommission();
            PartnerPlanActivity.launch(this,isPurchase);
        }else{
            PartnerPlanActivity.launch(this,false);
        }

    }

    private void openStarExchange() {
        ActivityIntents.CoursePurchaseLauncher.launch(this, "key_to_star_exchange");
    }

    /**
     * 数据绑定
     */
    private void bindViews() {
        // These casts must match the view types declared in the layout, or they fail with a
        // ClassCastException at creation.
        galaxyView = (GalaxyViewGroup) get(R.id.galaxy_view_group);
        experienceIcon = (ImageView) get(R.id.experience_course_iv);
        parentIcon = (FeedbackImageView) get(R.id.to_parent_center);
        partnerPlanIcon = (FeedbackImageView) get(R.id.app_partner_plan);
        // Runs after the fields are set, so later profile callbacks find the views ready.
        loadUserProfile();
    }

    private void loadUserProfile(){
        //每次跳转的时候都先显示本地的跟用户相关的数据
        if(UserInfoStore.isLoggedIn()){
            // Cached values are shown first, so the header is filled before any fresh user info
            // arrives on the bus.
            showLocalUserProfile();
        }
        // Every later post, including the one from applyAdvertisingState, re-renders the header
        // through showUserProfile.
        UserInfoBus.getInstance().subscribe(this, userInfo ->  showUserProfile(userInfo));
    }

    private void showUserProfile(UserInfo userInfo) {
        TypefaceTextView babyNameTypeFaceTextView = (TypefaceTextView) get(R.id.app_baby_name);
        // An empty name shows the unknown-baby text; otherwise the name is followed by the
        // star-baby suffix string.
        babyNameTypeFaceTextView.setText(TextUtils.isEmpty(userInfo.getBabyName()) ? getString(R.string.app_unknown_baby) : userInfo.getBabyName() + getString(R.string.app_star_baby));
        TextView textView = (TextView)get(R.id.user_star_count);
        textView.setText(String.valueOf(userInfo.getCancellationDtoBean().getStarNum()));
        GlideUtil.loadImage(this, (ImageView) findViewById(R.id.profile_image), userInfo.getBabyImg(), R.drawable.lib_default_avatar_small);
        // A user id of -1 clears push tags by passing false and null; any other id updates them
        // with this user.
        if(userInfo.getUserId().intValue()!= -1){
            PushHelper.updatePushTags(true, userInfo);
        }else{
            PushHelper.updatePushTags(false, null);
        }
    }

    private void showLocalUserProfile(){
        TypefaceTextView babyNameTypeFaceTextView = (TypefaceTextView) get(R.id.app_baby_name);
        // Same naming rule as showUserProfile but read from UserInfoStore, and push tags are not
        // touched here.
        babyNameTypeFaceTextView.setText(TextUtils.isEmpty(UserInfoStore.getBabyName()) ? getString(R.string.app_unknown_baby) : UserInfoStore.getBabyName() + getString(R.string.app_star_baby));
        FeedbackTextView textView = (FeedbackTextView)get(R.id.user_star_count);
        textView.setText(String.valueOf(UserInfoStore.getCancellationStarNum()));
        GlideUtil.loadImage(this, (ImageView) findViewById(R.id.profile_image), UserInfoStore.getBabyImg(), R.drawable.lib_default_avatar_small);
    }


    /**
     * 打开课程界面
     */
    private void openMainCourseDialog() {
        UmengEventTracker.track(this, "homepage_to_main_course_click_android");
        courseLevelDialog = getOrCreateCourseDialog();
        courseLevelDialog.show();
        // The background animation is cleared while the course dialog covers the screen.
        bgLayoutHelper.clearAnimation();
    }

    private MainCourseLevelDialog getOrCreateCourseDialog() {
        if(courseLevelDialog==null){
            courseLevelDialog = new MainCourseLevelDialog(this);
            courseLevelDialog.addOnDismissListener(view ->  onCourseDialogDismissed(view));
        }
        return courseLevelDialog;
    }

    private void onCourseDialogDismissed(BaseDialogView view) {
        // Closing the dialog re-runs the whole resume refresh, reloading coupons, message count
        // and the music state.
        galaxyView.stopAnimation();
        refreshVoiceAndStatus();
        bgLayoutHelper.pauseAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent==null){
            return;
        }
        // Returning from a purchase reopens the course dialog with dismissable set to false before
        // any push in the new intent is handled.
        if(intent.getBooleanExtra("key_from_purchase", false)){
            courseLevelDialog = getOrCreateCourseDialog();
            courseLevelDialog.dismissable = false;
            courseLevelDialog.show();
            bgLayoutHelper.clearAnimation();
        }
        PushMessageRouter.handlePushMessage(this, intent, this);
    }

    @Override
    protected void onResume() {
        // The refresh runs before super.onResume.
        refreshVoiceAndStatus();
        super.onResume();
    }

    private void refreshVoiceAndStatus() {
        if(PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)==0){//如果现在播放
            ((ImageView)get(com.evdanix.module_flutter.R.id.play_back_music)).setImageResource(R.drawable.lib_voice_open);
        }else{
            ((ImageView)get(com.evdanix.module_flutter.R.id.play_back_music)).setImageResource(R.drawable.lib_voice_close);
        }
        // Logged-out users get the free experience icon with the partner icon hidden, and no
        // network requests are made.
        if (UserInfoStore.isLoggedIn()) {
            loadCoupons();
            loadMessageCount();
            if(!firstLaunch){
                refreshUserStatus();
            }else{
                updateExperienceEntrance(UserInfoStore.isAdvertising2() || UserInfoStore.isAdvertisingNatural2(),
                        UserInfoStore.isNewAdvertising(),
                        UserInfoStore.hasPartnerQualification());
            }
        }else{
            updateExperienceEntrance(true,false,false);
            clearPendingDialogs();
        }

        // Example: first resume with status 0 sends code 10 and clears firstLaunch; later resumes
        // with 0 send 11; status 1 sends nothing.
        if(firstLaunch && PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)==0) {
            BackgroundMusicManager.dispatch(10);
            firstLaunch = false;
        }else if(!firstLaunch && PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)==0){
            BackgroundMusicManager.dispatch(11);
        }

        canShowNotice=true;
        // The course dialog is refreshed and the background state decided 200 milliseconds later
        // on the base class's handler.
        mHandler.postDelayed(() -> updateCourseDialogState(), 200);

    }

    private void updateCourseDialogState() {
        if (courseLevelDialog != null) {
            courseLevelDialog.refresh();
            // A shown dialog keeps the background cleared; otherwise, or with no dialog yet, the
            // background is paused.
            if (courseLevelDialog.isShown()) {
                bgLayoutHelper.clearAnimation();
            } else {
                bgLayoutHelper.pauseAnimation();
            }
        } else {
            bgLayoutHelper.pauseAnimation();
        }
    }

    private void clearPendingDialogs() {
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows the exit hint; every press after it goes to the default
        // back handling.
        if(backPressCount == 0){
            backPressCount++;
            ToastUtils.showLong(this,getString(R.string.app_again_to_exit));
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        bgLayoutHelper.clearAnimation();
        // Skipped after planet types 1 or 2 were opened, so their screens are not sent code 12 by
        // this pause.
        if(pauseTrackEnabled){
            BackgroundMusicManager.dispatch(12);
        }
        super.onPause();
    }

    @Override
    protected void onBackstage() {
        // Sends code 12 unconditionally, unlike onPause, which honors pauseTrackEnabled.
        BackgroundMusicManager.dispatch(12);
        super.onBackstage();
    }

    @Override
    protected void onDestroy() {
        BackgroundMusicManager.dispatch(100);
        // Releases the pool obtained in doCreate.
        SoundPoolHolder.getSoundPool().release();
        bgLayoutHelper.resumeAnimation();
        super.onDestroy();
    }

    @Override
    protected void screenOffCallback() {
        BackgroundMusicManager.dispatch(12);
        MusicPlayer.getInstance().release();
    }

    private void checkRegisterPage() {
        int versionCode=0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // Once per app versionCode, a logged-out user is sent to the register page. Example:
            // stored default 0 and version 42 opens it and stores 42; the next launch finds 42 and
            // skips.
            if (!UserInfoStore.isLoggedIn()&&
                    PreferenceStoreCache.get("share_app_data").getInt("TO_REGISTER_PAGE_VERSION_CODE", 0) != versionCode) {
                startActivity(new Intent(this,RouterT.getClassByTag("LoginRegisterActivity")));
            }
            // The version is stored even when logged in, so a later logout does not reopen the
            // register page until the versionCode changes.
            PreferenceStoreCache.get("share_app_data").put("TO_REGISTER_PAGE_VERSION_CODE", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
