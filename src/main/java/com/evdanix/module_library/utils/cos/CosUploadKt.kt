/*
 * Builds a COS client from temporary credentials, makes presigned download URLs with it, and runs
 * object uploads guarded by a timeout. Both getSignedCosUrl and cosUploadFile work on a client of
 * the kind initCos returns, and they skip their work when it is null. In cosUploadFile, one
 * AtomicBoolean is shared by a delayed Rx timer and the SDK's success and failure callbacks.
 * Whichever of the three sets it first is the only one that reaches the caller. A finished upload
 * disposes the timer, and a timeout cancels the request.
 */
@file:JvmName("CosUploadKt")

package com.evdanix.module_library.utils.cos

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.bean.COSCredentialBean
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.PresignedUrlRequest
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 获取带签名的COS文件访问地址
 */
fun getSignedCosUrl(
    data: COSCredentialBean,
    mCosPath: String
): String? {
    // Stays null when initCos returns null or a CosXmlClientException is thrown, so callers must
    // handle a null URL.
    var url: String? = null
    try {
        val bucket = data.bucketName
        val cosService = initCos(data)
        if (cosService != null) {
            val getPresignedUrlRequest = PresignedUrlRequest(bucket, mCosPath).apply {
                setRequestMethod("GET")
            }
            // The temporary session token is added with '&', so it joins the query string of the
            // signed URL rather than starting one.
            url = cosService.getPresignedURL(getPresignedUrlRequest) + "&x-cos-security-token=" + data.sessionToken
        }
    } catch (e: CosXmlClientException) {
        // Only client exceptions are caught here; any other exception reaches the caller.
        e.printStackTrace()
    }
    return url
}

/**
 * 初始化COS
 */
fun initCos(
    data: COSCredentialBean
) : CosXmlService? {
    // Any CosXmlClientException while building the config or the service gives null instead of a
    // client.
    return try {
        val builder = CosXmlServiceConfig.Builder()
        // HTTPS is always on, the region comes from the credential bean, and debug output is
        // enabled.
        val serviceConfig = builder.isHttps(true)
            .setRegion(data.region) // 设置默认所在的区域
            .setDebuggable(true)
            .builder()

        // 初始化秘钥信息
        //使用临时秘钥进行上传
        val credentialProvider = CosCredentialProvider(data)

        // 初始化CosXmlService
        CosXmlService(
            ApplicationProxy.appInstance,
            serviceConfig, credentialProvider
        )
    } catch (e: CosXmlClientException) {
        e.printStackTrace()
        null
    }
}

/**
 * 腾讯云COS文件上传
 * @param [owner] 代表Observable是否进行生命周期的绑定
 * @param [timeOut] 代表此次接口请求的超时时间
 */
fun cosUploadFile(
    owner: LifecycleOwner?,
    service: CosXmlService?,
    putObjectRequest: PutObjectRequest,
    onSuccess: ((request: CosXmlRequest?, result: CosXmlResult?) -> Unit)? = null,
    onFail: ((request: CosXmlRequest?, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) -> Unit)? = null,
    onTimeOut: (() -> Unit)? = null,
    timeOut: Long = 60
) {
    //是否上传完毕，防止网络请求超时后，服务器依然执行了一次onSuccess
    val mCosUploadFinished = AtomicBoolean(false)
    // With a null service no timer is started and none of onSuccess, onFail or onTimeOut is ever
    // called.
    if (service != null) {
        //超时响应回调
        val timeOutConsumer: (t: Any) -> Unit = {
            if (mCosUploadFinished.compareAndSet(false, true)) {
                //再次判断是否超时，超时时取消本次请求
                service.cancel(putObjectRequest)
                // The request is cancelled before onTimeOut runs, and the flag is already set, so
                // a late success or failure from the SDK is dropped.
                onTimeOut?.invoke()
            }
        }
        //启动间隔超时监听器
        val timeoutDisposable =
            Flowable.just(Any()) // 自定义启动数值，没有就写个空
                .delay(timeOut, TimeUnit.SECONDS)//几秒钟后触发回调
                .subscribeOn(Schedulers.io())
                .run {
                    // With an owner, the timeout is delivered on the main thread and disposed at
                    // ON_DESTROY, so onTimeOut never fires after the page is destroyed. Without an
                    // owner, it fires on an io thread whatever the caller's state.
                    if (owner != null) {
                        this.observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(Consumer(timeOutConsumer))
                    } else {
                        this.observeOn(Schedulers.io())
                            .subscribe(Consumer(timeOutConsumer))
                    }
                }
        //网络请求
        service.putObjectAsync(putObjectRequest, object : CosXmlResultListener {
            override fun onSuccess(p0: CosXmlRequest?, p1: CosXmlResult?) {
                // For example, with timeOut 60 and an upload that ends after 61 seconds, the timer
                // has already set the flag, so this success is ignored.
                if (mCosUploadFinished.compareAndSet(false, true)) {
                    // Disposing stops the pending timer, so onTimeOut cannot run after a result
                    // has been delivered.
                    timeoutDisposable?.dispose()
                    onSuccess?.invoke(p0, p1)
                }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // The same rule holds for failures: the first of timeout, success or failure wins,
                // and this callback runs on whatever thread the SDK uses.
                if (mCosUploadFinished.compareAndSet(false, true)) {
                    timeoutDisposable?.dispose()
                    onFail?.invoke(request, clientException, serviceException)
                }
            }
        })
    }
}
