/*
 * Fills each row from one series: the picture loaded from its image address, its title, and the
 * mask and lock icon together. Taps on the picture go to the BaseQuickAdapter child-click
 * listener, not the item-click one.
 */
package com.evdanix.module_maincourse.hand_puppets_show.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowData

/**
 * The puppet-show series: picture, title, and the lock while isLock is not 0; a tap on the picture
 * is a child click.
 */
class HandPuppetsShowAdapter(private val context: Context) : BaseQuickAdapter<HandPuppetsShowData, BaseViewHolder>(R.layout.mc_hand_puppets_show_item) {
    override fun convert(helper: BaseViewHolder, item: HandPuppetsShowData) {
        helper.addOnClickListener(R.id.imageView)
        GlideUtil.loadImage(context, helper.getView<ImageView>(R.id.imageView), item.image)
        helper.setText(R.id.title, item.title)
        // Any nonzero isLock counts as locked, and the mask and the icon always share one
        // visibility.
        val locked = if (item.isLock != 0) View.VISIBLE else View.GONE
        helper.getView<View>(R.id.maskView).visibility = locked
        helper.getView<View>(R.id.lockImageView).visibility = locked
    }
}
