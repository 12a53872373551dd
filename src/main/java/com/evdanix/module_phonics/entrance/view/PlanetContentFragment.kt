/*
 * Shows up to three module tiles for one planet, each with a glow view and a freeze overlay, and
 * passes taps on them to a controller. newInstance stores state, from and word as arguments, and
 * onCreate reads them back. A controller must be set through setData before initView does
 * anything, and initView runs from onViewCreated or can be called again later. initView lends the
 * controller two lambdas: one sets the tile backgrounds and drops the third tile when given two,
 * and one scales the selected tile and freezes the tiles after it. Taps are throttled, then
 * checked for purchase and unlock status before they reach the controller.
 */
package com.evdanix.module_phonics.entrance.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.extensions.autoDispose
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean
import com.evdanix.module_phonics.entrance.manager.PlanetContentUIController
import com.evdanix.module_phonics.entrance.view.custom.BuyPhonicsCourseDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.phs_fragment_planet_conent_layout.*
import java.util.concurrent.TimeUnit

class PlanetContentFragment : Fragment() {

    companion object {
        /**
         * The keys written here must match the keys read back in initData.
         */
        fun newInstance(state: Int, from: Int, word: String): PlanetContentFragment {
            val bundle = Bundle()
            bundle.putInt("from", from)
            bundle.putInt("state", state)
            bundle.putString("word", word)
            val fragment = PlanetContentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var from = 0;
    private var mData: PlanetContentBean? = null
    private var mUIController: PlanetContentUIController? = null
    private var mState = 0
    private var word = ""
    /**
     * scaleView pairs positions 0 to 2 with these list indexes, so the first, second, third order
     * must stay the same in both lists.
     */
    private lateinit var modelViews: List<AppCompatImageView>
    private lateinit var lightViews: List<AppCompatImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.phs_fragment_planet_conent_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        modelViews = listOf(planet_model_first, planet_model_second, planet_model_third)
        lightViews = listOf(planet_light_first, planet_light_second, planet_light_third)

        periodMultiClick(planet_model_first, planet_model_second, planet_model_third)
        initView()
    }

    private fun periodMultiClick(vararg views: View) {
        // The click listeners are set only when this observable is subscribed, which happens in
        // this same call chain. throttleFirst lets the first tap through and drops every tap on
        // any of the three tiles for the next 2000 ms.
        Observable.create(object : ObservableOnSubscribe<View> {
            override fun subscribe(emitter: ObservableEmitter<View>) {
                views.forEach { view ->
                    view.setOnClickListener {
                        emitter.onNext(it)
                    }
                }
            }
        }).throttleFirst(2000, TimeUnit.MILLISECONDS).autoDispose(this).subscribe(Consumer<View> {
            // These ids become indexes 0 to 2, which gotoModel matches to the freeze overlays of
            // the same position.
            when (it.id) {
                R.id.planet_model_first -> gotoModel(0)
                R.id.planet_model_second -> gotoModel(1)
                R.id.planet_model_third -> gotoModel(2)
            }
        })
    }

    private fun initData() {
        // The !! throws if the fragment has no arguments, for example when it is not built through
        // newInstance. A missing int key still reads as 0.
        mState = arguments?.getInt("state")!!
        from = arguments?.getInt("from")!!
        word = arguments?.getString("word", "")!!
    }

    /**
     * 设置UI显示数据
     */
    fun setData(UIController: PlanetContentUIController) {
        // This only stores the values; nothing is drawn until initView runs.
        mData = UIController.getPlanetContent()
        mUIController = UIController
    }

    /**
     * 根据控制器数据刷新模块背景与锁定状态
     */
    fun initView() {
        // With no data, the tiles keep the backgrounds and overlays from the layout.
        mData ?: return
        mUIController?.run {
            // Inside run the controller is the receiver, so these are controller methods that
            // receive this fragment's lambdas. The controller decides which index or resource ids
            // are passed back.
            showModel(mState, showModel)
            setFreezeAndScaleState(freezeAndScaleModel, mState)
        }
    }

    private fun scaleView(position: Int) {
        lightViews.forEachIndexed { index, view ->
            val scale = if (position == index) 1.5f else 1.0f
            view.run {
                scaleX = scale
                scaleY = scale
            }
        }
        modelViews.forEachIndexed { index, view ->
            val scale = if (position == index) 1.5f else 1.0f
            view.run {
                scaleX = scale
                scaleY = scale
            }
        }
    }

    private fun gotoModel(index: Int) {
        // The purchase check runs before the unlock check. If mData is null, both comparisons are
        // false and the tap goes on to the overlay check.
        if (mData?.isBuy() == 0) {
            activity?.let {
                val dialog = BuyPhonicsCourseDialog(it)
                dialog.show()
            }
            return
        }
        if (mData?.isUnlock() == 0) {
            ToastUtils.showLong(context, getString(R.string.phs_unlock_course_tip))
            return
        }
        // A tap on a tile whose freeze overlay is visible is ignored without any message.
        when (index) {
            0 -> {
                if (planet_freeze_first.visibility != View.VISIBLE) {
                    mUIController?.gotoFirstModel(from, word, mState)
                }
            }
            1 -> {
                if (planet_freeze_second.visibility != View.VISIBLE) {
                    mUIController?.gotoSecondModel(from, word, mState)
                }
            }
            2 -> {
                if (planet_freeze_third.visibility != View.VISIBLE) {
                    mUIController?.gotoThirdModel(from, word, mState)
                }
            }
        }
    }

    /**
     * 显示是否锁定
     */
    private val freezeAndScaleModel: (Int) -> Unit = {
        scaleView(it)
        when (it) {
            -1 -> {
                // -1 freezes all three tiles. Each branch below unfreezes the tiles up to the
                // given index: 0 frees the first, 1 frees the first two, and any other value, such
                // as 2 or -5, frees all three.
                planet_freeze_first.visibility = View.VISIBLE
                planet_freeze_second.visibility = View.VISIBLE
                planet_freeze_third.visibility = View.VISIBLE

            }
            0 -> {
                planet_freeze_first.visibility = View.GONE
                planet_freeze_second.visibility = View.VISIBLE
                planet_freeze_third.visibility = View.VISIBLE

            }
            1 -> {
                planet_freeze_first.visibility = View.GONE
                planet_freeze_second.visibility = View.GONE
                planet_freeze_third.visibility = View.VISIBLE

            }
            else -> {
                planet_freeze_first.visibility = View.GONE
                planet_freeze_second.visibility = View.GONE
                planet_freeze_third.visibility = View.GONE

            }
        }
        if (planet_third_group.visibility == View.GONE) {
            // When the third tile group has been hidden by showModel, its overlay stays hidden
            // whatever the branch above chose.
            planet_freeze_third.visibility = View.GONE
        }
    }

    /**
     * 按模块数量设置背景，只有两个模块时隐藏第三个并调整参考线
     */
    private val showModel: (IntArray) -> Unit = { modelBg ->
        if (modelBg.size == 3) {
            // Each id is a drawable resource for the tile at the same position. Arrays of any size
            // other than 2 or 3 leave the backgrounds unchanged.
            planet_model_first.background = resources.getDrawable(modelBg[0], null)
            planet_model_second.background = resources.getDrawable(modelBg[1], null)
            planet_model_third.background = resources.getDrawable(modelBg[2], null)
        } else if (modelBg.size == 2) {
            planet_model_first.background = resources.getDrawable(modelBg[0], null)
            planet_model_second.background = resources.getDrawable(modelBg[1], null)
            planet_third_group.visibility = View.GONE

            // The constraint set copies the current constraints of constraintRoot, moves the two
            // guidelines to 15% and 85%, and applies the result back to the same root.
            val cs = ConstraintSet()
            cs.clone(constraintRoot);
            cs.setGuidelinePercent(R.id.planet_guideline_start, 0.15f)
            cs.setGuidelinePercent(R.id.planet_guideline_end, 0.85f)
            cs.applyTo(constraintRoot);
        }
    }
}
