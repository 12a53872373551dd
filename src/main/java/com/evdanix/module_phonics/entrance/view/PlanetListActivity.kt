/*
 * Shows a phonics level as a horizontal row of planets, each split into numbered balls (debris),
 * and routes ball clicks to content, purchase or lock notices. doCreate reads the level and
 * experience flag, fixes the planet counts and audio table, then binds every planet with the
 * initial -1 indices, which leaves them all locked. Each onResume after creation or a new intent
 * asks the model for the checkpoint. It turns lightNum and splashIndex into planet/debris pairs
 * and then rebinds, plays a planet transition, or plays the level-end animation. Which of these
 * runs depends on isPlanetComplete, which an RxBus CompletePlanetEvent sets and the transition
 * paths clear.
 */
package com.evdanix.module_phonics.entrance.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.evdanix.module_library.decouple.CoroutineActivity
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.flutter.toFlutterPage
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.h.RxPermissions
import com.evdanix.module_library.retrofit.net.NoNetView
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.AnimationHelper
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.VideoDialog
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.bean.StarInfo
import com.evdanix.module_phonics.entrance.checkpoint.PlanetListModel
import com.evdanix.module_phonics.entrance.view.custom.BuyPhonicsCourseDialog
import com.evdanix.module_phonics.entrance.view.custom.PlanetItemView
import com.evdanix.module_phonics.event.CompleteLevelEvent
import com.evdanix.module_phonics.event.CompletePlanetEvent
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.phs_activity_planet_list.*

class PlanetListActivity : CoroutineActivity<PlanetListModel>() {

    override fun setModel(): DoAttach<PlanetListModel> = object : DoAttach<PlanetListModel> {
        override fun getModelClass() = PlanetListModel::class.java
        override fun getRootLayoutId() = R.layout.phs_activity_planet_list
    }

    // Built on first use and initialised in the same step; audio, Lottie and rotation playback in
    // this screen all go through it.
    private val avLifecycleManager by lazy { AVLifecycleManager(this).apply { this.initManager() } }
    private val mPlayer by lazy { QueuedMediaPlayer(null) }

    // Set in doCreate and onNewIntent; nothing here resets it, so every onResume from then on
    // refetches the checkpoint.
    private var needGetNewCheckpoint = false//  重新拿过checkpoint来刷新页面
    private var isExperience = false//  是否是体验关卡

    // Set only by the RxBus subscription in doCreate and cleared by lastHurrah or switchToNext, so
    // it carries one completion across to the next checkpoint refresh.
    private var isPlanetComplete: Boolean = false//  完成一个星球或能量槽
    // One row per planet and one entry per debris, indexed as
    // audios[planetIndex][debrisIndexInPlanet] in goToDebris.
    private lateinit var audios: Array<Array<Int>>// 音频数据
    // 当前解锁的星球及碎片下标
    private var splashPlanetIndex = -1
    // Both stay -1 until the first checkpoint arrives; configPlanets treats a planet index greater
    // than splashPlanetIndex as locked, so at -1 every planet starts locked.
    private var splashDebrisIndexInPlanet = -1
    // 点亮球， 当前完成
    private var lightPlanetIndex = -1
    // With lightPlanetIndex at -1 no planet is below it, so before the first refresh no planet is
    // bound as lit.
    private var lightDebrisIndexInPlanet = -1

    // Action tag given to the no-network view; onRequest retries only when the view reports this
    // same tag.
    private var reRequestTag = "getCheckpoint"
    private var level = 1
    // Total number of balls in the level; configParameters overwrites both defaults before
    // anything reads them.
    private var allPlanetCount = 40
    private var allPlanetFragmentCount = 7
    private var starInfo = StarInfo()

