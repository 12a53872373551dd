/*
 * Renders a layout into a 750×1334 bitmap, saves it as a share picture and reports the saved path.
 * The caller sets a layout and calls generate with a callback. Once storage permissions are
 * granted, generateBitmap inflates the layout and lets onConfigView fill it through mConfigHelper,
 * then draws it. If the context is an APresenter, onFinish gets the path, or an empty string on
 * denial or failure.
 */
package com.evdanix.module_library.utils

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.evdanix.module_library.R
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.utils.extensions.switchIoAndAutoDispose

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

class SharePicGenerator(val mContext: Context) {

    /**
     * onConfigView must return true for drawing to go ahead; onFinish gets the saved file path or
     * an empty string.
     */
    interface OnProcessCallback {

        fun onConfigView(view: View, configHelper: ViewConfigHelper): Boolean

        fun onFinish(picPath: String)

    }

    /**
     * 0 means nothing new is inflated, so the last inflated mCustomView, if any, is drawn again.
     */
    private var mLayout = 0
    var mCustomView: View? = null
        private set

    private var mProcessCallback: OnProcessCallback? = null
    /**
     * The view is measured to exactly this size; at 2 bytes per RGB_565 pixel one bitmap takes 750
     * × 1334 × 2 = 2,001,000 bytes.
     */
    private val mWidth = 750
    private val mHeight = 1334
    /**
     * Set to false when an image fails to load and has no placeholder. Set back to true at the
     * start of each bitmap generation.
     */
    private var allSucceed = true

    /**
     * Both setters look ids up in the current mCustomView and skip any view they cannot find.
     */
    private val mConfigHelper: ViewConfigHelper = object : ViewConfigHelper() {
        override fun setText(id: Int, text: String) {
            mCustomView?.let {
                val tv = it.findViewById<TextView>(id)
                tv?.let { tv.text = text }
            }
        }

        override fun setImage(id: Int, url: String, placeholder: Int) {
            var iv = mCustomView?.findViewById<ImageView>(id)
            // The call returns the bitmap directly or null; a null result with placeholder 0 stops
            // the drawing, and any other placeholder is shown instead.
            val bmp = GlideUtil.loadBitmapCached(mContext, url)
            if (bmp != null) {
                iv?.setImageBitmap(bmp)
            } else {
                if (placeholder == 0) {
                    allSucceed = false
                } else {
                    iv?.setImageResource(placeholder)
                }
            }
        }
    }

    fun setLayout(layout: Int): SharePicGenerator {
        mLayout = layout
        return this
    }

    fun generate(onProcessCallback: OnProcessCallback) {
        mProcessCallback = onProcessCallback
        val ctx = mContext
        // When the context is not an APresenter nothing runs and onFinish is not called; the same
        // context also serves as the LifecycleOwner below.
        if (ctx is APresenter<*>) {
            (mContext as APresenter<*>)
                    .obtainPermission(Consumer { needPermission ->
                        if (needPermission) {
                            // Emits one string: the saved file's absolute path, or empty when no
                            // bitmap was drawn or saveSharePic returned null.
                            Observable.create(ObservableOnSubscribe<String> { emitter ->
                                run {
                                    val bmp = generateBitmap()
                                    emitter.onNext(bmp?.let { bmp -> FileUtils.saveSharePic(bmp)?.absolutePath
                                            ?: "" } ?: "")
                                }
                            }).switchIoAndAutoDispose(mContext as LifecycleOwner)
                                    .subscribe ({ s ->
                                        if (s.isNullOrEmpty()) {
                                            ToastUtils.showLong(mContext, mContext.getString(R.string.lib_share_pic_generate_fail))
                                        }
                                        mProcessCallback?.onFinish(s)
                                    },{ err->
                                        err.printStackTrace()
                                        ToastUtils.showLong(mContext, mContext.getString(R.string.lib_share_pic_generate_fail))
                                        mProcessCallback?.onFinish("")
                                    })
                        } else {
                            // Permission denied: nothing is drawn and the caller gets an empty
                            // path.
                            ToastUtils.showTitledShort(mContext,
                                    mContext.getString(R.string.lib_notice),
                                    mContext.getString(R.string.lib_clock_file_permission))
                            mProcessCallback?.onFinish("")
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Returns null when there is no view, the callback is missing or returns false, or an image
     * failed with no placeholder.
     */
    private fun generateBitmap(): Bitmap? {
        allSucceed = true
        if (mLayout != 0) {
            // Inflated with no parent, so the root's layout params are dropped and its size comes
            // only from the exact measure below.
            mCustomView = LayoutInflater.from(ApplicationProxy.appInstance)
                    .inflate(mLayout, null, false)
        }
        mCustomView?.also {
            val result = mProcessCallback?.onConfigView(it, mConfigHelper) == true
            if (result && allSucceed) {
                val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                // EXACTLY specs force the view to 750×1334 whatever the layout declares, so it
                // fills the bitmap from the top-left corner.
                it.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY))
                it.layout(0, 0, it.measuredWidth, it.measuredHeight)
                it.draw(canvas)
                return bitmap
            }
        }
        return null
    }

}
