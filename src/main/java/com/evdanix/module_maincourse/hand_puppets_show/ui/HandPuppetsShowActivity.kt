/*
 * Shows a paged list of hand puppet shows, loading each page through the model and switching
 * background, title and list visibility depending on whether the result is empty or the request
 * fails. The base list activity drives loading through mLoadListDataHandler, and only a non-empty
 * result is passed to loadedData.onLoaded. Every resume calls refreshData(true). Tapping an item
 * child opens HandPuppetsShowMovieActivity when isLock is 0, otherwise it shows BuyLevelDialog.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.dialog.BuyLevelDialog
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.hand_puppets_show.adapter.HandPuppetsShowAdapter
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowData
import com.evdanix.module_maincourse.hand_puppets_show.presenter.HandPuppetsShowModel
import kotlinx.android.synthetic.main.mc_activity_hand_puppets_show.*

class HandPuppetsShowActivity :
    WrapListActivity<HandPuppetsShowModel, HandPuppetsShowData>() {

    companion object {
        /**
         * Starts the screen with no extras; the list is loaded on resume.
         */
        fun skipTo(context: Context) {
            context.startActivity(Intent(context, HandPuppetsShowActivity::class.java))
        }
    }

    override val extraContent: Int = R.layout.mc_activity_hand_puppets_show

    override var mAdapter: BaseQuickAdapter<HandPuppetsShowData, out BaseViewHolder> =
        HandPuppetsShowAdapter(this)

    override var mLoadListDataHandler: LoadListDataHandler<HandPuppetsShowData> =
        object : LoadListDataHandler<HandPuppetsShowData> {

            override fun getPageData(
                pageIndex: Int,
                pageSize: Int,
                showLoading: Boolean,
                loadedData: LoadedData<HandPuppetsShowData>,
                extraParams: MutableList<String>
            ) {
                // The first lambda handles a loaded result and the second a failure; the safe
                // calls skip a view when it is null.
                model.getHandPuppetsShowList({
                    // An empty result never reaches loadedData.onLoaded, and recyclerView keeps
                    // its current visibility, so a list hidden by an earlier failure stays hidden.
                    if(it.data.isEmpty()){
                        backGroundImageId = R.drawable.mc_hand_puppets_show_bg_empty
                        hand_puppets_show_title?.visibility =View.GONE
                    }else{
                        // Makes the list visible again after a failure branch hid it.
                        recyclerView?.visibility =View.VISIBLE
                        backGroundImageId = R.drawable.mc_hand_puppets_show_bg
                        hand_puppets_show_title?.visibility =View.VISIBLE
                        loadedData.onLoaded(it.data, it)
                    }
                }, {
                    recyclerView?.visibility =View.GONE
                    backGroundImageId = R.drawable.mc_hand_puppets_show_bg_empty
                    hand_puppets_show_title?.visibility =View.GONE
                })
            }
        }

    override fun onResume() {
        super.onResume()
        refreshData(true)
    }

    override fun initView() {
        super.initView()
        mAdapter.setOnItemChildClickListener { _, _, position ->
            kotlin.run {
                // Only isLock equal to 0 opens the show; 1 or any other value shows the dialog
                // instead.
                if(mAdapter.data[position].isLock ==0){
                    var intent =Intent(this,HandPuppetsShowMovieActivity::class.java)
                    intent.putExtra("hand_puppets_show_id",mAdapter.data[position].id)
                    intent.putExtra("hand_puppets_show_title",mAdapter.data[position].title)
                    intent.putExtra("hand_puppets_show_isEmpty",mAdapter.data[position].mIsEmpty)
                    startActivity(intent)
                }else{
                    BuyLevelDialog(this).show()
                }
            }
        }
    }

    override fun initExtraContent(v: View) {
        // Sets the background before the first load; getPageData then swaps it for the empty or
        // filled version.
        backGroundImageId = R.drawable.mc_hand_puppets_show_bg
    }

    // Gives the base class the model type that backs the model property used in getPageData.
    override fun getModelClass(): Class<out HandPuppetsShowModel> {
        return HandPuppetsShowModel::class.java
    }

}
