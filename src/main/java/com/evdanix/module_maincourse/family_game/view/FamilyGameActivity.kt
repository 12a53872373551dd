/*
 * Shows the family games for the level passed in the "level" extra, inside a list screen whose
 * base class loads data through mLoadListDataHandler. Each load fetches the games through the
 * model and splits them into an all list, a type 0 list and a type 1 list. It then hands the list
 * that matches the selected filter button to the loader. Filter taps swap the adapter between
 * these cached lists without reloading. lockStatus, set from each non-empty response, decides
 * whether rows are masked and whether a tap plays a video or offers a purchase.
 */
package com.evdanix.module_maincourse.family_game.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.dialog.BuyLevelDialog
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.FeedbackTextView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.family_game.model.FamilyGameModel
import com.evdanix.module_maincourse.family_game.bean.FamilyGameItem
import com.evdanix.module_maincourse.family_game.bean.FamilyGameList

class FamilyGameActivity : WrapListActivity<FamilyGameModel, FamilyGameItem>(), View.OnClickListener {

    companion object {
        /**
         * Stores the level under the "level" key, which mLevelId reads back; the activity is
         * started from the given context.
         */
        fun skipTo(context: Context, level: Int) {
            val intent = Intent(context, FamilyGameActivity::class.java)
            intent.putExtra("level", level)
            context.startActivity(intent)
        }
    }

    /**
     * Read once on first use; it falls back to 0 when the extra is absent and feeds both the title
     * and the load request.
     */
    private val mLevelId: Int by lazy(LazyThreadSafetyMode.NONE) { intent.getIntExtra("level", 0) }
    // 0：已解锁，1：未解锁（需购买）
    private var lockStatus = 1

    override val extraContent: Int = R.layout.mc_activity_family_game_content

    /**
     * While locked, every return to the screen reloads, so a changed lock state is picked up. Once
     * a response reports 0, resumes stop reloading.
     */
    override fun onResume() {
        super.onResume()

        if (lockStatus == 1) {
            refreshData(true)
        }
    }

    /**
     * These three lists are cleared and refilled on each load and reused by the filter callback,
     * so switching filters needs no request.
     */
    private val allGames = mutableListOf<FamilyGameItem>()
    private val zeroToThreeGames = mutableListOf<FamilyGameItem>()
    private val fourToSixGames = mutableListOf<FamilyGameItem>()
    override var mAdapter: BaseQuickAdapter<FamilyGameItem, out BaseViewHolder> = object : BaseQuickAdapter<FamilyGameItem, BaseViewHolder>(R.layout.mc_family_game_item) {
        override fun convert(helper: BaseViewHolder, item: FamilyGameItem) {
            GlideUtil.loadImage(this@FamilyGameActivity, helper.getView<ImageView>(R.id.imageView), item.image)
            helper.getView<TextView>(R.id.title).text = item.title
        }

        // Mask and lock visibility are set when a holder is created, not in convert, so a holder
        // reflects lockStatus as it was at creation. A status other than 0 or 1 leaves the layout
        // defaults.
        override fun onCreateDefViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseViewHolder {
            val viewHolder = super.onCreateDefViewHolder(viewGroup, viewType)

            val view = viewHolder.getView<ImageView>(R.id.imageView)
            // Clipping to the outline makes the image take the shape that
            // FamilyGameOutlineProvider supplies.
            view.clipToOutline = true
            view.outlineProvider = FamilyGameOutlineProvider()

            when (lockStatus) {
                0 -> {
                    viewHolder.getView<View>(R.id.maskView).visibility = View.GONE
                    viewHolder.getView<View>(R.id.lockImageView).visibility = View.GONE
                }

                1 -> {
                    viewHolder.getView<View>(R.id.maskView).visibility = View.VISIBLE
                    viewHolder.getView<View>(R.id.lockImageView).visibility = View.VISIBLE
                }
            }

            return viewHolder
        }
    }

