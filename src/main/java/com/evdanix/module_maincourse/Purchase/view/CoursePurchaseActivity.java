/*
 * Hosts the course purchase web page in a web view built in code, and acts as that page's
 * PurchaseView. Messages from the page are acted on here: sharing to WeChat, starting payments
 * through the model, leaving for other screens, and lifting the page above the soft keyboard.
 * Payment outcomes arrive through handlePayResult and through an RxBus subscription for WeChat pay
 * results, and they end in calls to window.onPaySuccess or window.onPayError in the page.
 * initWebView rebuilds the web view on create and on network retry, first releasing any previous
 * one, and onDestroy releases it again.
 */
package com.evdanix.module_maincourse.Purchase.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.constant.Constants;
import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.module_library.bean.WeChatPayResult;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.share.WeChatShare;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.BitmapUtil;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_maincourse.Purchase.bean.WeChatPayOrder;
import com.evdanix.module_maincourse.Purchase.contract.PurchaseModel;
import com.evdanix.module_maincourse.Purchase.callback.PurchaseView;
import com.evdanix.module_maincourse.R;
import com.uber.autodispose.AutoDispose;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class CoursePurchaseActivity extends APresenter<PurchaseModel> implements PurchaseView  {
    /**
     * Default page, used when the intent has no url or carries the unset marker; it is built once
     * when the class loads.
     */
    private static final String majorUrl = AppConfigs.getWebUrl() + "Major";
    private ConstraintLayout container;
    private CoursePurchaseWebView webView;
    private FeedbackImageView backButton;
    private String url;
    /**
     * Fraction of the web view's height to lift it by on the next keyboard show, kept within 0..1
     * by setScrollRatio; 0 means lift by half the keyboard height instead.
     */
    private float scrollRatio = 0;
    /**
     * Set from a page message and read by goToMain; it stays null until the page sends one.
     */
    private JsOperationBean.PurchaseCourse purchaseCourse = null;

    @Override
    public void setPurchaseCourse(JsOperationBean bean) {
        purchaseCourse = bean.getPurchaseCourse();
    }

    @Override
    protected ModelProvider<PurchaseModel> setModel() {
        return new ModelProvider<PurchaseModel>() {
            @Override
            public Class<? extends PurchaseModel> getModelClass() {
                return PurchaseModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.mc_activity_course_purchase;
            }
        };
    }

    @Override
    protected void doCreate() {
        container = (ConstraintLayout) get(R.id.container);
        backButton = (FeedbackImageView) get(R.id.back);
        backButton.setOnClickListener(this);
        ScreenUtils.setBackground(container, R.mipmap.mc_course_purchase_bg);
        // The web view must exist before applyTargetFromIntent runs, since the target is stored on
        // it, and before the url is loaded.
        initWebView();

        Intent intent = getIntent();
        applyTargetFromIntent(intent.getStringExtra("target"));
        final String url = intent.getStringExtra("url");
        // A null url or Constants.UNSET_URL falls back to majorUrl; any other value is loaded as
        // given.
        if (url == null || Constants.UNSET_URL.equals(url)) {
            this.url = majorUrl;
        } else {
            this.url = url;
        }
        // If the web view refuses the url, the activity closes instead of showing an empty page.
        if (!webView.checkAndLoadUrl(this.url)) {
            finish();
        }
        observePayResult();
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Example: an 800 px keyboard with no ratio set moves the page to y = -400; a
                // ratio of 0.25 on a 1600 px web view also gives -400.
                if (scrollRatio == 0) {
                    webView.setY(-height / 2f);
                } else {
                    webView.setY(-webView.getHeight() * scrollRatio);
                }
                // A ratio is used for one keyboard show only, so a later show without a new ratio
                // falls back to half the keyboard height.
                scrollRatio = 0;
            }

            @Override
            public void onKeyboardHidden(int height) {
                webView.setY(0);
                webView.clearFocus();
            }
        });
    }

    private void applyTargetFromIntent(String target) {
        // Only these two strings set a target, 1 or 2; any other or null value leaves the web
        // view's default of 0, which adds no parameter.
        if ("key_to_star_exchange".equals(target)) {
            webView.setTarget(1);
        } else if ("key_to_phonics".equals(target)){
            webView.setTarget(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a shift left over from a keyboard that was open when the activity was paused.
        if (webView.getY() != 0) {
            webView.setY(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onRequest(NoNetView noNetView) {
        super.onRequest(noNetView);
        // On a retry from the no-network view, the web view is rebuilt and the saved url loaded
        // again; if the load is refused the activity closes, and otherwise the alert is dismissed.
        initWebView();
        if (!webView.checkAndLoadUrl(url)) {
            finish();
        }
        noNetView.dismiss();
    }

    @Override
    public void share(final JsOperationBean bean) {
        // Nothing is shared without a network; if WeChat is not installed, a toast is shown
        // instead.
        if (checkIfNoNet()) {
            return;
        }
        if (!ApplicationProxy.getInstance().getIWXAPI().isWXAppInstalled()) {
            ToastUtils.showLong(this, getString(R.string.lib_notice_no_weChat_app));
            return;
        }
        // The spinner starts on the main thread, the image is fetched and compressed on an IO
        // thread, and sharing runs back on the main thread; the subscription is disposed at
        // ON_DESTROY.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            processing(true);
            emitter.onNext(new Object());
        })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map((Function<Object, Bitmap>) ignored -> {
                    Bitmap bitmap  = GlideUtil.loadBitmap(CoursePurchaseActivity.this, bean.getImgUrl());
                    // If no bitmap can be loaded from the image URL, the bundled default share
                    // image is used instead, so a bitmap is still emitted.
                    return BitmapUtil.compressBitmap(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.lib_share_default_img) : bitmap, 30);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bitmap -> {
                    if (bitmap != null) {
                        WeChatShare weChatShare = new WeChatShare();
                        // A bean type of 2 picks scene 0 and any other type picks scene 1; the
                        // page link is made absolute with ServiceParams.joinWebUrl.
                        weChatShare.setScene(bean.getType() == 2 ? 0 : 1);
                        weChatShare.shareWebpage(ServiceParams.joinWebUrl(bean.getUrl()), bean.getTitle(), bean.getDesc(), bitmap);
                    }
                    processing(false);
                });
    }

    @Override
    public void onPayRequested(JsOperationBean bean) {
        // Runs on the UI thread: type 3 goes to startPayment, type 2 goes to startOtherPayment,
        // and any other type starts nothing.
        runOnUiThread(() -> {
            if (bean.getType() == 3) {
                model.startPayment(bean.getOrderId(), bean.getCode());
            } else if (bean.getType() == 2) {
                model.startOtherPayment(bean.getOrderId(), bean.getCode());
            }
        });
    }

    @Override
    public void handlePayResult(int payId, int payCode, boolean isSuccess, boolean isDuiaPay) {
        if (isSuccess) {
            notifyPaySuccess(payId);
        } else {
            notifyPayFailed(payId, isDuiaPay);
        }

    }

    @Override
    public void notifyPayFailed(int payCode) {
        // The web view field is null after releaseWebView, so results that arrive late are
        // dropped.
        if (webView != null) {
            webView.evaluateJavascript("window.onPayError(" + payCode + ")", null);
        }
    }

    private void notifyPayFailed(int payCode, boolean hasDuiaPay) {
        if (webView != null) {
            // Example: payCode 7 with hasDuiaPay true runs window.onPayError(7,true).
            webView.evaluateJavascript("window.onPayError(" + payCode + "," + hasDuiaPay + ")", null);
        }
    }

    private void notifyPaySuccess(int payCode) {
        if (webView != null) {
            webView.evaluateJavascript("window.onPaySuccess(" + payCode + ")", null);
        }
    }


    @Override
    public void goToMain() {
        // With a course set, an experience course (getIsExperience() == 1) opens the experience
        // entrance and closes this page, while any other course opens MainActivity and keeps this
        // page; with no course set, the page just closes.
        if (purchaseCourse != null) {
            if (purchaseCourse.getIsExperience() == 1) {
                startActivity(new Intent(this, RouterT.getClassByTag("UnionExperienceEntranceActivity")));
                finish();
            } else {
                startActivity(new Intent(this, RouterT.getClassByTag("MainActivity")));
            }
        } else {
            finish();
        }
    }

    @Override
    public void reloadOnLogin() {
        doOnUiThreadWithLogin(() -> {
            if (webView.checkAndLoadUrl(url)) {
                finish();
            }
        });
    }

    @Override
    public void setScrollRatio(float scrollRatio) {
        // Clamps the value to 0..1: -0.5 becomes 0, 1.7 becomes 1, and 0.4 is kept.
        if (scrollRatio <= 0) {
            this.scrollRatio = 0;
        } else if (scrollRatio > 1) {
            this.scrollRatio = 1;
        } else {
            this.scrollRatio = scrollRatio;
        }
    }

    @Override
    public void closeWithAnimation() {
        runOnUiThread(() -> {
            ActivityIntents.MainLauncher.launch(this, true);
            // Passing 0 for both animations turns off the transition, so the main screen appears
            // without animation as this page finishes.
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    public void showLoading() {
        processing(true);
    }

    @Override
    public void onPageLoaded(boolean isError) {
        processing(false);
        // On a load without error, the page is shown and the back button hidden; on error, both
        // are left as showNetError set them.
        if (!isError) {
            webView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetError() {
        // INVISIBLE keeps the web view's layout space, and the visible back button gives a way out
        // of the no-network state.
        webView.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        showNoNetAlert(null, null);
    }

    private void observePayResult() {
        // The subscription lives as long as this activity; each result's extra data is parsed as a
        // WeChatPayOrder in JSON form.
        RxBus.getInstance().subscribeWithLifecycle(this, event -> {
            if (event instanceof WeChatPayResult) {
                WeChatPayResult result = (WeChatPayResult) event;
                com.google.gson.Gson gson = new com.google.gson.Gson();
                WeChatPayOrder payOrder = gson.fromJson(result.getExtraData(), WeChatPayOrder.class);
                // Result codes 0 and -1 both ask the model to check the order; -2 with pay code 10
                // reports a failure to the page with the flag true; any other combination is
                // ignored.
                if (result.getResultCode() == 0) {
                    model.checkWeChatPayResult(payOrder);
                } else if (result.getResultCode() == -1) {
                    model.checkWeChatPayResult(payOrder);
                } else if (result.getResultCode() == -2
                        && payOrder.getPayCode() == 10) {
                    notifyPayFailed(Integer.parseInt(payOrder.getId()), true);
                }
            }
        });
    }

    private void initWebView() {
        releaseWebView();
        webView = new CoursePurchaseWebView(this);
        webView.setCallBackView(this);
        // -1 in both directions is MATCH_PARENT, so the web view fills the container.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        container.addView(webView, params);
    }

    private void releaseWebView() {
        if (webView != null) {
            // The web view is detached from its parent, stopped, JavaScript is turned off, and its
            // history and children are cleared before it is destroyed; nulling the field makes a
            // second release do nothing.
            ViewParent parent = webView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            com.evdanix.module_library.base.WebSettingsProxy.getWebSettings(webView).setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first, and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is released before super.onDestroy, while the activity is still intact.
        releaseWebView();
        super.onDestroy();
    }
}
