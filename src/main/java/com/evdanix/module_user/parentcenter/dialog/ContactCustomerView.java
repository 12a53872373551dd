/*
 * Builds a customer-contact dialog whose buttons copy a WeChat official account name, open the
 * WeChat app, or close the dialog. configView wires each button through setDebouncedClick.
 * setDebouncedClick turns a view's clicks into an RxJava stream that passes only the first click
 * in each window, and the stream is disposed with the host lifecycle. Tapping the root view also
 * dismisses the dialog.
 */
package com.evdanix.module_user.parentcenter.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.utils.ClipboardUtils;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_user.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ContactCustomerView extends BaseDialogView {


    public ContactCustomerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.user_dialog_contact_customer;
    }

    @Override
    protected void configView(View root) {
        // The root listener is plain, not debounced, so a tap outside the clickable buttons closes
        // the dialog at once.
        root.setOnClickListener(v -> dismiss());
        LottieAnimationView lottieIsland = root.findViewById(R.id.lottie_island);
        LottieUtils.setup(lottieIsland);

        setDebouncedClick(root.findViewById(R.id.copy), 2000, v -> {
            // Objects.requireNonNull throws NullPointerException if the dialog has no context at
            // click time; the copied text comes from a string resource.
            ClipboardUtils.copyText(Objects.requireNonNull(getContext()), getContext().getString(R.string.user_wechat_official_account));
        });

        setDebouncedClick(root.findViewById(R.id.wechat), 2000, v -> {
            // The last argument, false, turns off the SDK's signature check, and a new handle is
            // created on each click that passes the throttle.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), ApiCredentials.wechatAppId, false);
            if (wxapi.isWXAppInstalled()) {
                wxapi.openWXApp();
            } else {
                // When WeChat is missing the user only sees a short toast, and the dialog stays
                // open.
                Toast.makeText(getContext(), "微信未安装", Toast.LENGTH_SHORT).show();
            }
        });
        setDebouncedClick(root.findViewById(R.id.close), 2000, v -> {
            dismiss();
        });
    }

    /**
     * 防抖点击
     *
     * @param target   View - 防抖View
     * @param delay    int - 防抖时长
     * @param listener Consumer - 事件
     */
    @SuppressLint("CheckResult")
    protected void setDebouncedClick(View target, int delay, Consumer<View> listener) {
        // This replaces any click listener already on target, and every click is pushed into the
        // stream. The subscription ends at the host's ON_DESTROY. getContext() is cast to
        // LifecycleOwner, so a context that is not one throws ClassCastException here.
        Observable.create(new ObservableOnSubscribe<View>() {
            // subscribe runs once per subscription and only installs the click listener; the
            // emitter is never completed, so the stream lives until AutoDispose disposes it.
            @Override
            public void subscribe(final ObservableEmitter<View> e) {
                //监听事件，发送消息
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // throttleFirst passes the first click and drops the rest for delay ms:
                        // with 2000, clicks at 0, 500 and 2100 ms reach the listener only at 0 and
                        // 2100.
                        e.onNext(v);
                    }
                });
            }
        })
                .throttleFirst(delay, TimeUnit.MILLISECONDS)
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.
                        from((LifecycleOwner) getContext(), Lifecycle.Event.ON_DESTROY)))//事件绑定生命周期
                .subscribe(listener);
    }
}