    // 通过 model 加载当前级别的游戏，并按年龄段分组
    override var mLoadListDataHandler: LoadListDataHandler<FamilyGameItem> = object : LoadListDataHandler<FamilyGameItem> {
        // Paging arguments and extraParams are ignored; the whole level list is fetched on every
        // call.
        override fun getPageData(pageIndex: Int, pageSize: Int, fromAction: Boolean, loadedData: LoadedData<FamilyGameItem>, extraParams: List<String>) {
            model.loadFamilyGames(mLevelId, object : DataLoader<Result<FamilyGameList>> {
                override fun loadData(result: Result<FamilyGameList>) {
                    // This re-enables the filter buttons, which initExtraContent disabled, whether
                    // or not the response has games.
                    enableImage(true)

                    allGames.clear()
                    zeroToThreeGames.clear()
                    fourToSixGames.clear()
                    allGames.addAll(result.data.list)

                    // With no games, the filters are hidden and the wait image is shown.
                    // loadedData.onLoaded is not called, and lockStatus is left unchanged.
                    if (allGames.isEmpty()) {
                        findViewById<FeedbackImageView>(R.id.all).visibility = View.GONE
                        findViewById<FeedbackImageView>(R.id.zero_to_three).visibility = View.GONE
                        findViewById<FeedbackImageView>(R.id.four_to_six).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.show_wait_image_view).visibility = View.VISIBLE
                    } else {
                        findViewById<FeedbackImageView>(R.id.all).visibility = View.VISIBLE
                        findViewById<FeedbackImageView>(R.id.zero_to_three).visibility = View.VISIBLE
                        findViewById<FeedbackImageView>(R.id.four_to_six).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.show_wait_image_view).visibility = View.GONE

                        // type 0：0-3 岁，type 1：4-6 岁
                        allGames.forEach {
                            when (it.type) {
                                0 -> {
                                    zeroToThreeGames.add(it)
                                }
                                1 -> {
                                    fourToSixGames.add(it)
                                }
                            }
                        }

                        // Only the selected filter's list is delivered. For example, if
                        // zero_to_three is selected and the types are [0, 1, 0], two items are
                        // passed on. If no button is selected, onLoaded is skipped.
                        if (findViewById<FeedbackImageView>(R.id.all).isSelected) {
                            loadedData.onLoaded(allGames, result)
                            showExpectText(allGames)
                        } else if (findViewById<FeedbackImageView>(R.id.zero_to_three).isSelected) {
                            loadedData.onLoaded(zeroToThreeGames, result)
                            showExpectText(zeroToThreeGames)
                        } else if (findViewById<FeedbackImageView>(R.id.four_to_six).isSelected) {
                            loadedData.onLoaded(fourToSixGames, result)
                            showExpectText(fourToSixGames)
                        }

                        // This is assigned after onLoaded. The click handler reads it at tap time,
                        // and onResume reads it to decide whether to reload.
                        lockStatus = result.data.isLock
                    }
                }
            })
        }
    }

    override fun doCreate() {
        super.doCreate()
        // The level number is formatted into the title string resource.
        val dynamicTitle = resources.getString(R.string.mc_family_game_title, mLevelId)
        findViewById<FeedbackTextView>(R.id.title_text).text = dynamicTitle
    }

    /**
     * The wait image is shown only when the list being displayed is empty.
     */
    private fun showExpectText(list: List<FamilyGameItem>) {
        if (list.isEmpty()) {
            findViewById<AppCompatImageView>(R.id.show_wait_image_view).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.show_wait_image_view).visibility = View.GONE
        }
    }

    override fun initExtraContent(v: View) {
        super.initExtraContent(v)
        backGroundImageId = R.drawable.mc_hand_puppets_show_bg
        // The filters stay disabled until the first response arrives, so they cannot switch to
        // lists that are not yet filled.
        enableImage(false)

        // The callback gets the tapped button and replaces the adapter data with the matching
        // cached list. It then scrolls back to the first row so the new list starts at the top.
        FamilyGameFilterHelper(listOf(findViewById(R.id.all), findViewById(R.id.zero_to_three), findViewById(R.id.four_to_six)), findViewById(R.id.all), {
            when {
                it.id == R.id.all -> {
                    mAdapter.replaceData(allGames)
                    showExpectText(allGames)
                }

                it.id == R.id.zero_to_three -> {
                    mAdapter.replaceData(zeroToThreeGames)
                    showExpectText(zeroToThreeGames)
                }

                it.id == R.id.four_to_six -> {
                    mAdapter.replaceData(fourToSixGames)
                    showExpectText(fourToSixGames)
                }
            }
            (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        })

        // The left padding is a twelfth of the screen width, and the list is shifted down by 5% of
        // it. On a 1080 px wide screen, that is 90 px of padding and a 54 px shift.
        recyclerView?.setPadding(ScreenUtils.getScreenWidth(this) / 12, 0, 0, 0)
        recyclerView?.addItemDecoration(FamilyGameSpacingDecoration())
        recyclerView?.translationY = ScreenUtils.getScreenWidth(this) * 0.05f

        // An unlocked level opens the video screen with the item's id and title; any other status
        // shows the purchase dialog.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as FamilyGameItem

            if (lockStatus == 0) {
                FamilyFameVideoActivity.skipTo(this, item.id, item.title)
            } else {
                BuyLevelDialog(this).show()
            }
        }

    }

    /**
     * This tells the base class which model type to create for the model used in getPageData.
     */
    override fun getModelClass(): Class<out FamilyGameModel> {
        return FamilyGameModel::class.java
    }

    /**
     * All three filter buttons are enabled or disabled together.
     */
    fun enableImage(enable: Boolean) {
        findViewById<FeedbackImageView>(R.id.all).isEnabled = enable
        findViewById<FeedbackImageView>(R.id.zero_to_three).isEnabled = enable
        findViewById<FeedbackImageView>(R.id.four_to_six).isEnabled = enable
    }
}
