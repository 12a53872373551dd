/*
 * Loads an image URL into an ImageView with GlideUtil, but only for an Activity context that is
 * not destroyed.
 */
package com.evdanix.module_library.utils.extensions

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.evdanix.module_library.utils.GlideUtil

/**
 * 加载网络图片，页面已销毁时不加载
 */
fun ImageView.loadUrl(context: Context, imageUrl: String) {
    if (context is Activity && !context.isDestroyed) {
        GlideUtil.loadImage(context, this, imageUrl)
    }
}
