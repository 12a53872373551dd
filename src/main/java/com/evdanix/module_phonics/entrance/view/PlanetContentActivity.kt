/*
 * Shows the content page for one word of a planet. It reads the level, planet and word index from
 * the launching intent, then picks a level-specific UI controller, which supplies the background,
 * title animation, word table and pager setup. On every resume it asks the model for the page
 * content and hands it to the controller before building the pager. Separately, it loads resource
 * records, tags each with the word and star number, starts their downloads and saves them on the
 * IO dispatcher. Controllers call back into showCurrentPage and playAudio to drive title audio,
 * the title bitmap and the arrows, and both players are released on destroy.
 */
package com.evdanix.module_phonics.entrance.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evdanix.module_library.decouple.CoroutineActivity
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.extensions.toBitmap
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean
import com.evdanix.module_phonics.entrance.checkpoint.PlanetContentModel
import com.evdanix.module_phonics.entrance.manager.PlanetContentLevel1Controller
import com.evdanix.module_phonics.entrance.manager.PlanetLevel2Controller
import com.evdanix.module_phonics.entrance.manager.PlanetContentLevel3Controller
import com.evdanix.module_phonics.entrance.manager.PlanetContentLevel4Controller
import com.evdanix.module_phonics.entrance.manager.PlanetContentUIController
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlanetContentActivity: CoroutineActivity<PlanetContentModel>(){

    // 关卡级别，决定使用哪个UI控制器
    private var level = 0
    // 行星类型
    private var fromPlanet = 1
    // 第几个单词
    private var wordIndex  = 0

    /**
     * Holds the raw audio resource id of the current page's title, not a pager position; tapping
     * the title replays it.
     */
    private var currentIndex = 0

    private var contentBean: PlanetContentBean? = null

    // 行星内容页UI控制器
    private lateinit var uiController: PlanetContentUIController

    // 下载单词流程
    private var modelData : List<PhonicsResource>? = null

    /**
     * Lazy, so the second player is only created the first time audioPlayer2 is read; it plays the
     * shared title sound alongside modelPlayer.
     */
    private val audioPlayerDelegate = lazy { QueuedMediaPlayer(null) }
    private val audioPlayer2: QueuedMediaPlayer get() = audioPlayerDelegate.value
    // 播放当前页的音频资源
    private val modelPlayer: QueuedMediaPlayer = QueuedMediaPlayer(null)

    /**
     * Set from the templates of the loaded resources; when several items match, the last one wins,
     * and it stays empty if none match.
     */
    var wordPlayType : String = ""

    override fun setModel(): DoAttach<PlanetContentModel> = object : DoAttach<PlanetContentModel>{
        override fun getModelClass() = PlanetContentModel::class.java
        override fun getRootLayoutId() = R.layout.phs_activity_planet_conent_layout
    }

    /**
     * readIntentExtras must run first, because the controller factory switches on level and the
     * background depends on fromPlanet and wordIndex.
     */
    override fun doCreate() {
        readIntentExtras()
        uiController = obtainUIController()
        findViewById<BackgroundImageView>(R.id.bg_image_view)
            .setImageResource(uiController.initBackground(fromPlanet, wordIndex))

        val titleView: SimpleLottieAnimationView = findViewById(R.id.planet_title)
        titleView.setResDir(uiController.titleLottie)

        setOnClickListener(
             this,
            findViewById<FeedbackImageView>(R.id.img_back),
            findViewById<SimpleLottieAnimationView>(R.id.planet_title),
            findViewById<TypefaceTextView>(R.id.planet_arrow_left),
            findViewById<TypefaceTextView>(R.id.planet_arrow_right),
            findViewById<TypefaceTextView>(R.id.study_report)
        )

        // The subscription is bound to this activity's lifecycle; only
        // ReviewParkSpaceToPictureBookEvent is handled, and it closes the page, while other events
        // are ignored.
        RxBus.getInstance().subscribeWithLifecycle(this) {
            when (it) {
                is ReviewParkSpaceToPictureBookEvent -> {
                    finish()
                }
            }
        }
    }

    /**
     * Missing extras fall back to level 0, planet 1 and word 0; level 0 then gets the level-1
     * controller.
     */
    private fun readIntentExtras() {
        level    = intent.getIntExtra("level", 0)
        fromPlanet = intent.getIntExtra("fromPlanet", 1)
        wordIndex  = intent.getIntExtra("wordIndex", 0)
    }

    // --- UI控制器工厂方法
    private fun obtainUIController(): PlanetContentUIController {
        // For example, level 0 or 5 falls into else and uses the same controller as level 1.
        return when (level) {
            1 -> PlanetContentLevel1Controller(this)
            2 -> PlanetLevel2Controller(this)
            3 -> PlanetContentLevel3Controller(this)
            4 -> PlanetContentLevel4Controller(this)
            // 其他level默认使用第一关的控制器
            else -> PlanetContentLevel1Controller(this)
        }
    }


    /**
     * Both loads run in onResume, so they repeat each time the page returns to the foreground. The
     * word is looked up as getWords()[fromPlanet][wordIndex], so both indexes must be within the
     * controller's table.
     */
    override fun onResume() {
        super.onResume()
        // 加载内容数据
        model.loadContent(level, Companion.getStarNum(level,fromPlanet), uiController.getWords()[fromPlanet][wordIndex]) { data: PlanetContentBean? ->
            if (data != null) {
                // Data is stored on the controller before setupPager so that the controller has
                // mContentData when it builds the pages; when no data arrives, a toast is shown
                // and the page closes.
                contentBean = data
                uiController.mContentData = data // 传递数据给UI控制器
                setupPager() // 在数据加载完成后设置ViewPager
            } else {
                ToastUtils.showLong(this,getString(R.string.lib_no_data))
                finish()
            }
        }

        // 下载单词流程
        model.loadResources(Companion.getStarNum(level,fromPlanet), uiController.getWords()[fromPlanet][wordIndex]) {
            modelData = it
            modelData?.run {
                forEach { item->
                    item.plate = Companion.getDataSaveFrom(level,fromPlanet, uiController.getWords()[fromPlanet][wordIndex])
                    if (item.template == "playCollect") {
                        wordPlayType = "playCollect"
                    } else if (item.template == "playFollow") {
                        wordPlayType = "playFollow"
                    }
                    PhonicsResourceManager.downloadResource(item.zipUrl)
                }
                // Runs in the activity's coroutine scope on the IO dispatcher and saves the whole
                // list in one call, off the main thread.
                launch(Dispatchers.IO){
                    StarkidsDatabase.getInstance().phonicsResourceDataDao.save(this@run)
                }
            }
        }
    }

    private fun setupPager() {
        // Sets the 500 ms window that checkClickAccess enforces in onClick, once the pager exists.
        setClickAccessPeriod(500)
        val viewPager = findViewById<ViewPager>(R.id.planet_viewpager)
        // 初始化ViewPager的逻辑被委托给了具体的UI控制器
        uiController.initPageView(viewPager, fromPlanet, wordIndex)
    }


    /**
     * 更新标题文本
     */
    private fun showTitleText(titleText: String) {

        // A throwaway FrameLayout is passed as parent so the layout's params resolve without
        // attaching; the text view is rendered to a bitmap and replaces the Lottie image asset
        // "image_0".
        val textView = layoutInflater.inflate(
            R.layout.phs_lottie_picture_park_practice_title,
            FrameLayout(this),
            false
        ) as TextView
        textView.text = titleText

        findViewById<SimpleLottieAnimationView>(R.id.planet_title)
            .addBitmap("image_0", textView.toBitmap())
    }

    /**
     * 显示当前页面内容
     */
    fun showCurrentPage(
        titleAudio: Int,
        titleText: String,
        leftArrowVisible: Boolean,
        rightArrowVisible: Boolean
    ) {
        // Remembered so that a title tap can replay the same clip; the page clip and the shared
        // title sound then start together on separate players.
        currentIndex = titleAudio
        modelPlayer.playRawResource(titleAudio)
        audioPlayer2.playRawResource(R.raw.phs_planet_content_title_audio)
        showTitleText(titleText)

        findViewById<TypefaceTextView>(R.id.planet_arrow_left).visibility =
            if (leftArrowVisible) View.VISIBLE else View.GONE

        findViewById<TypefaceTextView>(R.id.planet_arrow_right).visibility =
            if (rightArrowVisible) View.VISIBLE else View.GONE

    }

    /**
     * 播放音频并在播放完成后回调
     * @param audio 要播放的音频资源ID
     * @param endListener 播放结束后的回调
     */
    fun playAudio(audio: Int, endListener: () -> Unit) {
        // Clicks on the root are blocked while the clip plays and come back 100 ms after
        // completion.
        findViewById<StarKidsConstraintLayout>(R.id.mRootView).setClickEnable(false)
        // 播放音频
        modelPlayer.playRawResource(audio)

        // The listener is registered after playback starts and clears itself in onCompletion, so
        // each call gets one completion callback and endListener runs before clicks are
        // re-enabled.
        modelPlayer.setListener(object : QueuedMediaPlayer.PlaybackListener {
            override fun onCompletion() {
                modelPlayer.setListener(null)
                endListener()
                rootView.postDelayed({
                    findViewById<StarKidsConstraintLayout>(R.id.mRootView).setClickEnable(true)
                }, 100)
            }
        })
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        // Taps inside the throttle window are dropped after the base handling.
        if (!checkClickAccess()) return // 防止抖动
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.planet_title -> {
                modelPlayer.playRawResource(currentIndex)
                audioPlayer2.playRawResource(R.raw.phs_planet_content_title_audio)
                findViewById<SimpleLottieAnimationView>(R.id.planet_title).playAnimation()
            }
            R.id.planet_arrow_left -> {
                val viewPager = findViewById<ViewPager>(R.id.planet_viewpager)
                // Clamped at 0, so tapping left on the first page stays there.
                viewPager.setCurrentItem(
                    Math.max(0, viewPager.currentItem - 1),
                    true
                )
            }
            R.id.planet_arrow_right -> {
                val viewPager = findViewById<ViewPager>(R.id.planet_viewpager)
                viewPager.setCurrentItem(
                    Math.min(viewPager.currentItem + 1, (viewPager.adapter?.count ?: 0) - 1),
                    true
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both players have their listeners detached before release, so a pending completion
        // cannot call back into a destroyed page.
        audioPlayer2.setListener(null)
        audioPlayer2.release()

        modelPlayer.setListener(null)
        modelPlayer.release()

        PhonicsResourceManager.releaseCachedResource()
    }

    companion object {

        /**
         * The extra keys must match those read in readIntentExtras.
         */
        fun skipTo(context: Context, level: Int, from: Int, index: Int) {
            val intent = Intent(context, PlanetContentActivity::class.java)
            intent.putExtra("level", level)
            intent.putExtra("fromPlanet", from)
            intent.putExtra("wordIndex", index)
            context.startActivity(intent)
        }

        fun getDataSaveFrom(level: Int, from: Int, word: String): String{
            // Joins the word and its star number with a comma; this becomes each resource's plate.
            return "$word,${getStarNum(level, from)}"
        }

        /**
         * 根据关卡级别和行星获取对应的星球序号
         */
        fun getStarNum(level: Int, from: Int): Int{
            // Offsets planets into one global numbering, for example level 3 from planet 2 gives
            // 19, and any other level is numbered like level 1.
            return when(level){
                1 -> 1 + from
                2 -> 8 + from
                3 -> 17 + from
                4 -> 23 + from
                else -> 1 + from
            }
        }

    }

}
