/*
 * Shows and edits the signed-in parent's account settings: the ID, phone, password state, cache
 * size, device name and two third-party login bindings, plus logout, account cancellation and
 * links to terms pages. doCreate wires the views and listeners, fills them from UserInfoStore,
 * subscribes to UserInfoBus, starts a background cache-size count, builds the auth receiver and
 * asks the presenter to refresh the user info. Presenter results come back through the
 * AccountBindView callbacks, which patch a UserInfo and post it on UserInfoBus so the
 * observeUserInfo subscriber redraws the labels and switches. The pendingBind flag carries a
 * started bind flow over to onResume, where the screen is re-read from the store.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;

import cc.com.duiaauth.duiaauthlogin.DuiaLoginConfig;
import cc.com.duiaauth.duiaauthlogin.StartDuiaLoginHelper;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.broadcast.DuiAAuthLoginReceiver;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.childSongCommen.AlertDialogFragment;
import com.evdanix.module_library.constant.Constants;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.event.ResetLearnPartnerInfo;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.ClipboardUtils;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.utils.b.ConstantCollector;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.view.TermServiceWebActivity;
import com.evdanix.module_user.parentcenter.Bean.WithCancellationBean;
import com.evdanix.module_user.parentcenter.contract.UserInfoPresenter;
import com.evdanix.module_user.parentcenter.contract2.AccountBindView;
import com.evdanix.module_user.parentcenter.dialog.LogoffDisableView;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 个人设置界面
 */
public class PersonalSettingActivity extends APresenter<UserInfoPresenter> implements AccountBindView {
    private AppCompatTextView starkidText;//用户ID
    private AppCompatTextView phoneText;//绑定手机号
    private AppCompatTextView passwordText;//用户密码
    private AppCompatTextView cacheText;//缓存大小
    private AppCompatTextView deviceText;//当前在线设备
    /**
     * Both switches only mirror state: they are checked exactly when the matching openid is
     * non-empty, and the click handlers read them to choose between starting a bind and asking the
     * presenter to unbind.
     */
    private Switch authAccountSwitch;//授权登录开关
    private Switch wechatSwitch;//微信开关
    /**
     * Built once in initAuthReceiver, but registered only when the auth login flow is launched
     * from the click handler.
     */
    private DuiAAuthLoginReceiver authReceiver;
    /**
     * Created on the first logout click and reused for later clicks, so the dialog and its
     * listeners are built once.
     */
    private AlertDialogFragment logoutDialog;
    //吊起授权登录界面后设置此字段，返回页面时刷新界面
    private boolean pendingBind = false;//等待绑定


    @Override
    protected ModelProvider<UserInfoPresenter> setModel() {
        return new ModelProvider<UserInfoPresenter>() {
            @Override
            public Class<? extends UserInfoPresenter> getModelClass() {
                return UserInfoPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_personal_setting;
            }
        };
    }

    /**
     * initViews must run before refreshView and observeUserInfo, because both write into the text
     * and switch fields it assigns.
     */
    @Override
    protected void doCreate() {
        initViews();
        initClickListeners();
        refreshView();//刷新界面
        observeUserInfo();
        refreshCacheSize();//刷新缓存数据
        initAuthReceiver();
        requestData();
    }

