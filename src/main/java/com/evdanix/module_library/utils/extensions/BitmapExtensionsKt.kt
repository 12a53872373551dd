/*
 * Scales a bitmap to an exact width and height with one matrix, then recycles the source bitmap
 * when a new one was made.
 */
package com.evdanix.module_library.utils.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * 按比例缩放
 */
fun Bitmap.scaleBitmap(newWidth: Int, newHeight: Int): Bitmap {
    val oldHeight = this.height
    val oldWidth = this.width
    // 计算缩放率，新尺寸除原尺寸
    val scaleWidth = newWidth.toFloat() / oldWidth.toFloat()
    val scaleHeight = newHeight.toFloat() / oldHeight.toFloat()

    // 创建操作图片用的矩阵对象
    val matrix = Matrix()
    // 缩放图片动作
    matrix.postScale(scaleWidth, scaleHeight)
    val newImg = Bitmap.createBitmap(this, 0, 0, oldWidth, oldHeight, matrix, false)

    //回收原bitmap对象（尺寸不变时createBitmap可能直接返回原对象，此时不回收）
    if (newImg !== this && !this.isRecycled){
        this.recycle()
    }
    return newImg
}
