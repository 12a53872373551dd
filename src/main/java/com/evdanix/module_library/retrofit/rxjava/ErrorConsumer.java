/*
 * Turns request failures into NetError values, user-facing toasts and session handling, then
 * forwards each NetError to an optional caller callback. Each failure falls into one of three
 * groups: a connection or HTTP problem, a server-reported error, or anything else. A
 * CompositeException is split and each part is handled in turn, so the callback may run more than
 * once. A server error marked token-expired clears the stored token and broadcasts an empty user.
 * It opens the login screen at most once per second across all instances and hands the request to
 * the token-expired handler for a later retry.
 */
package com.evdanix.module_library.retrofit.rxjava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.event.ResetLearnPartnerInfo;
import com.evdanix.module_library.retrofit.adapter.ServerException;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;

import retrofit2.HttpException;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public class ErrorConsumer implements Consumer<Throwable> {
    /**
     * Static and volatile, so the one-second login-screen throttle is shared by every instance and
     * every thread.
     */
    private static volatile long lastCalledLoginActivityTime;
    private Context context;
    private Consumer<NetError> onError;
    private RxRequestFactory.TokenExpiredHandler tokenExpiredHandler;
    /**
     * When true, the caller callback is posted to the main thread instead of running on the thread
     * that delivers the error.
     */
    private Boolean requestInBackground = false;

    public ErrorConsumer(Context context, Consumer<NetError> onError) {
        this.context = context;
        this.onError = onError;
    }

    /**
     * Must be set before a token-expired server error arrives, because that path calls the handler
     * directly.
     */
    public void setTokenExpiredHandler(RxRequestFactory.TokenExpiredHandler tokenExpiredHandler) {
        this.tokenExpiredHandler = tokenExpiredHandler;
    }

    public void setRequestInBackground(Boolean requestInBackground) {
        this.requestInBackground = requestInBackground;
    }

    @Override
    public void accept(Throwable throwable) {
        // Each inner exception of a CompositeException is classified and reported on its own.
        if (throwable instanceof CompositeException) {
            for (Throwable ex : ((CompositeException) throwable).getExceptions()) {
                HandlerThrowable(ex);
            }
        } else {
            HandlerThrowable(throwable);
        }
    }

    private void HandlerThrowable(Throwable throwable) {
        NetError netError;
        // Network-level failures get one generic network toast. These include HTTP error statuses
        // and timeouts, since socket timeouts are InterruptedIOExceptions.
        if (throwable instanceof ConnectException
                || throwable instanceof UnknownHostException
                || throwable instanceof HttpException
                || throwable instanceof InterruptedIOException) {
            netError = new NetError(throwable);
            LogUtil.logWarn("connect error", throwable.getClass().getName());
            ToastUtils.showLong(context, context.getString(R.string.lib_net_exception));
        } else if (throwable instanceof ServerException) {
            ServerException serverThrowable = (ServerException) throwable;
            netError = new NetError(throwable, serverThrowable.getErrorCode());
            ToastUtils.showLong(context, serverThrowable.getErrorMessage());
            // The token is cleared, and an empty user and a partner reset event are posted on the
            // buses, before any navigation happens.
            if (serverThrowable.isTokenExpired()) {
                UserInfoStore.saveToken("");
                UserInfoBus.getInstance().post(UserInfo.createEmptyUserInfo());
                RxBus.getInstance().post(new ResetLearnPartnerInfo());
                // On the splash screen the method returns here, skipping the login screen, the
                // retry queueing and the onError callback.
                if ("SplashActivity".equals(context.getClass().getSimpleName())) {
                    return;
                }
                long nowTime = System.currentTimeMillis();
                // A second expiry 1000 ms or less after the last launch, for example at t=1500
                // after t=1000, skips the login screen and toast but still queues the retry below.
                if (nowTime - lastCalledLoginActivityTime > 1000) {
                    lastCalledLoginActivityTime = nowTime;
                    Intent loginIntent = new Intent(context, RouterT.getClassByTag("LoginMainActivity"));
                    loginIntent.putExtra("KEY_TOKEN_EXPIRED", true);
                    // Only an Activity context can start the login screen for a result, with
                    // request code 100; other contexts skip the launch but still show the toast.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(loginIntent, 100);
                    }
                    ToastUtils.showLong(context, "登录已失效");
                }
                this.tokenExpiredHandler.tokenExpired();
            }
        } else {
            // Any other throwable is logged with its full stack trace, shown as a fixed toast and
            // passed to ExceptionUtil.report.
            LogUtil.logWarn("network error", ExceptionUtil.getStackTraceString(throwable));
            netError = new NetError(throwable);
            ToastUtils.showLong(context, "处理返回数据出错");
            ExceptionUtil.report(throwable);
        }

        if (onError != null) {

            // Exceptions thrown by the callback are caught and printed, so a failing callback does
            // not stop the remaining composite parts from being handled.
            if (requestInBackground) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        onError.accept(netError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                try {
                    onError.accept(netError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
