/*
 * Shows a course unit-completion dialog that fills study-minute and count labels from a PunchInfo
 * and lets the user share a generated picture through WeChatShare. The Builder holds the PunchInfo
 * and a lazily built WeChatShare; create() shows the dialog, then reads rootedView, so it relies
 * on configView having run during show(). Each share click checks WeChat and network, sets a scene
 * on the shared util, renders a layout to an image with SharePicGenerator and shares the path if
 * it is non-empty. When the context is an APresenter, its processing state is switched on before
 * rendering and off in onFinish.
 */
package com.evdanix.module_maincourse.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.retrofit.net.NetJudge
import com.evdanix.module_library.share.WeChatShare
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.SharePicGenerator
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.ViewConfigHelper
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.Unit.UnitSelect.net.PunchInfo

/**
 * Function: 单元完成弹窗(正式课)
 *
 */
class FormalCourseClockInDialog(context: Context) : BaseDialogView(context) {
    override fun getLayoutResource() = R.layout.mc_course_time_clock_dialog

    /**
     * Assigned only in configView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootedView: View

    override fun configView(view: View) {
        rootedView = view
        // Tapping the root dismisses the dialog, as the close view does; the share buttons get
        // their own listeners in create().
        rootedView.setOnClickListener { this.dismiss() }
        rootedView.findViewById<View>(R.id.close_view).setOnClickListener { this.dismiss() }
    }

    class Builder(val context: Context) {

        interface Share {
            fun shareToWeChat(dialog: FormalCourseClockInDialog)
            fun shareToWeChatCircle(dialog: FormalCourseClockInDialog)
        }

        /**
         * Must be set through setPunchInfo before create(), or the lateinit read there throws.
         */
        private lateinit var punchInfo: PunchInfo

        private var share: Share? = null

        /**
         * Built on first use without locking, so it must only be touched from one thread. Here
         * that is the click and callback path.
         */
        private val mWeChatShareUtil: WeChatShare by lazy(LazyThreadSafetyMode.NONE) {
            WeChatShare()
        }

        fun setPunchInfo(punchInfo: PunchInfo): Builder {
            this.punchInfo = punchInfo
            return this
        }

        private fun shareToWeChat(info: PunchInfo) {
            if (!canShare()) return
            // The scene is stored on the shared util before rendering, so the shareImage call in
            // onFinish uses it.
            mWeChatShareUtil.setScene(0)
            sharePic(info)
        }

        private fun shareToWeChatCircle(info: PunchInfo) {
            if (!canShare()) return
            mWeChatShareUtil.setScene(1)
            sharePic(info)
        }

        /**
         * A missing WeChat install fails silently, while a missing network also shows a long
         * toast.
         */
        private fun canShare(): Boolean {
            //未安装微信
            if (!WeChatShare.isWeChatInstalled()) return false
            //无网络
            if (!NetJudge.isNetworkAvailable(context)) {
                ToastUtils.showLong(context, context.resources.getString(com.evdanix.module_library.R.string.lib_no_net))
                return false
            }
            return true
        }

        private fun sharePic(info: PunchInfo) {
            // Paired with processing(false) in onFinish, so the busy state ends only if the
            // generator calls back.
            if (context is APresenter<*>) context.processing(true)
            val generator = SharePicGenerator(context)
            generator.setLayout(R.layout.mc_unit_share_pic)
            generator.generate(object : SharePicGenerator.OnProcessCallback {
                override fun onConfigView(view: View, configHelper: ViewConfigHelper): Boolean {
                    configHelper.run {
                        setText(R.id.unit_name, UserInfoStore.getBabyName())
                        setText(R.id.unit_surpass, info.beatNum.toString())
                        setText(R.id.unit_unit_learn_time, info.unitStudyTime.toString())
                        setText(R.id.unit_learn_time, info.allStudyTime.toString())
                        setText(R.id.unit_ai, info.openNum.toString())
                        setText(R.id.unit_vocabulary, info.vocabulary.toString())
                        setImage(R.id.unit_cover, info.unitImage)
                        // Falls back to an empty URL when the cached config has no background
                        // entry.
                        setImage(R.id.unit_bg, PreferenceStoreCache.get("sp_config_data").getString("timeClockShareBgImgUrl", ""))
                        setImage(R.id.unit_avatar, UserInfoStore.getBabyImg(), R.drawable.lib_default_avatar)
                        setImage(R.id.unit_QR, info.sellImage)
                    }
                    return true
                }

                override fun onFinish(picPath: String) {
                    picPath.run {
                        // An empty path skips sharing, but the processing state below is still
                        // cleared.
                        if (isNotEmpty()) mWeChatShareUtil.shareImage(picPath)
                    }
                    if (context is APresenter<*>) context.processing(false)
                }
            })
        }

        fun create(): FormalCourseClockInDialog {
            val dialog = FormalCourseClockInDialog(context)
            dialog.setCancelable(true)
            dialog.show()
            dialog.rootedView.apply {
                val unitStudyTime = punchInfo.unitStudyTime
                val allStudyTime = punchInfo.allStudyTime
                // The minute counts fill the mc_minute format argument; for example, a
                // unitStudyTime of 12 is passed as 12 and the string resource decides the wording.
                findViewById<TextView>(R.id.unit_learn_time_txt).text = context.getString(R.string.mc_minute, unitStudyTime)
                findViewById<TextView>(R.id.total_learn_time_txt).text = context.getString(R.string.mc_minute, allStudyTime)
                findViewById<TextView>(R.id.total_open_mouse_time_txt).text = context.getString(R.string.mc_times, punchInfo.openNum)
                findViewById<View>(R.id.share_to_wechat).setOnClickListener {
                    shareToWeChat(punchInfo)
                    // The external Share callback runs after the built-in share attempt and only
                    // when one is set.
                    share?.shareToWeChat(dialog)
                }
                findViewById<View>(R.id.share_to_wechat_circle).setOnClickListener {
                    shareToWeChatCircle(punchInfo)
                    share?.shareToWeChatCircle(dialog)
                }
            }
            dialog.setCancelable(true)
            return dialog
        }
    }
}