    private void initViews() {
        starkidText = get(R.id.pc_account_setting_starkid);
        phoneText = get(R.id.pc_account_setting_phone);
        passwordText = get(R.id.pc_account_setting_password);
        cacheText = get(R.id.pc_account_setting_cache);
        deviceText = get(R.id.pc_account_setting_device);
        authAccountSwitch = get(R.id.pc_personal_setting_duia_switch);
        wechatSwitch = get(R.id.pc_personal_setting_wechat_switch);
        ((AppCompatTextView) get(R.id.text_registration_agreement)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((AppCompatTextView) get(R.id.text_privacy_policy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((AppCompatTextView) get(R.id.text_privacy_license)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // These five ids are routed to this activity's onClick. The auth-login group below is
        // shown only when ServiceParams reports getDuiaLogin() == 1, and any other value hides it.
        setOnClickListener(this, R.id.pc_personal_setting_back, R.id.pc_permissions_setting,
                R.id.text_registration_agreement, R.id.text_privacy_policy, R.id.text_privacy_license);

        get(R.id.pc_personal_setting_duia_group).setVisibility(ServiceParams.getParams().getDuiaLogin() == 1 ? View.VISIBLE : View.GONE);
    }

    private void initClickListeners() {
        // Logout first asks for confirmation. The confirm button calls logout before dismissing
        // the dialog, and the outcome of logout arrives later through the presenter callback.
        periodClick(get(R.id.pc_account_setting_logout), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                if (logoutDialog == null) {
                    logoutDialog = AlertDialogFragment.create(PersonalSettingActivity.this, R.layout.lib_dialog_login_out
                            , getString(R.string.user_ask), getString(R.string.user_sure_to_logout), getString(R.string.user_not)
                            , getString(R.string.user_sure), new AlertDialogFragment.OnButtonClickListener() {
                                @Override
                                public void onClick(AlertDialogFragment alertDialogFragment) {
                                    logoutDialog.dismiss();
                                }
                            }, new AlertDialogFragment.OnButtonClickListener() {
                                @Override
                                public void onClick(AlertDialogFragment alertDialogFragment) {
                                    logout();
                                    logoutDialog.dismiss();
                                }
                            });
                }
                logoutDialog.show();
            }
        });
        periodClick(get(R.id.pc_account_setting_logoff), 2000, new Consumer<View>() {
            @Override
            public void accept(View v) {
                // The presenter loads the cancellation status and answers through
                // showCancellation, which picks the next screen.
                logoff();
            }
        });
        // The phone label and its arrow share one handler, which opens the phone screen in "bind"
        // mode.
        periodMultiClick(new Consumer<View>() {
            @Override
            public void accept(View v) {
                Intent intent = new Intent(PersonalSettingActivity.this, RouterT.getClassByTag("LoginBindOrValidatePhoneActivity"));
                intent.putExtra("bind_or_validate", "bind");
                startActivity(intent);
            }
        },get(R.id.pc_account_setting_phone_label),
                get(R.id.pc_account_setting_phone_arrow));
        periodMultiClick(new Consumer<View>() {
            @Override
            public void accept(View v) {
                // A stored hasPassword of 0 means no password is set yet, so the first-time setup
                // screen opens. Any other value sends the user to validate by phone before
                // changing the password.
                if (UserInfoStore.getHasPassword() == 0) {//没有密码
                    startActivity(new Intent(PersonalSettingActivity.this, RouterT.getClassByTag("LoginSettingPWFirstActivity")));
                } else {//有密码
                    Intent intent = new Intent(PersonalSettingActivity.this, RouterT.getClassByTag("LoginBindOrValidatePhoneActivity"));
                    intent.putExtra("bind_or_validate", "validate");
                    startActivity(intent);
                }
            }
        }, get(R.id.pc_account_setting_password_label),
                get(R.id.pc_account_setting_password_arrow));
        periodMultiClick(new Consumer<View>() {
            @Override
            public void accept(View v) {
                clearCache();
            }
        }, get(R.id.pc_account_setting_cache_label),
                get(R.id.pc_account_setting_cache_arrow));
        periodMultiClick(new Consumer<View>() {
            @Override
            public void accept(View v) {
                startActivity(new Intent(v.getContext(), OnlineDeviceActivity.class));
            }
        },get(R.id.pc_account_setting_device_label),
                get(R.id.pc_account_setting_device_arrow));
        periodClick(get(R.id.pc_personal_setting_wechat_view), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // An unchecked switch means WeChat is not bound, so the auth request is sent after
                // a 500 delay on the main looper. A checked switch calls the presenter's
                // bindWechat, whose result arrives in onWxBindResult.
                if (!wechatSwitch.isChecked()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When WeChat is not installed, only a toast is shown and pendingBind
                            // stays false, so onResume will not refresh.
                            if (!ApplicationProxy.getInstance().getIWXAPI().isWXAppInstalled()) {
                                ToastUtils.showLong(PersonalSettingActivity.this, getString(R.string.lib_notice_no_weChat_app));
                                return;
                            }
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "startkid_wx_bind";
                            ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
                            // The auth response is not handled in this class. Setting the flag
                            // makes onResume re-read the store when the user returns from WeChat.
                            pendingBind = true;//等待绑定的回馈结果
                        }
                    }, 500);
                } else {
                    model.bindWechat(PersonalSettingActivity.this);
                }
            }
        });
        periodClick(get(R.id.pc_personal_setting_duia_view), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) {
                // Same pattern for the account-authorization login: an unchecked switch starts the
                // login flow, and a checked one asks the presenter to unbind.
                if (!authAccountSwitch.isChecked()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The environment is set to "release" right before the helper starts
                            // the login screen.
                            DuiaLoginConfig.api_env = "release";
                            StartDuiaLoginHelper.startDuiaLogin(PersonalSettingActivity.this);
                            // The receiver is marked as waiting and then registered for
                            // DuiaLoginConfig.RECEIVERA_CTION. Its callback, set in
                            // initAuthReceiver, turns the result into a bindAccount call or a
                            // failure toast.
                            authReceiver.setPendingResult(true);//设置为等待结果
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(DuiaLoginConfig.RECEIVERA_CTION);
                            registerReceiver(authReceiver, filter);
                            pendingBind = true;//等待绑定的回馈结果
                        }
                    }, 500);
                } else {
                    model.unbindAccount(PersonalSettingActivity.this);
                }
            }
        });
        periodClick(get(R.id.pc_account_setting_id_copy),1000
                , new Consumer<View>() {
                    @Override
                    public void accept(View view) {
                        // Copies the stored ID, not the text shown in starkidText.
                        ClipboardUtils.copyText(PersonalSettingActivity.this, UserInfoStore.getStarkidId());
                    }
                });
    }

    /**
     * Logout goes through the presenter's checkBindStatus. Only a true result clears the local
     * session: it saves an empty token, posts an empty UserInfo so bus subscribers reset, posts
     * ResetLearnPartnerInfo, and opens MainActivity before finishing this screen. A false result
     * only shows a failure toast.
     */
    private void logout() {
        model.checkBindStatus(new DataLoader<Boolean>() {
            @Override
            public void loadData(Boolean aBoolean) {
                if (aBoolean) {
                    UserInfoStore.saveToken("");
                    UserInfoBus.getInstance().post(UserInfo.createEmptyUserInfo());
                    RxBus.getInstance().post(new ResetLearnPartnerInfo());
                    startActivity(new Intent(PersonalSettingActivity.this, RouterT.getClassByTag("MainActivity")));
                    finish();

                } else {
                    ToastUtils.showTitledShort(PersonalSettingActivity.this, getString(R.string.user_notice), getString(R.string.user_logout_fail));
                }
            }
        });

    }

    private void logoff() {
        model.loadCancellation(this);
    }

    private void initAuthReceiver() {
        authReceiver = new DuiAAuthLoginReceiver();
        // On success the openid goes to the presenter's bindAccount, and the result comes back in
        // onBindResult. On failure, refreshView resets the switch from the stored openid, which
        // undoes the visual toggle.
        authReceiver.setCallback(new DuiAAuthLoginReceiver.LoginCallback() {
            @Override
            public void onSuccess(String openid) {
                model.bindAccount(openid, PersonalSettingActivity.this);
            }

            @Override
            public void onFailure() {
                ToastUtils.showLong(PersonalSettingActivity.this, getString(R.string.user_duia_binding_failed));
                refreshView();//刷新界面
            }
        });
    }

    /**
     * 如果界面执行过绑定动作，在返回页面时刷新界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so each started bind flow causes one refresh on
        // return.
        if (pendingBind) {
            pendingBind = false;
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by checkClickAccess are dropped before any id is checked.
        if (!checkClickAccess()) {
            return;
        }
        // loadUrl stays empty for the back and permission ids, so only the three text links reach
        // the web-page branch below.
        String loadUrl = "";
        int i = v.getId();
        if (i == R.id.pc_personal_setting_back) {
            onBackPressed();
        } else if (i == R.id.pc_permissions_setting) {
            openPermissionSettings();
        } else if (i == R.id.text_registration_agreement) {
            loadUrl = "ClauseService";
        } else if (i == R.id.text_privacy_policy) {
            loadUrl = "ClausePrivacy";
        } else if (i == R.id.text_privacy_license) {
            loadUrl = "https://www.licensing.example/licenseCollection";
        }
        if (loadUrl.length() > 0) {
            Intent intent = new Intent(this, TermServiceWebActivity.class);
            // A value containing "https" is used as a full address. Other values are appended to
            // AppConfigs.getWebUrl(); for example "ClausePrivacy" becomes getWebUrl() +
            // "ClausePrivacy".
            if (loadUrl.contains("https")) {
                ActivityIntents.WebIntentBuilder.putUrl(intent, loadUrl);
            } else {
                ActivityIntents.WebIntentBuilder.putUrl(intent, AppConfigs.getWebUrl() + loadUrl);
            }
            startActivity(intent);
        }
    }

    /**
     * Opens the system app-details page for this package. NEW_TASK is added to the intent.
     */
    private void openPermissionSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String appName = ApplicationProxy.getAppInstance().getPackageName();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", appName, null));
        // The intent starts only if some activity resolves it; otherwise startActivity would throw
        // ActivityNotFoundException, so the click does nothing instead.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivity(intent);
        }

    }

    /**
     * 刷新页面
     */
    private void refreshView() {
        // Account fields are filled only when the stored token differs from Constants.NO_TOKEN.
        // The device line is written either way, using the brand and model as the two format
        // arguments.
        if (!Constants.NO_TOKEN.equals(UserInfoStore.getToken())) {
            starkidText.setText(UserInfoStore.getStarkidId());
            Log.i("refresh user data", "init--->" + UserInfoStore.getHasPassword());
            passwordText.setText(UserInfoStore.getHasPassword() == 0 ? getString(R.string.user_account_setting_no_password) :
                    getString(R.string.user_account_setting_change_password));
            phoneText.setText(UserInfoStore.getMobile());
            // ParentUtils.isNotEmpty decides the checked state, so an empty stored openid leaves
            // the switch unchecked.
            authAccountSwitch.setChecked(ParentUtils.isNotEmpty(UserInfoStore.getDuiaOpenid()));
            wechatSwitch.setChecked(ParentUtils.isNotEmpty(UserInfoStore.getWxOpenid()));
        }
        //显示当前手机型号和品牌
        deviceText.setText(String.format(getString(R.string.user_account_setting_device_format), Build.BRAND, Build.MODEL));
    }

    /**
     * Bus subscriber that redraws the account fields from each posted UserInfo. It is the path
     * through which the bind and unbind callbacks update the screen.
     */
    private void observeUserInfo() {
        UserInfoBus.getInstance().subscribe(this, new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) {
                // A UserInfo whose token equals "" is ignored, which leaves the labels as they
                // were. refreshView checks against Constants.NO_TOKEN instead.
                if (!"".equals(userInfo.getToken())) {
                    starkidText.setText(userInfo.getStarkidId());
                    phoneText.setText(userInfo.getMobile());
                    passwordText.setText(userInfo.getHasPassword() == 0 ? getString(R.string.user_account_setting_no_password) :
                            getString(R.string.user_account_setting_change_password));
                    authAccountSwitch.setChecked(ParentUtils.isNotEmpty(userInfo.getDuiaOpenid()));
                    wechatSwitch.setChecked(ParentUtils.isNotEmpty(userInfo.getWxOpenid()));
                }
            }
        });
    }

    /**
     * 刷新缓存大小
     */
    private void refreshCacheSize() {
        // The size is computed on the io scheduler and shown on the main thread. AutoDispose ends
        // the subscription at ON_DESTROY, so showCacheSize is not run after the activity is
        // destroyed.
        Observable.create((ObservableOnSubscribe<Double>) this::computeCacheSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showCacheSize);
    }

    /**
     * 计算缓存大小
     */
    private void computeCacheSize(ObservableEmitter<Double> emitter) {
        // Sums the sizes, each taken with unit argument 3, of the internal cache dir, the external
        // cache dir when getExternalCacheDir() returns non-null, and each path from
        // ConstantCollector.getFirstGroup(). It then emits that one total.
        double result = FileUtils.getSizeInUnit(getCacheDir().getPath(), 3);
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            result += FileUtils.getSizeInUnit(externalCacheDir.getPath(), 3);
        }
        for (String path : ConstantCollector.getFirstGroup()) {
            result += FileUtils.getSizeInUnit(path, 3);
        }
        emitter.onNext(result);
    }

    private void showCacheSize(Double size) {
        // The formatted number is followed by the unit suffix from the string resource.
        String dataString = FileUtils.formatSize(size) + getString(R.string.user_account_setting_cache_MB);
        cacheText.setText(dataString);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // processing(true) runs on the main thread before the background work starts. The success
        // handler below turns it off.
        processing(true);
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                //清除缓存
                FileUtils.deletePath(getCacheDir().getPath());
                // getExternalCacheDir() can return null, for example when shared storage is not
                // available, so the external dir is deleted only when present.
                File externalCacheDir = getExternalCacheDir();
                if (externalCacheDir != null) {
                    FileUtils.deletePath(externalCacheDir.getPath());
                }
                // The extra deletions come from ConstantCollector.getSecondGroup().
                for (String item : ConstantCollector.getSecondGroup()) {
                    FileUtils.deletePath(item);
                }
                emitter.onNext(new Object());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // After deletion the size is computed again by a new refreshCacheSize call
                        // rather than set to zero.
                        processing(false);
                        ToastUtils.showTitledShort(PersonalSettingActivity.this, getString(R.string.user_notice), getString(R.string.user_clear_cache_succeed));
                        refreshCacheSize();
                    }
                });
    }

    @Override
    public void onWxBindResult(boolean result) {
        // A true result shows the WeChat unbind-success toast, clears the WeChat openid on the
        // UserInfo read from the store, and posts it. The observeUserInfo subscriber then unchecks
        // the switch.
        if (result) {
            ToastUtils.showTitledShort(this, getString(R.string.user_notice), getString(R.string.user_wechat_unbind_succeed));
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setWxOpenid("");
            UserInfoBus.getInstance().post(userInfo);
        } else {
            ToastUtils.showTitledShort(this, getString(R.string.user_notice), getString(R.string.user_wechat_unbind_failed));
        }
    }

    @Override
    public void onUnbindResult(boolean result) {
        // Same flow for the authorized account: on success the Duia openid is cleared and the
        // UserInfo is posted, so the switch unchecks.
        if (result) {//接口回调解绑成功
            ToastUtils.showTitledShort(this, getString(R.string.user_notice), getString(R.string.user_duia_unbind_succeed));
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setDuiaOpenid("");
            UserInfoBus.getInstance().post(userInfo);
        } else {//接口回调解绑失败
            ToastUtils.showTitledShort(this, getString(R.string.user_notice), getString(R.string.user_duia_unbind_failed));
        }
    }

    @Override
    public void onBindResult(boolean result, String openId) {
        // Only success is handled. The new openid is set on the stored UserInfo and posted, which
        // checks the switch. A false result gives no toast and no change here.
        if (result) {
            ToastUtils.showTitledShort(this, getString(R.string.user_notice), getString(R.string.user_duia_binding_succeed));
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setDuiaOpenid(openId);
            UserInfoBus.getInstance().post(userInfo);
        }
    }

    @Override
    public void showCancellation(WithCancellationBean bean) {
        // A withCancellation value of 1 opens the cancellation detail screen. Any other value
        // shows LogoffDisableView with the same bean.
        if (bean.getWithCancellation() == 1) {
            startActivity(new Intent(this, RouterT.getClassByTag("LogoffDetailActivity")));
        } else {
            new LogoffDisableView(this).showCancellation(bean);
        }
    }

    private void requestData(){
        // Asks the presenter to reload the user info.
        model.refreshUserInfo();
    }

}
