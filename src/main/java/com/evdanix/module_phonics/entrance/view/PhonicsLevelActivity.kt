/*
 * Shows the phonics levels as pages of a custom pager, cross-fades the backdrop when the selected
 * page changes, and opens a level when its page is clicked. Data comes from the
 * PhonicsLevelResources model: the formal level picks the starting page, and the level info
 * decides whether a click opens a level or an experience-course dialog. Common resources are also
 * fetched up front. A page click goes through loadLevel, which opens the level at once when cached
 * data exists, or first downloads it behind a loading dialog. Background music is sent
 * BackgroundMusicManager dispatches around navigation and lifecycle changes.
 */
package com.evdanix.module_phonics.entrance.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.view.View
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.audio.isBackgroundMusicPlaying
import com.evdanix.module_library.utils.audio.switchBackgroundMusic
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.controller.PhonicsResourceDownloadListener
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog
import com.evdanix.module_phonics.entrance.adapter.PhonicsLevelPagerAdapter
import com.evdanix.module_phonics.entrance.checkpoint.PhonicsLevelResources
import com.evdanix.module_phonics.entrance.view.custom.PhonicsLevelViewPager
import com.evdanix.module_phonics.entrance.view.custom.ToExperienceCourseDialog
import com.evdanix.module_phonics.event.CompleteLevelEvent
import kotlinx.android.synthetic.main.phs_activity_level.*

class PhonicsLevelActivity : APresenter<PhonicsLevelResources>() {

