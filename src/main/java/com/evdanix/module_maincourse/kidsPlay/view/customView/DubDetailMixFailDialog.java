/*
 * Shows the dialog for a failed video merge, with two actions. Taps on the retry view go through
 * an RxJava stream throttled to one per second and then to the optional ClickAgainListener. The
 * back view finishes the activity passed to the constructor.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.app.Activity;
import android.view.View;

import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 合成视频失败弹窗
 */
public class DubDetailMixFailDialog extends BaseDialogView {

    private ClickAgainListener clickAgainListener;
    /**
     * Kept so the back button can finish the host activity rather than only closing the dialog.
     */
    private Activity activity;

    public DubDetailMixFailDialog setClickAgainListener(ClickAgainListener clickAgainListener) {
        this.clickAgainListener = clickAgainListener;
        return this;
    }

    public DubDetailMixFailDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setAnimationAble(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_dialog_dub_mixing_fail;
    }

    @Override
    protected void configView(View view) {
        final View againView = get(R.id.again_view);
        final View backView = get(R.id.back);
        // 重试按钮的点击经过限流处理，1 秒内只处理一次
        Observable.create(new ObservableOnSubscribe<View>() {
            @Override
            public void subscribe(final ObservableEmitter<View> emitter) {
                // The click listener is installed when the stream is subscribed, which happens at
                // once at the subscribe call below; each click is pushed into the emitter.
                againView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emitter.onNext(v);
                    }
                });
            }
        }).throttleFirst(1 * 1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) {
                handleClick(view);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private void handleClick(View view) {
        // Without a listener, a retry tap does nothing.
        if (clickAgainListener != null) {
            clickAgainListener.onClickAgain();
        }
    }

    public interface ClickAgainListener {

        void onClickAgain();
    }
}
