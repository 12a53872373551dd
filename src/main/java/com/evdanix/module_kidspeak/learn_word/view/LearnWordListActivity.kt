/*
 * Shows a list of word-learning items loaded through LearnWordListModel and draws each one as a
 * locked or unlocked card. Tapping an unlocked card opens LearnWordCartoonActivity. Tapping a
 * locked card asks for storage permissions and then opens a share dialog; pressing share there
 * asks the model to request the item's animation. The activity also keeps a background-music
 * toggle in step with the "voice_status" preference. onResume draws the icon and starts the music
 * when the status is 0, the top button flips the status, and goDetail and onStop pause the music.
 * The last loaded list is kept so that the cartoon screen gets the whole list along with the
 * chosen item.
 */
package com.evdanix.module_kidspeak.learn_word.view

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_kidspeak.R
import com.evdanix.module_kidspeak.familySpeakList.view.FamilyBgController
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordItem
import com.evdanix.module_kidspeak.learn_word.model.LearnWordListModel
import com.evdanix.module_kidspeak.view.widget.KsShareDialog
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.share.ShareDialogLauncher
import com.evdanix.module_library.share.SharePicCreator
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.ActivityStateUtils
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import io.reactivex.functions.Consumer

class LearnWordListActivity : WrapListActivity<LearnWordListModel, LearnWordItem>() {

    /**
     * This runs at construction, so topExtraContent is already set when the inherited activity
     * lifecycle starts.
     */
    init {
        topExtraContent = R.layout.ks_family_speak_list_top_content
    }

    /**
     * This holds the last list the model returned. It stays null until the first load, and
     * goDetail does nothing while it is null.
     */
    private var learnWordItems: List<LearnWordItem>? = null
    override var mLoadListDataHandler: LoadListDataHandler<LearnWordItem> = object : LoadListDataHandler<LearnWordItem> {
        override fun getPageData(pageIndex: Int, pageSize: Int, refresh: Boolean, loadedData: LoadedData<LearnWordItem>, extraParams: List<String>) {
            // pageIndex, pageSize, refresh and extraParams are not passed on, so each call loads
            // the whole list again. A null result from the model throws at the !!.
            model.loadData {
                this@LearnWordListActivity.learnWordItems = it!!.data
                loadedData.onLoaded(it.data, it)
            }
        }
    }