    override fun doCreate() {
        // A missing is_experience extra counts as experience mode here, while skipTo always writes
        // the extra and defaults it to false.
        level = intent.getIntExtra("Level", 1)
        isExperience = intent.getBooleanExtra("is_experience", true)

        if (isExperience) {
            // Experience mode shows a single planet, so the row is centred instead of starting at
            // the left edge.
            val layout = findViewById<LinearLayout>(R.id.list_container)
            val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
        }

        setClickAccessPeriod(2000)
        // Must run before initAudios and configPlanets, because it sets the planet counts they use
        // and throws for any level other than 1 to 4.
        configParameters()

        initAudios()

        configBackgroundImage()

        needGetNewCheckpoint = true
        BackgroundMusicManager.dispatch(12)
        // Every click is gated by checkClickAccess in onClick, and ball clicks are gated the same
        // way in onItemClickCallback.
        setOnClickListener(this, img_back, planet_letter_song, planet_supplementary_rules)
        if (level == 1) {
            initGuideVideo()
            showLetterSongGuide()
        }

        configButtons()

        // The first bind uses the -1 indices, so every planet shows as locked until getCheckpoint
        // runs from onResume.
        configPlanets()
        // The subscription only raises the flag; the planet change itself waits until
        // switchToCheckpoint consumes the flag on the next refresh.
        RxBus.getInstance().subscribeWithLifecycle(this, {
            if (it is CompletePlanetEvent) isPlanetComplete = true
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        needGetNewCheckpoint = true
    }

    override fun onResume() {
        // The fetch starts before the base onResume runs, and the result arrives later through the
        // model callback.
        if (needGetNewCheckpoint) getCheckpoint()
        super.onResume()
    }

    override fun onDestroy() {
        // Releases the lazily created player; if nothing used it before, this first access creates
        // it.
        mPlayer.release()
        super.onDestroy()
    }

    // 各关卡星球碎片对应的音频
    private fun initAudios() {
        // The row count matches allPlanetFragmentCount outside experience mode: 7 rows for level
        // 1, 9 for level 2, 6 for level 3 and 8 for level 4. Each row's length is the debris count
        // of its planet.
        audios = when (level) {
            2 -> {
                arrayOf(
                        arrayOf(
                                R.raw.phs_vowel_a, R.raw.phs_vowel_a, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_e, R.raw.phs_vowel_e, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_i, R.raw.phs_vowel_i, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_o, R.raw.phs_vowel_o, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_u, R.raw.phs_vowel_u, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_a_e, R.raw.phs_vowel_a_e, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_i_e, R.raw.phs_vowel_i_e, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_o_e, R.raw.phs_vowel_o_e, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_u_e, R.raw.phs_vowel_u_e, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb)
                )
            }
            3 -> {
                arrayOf(
                        arrayOf(R.raw.phs_vowel_bl, R.raw.phs_vowel_cl, R.raw.phs_vowel_fl, R.raw.phs_vowel_gl, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(R.raw.phs_vowel_br, R.raw.phs_vowel_cr, R.raw.phs_vowel_fr, R.raw.phs_vowel_gr, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(R.raw.phs_vowel_pr, R.raw.phs_vowel_tr, R.raw.phs_vowel_dr, R.raw.phs_vowel_wr, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(R.raw.phs_vowel_ch, R.raw.phs_vowel_tch, R.raw.phs_vowel_sh, R.raw.phs_vowel_th, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(R.raw.phs_vowel_wh, R.raw.phs_vowel_kn, R.raw.phs_vowel_ck, R.raw.phs_vowel_ng, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(R.raw.phs_vowel_sc, R.raw.phs_vowel_sk, R.raw.phs_vowel_sp, R.raw.phs_vowel_st, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb)
                )
            }
            4 -> {
                arrayOf(
                        arrayOf(
                                R.raw.phs_vowel_ai, R.raw.phs_vowel_ay, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_ee, R.raw.phs_vowel_ea, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_ie, R.raw.phs_vowel_igh, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_oa, R.raw.phs_vowel_oe, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_oo, R.raw.phs_vowel_ue, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_ou, R.raw.phs_vowel_ow, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_ar, R.raw.phs_vowel_or, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_vowel_air, R.raw.phs_vowel_ear, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb)
                )
            }
            else -> {
                // The else branch only ever serves level 1, because configParameters has already
                // thrown for any other unknown level.
                arrayOf(
                        arrayOf(
                                R.raw.phs_letter_name_s, R.raw.phs_letter_name_a, R.raw.phs_letter_name_t, R.raw.phs_letter_name_m, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_n, R.raw.phs_letter_name_o, R.raw.phs_letter_name_f, R.raw.phs_letter_name_b, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_c, R.raw.phs_letter_name_u, R.raw.phs_letter_name_r, R.raw.phs_letter_name_h, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_l, R.raw.phs_letter_name_p, R.raw.phs_letter_name_d, R.raw.phs_letter_name_i, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_e, R.raw.phs_letter_name_w, R.raw.phs_letter_name_g, R.raw.phs_letter_name_j, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_k, R.raw.phs_letter_name_q, R.raw.phs_letter_name_v, R.raw.phs_letter_name_x, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb),
                        arrayOf(
                                R.raw.phs_letter_name_y, R.raw.phs_letter_name_z, R.raw.phs_letter_name_fx, R.raw.phs_letter_name_hb)
                )
            }
        }
    }

    override fun onClick(v: View) {
        // A click inside the gate period is dropped before the view is even matched.
        if (!checkClickAccess()) return
        when (v) {
            img_back -> onBackPressed()
            planet_letter_song -> playLetterSong()
            planet_supplementary_rules -> goToSupplementaryRulesPage()
        }
    }

    private fun configBackgroundImage() {
        // Level 1 and any other level keep whatever image the layout already sets.
        when (level) {
            2 -> list_bg.setImageResource(R.mipmap.phs_planet_list_bg_l2)
            3 -> list_bg.setImageResource(R.mipmap.phs_planet_list_bg_l3)
            4 -> list_bg.setImageResource(R.mipmap.phs_planet_list_bg_l4)
        }
    }

    private fun configParameters() {
        // Experience mode binds only the first planet, whatever the level.
        allPlanetFragmentCount = if (isExperience) {
            1
        } else {
            when (level) {
                1 -> 7
                2 -> 9
                3 -> 6
                4 -> 8
                else -> {
                    // An unknown level aborts doCreate here, before any view is bound.
                    throw NullPointerException("请先配置level${level}信息!")
                }
            }
        }

        // Ball totals per level: 40 for level 1, 36 for levels 2 and 3, and 32 for level 4.
        allPlanetCount = when (level) {
            1 -> 40
            2, 3 -> 36
            4 -> 32
            else -> {
                throw NullPointerException("请先配置level${level}信息!")
            }
        }
    }

    // 根据星球下标和碎片下标等到球的序号
    private fun getBallNumByIndex(planetIndex: Int, debrisIndexInPlanet: Int): Int {
        // Levels 1 and 3 give 6 balls to each planet, and levels 2 and 4 give 4. For example,
        // level 1 planet 2 debris 3 gives 2*6+3 = 15.
        return when (level) {
            1 -> planetIndex * 6 + debrisIndexInPlanet
            2 -> planetIndex * 4 + debrisIndexInPlanet
            3 -> planetIndex * 6 + debrisIndexInPlanet
            4 -> planetIndex * 4 + debrisIndexInPlanet
            else -> throw NullPointerException("请先配置level${level}信息!")
        }
    }

    private fun getPlanetByBallNum(ballNum: Int): Pair<Int, Int> {
        return when (level) {
            // Inverse of getBallNumByIndex: level 1 ball 15 gives (15/6, 15%6) = (2, 3). Kotlin
            // division truncates toward zero, so ball -1 gives (0, -1).
            1 -> Pair(ballNum / 6, ballNum % 6)
            2 -> Pair(ballNum / 4, ballNum % 4)
            3 -> Pair(ballNum / 6, ballNum % 6)
            4 -> Pair(ballNum / 4, ballNum % 4)
            else -> throw NullPointerException("请先配置level${level}信息!")
        }
    }

    private fun getPlanetBySplashNum(splashNum: Int): Pair<Int, Int> {
        // An index past the last ball maps to (MAX, MAX), so no planet is ever bound as locked or
        // as the unlocked one. For example, level 2 with 36 balls maps 36 to MAX, while 35 maps to
        // (8, 3).
        if (splashNum + 1 > allPlanetCount) {
            return Pair(Int.MAX_VALUE, Int.MAX_VALUE)
        }
        return when (level) {
            1 -> Pair(splashNum / 6, splashNum % 6)
            2 -> Pair(splashNum / 4, splashNum % 4)
            3 -> Pair(splashNum / 6, splashNum % 6)
            4 -> Pair(splashNum / 4, splashNum % 4)
            else -> throw NullPointerException("请先配置level${level}信息!")
        }
    }

    private fun configButtons() {
        // Level 1 shows the letter-song button with its shaking star, and levels 2 to 4 show the
        // supplementary rules button instead.
        if (level == 1) {
            starShaking()
        } else if (level == 2 || level == 3 || level == 4) {
            planet_supplementary_rules.visibility = View.VISIBLE
        }
    }

    private fun configPlanets() {
        // Planets are looked up by child position in list_container, so child order must match
        // planet index.
        for (i in 0 until allPlanetFragmentCount) {
            getPlanet(i)?.let {
                it.bind(level, i,
                        when {
                            // The light argument is the lit debris for the current planet, MAX for
                            // planets already fully lit, and -1 for planets not reached yet.
                            i == lightPlanetIndex -> lightDebrisIndexInPlanet
                            i < lightPlanetIndex -> Int.MAX_VALUE // 已点亮
                            else -> -1// 未点亮
                        }, when {
                    // The splash argument is the unlocked debris for the current planet, MAX for
                    // locked planets after it, and -1 for open planets before it.
                    i == splashPlanetIndex -> splashDebrisIndexInPlanet
                    i > splashPlanetIndex -> Int.MAX_VALUE // 未解锁
                    else -> -1
                }, onItemClickCallback)
            }
        }
        smoothScrollToCurrentPlanet()
    }

    private fun smoothScrollToCurrentPlanet() {
        // Lets MAX through nowhere, and a -1 or too-large index finds no child, so nothing scrolls
        // in those cases.
        if (splashPlanetIndex <= allPlanetFragmentCount) {// 移动滚动区域, 使planet移动至屏幕中心
            val view = getPlanet(splashPlanetIndex)
            if (view != null) {
                // Posting waits for layout so that left and width are real. For example, left
                // 1200, width 400 and a 1000-wide scroll view give 1200+200-500 = 900, which puts
                // the planet's centre in the middle of the screen.
                view.post {
                    (list_container.parent as? HorizontalScrollView)?.let { scrollView ->
                        scrollView.smoothScrollTo(view.left + view.width / 2 - scrollView.width / 2, 0)
                    }
                }
            }
        }
    }

    private fun getCheckpoint() {
        model?.getCheckpoint(level) {
            starInfo = it
            // A lightNum below -1 is treated as a failed fetch and shows the retry view; otherwise
            // it is capped at the ball total.
            if (starInfo.lightNum >= -1) {
                switchToCheckpoint(Math.min(allPlanetCount, starInfo.lightNum))
            } else {
                showNoNetAlert(reRequestTag, null)
            }
        }
    }
    //当前能量球的位置  planetIndex星球下标  debrisIndex代表单个星球上的第几个碎片
    private fun switchToCheckpoint(currentCheckpoint: Int) {
        // The planet index is only stored later, once the branch below is chosen; the debris index
        // is stored at once because configPlanets reads it on every path.
        var (planetIndex, debrisIndex) = getPlanetByBallNum(currentCheckpoint)
        lightDebrisIndexInPlanet = debrisIndex

        //当前解锁的球的位置   splashPlanetIndex星球下标   splashDebrisIndexInPlanet单个星球上碎片位置
        starInfo.splashIndex.let { splashIndex ->
            val splashInfo = getPlanetBySplashNum(splashIndex)
            splashPlanetIndex = splashInfo.first
            splashDebrisIndexInPlanet = splashInfo.second

            // The final celebration runs only when the unlocked index has passed the last ball and
            // a CompletePlanetEvent arrived since the last refresh. Otherwise a completed
            // planet plays the transition and a plain refresh just rebinds.
            if (splashIndex == allPlanetCount && isPlanetComplete) {// 做最后的狂欢
                // Before lastHurrah runs, the planets keep their previous binding; configPlanets
                // is not called on this path.
                lastHurrah()
            } else {
                if (isPlanetComplete) {
                    switchToNext(planetIndex = planetIndex)
                } else {// 切换到当前点亮的
                    lightPlanetIndex = planetIndex
                    configPlanets()
                }
            }
        }
    }

    private fun lastHurrah() {
        // The flag is cleared first so a later refresh does not replay the celebration.
        isPlanetComplete = false
        // Other screens subscribed to RxBus learn that the level is finished as soon as the
        // animation is set up.
        RxBus.getInstance().post(CompleteLevelEvent())
        val completeTagAnimation = SimpleLottieAnimationView(this)
        if (level == 4) {
            completeTagAnimation.setResDir("phs_planet_last_hurrah_level4")
        } else {
            completeTagAnimation.setResDir("phs_planet_last_hurrah")
        }
        completeTagAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener detaches itself and removes the overlay from its parent when the
                // animation ends, so nothing stays behind.
                completeTagAnimation.removeAnimatorListener(this)
                (completeTagAnimation.parent as? ViewGroup)?.removeView(completeTagAnimation)
            }
        })
        completeTagAnimation.visibility = View.VISIBLE
        completeTagAnimation.scaleType = ImageView.ScaleType.CENTER_CROP
        val root = findViewById<View>(android.R.id.content) as FrameLayout
        root.addView(completeTagAnimation)
        // The size is set after addView because addView gives the view its default layout params;
        // before that the params are not assigned.
        completeTagAnimation.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        completeTagAnimation.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 拦截动画播放期间的点击
        completeTagAnimation.setOnClickListener { }
        // The animation starts 200 ms after the overlay is added, through avLifecycleManager.
        mHandler.postDelayed({ avLifecycleManager.startLottieAnimation(completeTagAnimation) }, 200)
    }

    private fun switchToNext(planetIndex: Int) {
        // Experience mode skips the transition and rebinds the planets at once.
        isPlanetComplete = false
        // Stored before the animation so the configPlanets call at its end binds the new lit
        // planet.
        lightPlanetIndex = planetIndex
        if (!isExperience) {// 体验关卡不播放星球过渡动画
            // The listener removes itself when it fires, so later transitions do not pile up
            // listeners or rebind more than once.
            phs_planet_trans.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    phs_planet_trans.removeAnimatorListener(this)
                    phs_planet_trans.visibility = View.GONE
                    configPlanets()
                }
            })
            phs_planet_trans.visibility = View.VISIBLE
            phs_planet_trans.playAnimation()
            // The transition sound plays alongside the Lottie transition.
            avLifecycleManager.playAudio(mPlayer, doPlay = playTransitionCallback)
        } else {
            configPlanets()
        }
    }

    private fun starShaking() {
        planet_letter_song.visibility = View.VISIBLE
        planet_shaking_star.visibility = View.VISIBLE
        // Rocks the star between -5 and 5 with a 500 duration; the repeat settings make it swing
        // back and forth without end.
        val rotate = AnimationHelper.loopRotate(planet_shaking_star, -5f, 5f, AccelerateDecelerateInterpolator(), 500)
        rotate.apply {
            this.repeatCount = ObjectAnimator.INFINITE
            this.repeatMode = ObjectAnimator.REVERSE
        }
        avLifecycleManager.startAnimation(rotate)
    }

    // 根据下标加音频数据然后跳转到那里
    private fun goToDebris(planetIndex: Int, debrisIndexInPlanet: Int) {
        // The ball's sound comes from audios, so the index pair given by the planet view must stay
        // inside that level's row length. The first lambda passed opens PlanetContentActivity for
        // the same ball.
        avLifecycleManager.playAudio(mPlayer, {
            PlanetContentActivity.skipTo(this, level, planetIndex, debrisIndexInPlanet)
        }, doPlay = {
            playRawResource(audios[planetIndex][debrisIndexInPlanet])
        })
    }

    // 根据当前level打开对应的规则页面
    private fun goToSupplementaryRulesPage() {
        avLifecycleManager.playAudio(mPlayer, {
            // Level 1 has no rule page; its button is never shown by configButtons.
            when (level) {
                2 -> toFlutterPage("PhonicsLevel2RulePage", this)
                3 -> toFlutterPage("PhonicsLevel3RulePage", this)
                4 -> toFlutterPage("PhonicsLevel4RulePage", this)
            }
        }, doPlay = ruleAudioCallback)
    }

    // These players are initialised when the activity is constructed, so they exist before
    // doCreate binds onItemClickCallback.
    private val lockedPlanetCallback: QueuedMediaPlayer.() -> Unit = { playRawResource(R.raw.phs_planet_locked) }

    private val playTransitionCallback: QueuedMediaPlayer.() -> Unit = { playRawResource(R.raw.phs_planet_trans) }

    private val ruleAudioCallback: QueuedMediaPlayer.() -> Unit = { playRawResource(R.raw.phs_click) }

    private val letterSongAudioCallback: QueuedMediaPlayer.() -> Unit = { playRawResource(R.raw.phs_click) }

    // The branches are checked in order. Take level 2 with splashIndex 10 and planet 2 debris 3,
    // which is ball 11. If levelType is 0, the purchase dialog opens. Otherwise, because 11 is
    // splashIndex+1, a non-empty notice is shown. Failing that, 11 <= lightNum gives the
    // learn-unlocked notice, and anything else plays the locked sound.
    private val onItemClickCallback: (planetIndex: Int, debrisIndexInPlanet: Int) -> Unit = { planetIndex, debrisIndexInPlanet ->
        if (checkClickAccess()) {
            val ballNum = getBallNumByIndex(planetIndex, debrisIndexInPlanet)
            when {
                // Any ball up to and including the unlocked index opens, even for accounts that
                // the next branch would send to purchase.
                ballNum <= starInfo.splashIndex -> goToDebris(planetIndex, debrisIndexInPlanet)//下标小关卡数，允许进入
                starInfo.levelType == 0 -> BuyPhonicsCourseDialog(this).show()//普通账户  购买
                ballNum == (starInfo.splashIndex + 1) && starInfo.notice.isNotEmpty() -> ToastUtils.showLong(this, starInfo.notice)//VIP有提示语
                ballNum <= starInfo.lightNum -> ToastUtils.showLong(this, getString(R.string.phs_notice_learn_splash_unit))
                else -> {
                    avLifecycleManager.playAudio(mPlayer, doPlay = lockedPlanetCallback)
                    ToastUtils.showLong(this, getString(R.string.phs_notice_unlock_in_order))
                }
            }
        }
    }

    private fun getPlanet(planetIndex: Int): PlanetItemView? {
        // Returns null when the index is out of range or the child is not a PlanetItemView, and
        // callers then skip that planet.
        return list_container.getChildAt(planetIndex) as? PlanetItemView
    }

    override fun onRequest(view: NoNetView) {
        if (view.action == reRequestTag) {
            getCheckpoint()
        }
    }

    override fun onCancelRequest(view: NoNetView) {
        // Cancelling the retry prompt closes the whole screen.
        finish()
    }

    private fun showLetterSongGuide() {
        // Defaults to showing the guide; this file never writes the flag.
        if (PreferenceStoreCache.get("sp_module_phs").getBoolean("phonics_guide_letter_song", true)) {
            planet_letter_song_guide_panel.visibility = View.VISIBLE
            planet_letter_song_guide.start()
        }
    }

    private fun playLetterSong() {
        avLifecycleManager.playAudio(mPlayer, doPlay = letterSongAudioCallback)
        // The click sound and the fetch of the video URL start together, and the video opens from
        // the model callback.
        model.getLetterSongVideoUrl { videoUrl, videoUrlBak -> playVideo(videoUrl, videoUrlBak) }
    }

    private fun initGuideVideo() {
        // The guide video plays only when both the main and backup URLs are present.
        model.getGuideVideoUrl(isExperience) { videoUrl, videoUrlBak ->
            if (videoUrl != null && videoUrlBak != null) playVideo(videoUrl, videoUrlBak)
        }
    }

    // Eye protection is suspended while the video plays, until its dialog closes.
    private fun playVideo(videoUrl: String, videoUrlBak: String) {
        ignoreEyeProtection(true)
        VideoDialog(this, videoUrl, videoUrlBak).addOnDismissListener { ignoreEyeProtection(false) }.show()
    }

    companion object {
        fun skipTo(context: FragmentActivity, level: Int, isExperience: Boolean = false) {
            // The screen opens only after record-audio and both storage permissions are granted; a
            // denial does nothing.
            RxPermissions.requestPermission(context, Consumer<Boolean> { granted ->
                if (granted) {
                    context.startActivity(Intent(context, PlanetListActivity::class.java)
                            .putExtra("Level", level)
                            .putExtra("is_experience", isExperience))
                }
            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    }

}
