/*
 * Adapts a list of Picture entries to a FlipView. Each item inflates the given layout once and
 * rounds the corners of its card image view. The item's holder is kept in the view tag, and on
 * every bind the picture's image file is loaded into the card with GlideUtil.
 */
package com.evdanix.module_phonics.picture_park.view.read.a

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.extensions.clipToRoundByPx
import com.evdanix.module_library.utils.extensions.isDestroy
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.bean.Picture
import java.io.File

class PhsFlipAdapter(
    private val mPictures: List<Picture>,
    private val mContext: Activity,
    private val layout: Int,
    private val imageRoundR: Int
) : BaseAdapter() {

    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    /**
     * A new config is built on each read, always with the same three values.
     */
    val layoutItemParams: FlipView.FlipConfig
        get() = FlipView.FlipConfig(0.26f, 0.65f, 1.9799498f)

    override fun getCount(): Int {
        return mPictures.size
    }

    override fun getItem(position: Int): Any {
        return mPictures[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        var vh: ViewHolder
        if (v == null) {
            vh = ViewHolder()
            v = mInflater.inflate(layout, parent, false)
            vh.card = v.findViewById(R.id.card)
            // Corner rounding runs only when a view is inflated, so recycled views keep the
            // rounding from their first bind.
            vh.card?.clipToRoundByPx(imageRoundR.toFloat())
            v.tag = vh
        } else {
            vh = v.tag as ViewHolder
        }
        val p = mPictures[position]
        val img = p.img
        // Loading is skipped while mContext.isDestroy() returns true, so a recycled card then
        // keeps its previous image.
        if (!mContext.isDestroy()) {
            GlideUtil.loadImage(mContext, File(img), vh.card)
        }
        return v
    }

    class ViewHolder {
        var card: AppCompatImageView? = null
    }
}
