package com.evdanix.module_phonics.entrance.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the level covers; the switch callback gets the page each time one is selected.
 */
class PhonicsLevelViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {

    private var switchCallBack: ((Int) -> Unit)? = null

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                switchCallBack?.invoke(position)
            }
        })
    }

    fun setSwitchCallBack(callBack: (Int) -> Unit) {
        switchCallBack = callBack
    }

    fun selectPosition(position: Int) {
        setCurrentItem(position, true)
    }
}
