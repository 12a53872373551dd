/*
 * Shows a list of OralBean items in which locked items open a share dialog and unlocked items open
 * KsDetailActivity. The WrapListActivity base asks mLoadListDataHandler for data; it calls
 * KsListModel.getOralList, and LoadedDataCallback hands the Result back to LoadedData. Taps on an
 * item background first pass doOnUiThreadWithLogin, then onItemChildClick. onResume, toggleVoice
 * and the music button share the "voice_status" value in the "share_app_data" preferences, which
 * sets the button icon and the BackgroundMusicManager code sent. Each onResume also calls
 * refreshData(true).
 */
package com.evdanix.module_kidspeak.familySpeakList.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_kidspeak.R
import com.evdanix.module_kidspeak.familySpeakList.model.KsListModel
import com.evdanix.module_kidspeak.net.Bean.OralBean
import com.evdanix.module_kidspeak.view.KsDetailActivity
import com.evdanix.module_kidspeak.view.widget.KsShareDialog
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.extensionActivity.LoadListDataHandler
import com.evdanix.module_library.extensionActivity.LoadedData
import com.evdanix.module_library.extensionActivity.WrapListActivity
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.share.ShareDialogLauncher
import com.evdanix.module_library.share.SharePicCreator
import com.evdanix.module_library.analytics.UmengEventTracker
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.ActivityStateUtils
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import io.reactivex.functions.Consumer

/**
 * 亲子内容列表
 */
class FamilySpeakListActivity : WrapListActivity<KsListModel, OralBean>() {

    /**
     * The init block runs at construction, so topExtraContent is set before any lifecycle callback
     * of the activity runs.
     */
    init {
        topExtraContent = R.layout.ks_family_speak_list_top_content
    }

    override fun getModelClass(): Class<out KsListModel> {
        return KsListModel::class.java
    }

    override val extraContent = R.layout.ks_family_speak_list_bottom_content

    /**
     * Each row shows the lock drawable and mask when isLock is 1, and the unlock drawable with no
     * mask for any other value; the icon loads through GlideUtil.
     */
    override var mAdapter: BaseQuickAdapter<OralBean, out BaseViewHolder> =
        object :BaseQuickAdapter<OralBean,BaseViewHolder>(R.layout.ks_family_list_item_layout){
            override fun convert(helper: BaseViewHolder, item: OralBean) {
                val mBgImageView= helper.getView<ImageView>(R.id.bg_image_view)
                if (item.isLock==1){
                    mBgImageView.setImageResource(R.drawable.ks_main_list_item_lock)
                    helper.getView<View>(R.id.mask).visibility= View.VISIBLE
                }else{
                    mBgImageView.setImageResource(R.drawable.ks_main_list_unlock)
                    helper.getView<View>(R.id.mask).visibility=View.GONE
                }
                val mTitleTextView= helper.getView<TextView>(R.id.title_text_view)
                mTitleTextView.text=item.name
                val mPhotoImageView= helper.getView<ImageView>(R.id.photo_image_view)
                GlideUtil.loadImage(mPhotoImageView.context,mPhotoImageView,item.icon)

            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                val holder= super.onCreateViewHolder(parent, viewType)
                // Only bg_image_view is registered for child clicks, so this is the one view whose
                // taps reach the item-child listener below.
                holder.addOnClickListener(R.id.bg_image_view)
                return holder
            }
        }.apply {
            // Clicks go through doOnUiThreadWithLogin before the activity handles them, so
            // onItemChildClick runs only inside that wrapper.
            setOnItemChildClickListener { adapter, view, position ->
                doOnUiThreadWithLogin {
                    this@FamilySpeakListActivity.onItemChildClick(view, position)
                }
            }
        }

