/*
 * Shows the movie list for one hand puppet show, using the show id, title and empty flag read from
 * the launching intent. initData reads those extras, then calls refreshData(true); pages are
 * requested through the loader object, which asks the model for the movie list. A non-empty result
 * fills the adapter and shows the title group on the movie background. An empty list or a failed
 * call switches to the empty background and hides the title. An RxBus subscription tied to the
 * activity's lifecycle unlocks items, and tapping a child view of an unlocked item opens the
 * player screen.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui

import android.view.View
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.hand_puppets_show.adapter.HandPuppetsShowMovieAdapter
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowMovieData
import com.evdanix.module_maincourse.hand_puppets_show.event.UnlockEvent
import com.evdanix.module_maincourse.hand_puppets_show.presenter.HandPuppetsShowMovieModel
import io.reactivex.functions.Consumer

class HandPuppetsShowMovieActivity : WrapListActivity<HandPuppetsShowMovieModel, HandPuppetsShowMovieData>() {
    /**
     * Taken from the intent; when true, the loader never calls the model and goes straight to the
     * empty state.
     */
    var isEmpty = false
    /**
     * Stays null until initExtraContent finds it, so visibility changes use ?. and do nothing
     * before then.
     */
    var titleGroup: Group? = null
    /**
     * Stays -1 when the intent carries no show id.
     */
    var showId = -1
    var title = ""

    override val extraContent: Int? = R.layout.mc_activity_hand_puppets_movie_show
    override var mAdapter: BaseQuickAdapter<HandPuppetsShowMovieData, out BaseViewHolder> = HandPuppetsShowMovieAdapter(this)
    override var mLoadListDataHandler: LoadListDataHandler<HandPuppetsShowMovieData> = object : LoadListDataHandler<HandPuppetsShowMovieData> {
        // pageIndex and pageSize are not used; each call fetches the whole list for showId in one
        // model request.
        override fun getPageData(pageIndex: Int, pageSize: Int, showLoading: Boolean, loadedData: LoadedData<HandPuppetsShowMovieData>, extraParams: List<String>) {
            if (isEmpty) {
                showEmpty()
            } else {
                // The first lambda handles a response and the second handles a failure; a failure
                // is shown the same way as an empty list.
                model.getMovieList(showId, {
                    if (it.data.isEmpty()) {
                        showEmpty()
                    } else {
                        backGroundImageId = R.drawable.mc_hand_puppets_show_movie_bg
                        titleGroup?.visibility = View.VISIBLE
                        // Hands over the item list together with the full response object.
                        loadedData.onLoaded(it.data, it)
                    }

                }, {
                    showEmpty()
                })
            }
        }

    }


    override fun getModelClass(): Class<out HandPuppetsShowMovieModel> {
        return HandPuppetsShowMovieModel::class.java
    }

    /**
     * Only the background and the title change here; loadedData.onLoaded is not called, so the
     * list is not updated.
     */
    fun showEmpty() {
        backGroundImageId = R.drawable.mc_hand_puppets_show_bg_empty
        titleGroup?.visibility = View.GONE
    }
    override fun onResume() {
        super.onResume()

    }

    override fun initData() {
        super.initData()
        showId = intent.getIntExtra("hand_puppets_show_id", -1)
        title = intent.getStringExtra("hand_puppets_show_title")
        isEmpty = intent.getBooleanExtra("hand_puppets_show_isEmpty", false)
        refreshData(true)
        // Unlock the item that follows the one reported by the event
        RxBus.getInstance().subscribeWithLifecycle(this, Consumer<Any> {
            if (it is UnlockEvent) {
                val index = it.position
                try {
                    // For example, an event with position 2 unlocks item 3; if position is the
                    // last index, index + 1 is out of range, the exception is logged and no item
                    // changes.
                    mAdapter.data[index + 1].setLock(0)
                    mAdapter.notifyItemChanged(index + 1)
                } catch (e: IndexOutOfBoundsException) {
                    ExceptionUtil.logException(e)
                }
            }
        })
    }


    override fun initView() {
        super.initView()
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Only items whose lock value is 0 open; taps on locked items are ignored.
                if (mAdapter.data[position].isLock() == 0) {
                    EnjoyHandPuppetsShowActivity.skipTo(this@HandPuppetsShowMovieActivity, mAdapter.data, position)
                }
            }
        })
    }

    override fun initExtraContent(v: View) {
        // Sets the movie background before any data arrives; getPageData may later switch it to
        // the empty background.
        backGroundImageId = R.drawable.mc_hand_puppets_show_movie_bg
        titleGroup = v.findViewById(R.id.hand_puppets_show_movie_title_group)
        v.findViewById<TypefaceTextView>(R.id.hand_puppets_show_movie_title).text = title
    }

}