    companion object {
        fun skipTo(context: Context) {
            val intent = Intent(context, PhonicsLevelActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val pagerAdapter = PhonicsLevelPagerAdapter(this)
    // Drawable shown last. changeBackground fades from it to the new one, so it must be updated
    // after every transition.
    private var currentBackgroundRes = R.mipmap.phs_level1_bg

    // Zero-based page index, not the level number: a formal level of 3 becomes 2 here. Each
    // CompleteLevelEvent moves it one page forward, and onResume then reselects it.
    private var currentLevel = 1

    //是否是购买课程
    private var buyFormalLevel:Boolean = true

    override fun setModel(): ModelProvider<PhonicsLevelResources> {
        return object : ModelProvider<PhonicsLevelResources> {

            override fun getModelClass(): Class<out PhonicsLevelResources> {
                return PhonicsLevelResources::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.phs_activity_level
            }

        }
    }

    override fun doCreate() {

        // Sets the click window used by checkClickAccess in onClick, so taps closer together than
        // this are dropped.
        setClickAccessPeriod(500)

        //点击事件设置
        setOnClickListener(this,img_back, card_bag, level_my_galaxy, play_back_music)

        //初始化ViewPager
        phonics_level_pager.apply {
            setOffscreenPageLimit(3)
            setSwitchCallBack {
                changeBackground(it)
            }
        }
        pagerAdapter.apply {
            slideToItemCallback = {
                phonics_level_pager.setCurrentItem(it)
            }
            // The adapter reports a zero-based position while loadLevel expects the 1-based level,
            // so page 0 loads level 1.
            onItemClickCallback = {
                loadLevel(it+1)
            }
        }
        phonics_level_pager.setAdapter(pagerAdapter)

        //获取当前等级并跳转到对应页面
        model.getFormalLevel {
            // A negative level leaves the pager on its first page.
            if (it < 0) return@getFormalLevel
            // Posted so the page change runs on a later pass of the pager's message queue, after
            // doCreate has attached the adapter.
            phonics_level_pager.post {
                currentLevel = it-1
                phonics_level_pager.setCurrentItem(currentLevel)
            }
        }

        //获取课程信息
        model.getLevelInfo {
            // buyFormalLevel stays true until this callback arrives, so a click before then is
            // treated as bought.
            buyFormalLevel = (it > 0)
        }

        //获取通用资源
        model.getCommonResources()

        //订阅解锁事件
        RxBus.getInstance().subscribeWithLifecycle(this@PhonicsLevelActivity) {
            // Only bumps the stored index. The pager moves to it on the next onResume.
            if (it is CompleteLevelEvent) {
                currentLevel++
            }
        }
    }

    // Takes the zero-based page index. Pages 0 to 2 each get their own backdrop, and every later
    // page shares the level 4 one; for example, index 5 shows phs_level4_bg.
    private fun changeBackground(level: Int) {
        pagerAdapter.onSelected(level)
        val backgroundRes = when(level) {
            0 -> R.mipmap.phs_level1_bg
            1 -> R.mipmap.phs_level2_bg
            2 -> R.mipmap.phs_level3_bg
            else -> R.mipmap.phs_level4_bg
        }
        // Layers the old and new drawables so startTransition fades between them over 600 ms
        // instead of swapping abruptly.
        val transDrawable = TransitionDrawable(arrayOf(getDrawable(currentBackgroundRes), getDrawable(backgroundRes)))
        level_background.setImageDrawable(transDrawable)
        transDrawable.startTransition(600)
        currentBackgroundRes = backgroundRes
    }

    override fun onResume() {
        // Syncs the music button's selected state with whether music is playing, before the
        // activity resumes.
        if (isBackgroundMusicPlaying()) {
            play_back_music.isSelected = true
            BackgroundMusicManager.dispatch(11)
        } else play_back_music.isSelected = false
        super.onResume()
        // Reapplies currentLevel, picking up any pages added by CompleteLevelEvent while the
        // activity was in the background.
        phonics_level_pager.selectPosition(currentLevel)
    }

    override fun onPause() {
        BackgroundMusicManager.dispatch(12)
        super.onPause()
    }

    override fun onClick(v: View) {
        // Drops clicks that fall inside the window set by setClickAccessPeriod.
        if (!checkClickAccess()) return
        when(v) {

            img_back -> onBackPressed()

            card_bag -> {
                BackgroundMusicManager.dispatch(12)
                CardBagActivity.skipTo(this)
            }

            level_my_galaxy -> {
                BackgroundMusicManager.dispatch(12)
                GalaxyListActivity.skipTo(this)
            }

            // The button's selected state mirrors the value switchBackgroundMusic returns.
            play_back_music -> play_back_music.isSelected = switchBackgroundMusic()

        }
    }

    // level is 1-based. A null resource stops here. Null data means there is no local copy, so the
    // zip is downloaded first; otherwise the level opens straight away.
    private fun loadLevel(level: Int) {
        model.getCommonResourcesWithCache(level) { resource, data ->
            //加载
            if (resource == null) return@getCommonResourcesWithCache
            if (data == null) { // 确认本地缓存不存在并下载
                // The dialog is given a callback that finishes this activity.
                val loadingDialog = PhonicsLoadingDialog(this, PhonicsLoadingDialog.LoadingModel.LETTER) { finish() }
                // Kept in a field for the download's lifetime and cleared in both onError and
                // onComplete.
                downloadListener = object : PhonicsResourceDownloadListener {
                    override fun onError() {
                        downloadListener = null
                        if (isActivityDead()) return
                        runOnUiThread {
                            loadingDialog.dismiss()
                            ToastUtils.showLong(this@PhonicsLevelActivity, getString(R.string.lib_error_data))
                        }
                    }

                    // Unlike the other callbacks, this one updates the dialog directly, without
                    // runOnUiThread.
                    override fun onProgressUpdate(progress: Int) {
                        if (isActivityDead()) return
                        loadingDialog.progressUpdate(progress)
                    }

                    override fun onComplete() {
                        downloadListener = null
                        if (isActivityDead()) return
                        //下载完成 查看本地缓存是否可用
                        PhonicsResourceManager.getCommonResourceData(resource.zipUrl, level)?.run {
                            runOnUiThread {
                                openLevel(level)
                            }
                            // The dialog is dismissed 500 ms after openLevel is queued, not at
                            // once.
                            mHandler.postDelayed({
                                loadingDialog.dismiss()
                            }, 500)
                        } ?: runOnUiThread {
                            loadingDialog.dismiss()
                            ToastUtils.showLong(this@PhonicsLevelActivity, getString(R.string.lib_error_data))
                        }
                    }
                }
                PhonicsResourceManager.downloadResource(resource.zipUrl, downloadListener)
                loadingDialog.show()
            } else {//更新数据 直接进行跳转
                openLevel(level)
            }
        }
    }

    private var downloadListener: PhonicsResourceDownloadListener? = null

    // When bought, only levels 1 to 4 open PlanetListActivity, and any other level does nothing.
    // Without a purchase, every level shows the experience-course dialog.
    private fun openLevel(level: Int) {
        if (buyFormalLevel){
            when (level) {
                1, 2, 3, 4 -> {
                    PlanetListActivity.skipTo(this, level)
                    BackgroundMusicManager.dispatch(12)
                }
            }
        }else{
            val dialog = ToExperienceCourseDialog(this@PhonicsLevelActivity)
            dialog.show()
        }
    }

}