    /**
     * Returns early when checkClickAccess fails. getItem can return null for a position outside
     * the data, which the null check covers. isLock 0 opens details and any other value goes to
     * the share flow.
     */
    private    fun onItemChildClick(view: View, position: Int) {
        if (!checkClickAccess()) return
        if (view.id==R.id.bg_image_view){
            val               it =mAdapter.getItem(position)
            if (it!=null){
                if (it.isLock==0){
                    goDetail(it)
                }else{
                    // Locked items first request read and write external storage, and goShare runs
                    // from the Consumer callback.
                    obtainPermission(object : Consumer<Boolean> {
                        override fun accept(t: Boolean) {
                            onPermissionResult(t)
                        }

                        fun onPermissionResult(granted: Boolean) {
                            goShare(it)
                        }
                    }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                }
            }

        }
    }

    /**
     * Each page request calls getOralList the same way, whatever the values of offset, pageSize,
     * isFirst and extraParams.
     */
    override var mLoadListDataHandler: LoadListDataHandler<OralBean> =
        object :LoadListDataHandler<OralBean>{
            override fun getPageData(offset: Int, pageSize: Int, isFirst: Boolean, loadedData: LoadedData<OralBean>, extraParams: MutableList<String>) {
                model.getOralList(LoadedDataCallback(loadedData))
            }
        }

    /**
     * The generic T is cast to Result<List<OralBean>>, and both the data list and the whole Result
     * are passed to onLoaded.
     */
    class LoadedDataCallback<T>(private val loadedData: LoadedData<OralBean>) : DataLoader<T> {
        override fun loadData(t: T) {
            handleResult(t as Result<List<OralBean>>)
        }

        fun handleResult(result: Result<List<OralBean>>) {
            loadedData.onLoaded(result.data, result)
        }
    }

    /**
     * Sends code 12 to BackgroundMusicManager, then starts the detail screen with the item's id as
     * "oralId" and its isCollect flag.
     */
    private fun goDetail(item: OralBean) {
        BackgroundMusicManager.dispatch(12)
        var intent = Intent(this, KsDetailActivity::class.java)
        intent.putExtra("oralId", item.id)
        intent.putExtra("isCollect", item.isCollect)
        startActivity(intent)
    }
    private  fun goShare(item: OralBean) {
        // The dialog is built only when the share picture was prepared. Its share click sends the
        // id as a string to shareOral and, in that call's callback, logs
        // "share_speak__click_android" with the oralId.
        ShareDialogLauncher.prepareSharePic(this, object : SharePicCreator.SharePicCallback {
            override fun onSharePicPrepared(success: Boolean) {
                if (success) {
                    val shareDialog = KsShareDialog.create(
                        this@FamilySpeakListActivity, getString(com.evdanix.module_library.R.string.lib_shared_look), SharePicCreator.getKsSharePicPath(), false
                    )
                    shareDialog.setShareClickListener(View.OnClickListener {
                        val id = item.id
                        model.shareOral(id.toString(), DataLoader {
                            val dat = HashMap<String, String>()
                            dat["oralId"] = id.toString()
                            UmengEventTracker.trackWithParams(this@FamilySpeakListActivity, "share_speak__click_android", dat)
                        })
                    })
                    shareDialog.show()
                }
            }
        })
    }
    /**
     * When "voice_status" is absent, the default of 0 counts as on, so the open icon is shown and
     * code 11 is sent. Any non-zero value shows the close icon and sends nothing.
     */
    override fun onResume() {
        //开启背景音乐
        if (PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0) == 0) {
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_open)
        } else {
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_close)
        }
        if (PreferenceStoreCache.get("share_app_data").getInt("voice_status", 0) == 0) {
            BackgroundMusicManager.dispatch(11)
        }
        super.onResume()
        // Runs after super.onResume on every resume, so returning from details or sharing reloads
        // the list.
        refreshData(true)


    }

    override fun onStop() {
        // Code 12 is sent only when the whole app has left the foreground, not when another
        // activity of the app covers this one.
        if (!ActivityStateUtils.isAppOnForeground(this)) {
            BackgroundMusicManager.dispatch(12)
        }
        super.onStop()
    }

    override fun initView() {
        super.initView()
        val mRecyclerView= recyclerView
        mRecyclerView?.let {
            // With clipToPadding off, items scroll through the padded area. The left padding is a
            // tenth of the screen width, for example 1080 px gives 108 px.
            it.clipToPadding=false
            it.setPadding(ScreenUtils.getScreenWidth(baseContext)/10,it.paddingTop,it.paddingRight,it.paddingBottom)
        }
    }

    override fun initExtraContent(v: View) {
        super.initExtraContent(v)
        // Hands three firefly animation views and this activity to a new FamilyBgController.
        FamilyBgController().apply {
            init(findViewById<SimpleLottieAnimationView>(R.id.firefly_one),findViewById<SimpleLottieAnimationView>(R.id.firefly_three),findViewById<SimpleLottieAnimationView>(R.id.firefly_six),this@FamilySpeakListActivity)
        }
    }

    private fun setVoiceSwitchListener() {
        // The music button's clicks go through periodClick with 3000 before toggleVoice runs.
        periodClick(get(R.id.play_back_music), 3000, Consumer<View> {
            //音乐开启和关闭
            toggleVoice(it)
        })

    }

    private fun toggleVoice(view: View) {
        // Here the default is -1, so only a stored 0 counts as on. 0 becomes 1, sends 12 and shows
        // the close icon. Any other value becomes 0, sends 11 and shows the open icon.
        if (PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1) == 0) {
            PreferenceStoreCache.get("share_app_data").put("voice_status", 1).apply()
            BackgroundMusicManager.dispatch(12)
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_close)
        } else {
            PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply()
            BackgroundMusicManager.dispatch(11)
            (get(R.id.play_back_music) as ImageView).setImageResource(R.drawable.lib_voice_open)
        }
    }

    /**
     * The voice listener is attached after the base class has set up the top extra content.
     */
    override fun initTopExtraContent(v: View) {
        super.initTopExtraContent(v)
        setVoiceSwitchListener()
    }
}
