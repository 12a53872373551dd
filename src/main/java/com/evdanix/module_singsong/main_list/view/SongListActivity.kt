/*
 * Shows a paged list of songs in which each row is drawn either as a locked shell or as an opened
 * song with a round cover image, and unlocks a locked song after the user shares. Pages come from
 * SongListModel through mLoadListDataHandler, and the adapter binds rows with recyclerItemViewSet.
 * Pressing share in the dialog opened from a locked shell stores the row's position in
 * sharePosition. The next onResume reads that field in showSongDelay, asks the model to unlock the
 * song, plays the magic_stick animation and then shrinks and regrows the row with its new look.
 * The activity also sends background music codes on resume, pause and stop, keeps rows in step
 * with songs posted on RxBus, and reloads on a "refresh" event.
 */
package com.evdanix.module_singsong.main_list.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.i.EventChannel
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.share.ShareDialog
import com.evdanix.module_library.share.ShareDialogLauncher
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.ActivityStateUtils
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_singsong.R
import com.evdanix.module_singsong.details.view.SingSongDetailActivity
import com.evdanix.module_singsong.main_list.model.SongListModel
import com.evdanix.module_singsong.net.bean.SongBriefBean
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.ss_main_list_top_content.*

class SongListActivity : WrapListActivity<SongListModel, SongBriefBean>() {
    // Adapter position of the song whose share button was pressed, or -1 when no unlock is
    // pending; set by the share click listener and cleared by showSongDelay.
    private var sharePosition = -1
    override val canLoadMore: Boolean = true

    override val extraContent: Int?
        get() = null

    // Kept so that finish can stop the shrink-and-regrow animation if the activity closes while it
    // runs.
    private var scaleAnimatorSet: AnimatorSet? = null

    init {
        // Assigned in init, which runs during construction, so the layout is set before doCreate
        // and initView run.
        topExtraContent = R.layout.ss_main_list_top_content
    }

    // Rows use ss_main_list_item; only shell_close and shell_open are registered as child click
    // targets, so only those two reach the item-child listener below.
    override var mAdapter: BaseQuickAdapter<SongBriefBean, out BaseViewHolder> =
        object : BaseQuickAdapter<SongBriefBean, BaseViewHolder>(R.layout.ss_main_list_item) {
            // Binding goes through recyclerItemViewSet so the same code can redraw a row after an
            // unlock; the log records name, lock flag and the reused view's current scaleX.
            override fun convert(helper: BaseViewHolder, item: SongBriefBean) {
                val rootView = helper.itemView
                recyclerItemViewSet(rootView, item)
                LogUtil.logInfo(TAG, "${item.name}:${item.isLock}-${helper.itemView.scaleX}")
            }