    override var mAdapter: BaseQuickAdapter<LearnWordItem, out BaseViewHolder> = object : BaseQuickAdapter<LearnWordItem, BaseViewHolder>(R.layout.ks_family_list_item_layout) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // This registers the background image as a child-click target, so taps on it reach the
            // listener set in the second init block.
            holder.addOnClickListener(R.id.bg_image_view)
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: LearnWordItem) {
            val bgIv = helper.getView<ImageView>(R.id.bg_image_view)
            // 0 ，已开启  1，未开启  "isLock": 1,

            if (item.isLock == 1) {
                // Only isLock == 1 shows the lock artwork and the mask. Every other value, 0
                // included, is drawn as unlocked.
                bgIv.setImageResource(R.drawable.ks_main_list_item_lock)
                val mask = helper.getView<View>(R.id.mask)
                mask.visibility = View.VISIBLE
            } else {
                bgIv.setImageResource(R.drawable.ks_main_list_unlock)
                val mask = helper.getView<View>(R.id.mask)
                mask.visibility = View.GONE
            }
            val titleTv = helper.getView<TextView>(R.id.title_text_view)
            titleTv.text = item.name

            val photoIv = helper.getView<ImageView>(R.id.photo_image_view)
            GlideUtil.loadImage(photoIv.context, photoIv, item.icon)

        }
    }
    /**
     * Kotlin runs initialisers in the order they are declared, so this block must stay after
     * mAdapter. If it were placed above mAdapter, it would read a property that has not been
     * assigned yet.
     */
    init {
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The click is not handled directly; it is wrapped in a Runnable and given to
                // doOnUiThreadWithLogin.
                doOnUiThreadWithLogin(Runnable { onItemChildClick2(view, position) })
            }
        })
    }

    private fun onItemChildClick2(view: View, position: Int) {
        // The method returns without doing anything when checkClickAccess reports false.
        if (!checkClickAccess()) {
            return
        }
        when (view.id) {
            (R.id.bg_image_view) -> {
                val item = mAdapter.getItem(position)
                item?.let {

                    // isLock 0 opens the detail screen, and any other value takes the share path.
                    // For example, with isLock = 1 the permissions are requested, and the callback
                    // calls goShare without reading the Boolean it receives.
                    if (it.isLock == 0) {
                        goDetail(it)
                    } else {
                        obtainPermission(object : Consumer<Boolean> {
                            override fun accept(t: Boolean?) {
                                goShare(it)
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)

                    }
                }
            }
        }
    }

    private fun goShare(item: LearnWordItem) {
        // The dialog is built only after the share picture reports prepared. If prepared is false,
        // nothing is shown.
        ShareDialogLauncher.prepareSharePic(this@LearnWordListActivity, object : SharePicCreator.SharePicCallback {
            override fun onSharePicPrepared(prepared: Boolean) {
                if (prepared) {
                    val shareText = this@LearnWordListActivity.getString(com.evdanix.module_library.R.string.lib_shared_look)
                    val shareDialog = KsShareDialog.create(this@LearnWordListActivity, shareText, SharePicCreator.getKsSharePicPath(), false)

                    shareDialog.setShareClickListener(View.OnClickListener {
                        // The dialog's share click sends the item's animationId, as a string, to
                        // the model.
                        model.requestAnimation(item.animationId.toString())
                    })

                    shareDialog.show()
                }
            }
        })
    }

    private fun recyclerViewRefreshConfig() {
        val playViewBtn = get<View>(R.id.play_back_music)

        //播放音乐／停止音乐
        this.periodClick(playViewBtn, 3000, Consumer {
            // The default here is -1, so a status that was never stored falls into the else
            // branch. In that case the code stores 0, dispatches 11 and shows the open icon.
            // onResume reads the same key with a default of 0, so both places treat an unset
            // status as playing.
            val voiceStatus = PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1)
            if (voiceStatus == 0) {// 0播放  1暂停
                PreferenceStoreCache.get("share_app_data").put("voice_status", 1).apply()
                // A status of 0 becomes 1, dispatches 12 and shows the closed icon. The else
                // branch reverses this.
                BackgroundMusicManager.dispatch(12)
                (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_close)
            } else {
                PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply()
                BackgroundMusicManager.dispatch(11)
                (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_open)

            }


        })


    }


    override fun getModelClass(): Class<out LearnWordListModel> = LearnWordListModel::class.java


    //播放背景音乐
    //  0 播放  1暂停
    //  BackgroundMusicManager.dispatch(11)  播放

    //  BackgroundMusicManager.dispatch(12)  暂停
    override fun onResume() {
        // The icon is set before super.onResume. The status is read twice with the same default of
        // 0.
        val voiceStatusa = PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)
        if (voiceStatusa == 0) {
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_open)
        } else {
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_close)
        }
        val voiceStatus = PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0)
        if (voiceStatus == 0) {
            // Music is started only when the status is 0. A status of 1 leaves the music as it is.
            BackgroundMusicManager.dispatch(11)
        }
        super.onResume()



        // Every resume reloads the list, and the load handler then replaces learnWordItems.
        refreshData(true)

    }


    private fun goDetail(item: LearnWordItem) {
        // The music is paused before the cartoon screen opens. onResume starts it again on return
        // if the status is still 0.
        BackgroundMusicManager.dispatch(12)

        learnWordItems?.let {
            // The cast needs the model's data to be an ArrayList at runtime; any other List type
            // throws ClassCastException here.
            LearnWordCartoonActivity.start(this@LearnWordListActivity, item, it as ArrayList<LearnWordItem>)
        }

    }

    override fun onStop() {
        // The music is paused only when the whole app has left the foreground. Moving to another
        // screen of this app does not trigger it.
        if (!ActivityStateUtils.isAppOnForeground(this)) {
            BackgroundMusicManager.dispatch(12)
        }
        super.onStop()
    }

    override fun initView() {
        super.initView()
        recyclerView?.let {
            it.clipToPadding = false
            // The left padding becomes one tenth of the screen width; for example, a screen 1080
            // px wide gives 108 px. With clipToPadding false, items can scroll through that
            // padding.
            it.setPadding(ScreenUtils.getScreenWidth(baseContext) / 10, it.paddingTop, it.paddingRight, it.paddingBottom)
        }
    }

    /**
     * This bottom layout holds the firefly views that initExtraContent finds and animates.
     */
    override val extraContent: Int = R.layout.ks_family_speak_list_bottom_content

    /**
     * 对包裹部分进行处理。
     */
    override fun initExtraContent(v: View) {
        super.initExtraContent(v)
        val mFamilyBgController = FamilyBgController()
        val fireflyOneView = findViewById<SimpleLottieAnimationView>(R.id.firefly_one)
        val fireflyThreeView = findViewById<SimpleLottieAnimationView>(R.id.firefly_three)
        val fireflySixView = findViewById<SimpleLottieAnimationView>(R.id.firefly_six)
        // The three firefly views are looked up on the activity, not on v, and passed to
        // FamilyBgController together with the activity.
        mFamilyBgController.init(fireflyOneView, fireflyThreeView, fireflySixView, this)


    }

    override fun initTopExtraContent(v: View) {
        super.initTopExtraContent(v)
        // The music toggle is wired here, once the top content has been initialised.
        recyclerViewRefreshConfig()

    }

}
