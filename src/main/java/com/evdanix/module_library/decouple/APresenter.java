/*
 * Base activity that builds each page from a model class and root layout supplied by the
 * subclass's ModelProvider: the model is created while the activity is constructed, then onCreate
 * inflates the layout, calls model.init and runs doCreate. It records its lifecycle stage in
 * lifeCircleStatus and counts the overlay dialog views it shows. Together these two decide whether
 * a task given to runOrCacheTask runs now or waits in a queue, which onResume and the last
 * hideDialogView flush. It also keeps the window immersive and in sensor landscape, guards against
 * rapid clicks, shows no-network and loading overlays, and defers work until login returns.
 * Screen, headset and eye-protection events are passed on to overridable hooks.
 */
package com.evdanix.module_library.decouple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.evdanix.module_library.R;
import com.evdanix.module_library.support.ActivityWhitelist;
import com.evdanix.module_library.allowlist.backstage.BackstageTaskManager;
import com.evdanix.module_library.allowlist.listen.ListenActivityAllowlist;
import com.evdanix.module_library.allowlist.singtogether.SingTogetherActivityAllowlist;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.broadcast.ScreenStatusBroadcastReceiver;
import com.evdanix.module_library.i.EventBus;
import com.evdanix.module_library.i.EventHub;
import com.evdanix.module_library.i.EventStream;
import com.evdanix.module_library.i.PauseEventBus;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.h.Permission;
import com.evdanix.module_library.h.RxPermissions;
import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.retrofit.net.ReRequestListener;
import com.evdanix.module_library.utils.ActivityStateUtils;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.BaseDialogView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public abstract class APresenter<M extends ModelLifecycle> extends AppCompatActivity implements View.OnClickListener, EyeProtectionManager.EyeProtectionListener, ReRequestListener, BaseDialogView.ActionListener {
    /**
     * Static registry of live presenters: each adds itself in onCreate and removes itself in
     * onDestroy, and being static it is shared by every subclass.
     */
    public static List<Activity> list = new ArrayList<>();
    private static String INTENT_KEY = "INTENT_KEY";
    private static String EXTRA_KEY = "EXTRA_KEY";
    /**
     * Simple class names of pages exempt from the forced orientation and from the portrait overlay
     * in setScreenReplacePicture; compared against TAG.
     */
    private static ArrayList<String> withoutOrientationLists = new ArrayList<>();

    static {
        withoutOrientationLists.add("SplashActivity");
    }

    /**
     * Root layout resource id; instanceModel fills it while the model field is initialised, so it
     * is set before onCreate inflates it.
     */
    protected int LayoutId;//数据驱动
    protected String TAG;

    /**
     * True once the activity is finishing, destroyed by the framework, or marked DESTROYED by
     * onDestroy.
     */
    public boolean isActivityDead() {
        return isFinishing() || isDestroyed() || lifeCircleStatus == LifeCycleStatus.DESTROYED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifeCircleStatus = LifeCycleStatus.CREATED;
        // TAG must be set before setOrientation and setScreenReplacePicture compare it with the
        // exempt list.
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        // Saved extra data is restored before the layout is inflated and before model.init and
        // doCreate, so an onRestoreExtraData override must not touch views or rely on an
        // initialised model.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_KEY)) {
            onRestoreExtraData((HashMap<String, Object>) savedInstanceState.getSerializable(EXTRA_KEY));
        }
        // Orientation and theme are applied before setContentView, since a theme set after views
        // are inflated does not reach them.
        setOrientation();
        setActivityTheme();
        long startTime = System.currentTimeMillis();
        // Inflated with no parent and timed; the cost in milliseconds is logged with the class
        // name.
        rootView = LayoutInflater.from(this).inflate(LayoutId, null);
        setContentView(rootView);
        LogUtil.logInfo("StarKidActivity:", TAG + " LayoutCost: " + (System.currentTimeMillis() - startTime));
        // The model already exists from construction; init hands it the activity as Context only
        // now that the content view is set.
        model.init(this);
        list.add(this);
        // Subclass setup runs after the model is initialised and before the headset and screen
        // subscriptions are made.
        doCreate();
        initBluetooth();
        initScreenStatus();
    }

    private void setOrientation() {
        // Example: TAG "SplashActivity" skips this entirely, EyeProtectionActivity on API 26 keeps
        // its own orientation, and every other page is locked to sensor landscape.
        if (!withoutOrientationLists.contains(TAG)) {
            if (!EyeProtectionActivity.class.getSimpleName().equals(TAG) || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }
    }

    /**
     * OPPO、VIVO 手机在 Android 8.1 上使用自定义主题，未指定时使用无动画主题
     */
    private void setActivityTheme() {
        // Only on the two brands checked and only on API 27; a subclass can supply a theme through
        // getCustomTheme, and -1 falls back to the library's no-animation theme.
        if ((Build.BRAND.toUpperCase().equals("OPPO") ||
                Build.BRAND.toUpperCase().equals("VIVO")) && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            int customTheme = getCustomTheme();
            if (customTheme == -1) {
                customTheme = R.style.lib_NoAnimationTheme;
            }
            setTheme(customTheme);
        }
    }

    /**
     * 监听蓝牙耳机状态，页面可见时弹出不支持蓝牙耳机的提示，否则记录状态
     */
    private void initBluetooth() {
        // Only allowlisted pages subscribe, and the subscription is registered against this
        // activity on EventBus.
        if (ListenActivityAllowlist.isAllowed(this)) {
            Consumer<Object> consumer = value -> {
                if (value instanceof Integer) {
                    int status = (int) value;
                    // Status 1 while visible toasts at once; any status received while paused, or
                    // any other status while visible, is stored so bluetoothHeadsetNotice can show
                    // the toast on the next resume if it is 1.
                    if (!mIsOnPause && status == 1) {
                        ToastUtils.showLong(this, getString(R.string.lib_not_support_bluetooth_headset));
                    } else {
                        mLastBlueToothStatus = status;
                    }
                }
            };
            EventBus.getInstance().subscribe(this, consumer);
        }
    }

    private void initScreenStatus() {
        // Whitelisted pages register the screen receiver and map EventStream strings to the four
        // callback hooks below; unknown strings and non-String values are ignored.
        if (ActivityWhitelist.isWhitelistedActivity(this)) {
            registerScreenStatusReceiver();
            EventStream.getInstance().subscribe(this, value -> {
                if (value instanceof String) {
                    String event = (String) value;
                    switch (event) {
                        case "screen_on":
                            screenOnCallback();
                            break;
                        case "screen_off":
                            screenOffCallback();
                            break;
                        case "user_present":
                            userPresentCallback();
                            break;
                        case "notification_opened":
                            notificationOpenedCallback();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 屏幕解锁后回调
     */
    protected void userPresentCallback() {
    }

    /**
     * 推送点击后回调
     */
    protected void notificationOpenedCallback() {
    }

    /**
     * 屏幕点亮后回调
     */
    protected void screenOnCallback() {
    }

    /**
     * 屏幕熄屏后回调
     */
    protected void screenOffCallback() {
    }

    private void registerScreenStatusReceiver() {
        // 监听屏幕解锁
        screenStatusBroadcastReceiver = new ScreenStatusBroadcastReceiver();
        // The receiver is kept in a field so onDestroy can unregister it; screen on and off
        // broadcasts reach only receivers registered at runtime like this one. The fourth action
        // is a custom notification-opened action.
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        screenStatusIF.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        registerReceiver(screenStatusBroadcastReceiver, screenStatusIF);
    }

    /**
     * 初始化Model，根据setModel中的泛型实例化接口
     *
     * @return model
     */
    protected M instanceModel() {
        // Runs from the model field initialiser, inside the constructor before onCreate and before
        // subclass fields are initialised, so setModel must not depend on subclass instance state.
        try {
            ModelProvider<M> modelProvider = setModel();
            // Reflective creation needs the model class to have an accessible no-argument
            // constructor; the layout id comes from the same provider.
            model = modelProvider.getModelClass().newInstance();
            LayoutId = modelProvider.getRootLayoutId();
        } catch (Exception e) {
            // Any failure, including a null provider, becomes this RuntimeException, so the
            // activity cannot be constructed.
            throw new RuntimeException("create model error");
        }
        return model;
    }

    /**
     * 页面根布局，由LayoutId加载
     */
    protected View rootView;

    /**
     * 报错信息展示界面
     */
    protected NoNetView noNetView;

    /**
     * 屏幕状态广播接收器
     */
    private ScreenStatusBroadcastReceiver screenStatusBroadcastReceiver;

    /**
     * 主线程异步操作工具
     */
    protected Handler mHandler = new Handler();
    /**
     * 实例化的Module层
     */
    protected M model = instanceModel();
    /**
     * 保存登录成功之后的登录后操作
     */
    private ArrayList<Runnable> mTodoAfterLogin = new ArrayList<>();
    /**
     * 最上层透明层
     */
    private FrameLayout contentView;
    /**
     * 获取数据loading视图
     */
    private View loadView;
    /**
     * 当前弹框的数量统计
     */
    protected int dialogCount = 0;
    /**
     * 不能连续点击
     */
    private long mLastClickTime = 0l;
    /**
     * 连续点击间隔
     */
    private int SINGLE_CLICK_PERIOD = 1000;

    /**
     * -1 means no headset status is pending; 1 is the value that triggers the unsupported-headset
     * toast.
     */
    private int mLastBlueToothStatus = -1;
    /**
     * True between onPause and the next onResume; initBluetooth reads it to decide whether to
     * toast now or defer.
     */
    private boolean mIsOnPause = false;

    /**
     * 不处理护眼模式
     */
    private boolean mEyeProtectionIgnore = false;
    /**
     * 生命周期状态
     */
    public LifeCycleStatus lifeCircleStatus = LifeCycleStatus.INITIALLED;

    /**
     * Subclass setup hook, called once from onCreate after the content view and model are ready.
     */
    protected abstract void doCreate();

    /**
     * Called from the constructor via instanceModel; supplies the model class and root layout id.
     */
    protected abstract ModelProvider<M> setModel();

    /**
     * Override to return a style resource used on the devices matched in setActivityTheme; -1
     * means the default no-animation theme.
     */
    protected int getCustomTheme() {
        return -1;
    }

    /**
     * When true, onEyeProtectTime does not open the eye-protection page.
     */
    protected void ignoreEyeProtection(boolean ignore) {
        mEyeProtectionIgnore = ignore;
    }

    /**
     * 护眼模式触发
     */
    @Override
    public void onEyeProtectTime() {
        // Unless ignored, dispatches 12 to the background music manager, then starts the
        // eye-protection page on top of this one.
        if (!mEyeProtectionIgnore) {
            BackgroundMusicManager.dispatch(12);
            startActivity(new Intent(this, EyeProtectionActivity.class));
        }
    }

    /**
     * 护眼模式延时触发
     */
    @Override
    public void onPrepareEyeProtectEnd() {

    }

    /**
     * 护眼模式结束
     */
    @Override
    public void onEyeProtectEnd() {

    }

    /**
     * 对id setOnClickListener
     *
     * @param listener
     * @param idArr
     */
    protected void setOnClickListener(View.OnClickListener listener, int... idArr) {
        // Each id is looked up with findViewById on this activity, so the ids must exist in the
        // current layout.
        if (idArr != null) {
            for (int id : idArr) {
                get(id).setOnClickListener(listener);
            }
        }
    }

    /**
     * 对view setOnClickListener
     *
     * @param listener
     * @param viewArr
     */
    protected void setOnClickListener(View.OnClickListener listener, View... viewArr) {
        if (viewArr != null) {
            for (View view : viewArr) {
                view.setOnClickListener(listener);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void obtainPermission(Consumer<Boolean> andThen, String... permissions) {

        // Each Permission emitted by the request is mapped to a Boolean and passed to andThen;
        // errors are logged and reported instead of reaching andThen, and the chain is disposed at
        // ON_DESTROY.
        new RxPermissions(this)
                .request(permissions)
                .map(new Function<Permission, Boolean>() {
                    @Override
                    public Boolean apply(Permission permission) {
                        if (permission.granted) {
                            return true;
                        } else if (permission.shouldShowRationale) {
                            return false;
                        } else {
                            permissionDialog();
                            return false;
                        }
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(andThen, throwable -> {
                    Log.e("obtainPermission", "Consumer");
                    ExceptionUtil.report(throwable);
                });
    }

    private void permissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("限权被拒绝")
                .setMessage("\n\n请跳转到设置界面打开权限")
                .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The package URI with NEW_TASK opens the system details page for this
                        // app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * 一段时间内只响应一次点击事件
     *
     * @param time
     */
    protected void periodClick(final View target, int time, Consumer<View> consumer) {
        // The click listener is installed only when the chain is subscribed below; throttleFirst
        // passes the first click and drops the rest for time ms. Example with time 500: clicks at
        // 0, 200 and 600 ms reach consumer at 0 and 600.
        Observable.create(new ObservableOnSubscribe<View>() {
            @Override
            public void subscribe(ObservableEmitter<View> emitter) {
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
            }
        })
                .throttleFirst(time, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer, new Consumer() {
                    @Override
                    public void accept(Object e) {
                        onError((Throwable) e);
                    }

                    public void onError(Throwable e) {
                        Log.e(TAG, ExceptionUtil.getStackTraceString(e));
                    }
                });
    }

    /**
     * All views feed one emitter, so they share a single 2000 ms window: a click on one view
     * blocks clicks on every other view passed here for two seconds.
     */
    protected void periodMultiClick(Consumer consumer, View... views) {
        Observable.create(
                (ObservableOnSubscribe<Object>) emitter -> {
                    for (int i = 0; i < views.length; i++) {
                        View view = views[i];
                        view.setOnClickListener((View.OnClickListener) v -> {
                            emitter.onNext(v);
                        });

                    }
                }).throttleFirst(2 * 1000, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(consumer);
    }

    /**
     * 得到view
     *
     * @param <T>
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        return (T) findViewById(id);
    }

    /**
     * 检查当前手机网络状态
     */
    public boolean checkIfNoNet() {
        // True means NetJudge reports no usable network.
        return !NetJudge.isNetworkAvailable(this);
    }

    public boolean checkIfNoNetWithToast() {
        if (!NetJudge.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, getString(R.string.lib_no_net));
            return true;
        }
        return false;
    }

    /**
     * These helpers return true after showing the alert when offline, so callers can skip the
     * request; online they return false and show nothing.
     */
    public boolean noNetAndAlert(ReRequestListener listener) {
        if (checkIfNoNet()) {
            showNoNetAlert(listener, null, null);
            return true;
        }
        return false;
    }

    public boolean noNetAlertWithAction(String action) {
        if (checkIfNoNet()) {
            showNoNetAlert(action, null);
            return true;
        }
        return false;
    }

    public boolean noNetAlertWithAction(String action, Object extra) {
        if (checkIfNoNet()) {
            showNoNetAlert(action, extra);
            return true;
        }
        return false;
    }

    public void showNoNetAlert(String action, Object extra) {
        showNoNetAlert(null, action, extra);
    }

    /**
     * The NoNetView is created once with animation off and reused; listener, action and extra are
     * replaced on every call, so the latest call wins. A null listener makes this activity the
     * listener, whose callbacks do nothing unless overridden.
     */
    public void showNoNetAlert(ReRequestListener listener, String action, Object extra) {
        if (noNetView == null) {
            noNetView = new NoNetView(this);
            noNetView.setAnimationAble(false);

        }
        if (listener != null) {
            noNetView.setListener(listener);
        } else {
            noNetView.setListener(this);
        }
        noNetView.setAction(action);
        noNetView.setExtra(extra);
        noNetView.show();
    }

    @Override
    public void onRequest(NoNetView noNetView) {

    }

    @Override
    public void onCancelRequest(NoNetView alert) {

    }

    /**
     * 设置点击间隔
     *
     * @param millis
     */
    public void setClickAccessPeriod(int millis) {
        // Changes the window used by checkClickAccess for the rest of this activity's life.
        SINGLE_CLICK_PERIOD = millis;
    }

    /**
     * 防止连续点击
     *
     * @return success
     */
    public boolean checkClickAccess() {
        // Only accepted calls move mLastClickTime. Example with 1000 ms: calls at 5000, 5400 and
        // 6000 give true, false, true.
        long curTime = System.currentTimeMillis();
        if (curTime - mLastClickTime >= SINGLE_CLICK_PERIOD) {
            mLastClickTime = curTime;
            return true;
        }
        return false;
    }

    /**
     * Kept so the previous layout listener can be removed before a new one is added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyBoardLayoutListener;

    /**
     * 键盘弹出时重新设置沉浸式
     */
    public void onKeyBoardStatusChanged() {
        final View decorView = getWindow().getDecorView();
        // onWindowFocusChanged calls this on every focus change, so removing the old listener
        // keeps only one registered.
        if (mKeyBoardLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyBoardLayoutListener);
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyBoardLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 获取当前根视图在屏幕上显示的大小
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        int height = decorView.getRootView().getHeight();
                        // The keyboard counts as open when more than a quarter of the root height
                        // lies below the visible frame. Example: height 1080 and r.bottom 700
                        // leave 380, above 270, so the immersive flags are reapplied.
                        if (height - r.bottom > height / 4) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        } else {
                            getWindow().getDecorView().setFocusable(true);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置Text
     *
     * @param id
     * @param msg
     */
    public void setText(int id, String msg) {
        ((TextView) get(id)).setText(msg);
    }

    /**
     * 添加loading--加载中
     */
    public void processing(boolean processed) {
        if (processed) {
            // The content frame and loading view are looked up and inflated lazily once;
            // indexOfChild stops the same view being added twice, which would fail because a view
            // can have only one parent.
            if (contentView == null) {
                contentView = (FrameLayout) findViewById(android.R.id.content);
            }
            if (loadView == null) {
                loadView = LayoutInflater.from(this).inflate(R.layout.lib_net_load_toast, contentView, false);
            }
            if (contentView.indexOfChild(loadView) < 0) {
                contentView.addView(loadView);
            }
        } else {
            // Hiding before any show has nothing to remove.
            if (loadView == null) {
                return;
            }
            if (contentView == null) {
                contentView = (FrameLayout) findViewById(android.R.id.content);
            }
            contentView.removeView(loadView);
        }
    }


    @Override
    public void showDialogView(BaseDialogView baseDialogView) {
        if (baseDialogView != null) {
            if (contentView == null) contentView = findViewById(android.R.id.content);
            // A dialog whose tag already matches a view under the content frame is not shown
            // again; dialogCount rises only when a view is really added, so it stays paired with
            // hideDialogView.
            if(contentView.findViewWithTag(baseDialogView.getTag())!=null)return;
            if (contentView.indexOfChild(baseDialogView) < 0) {
                contentView.addView(baseDialogView);
                dialogCount++;

            }
        }
    }

    @Override
    public void hideDialogView(BaseDialogView baseDialogView) {
        if (baseDialogView != null) {
            if (contentView == null) contentView = findViewById(android.R.id.content);
            // Only an attached view is removed and counted down. When the last dialog closes while
            // the page is before PAUSED, tasks queued by runOrCacheTask are flushed.
            if (contentView.indexOfChild(baseDialogView) >= 0) {
                contentView.removeView(baseDialogView);
                dialogCount--;
                if (dialogCount == 0 && lifeCircleStatus.status < LifeCycleStatus.PAUSED.status) {
                    runOnUiThread(handlePauseTask);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While any dialog view is shown the back press is consumed and does nothing.
        if (dialogCount == 0) {
            super.onBackPressed();
        }
    }

    public void loginFinishNotify() {
        // Posts "finish" on EventHub, then closes this page after 500 ms unless it is already
        // finishing; rootView must exist, so onCreate must have run.
        ToastUtils.showLong(this, "登录成功");
        EventHub.getInstance().post("finish");
        rootView.postDelayed(() -> {
            if (!isFinishing()) finish();
        }, 500);

    }

    /**
     * 已登录时直接在主线程执行，否则跳转登录，登录成功后执行
     *
     * @param runnable
     */
    protected void doOnUiThreadWithLogin(Runnable runnable) {
        // When logged out the runnable is queued and the login page started with request 101; each
        // such call queues another runnable and starts another login page.
        if (UserInfoStore.isLoggedIn()) {
            runOnUiThread(runnable);
        } else {
            mTodoAfterLogin.add(runnable);
            startActivityForResult(new Intent(this, RouterT.getClassByTag("LoginMainActivity")), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is handled only for a RetrofitModel: result 1000 retries cached requests
        // through its factory, and anything else clears them; the early return keeps it out of the
        // 101 branch.
        if (requestCode == 100 && model instanceof RetrofitModel) {
            RetrofitModel retrofitModel = (RetrofitModel) model;
            if (resultCode == 1000) {
                retrofitModel.requestFactory.reTryWhenLoginBack();
            } else {
                retrofitModel.requestFactory.clearRequestCache();
            }
            return;
        }
        if (requestCode == 101) {
            // Queued runnables run only for result 1000; the queue is cleared in every case, so
            // any other result drops them.
            if (resultCode == 1000) {
                for (Runnable runnable : mTodoAfterLogin) {
                    runOnUiThread(runnable);
                }
            }
            mTodoAfterLogin.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeCircleStatus = LifeCycleStatus.STARTED;
    }

    @Override
    protected void onResume() {
        // RESUMED is set before super.onResume, and the immersive flags are reapplied on every
        // resume.
        lifeCircleStatus = LifeCycleStatus.RESUMED;
        EyeProtectionManager.EyeProtectionHelper.register(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();
        MobclickAgent.onResume(this);
        // The pause flag is cleared first, then any headset status stored while paused is shown.
        mIsOnPause = false;
        bluetoothHeadsetNotice();

        // Allowlisted pages subscribe to PauseEventBus on each resume and pass Integer values to
        // netConnectNotice.
        if (SingTogetherActivityAllowlist.isAllowed(this)) {
            Consumer<Object> consumer = new Consumer<Object>() {
                @Override
                public void accept(Object value) {
                    if (value instanceof Integer) {
                        int status = (int) value;
                        netConnectNotice(status);
                    }
                }
            };
            PauseEventBus.getInstance().subscribe(this, consumer);
        }
        // With no dialog open, tasks queued while paused are flushed through handlePauseTask.
        if (dialogCount <= 0) {
            runOnUiThread(handlePauseTask);
        }
    }

    protected void bluetoothHeadsetNotice() {
        // Shows the stored headset toast once and resets to -1 so the next resume does not repeat
        // it.
        if (mLastBlueToothStatus == 1) {
            mLastBlueToothStatus = -1;
            ToastUtils.showLong(this, getString(R.string.lib_not_support_bluetooth_headset));
        }
    }

    /**
     * 用于子类控制网络连接状态通知
     *
     * @param status
     */
    protected void netConnectNotice(int status) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // PAUSED makes runOrCacheTask queue tasks and stops hideDialogView from flushing them.
        lifeCircleStatus = LifeCycleStatus.PAUSED;
        MobclickAgent.onPause(this);
        mIsOnPause = true;
    }

    @Override
    protected void onStop() {
        // Background handling runs only when the whole app has left the foreground and this page
        // is whitelisted; onBackstage is the subclass hook for it.
        lifeCircleStatus = LifeCycleStatus.STOPPED;
        EyeProtectionManager.EyeProtectionHelper.stop(this);
        if (!ActivityStateUtils.isAppOnForeground(this) && ActivityWhitelist.isWhitelistedActivity(this)) {
            BackstageTaskManager.getInstance().handleBackstage();
            onBackstage();
        }
        super.onStop();
    }

    /**
     * 应用切换到后台时回调
     */
    protected void onBackstage() {
    }

    //窗口焦点变化时重新设置沉浸式
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive flags are reapplied whether focus is gained or lost, and the keyboard listener
        // is re-armed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        onKeyBoardStatusChanged();
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // model is nulled only in onDestroy, so this recreates it only if it was lost.
        if (model == null) instanceModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values put in the map must be Serializable for the bundle to be written; onCreate reads
        // the map back under the same key.
        HashMap<String, Object> extra = new HashMap<>();
        onSaveExtraData(extra);
        outState.putSerializable(EXTRA_KEY, extra);
        super.onSaveInstanceState(outState);
    }

    /**
     * 保存一些额外数据，遵循与Intent一样的规则，数据量不能太大，否则会报异常TransactionTooLargeException
     * 可以用来保存一些临时使用的数据和Presenter的状态
     * Presenter类需要在onRestoreExtraData()中恢复（比如图片地址）
     * Model的恢复由Presenter自行控制
     *
     * @param extra HashMap<String, Object>
     */
    @SuppressWarnings("unused")
    protected void onSaveExtraData(HashMap<String, Object> extra) {

    }

    /**
     * 恢复数据，参考onSaveExtraData()
     * Model的恢复由Presenter自行控制
     *
     * @param extra HashMap<String, Object>
     */
    @SuppressWarnings({"unchecked", "unused"})
    protected void onRestoreExtraData(HashMap<String, Object> extra) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super the status becomes DESTROYED, the model is released and the page leaves the
        // static list; the receiver is unregistered only if initScreenStatus registered it.
        lifeCircleStatus = LifeCycleStatus.DESTROYED;
        model = null;
        list.remove(this);
        if (screenStatusBroadcastReceiver != null) {
            unregisterReceiver(screenStatusBroadcastReceiver);
        }
        EyeProtectionManager.EyeProtectionHelper.unregister();
    }

    /**
     * The portrait overlay is inflated once, on the first configuration change, and then reused.
     */
    private boolean firstToInitView = true;
    private ConstraintLayout constraintLayout;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each configuration change adds or removes the portrait overlay to match the new
        // orientation.
        setScreenReplacePicture();
    }

    private void setScreenReplacePicture() {
        if (withoutOrientationLists.contains(TAG)) return;
        if (firstToInitView) {
            constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.lib_layout_portrait_stub, null);
            firstToInitView = false;
        }
        //横屏的时候，移除该页面
        if ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && constraintLayout.getParent() != null) {
            ((ContentFrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).removeView(constraintLayout);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the overlay is detached from any current parent before being added to
            // the content frame; added last, it is drawn above the page.
            if (constraintLayout.getParent() != null) {
                ((ViewGroup) constraintLayout.getParent()).removeView(constraintLayout);
            }
            ((ContentFrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).addView(constraintLayout);
        }
    }

    /**
     * Stages in lifecycle order with ascending values, so "status < PAUSED.status" means
     * INITIALLED, CREATED, STARTED or RESUMED; the value follows the latest callback and returns
     * to RESUMED after a pause.
     */
    public enum LifeCycleStatus {
        INITIALLED(0),
        CREATED(1),
        STARTED(2),
        RESUMED(3),
        PAUSED(4),
        STOPPED(5),
        DESTROYED(6);
        private final int status;

        LifeCycleStatus(int i) {
            this.status = i;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Lazily creates the shared task queue; CopyOnWriteArrayList lets handlePauseTask iterate
     * while tasks are added.
     */
    protected CopyOnWriteArrayList<Runnable> getPauseTask() {
        if (mPauseTask == null) {
            mPauseTask = new CopyOnWriteArrayList<>();
        }
        return mPauseTask;
    }

    /**
     * A portrait configuration queues the task for handlePauseTask; a landscape configuration
     * whose root view is taller than wide, e.g. 720 by 1280, posts it to the root view; otherwise
     * false lets runOrCacheTask decide.
     */
    protected Boolean isScreenLockedAndCache(Runnable run) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getPauseTask().add(run);
            return true;
        } else if (rootView.getHeight() > rootView.getWidth()) {
            rootView.post(run);
            return true;
        }
        return false;
    }

    /**
     * 页面暂停、不可见或有弹框时缓存任务，否则直接执行
     *
     * @param run
     */
    protected void runOrCacheTask(Runnable run) {
        if (isScreenLockedAndCache(run)){
            return;
        }
        // Runs at once only before PAUSED with no dialog open; otherwise the task waits for
        // onResume or the last hideDialogView.
        if (lifeCircleStatus.status < LifeCycleStatus.PAUSED.status && dialogCount <= 0) {
            run.run();
        } else {
            getPauseTask().add(run);
        }
    }

    private CopyOnWriteArrayList<Runnable> mPauseTask = null;

    private void printEveryViewCost() {
    }

    /**
     * Outside portrait each queued task is posted to the root view 100 ms later and the queue is
     * cleared; in portrait it reposts itself every 100 ms until the orientation changes.
     */
    private Runnable handlePauseTask = new Runnable() {
        @Override
        public void run() {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                CopyOnWriteArrayList<Runnable> todos = getPauseTask();
                for (Runnable todo : todos) {
                    rootView.postDelayed(todo, 100);
                }
                todos.clear();
            } else {
                rootView.postDelayed(this, 100);
            }
        }
    };
}