            override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
                val ripperView = baseViewHolder.getView<View>(R.id.song_image_view)
                // The outline is computed from the view's width and height whenever it is
                // requested, so the clipped cover follows the image's laid-out size as an oval.
                ripperView.clipToOutline = true
                ripperView.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setOval(0, 0, view.width, view.height)
                    }
                }
                baseViewHolder.addOnClickListener(R.id.shell_close)
                baseViewHolder.addOnClickListener(R.id.shell_open)
                return baseViewHolder
            }
        }.apply {
            // Each child click passes through doOnUiThreadWithLogin before onItemChildClick sees
            // it.
            setOnItemChildClickListener { adapter, view, position ->
                doOnUiThreadWithLogin(Runnable { onItemChildClick(view, position, adapter) })
            }
        }

    private fun onItemChildClick(
        view: View,
        position: Int,
        adapter: BaseQuickAdapter<Any, BaseViewHolder>
    ) {
        // shell_close is the locked-row view and shell_open the unlocked one, matching which of
        // the two recyclerItemViewSet makes visible.
        when (view.id) {
            R.id.shell_close -> {
                // Storage read and write permissions are requested first; if the callback gets
                // false, no dialog is prepared.
                obtainPermission(Consumer<Boolean> { aBoolean ->
                    if (aBoolean) {
                        ShareDialogLauncher.prepareSharePicDialog(
                            this@SongListActivity,
                            object : ShareDialogLauncher.ShareDialogCallback {
                                override fun onSharePicPrepared(dialog: ShareDialog?) {
                                    dialog?.setShareClickListener(View.OnClickListener {
                                        // Only pressing share records the position, so closing the
                                        // dialog without sharing leaves sharePosition unchanged
                                        // and triggers no unlock.
                                        sharePosition = position
                                        val point = IntArray(2)
                                        view.getLocationInWindow(point)
                                        LogUtil.logInfo(
                                            "shell_close_info",
                                            "x:${point[0]},y:${point[1]},width:${view.width},hegiht:${view.height}"
                                        )
                                        // Places magic_stick at the tapped shell's top-left in
                                        // window coordinates; for a shell at (300, 540) it gets
                                        // x=300f and y=540f, values that are relative to
                                        // magic_stick's parent.
                                        magic_stick.x = point[0].toFloat()
                                        magic_stick.y = point[1].toFloat()
                                    })
                                    dialog?.setAnimationAble(true)
                                    dialog?.show()
                                }
                            },
                            R.layout.ss_share_dialog
                        )
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            // The whole current list and the tapped index are handed to the detail screen; the
            // cast expects the adapter data to be an ArrayList.
            R.id.shell_open -> SingSongDetailActivity.launch(
                this@SongListActivity,
                adapter.data as ArrayList<SongBriefBean>,
                position
            )
        }
    }

    // The two states are exclusive: 0 shows the open pill, open title and cover and hides the
    // closed ones, 1 does the reverse and hides the cover. Any other isLock value changes nothing,
    // so a recycled view keeps its last state.
    private fun recyclerItemViewSet(rootView: View, item: SongBriefBean) {
        val pill = rootView.findViewById<View>(R.id.shell_close)
        val pillOpen = rootView.findViewById<View>(R.id.shell_open)
        val tv = rootView.findViewById<TextView>(R.id.title_close_text_view)
        val tvOpen = rootView.findViewById<TextView>(R.id.title_open_text_view)
        val ripperView = rootView.findViewById<ImageView>(R.id.song_image_view)
        when (item.isLock) {
            0 -> {
                pill.visibility = View.GONE
                tv.visibility = View.GONE
                pillOpen.visibility = View.VISIBLE
                tvOpen.visibility = View.VISIBLE
                ripperView.visibility = View.VISIBLE
                tvOpen.text = item.name
                // The placeholder is used while loading and on error; locked rows load no image.
                GlideUtil.loadImage(
                    ripperView.context,
                    ripperView,
                    item.img,
                    R.drawable.ss_placeholder,
                    R.drawable.ss_placeholder
                )
            }
            1 -> {
                pill.visibility = View.VISIBLE
                tv.visibility = View.VISIBLE
                pillOpen.visibility = View.GONE
                tvOpen.visibility = View.GONE
                ripperView.visibility = View.GONE
                tv.text = item.name
            }
        }
    }

    // Forwards only start and limit to the model; isFirst and extraParams are not used. The list,
    // which may be null, goes to loadedData.onLoaded with null as the second argument.
    override var mLoadListDataHandler: LoadListDataHandler<SongBriefBean> =
        object : LoadListDataHandler<SongBriefBean> {
            override fun getPageData(
                start: Int,
                limit: Int,
                isFirst: Boolean,
                loadedData: LoadedData<SongBriefBean>,
                extraParams: List<String>
            ) {
                model.getPageData(
                    start,
                    limit,
                    object : DataLoader<List<SongBriefBean>> {
                        override fun loadData(t: List<SongBriefBean>?) {
                            loadedData.onLoaded(t, null)
                        }
                    }
                )
            }
        }

    override fun initView() {
        // Set before super.initView() so the base setup runs with this background.
        backGroundImageId = R.mipmap.ss_main_list_bg
        super.initView()
        recyclerView?.apply {
            clipToPadding = false
            // Left padding is a fifth of the screen width, e.g. 216 px on a 1080 px screen; with
            // clipToPadding off, rows still draw inside that padding while scrolling.
            setPadding(ScreenUtils.getScreenWidth(context) / 5, 0, 0, 0)
        }
    }

    /**
     * Unlocks the song whose share was confirmed and plays the unlock animation on its item.
     */
    private fun showSongDelay() {
        // The position is copied and the field reset before the asynchronous unlock, so another
        // onResume during the request does not unlock the same song twice.
        val c = sharePosition
        if (c != -1) {
            sharePosition = -1
            horizontalRefreshView?.interceptAllEventAndDoNothing = false
            val b = mAdapter.getItem(c)
            // The callback does not inspect the Result: any delivery marks the item unlocked in
            // memory and starts the effect. If there is no item at c, the id sent is the string
            // "null".
            model.unlockSong("${b?.id}", object : DataLoader<Result<Any>> {
                override fun loadData(t: Result<Any>?) {
                    b?.isLock = 0
                    magic_stick.visibility = View.VISIBLE
                    // The listener removes itself on its first end, so a later play of magic_stick
                    // does not repeat this unlock.
                    magic_stick.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            magic_stick.removeAnimatorListener(this)
                            magic_stick.cancelAnimation()
                            magic_stick.visibility = View.INVISIBLE
                            var itemViewTag: View? = null
                            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                            // findViewByPosition returns null when the row is not laid out, e.g.
                            // scrolled off screen; the lookup is retried when the shrink ends.
                            itemViewTag = layoutManager.findViewByPosition(c)
                            val scalePropertyX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
                            val scalePropertyY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                            val scaleAnimatorA =
                                ObjectAnimator.ofPropertyValuesHolder(
                                    itemViewTag,
                                    scalePropertyX,
                                    scalePropertyY
                                )
                            scaleAnimatorA.duration = 1000L
                            scaleAnimatorA.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    if (itemViewTag == null) {
                                        val layoutManager =
                                            recyclerView?.layoutManager as LinearLayoutManager
                                        itemViewTag = layoutManager.findViewByPosition(c)
                                        if (itemViewTag == null) {
                                            ExceptionUtil.report(Exception("ItemView is null.Position $c"))
                                        }
                                    }
                                    // The rebind happens while the row is at scale 0, so the
                                    // switch from locked shell to opened song is hidden.
                                    itemViewTag?.let { recyclerItemViewSet(it, b!!) }
                                }
                            })
                            // Regrows from 0 to 1.1 and back to 1 over 1200 ms, a 10% overshoot;
                            // with the 1000 ms shrink the row is busy 2200 ms after magic_stick
                            // finishes.
                            val scalePropertyX2 =
                                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
                            val scalePropertyY2 =
                                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
                            val scaleAnimatorB =
                                ObjectAnimator.ofPropertyValuesHolder(
                                    itemViewTag,
                                    scalePropertyX2,
                                    scalePropertyY2
                                )
                            scaleAnimatorB.duration = 1200L
                            scaleAnimatorB.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)
                                    // Interception was set to false before the unlock request and
                                    // is restored only here, after the regrow ends.
                                    horizontalRefreshView?.interceptAllEventAndDoNothing = true
                                }
                            })
                            scaleAnimatorSet = AnimatorSet()
                            // playSequentially starts scaleAnimatorB only after scaleAnimatorA
                            // ends, so the rebind in A's end listener comes before the regrow.
                            scaleAnimatorSet?.playSequentially(scaleAnimatorA, scaleAnimatorB)
                            scaleAnimatorSet?.start()
                        }
                    })
                    magic_stick.playAnimation()
                }
            })
        }
    }

    override fun getModelClass(): Class<out SongListModel> {
        return SongListModel::class.java
    }

    override fun doCreate() {
        // The voice listener and the delayed list reveal are set up before the first load, and the
        // RxBus and EventChannel subscriptions follow it.
        super.doCreate()
        setVoiceSwitchListener()
        showSongList()
        refreshData(true)
        registerCollectionChange()
        refreshProcessor()
    }

    override fun onResume() {
        super.onResume()
        // voice_status 0 in the share_app_data store shows the open icon and sends dispatch code
        // 11; any other value only shows the closed icon.
        if (PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0) == 0) {
            play_back_music.setImageResource(R.drawable.lib_voice_open)
            BackgroundMusicManager.dispatch(11)
        } else {
            play_back_music.setImageResource(R.drawable.lib_voice_close)
        }
        // Runs on every resume, which is where a share started from this screen is acted on once
        // the activity is back in front.
        showSongDelay()
    }

    override fun onPause() {
        BackgroundMusicManager.dispatch(12)
        super.onPause()
    }

    override fun onStop() {
        // Code 12 is sent again on stop only when the whole app has left the foreground.
        if (!ActivityStateUtils.isAppOnForeground(this)) {
            BackgroundMusicManager.dispatch(12)
        }
        super.onStop()
    }

    private fun setVoiceSwitchListener() {
        // switches the background music on or off
        periodClick(play_back_music, 3000, Consumer<View> { BackgroundMusicManager.switchVoice() })
    }

    private fun showSongList() {
        recyclerView?.apply {
            // The list stays hidden for 1000 ms before sliding in.
            visibility = View.INVISIBLE
            postDelayed({ showSongAnimation() }, 1000L)
        }
    }

    private fun showSongAnimation() {
        // X moves from one full width of the list to the right back to 0 while Y stays put, so a
        // 1080 px wide list enters from 1080 px right over 1000 ms.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        animation.duration = 1000L

        recyclerView?.visibility = View.VISIBLE
        recyclerView?.startAnimation(animation)
    }

    /**
     * 每一条收藏数据发生改变时调用
     */
    private fun registerCollectionChange() {
        // Only SongBriefBean events with a non-zero id are used. The first row with the same id is
        // replaced by the posted object and redrawn, and return@Consumer ends the scan there, so
        // later rows with a duplicate id stay stale; unmatched events are ignored.
        RxBus.getInstance().subscribeWithLifecycle(this, Consumer<Any> { changedSong ->
            if (changedSong is SongBriefBean) {
                LogUtil.logInfo(TAG, "accept changedSong")
                if (changedSong.id != 0) {
                    var index = 0
                    mAdapter.data.forEach {
                        if (it.id == changedSong.id) {
                            mAdapter.data[index] = changedSong
                            LogUtil.logInfo(TAG, "notify recyclerView $index is changed")
                            mAdapter.notifyItemChanged(index)
                            return@Consumer
                        }
                        ++index
                    }
                }
            }
        })
    }

    private fun refreshProcessor() {
        // Only the exact string "refresh" reloads from the first page; any other event is ignored.
        EventChannel.getInstance().subscribe(this, Consumer<Any> { action ->
            if ("refresh" == action) {
                refreshData(true)
            }
        })
    }

    override fun finish() {
        // Listeners are removed before cancel because cancelling an animator fires its end
        // callbacks, which would otherwise rebind a row or reset interception while the activity
        // is finishing.
        magic_stick.release()
        scaleAnimatorSet?.childAnimations?.forEach {
            LogUtil.logWarn("test", it.toString())
            it.removeAllListeners()
            it.cancel()
        }
        scaleAnimatorSet?.cancel()
        super.finish()
    }
}
