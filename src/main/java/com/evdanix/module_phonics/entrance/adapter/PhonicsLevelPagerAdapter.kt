/*
 * Drives a four-page level picker in which each page shows a cover image above a "resume" image,
 * and the selected page is scaled up with its resume slid out below. instantiateItem inflates each
 * page and caches it by position, and configItem gives it its level drawables and routes both
 * images' clicks to onClick. A tap on the selected page goes out through onItemClickCallback, and
 * a tap on any other page asks the host, through slideToItemCallback, to move one page toward it.
 * The host must call onSelected on every page change so the adapter can animate the pages and keep
 * currentPosition in step.
 */
package com.evdanix.module_phonics.entrance.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import com.evdanix.module_library.utils.SingleClickHelper
import com.evdanix.module_phonics.R

class PhonicsLevelPagerAdapter(private val context: Context)
    : PagerAdapter(), View.OnClickListener {

    //当前选中项
    private var currentPosition = 0
    //当前项点击回调
    var onItemClickCallback: ((position: Int) -> Unit)? = null
    //切换到指定点击回调
    var slideToItemCallback: ((position: Int) -> Unit)? = null

    /**
     * Caches page views by position for the expand and shrink animations. destroyItem does not
     * remove entries, and instantiating a position again overwrites its entry.
     */
    private val items = ArrayMap<Int, View>()
    /**
     * onClick consults this first and drops any click it refuses.
     */
    private val clickThrottle = SingleClickHelper(300)

    /**
     * Each page's key object is its own root view, so the check is equality with that view.
     */
    override fun isViewFromObject(view: View, o: Any) = view == o

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.phs_level_pager_item, container, false)

        // Cached before configItem runs, because resetItemState looks the view up in this map for
        // position 0.
        items[position] = itemView
        itemView.tag = position
        //为每个item配置相应的图像资源和监听器
        configItem(itemView, position)

        container.addView(itemView)
        return itemView
    }

    private fun configItem(view: View, index: Int) {
        val cover: Drawable?
        val resume: Drawable?
        when (index) {
            0 -> {
                cover = context.getDrawable(R.mipmap.phs_level1_cover)
                resume = context.getDrawable(R.mipmap.phs_level1_resume)
                // Only page 0 gets the expanded starting state, because currentPosition starts at
                // 0 and no onSelected call arrives for the first page.
                resetItemState(index)
            }
            1 -> {
                cover = context.getDrawable(R.mipmap.phs_level2_cover)
                resume = context.getDrawable(R.mipmap.phs_level2_resume)
            }
            2 -> {
                cover = context.getDrawable(R.mipmap.phs_level3_cover)
                resume = context.getDrawable(R.mipmap.phs_level3_resume)
            }
            else -> {
                // Covers index 3, which is the last page since getCount is 4.
                cover = context.getDrawable(R.mipmap.phs_level4_cover)
                resume = context.getDrawable(R.mipmap.phs_level4_resume)
            }
        }
        val itemCover = view.findViewById<AppCompatImageView>(R.id.level_cover)
        itemCover.background = cover
        itemCover.setOnClickListener(this)
        // The index stored in the tag is read back as an Int in onClick.
        itemCover.tag = index
        val itemResume = view.findViewById<AppCompatImageView>(R.id.level_resume)
        itemResume.background = resume
        itemResume.setOnClickListener(this)
        itemResume.tag = index
    }

    override fun onClick(v: View) {
        if (!clickThrottle.checkClickAccess()) {
            return
        }

        try {
            // A tag that is not an Int throws here, and the catch below drops that click.
            val index = v.tag as Int
            //如果点击的是当前项，则向外触发点击回调
            if (currentPosition == index) {
                onItemClickCallback?.invoke(index)
            } else if (currentPosition > index) {
                // The checks against 0 and 3 keep the requested target within the pager's range.
                if (currentPosition > 0) {
                    slideToItemCallback?.invoke(currentPosition - 1)
                }
            } else if (currentPosition < 3) {
                slideToItemCallback?.invoke(currentPosition + 1)
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Expansion runs even when the position is unchanged. The old page is shrunk before
     * currentPosition is overwritten, so shrinkItem still receives the previous index.
     */
    fun onSelected(position: Int) {
        expandItem(position)
        if (currentPosition != position) {
            shrinkItem(currentPosition)
            currentPosition = position
        }
    }

    private fun resetItemState(position: Int) {
        items[position]?.post(InitialStateRunnable(items[position]!!))
    }

    private fun expandItem(position: Int) {
        val itemView = items[position]
        if (itemView != null) {
            val resume = itemView.findViewById<AppCompatImageView>(R.id.level_resume)

            // A keyed tag serves as a shown/hidden marker (1 shown, 0 hidden) that ResumeHideListener
            // checks once the hide animation ends.
            resume.setTag(R.id.level_resume, 1)
            resume.visibility = View.VISIBLE
            // The resume overshoots and then settles. For a resume 100 px tall, it moves 0 → 130 →
            // 120 over 400 ms, after a 250 ms delay.
            val animatorY = ObjectAnimator.ofFloat(resume, "translationY", 0F, resume.height * 1.3F, resume.height * 1.2F)
            animatorY.duration = 400
            animatorY.startDelay = 250
            animatorY.start()

            val cover = itemView.findViewById<AppCompatImageView>(R.id.level_cover)
            val set = AnimatorSet()
            // The 1.19 scale matches the start value in shrinkItem and the value set by
            // InitialStateRunnable.
            val animatorX = ObjectAnimator.ofFloat(cover, "scaleX", 1F, 1.19F)
            animatorX.duration = 400
            val animatorC1 = ObjectAnimator.ofFloat(cover, "scaleY", 1F, 1.19F)
            animatorC1.duration = 400
            set.play(animatorX).with(animatorC1)
            set.start()
        }
    }

    private fun shrinkItem(position: Int) {
        val itemView = items[position]
        if (itemView != null) {
            val resume = itemView.findViewById<AppCompatImageView>(R.id.level_resume)

            // The marker is cleared before the hide starts. If expandItem sets it back to 1 within
            // the 200 ms, ResumeHideListener leaves the resume visible.
            resume.setTag(R.id.level_resume, 0)
            val animatorY = ObjectAnimator.ofFloat(resume, "translationY", resume.height * 1.2F, 0F)
            animatorY.duration = 200
            animatorY.addListener(ResumeHideListener(resume))
            animatorY.start()

            val cover = itemView.findViewById<AppCompatImageView>(R.id.level_cover)
            val set = AnimatorSet()
            val animatorX = ObjectAnimator.ofFloat(cover, "scaleX", 1.19F, 1F)
            animatorX.duration = 400
            val animatorY1 = ObjectAnimator.ofFloat(cover, "scaleY", 1.19F, 1F)
            animatorY1.duration = 400
            set.play(animatorX).with(animatorY1)
            set.start()
        }
    }

    //当前Item初始状态--显示答题缩略图和选中缩放
    private class InitialStateRunnable(private val view: View) : Runnable {
        override fun run() {
            val resume = view.findViewById<AppCompatImageView>(R.id.level_resume)
            val cover = view.findViewById<AppCompatImageView>(R.id.level_cover)

            resume.visibility = View.VISIBLE
            // This runs from a post, after the view has been added to the container, so it applies
            // the same 1.2×height offset at which expandItem's animation settles.
            resume.translationY = resume.height * 1.2F

            cover.scaleX = 1.19F
            cover.scaleY = 1.19F
        }
    }

    //答题缩略图隐藏监听器
    private class ResumeHideListener(private val resume: AppCompatImageView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            if (resume.getTag(R.id.level_resume) == 0) {
                resume.visibility = View.INVISIBLE
            }
            // Removes this listener once it has run.
            animation?.removeAllListeners()
        }
    }

    /**
     * The fixed count of 4 matches the four drawable cases and the upper bound of 3 in onClick.
     */
    override fun getCount() = 4
}
