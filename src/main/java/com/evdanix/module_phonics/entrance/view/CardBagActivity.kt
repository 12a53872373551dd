/*
 * Shows a four-column grid of word cards for a chosen level and switches between the grid and an
 * empty-state tip depending on what the model returns. The first non-empty load builds the
 * adapter; later level picks swap the adapter's data and level in place. Tapping a card hides it
 * and adds an enlarged copy above the list while a shadow fades in. Tapping the copy plays the
 * reverse animation and then restores the original card and the level menu. Both animations run
 * through the lazily created lifecycle manager.
 */
package com.evdanix.module_phonics.entrance.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.utils.GridSpacingItemDecoration
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.widget.transformMenu.OnLevelClickListener
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.entrance.adapter.CardBagAdapter
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto
import com.evdanix.module_phonics.entrance.checkpoint.CardBagModel
import kotlinx.android.synthetic.main.phs_activity_picture_park_card_bag.*

class CardBagActivity : APresenter<CardBagModel>() {

    // Assigned on every non-empty load before initView reads it; calling initView before that
    // assignment would throw because the property is lateinit.
    private lateinit var cardInfo: List<CardInfoListDto>
    // Built on the first animation start, with initManager called once at creation.
    private val avLifecycleManager
            by lazy {
                AVLifecycleManager(this)
                        .apply { initManager() }
            }
    private val audioPlayer = QueuedMediaPlayer(null)

    override fun setModel(): DoAttach<CardBagModel> {
        return object : DoAttach<CardBagModel> {
            override fun getModelClass(): Class<out CardBagModel> = CardBagModel::class.java

            override fun getRootLayoutId(): Int = R.layout.phs_activity_picture_park_card_bag
        }
    }

    override fun doCreate() {
        level_menu.setOnLevelClickListener(object : OnLevelClickListener {
            override fun onLevelClick(level: Int) {
                loadData(level)
            }
        })

        // Level 1 is loaded at start-up before any menu tap.
        loadData(1)

        setOnClickListener(this, *arrayOf<View>(img_back))
    }

    private fun loadData(levelId: Int) {
        // A null or empty result only swaps visibility, so the existing adapter and its previous
        // cards stay in place behind the tip.
        model.loadCardList(levelId) { data ->
            if (!data.isNullOrEmpty()) {
                card_list.visibility = View.VISIBLE
                no_card_tip.visibility = View.GONE
                cardInfo = data
                // The adapter is null only before the first successful load, so initView runs once
                // and later loads just refresh the existing adapter.
                val adapter = card_list.adapter as CardBagAdapter?
                adapter?.let {
                    it.cardInfo = data
                    it.level = levelId
                    it.notifyDataSetChanged()
                } ?: apply {
                    initView(levelId)
                }
            } else {
                card_list.visibility = View.GONE
                no_card_tip.visibility = View.VISIBLE
            }
        }
    }

    private fun initView(levelId: Int) {
        val adapter = CardBagAdapter(this, cardInfo, levelId) { itemView, cardView, position ->
            val cardList = card_list
            // The menu collapses without animation while a card is enlarged; dismissSpecifiedCard
            // expands it again, this time animated.
            level_menu.setExpanded(false, false)
            // The shadow starts at zero alpha so the show animation can fade it from 0 to 1.
            car_bag_list_shadow.run {
                visibility = View.VISIBLE
                alpha = 0f
            }

            // Scroll the list first when the tapped card is only partly visible
            if (itemView.top < 0 || itemView.bottom > cardList.height) {
                cardList.smoothScrollToPosition(position)
                // The listener removes itself on its first onScrolled call, so the card is shown
                // once, at the first scroll step rather than when the scroll settles.
                cardList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        recyclerView.removeOnScrollListener(this)
                        showSpecifiedCard(itemView, cardView, position)
                    }
                })
            } else {
                showSpecifiedCard(itemView, cardView, position)
            }
        }

        // The column count of 4 here matches the 4 passed to the spacing decoration, with 70 as
        // the spacing value.
        card_list.layoutManager = GridLayoutManager(this, 4)
        card_list.addItemDecoration(GridSpacingItemDecoration(4, 70, true))
        // Posting defers attaching the scroll bar until the list's next message-queue pass.
        card_list.post {
            scroll_bar.mRecyclerView = card_list
        }
        card_list.adapter = adapter
    }

    private fun showSpecifiedCard(itemView: View, cardView: WordCardView, position: Int) {
        // The copy takes the tapped card's measured size and starts invisible inside the overlay
        // layout.
        with(cardView.copyCardView(this)) {
            layoutParams = FrameLayout.LayoutParams(cardView.width, cardView.height)
            visibility = View.INVISIBLE
            car_bag_show_card_layout.addView(this)
            // After 100 ms the copy and the original swap visibility.
            postDelayed({
                // Show the enlarged copy above the list; tapping it shrinks it back
                this@with.visibility = View.VISIBLE
                cardView.visibility = View.INVISIBLE
                this@with.setOnClickListener { dismissSpecifiedCard(this@with, cardView) }
                // Scaling 1 to 1.2 over 800 ms, so a card 200 wide grows to 240.
                val showAnimator = AnimatorSet().apply {
                    playTogether(
                            ObjectAnimator.ofFloat(car_bag_list_shadow, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(this@with, "scaleX", 1f, 1.2f),
                            ObjectAnimator.ofFloat(this@with, "scaleY", 1f, 1.2f))
                    duration = 800
                }
                avLifecycleManager.startAnimation(showAnimator)
            }, 100)
        }
    }

    private fun dismissSpecifiedCard(scaleCardView: WordCardView, originalCardView: WordCardView) {
        val listShadowAlpha = ObjectAnimator.ofFloat(car_bag_list_shadow, "alpha", 1f, 0f)
        val cardScaleX = ObjectAnimator.ofFloat(scaleCardView, "scaleX", 1.2f, 1f)
        val cardScaleY = ObjectAnimator.ofFloat(scaleCardView, "scaleY", 1.2f, 1f)

        // Mirrors the show animation, fading the shadow back to 0 and scaling the copy from 1.2
        // back to 1.
        AnimatorSet().apply {
            playTogether(listShadowAlpha, cardScaleX, cardScaleY)
            duration = 800
        }.also {
            // Cleanup waits for the animation to end, so the copy stays on screen until the shrink
            // finishes and only then is removed and the original shown.
            it.doOnEnd {
                car_bag_list_shadow.visibility = View.GONE
                car_bag_show_card_layout.removeView(scaleCardView)
                originalCardView.visibility = View.VISIBLE
                level_menu.setExpanded(true, true)
            }
        }.run {
            avLifecycleManager.startAnimation(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.release()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Clicks act only when checkClickAccess returns true; img_back is the only id handled.
        if (checkClickAccess()) {
            when (v?.id) {
                R.id.img_back -> finish()
            }
        }
    }

    companion object {
        /**
         * Starts this activity from any Context.
         */
        fun skipTo(context: Context) {
            context.startActivity(Intent(context, CardBagActivity::class.java))
        }
    }
}
