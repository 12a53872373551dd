/*
 * Shows a dismissible dialog with the learner's total learning minutes and open-mouth count, and
 * lets the user share a generated picture to a WeChat chat or the WeChat timeline. The nested
 * Builder holds the data: setPunchInfo must be called before a share button is clicked, because
 * the click handlers that create wires read punchInfo. A share click checks for WeChat and a
 * network connection, closes the dialog and sets the share scene. It then renders a layout into an
 * image through SharePicGenerator and passes the resulting file path to WeChatShare.
 */
package com.evdanix.module_maincourse.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.retrofit.net.NetJudge
import com.evdanix.module_library.share.WeChatShare
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.openMouthUtil.getExperienceCourseLearnTimeByMinute
import com.evdanix.module_library.utils.openMouthUtil.getExperienceCourseOpenTime
import com.evdanix.module_library.utils.SharePicGenerator
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.ViewConfigHelper
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Description:体验课打卡弹窗
 */
class ExperienceCourseClockInDialog(context: Context) : BaseDialogView(context) {

    override fun getLayoutResource() = R.layout.mc_experience_time_clock_dialog

    /**
     * Stores the inflated view for create to use. A tap on the root view or on the close view
     * dismisses the dialog.
     */
    override fun configView(view: View) = view.run {
        rootedView = view
        setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.close_view).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Assigned only in configView. create reads it right after show(), so if configView has not
     * run by then, the lateinit access throws.
     */
    lateinit var rootedView: View

    class Builder(private val context: Context) {
        /**
         * Both counts are read once, when the Builder is constructed. Every dialog created from
         * the same Builder shows these snapshot values, not fresh ones.
         */
        private var fixedTotalTimeByMinute: Int = getExperienceCourseLearnTimeByMinute().toInt()
        private var fixedOpenMouseTime: Int = getExperienceCourseOpenTime()
        /**
         * One instance is shared by both share paths. The scene set by the most recent share
         * method is the one used when onFinish shares the image.
         */
        private val mWeChatShareUtil by lazy(LazyThreadSafetyMode.NONE) { WeChatShare() }
        /**
         * Read inside the share click handlers, so clicking share before setPunchInfo throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var punchInfo: PunchShareInfo
        private var shareCallback: Share? = null

        fun getContext() = context

        fun setPunchInfo(punchInfo: PunchShareInfo) = apply {
            this.punchInfo = punchInfo
        }

        private fun shareToWeChat(info: PunchShareInfo, dialog: ExperienceCourseClockInDialog) {
            // When the check fails, the dialog stays open and nothing else happens.
            if (!canShare()) return
            dialog.dismiss()
            // The scene has to be set before sharePic, because onFinish shares through this same
            // helper with whatever scene it holds at that moment.
            mWeChatShareUtil.setScene(SendMessageToWX.Req.WXSceneSession)
            sharePic(info, dialog)
        }

        private fun shareToWeChatCircle(info: PunchShareInfo, dialog: ExperienceCourseClockInDialog) {
            if (!canShare()) return
            dialog.dismiss()
            mWeChatShareUtil.setScene(SendMessageToWX.Req.WXSceneTimeline)
            sharePic(info, dialog)
        }

        private fun canShare(): Boolean {
            // A missing WeChat install fails silently here, while a missing network also shows a
            // long toast.
            if (!WeChatShare.isWeChatInstalled()) {
                return false
            }
            if (!NetJudge.isNetworkAvailable(context)) {
                ToastUtils.showLong(context, context.resources.getString(com.evdanix.module_library.R.string.lib_no_net))
                return false
            }
            return true
        }

        /**
         * 分享图片
         */
        private fun sharePic(info: PunchShareInfo, dialog: ExperienceCourseClockInDialog) {
            // A busy state is shown only when the context implements APresenter. onFinish clears
            // it under the same condition, so the two calls stay paired.
            if (context is APresenter<*>) {
                (context as APresenter<*>).processing(true)
            }

            val generator = SharePicGenerator(context)
            generator.setLayout(R.layout.mc_experience_courese_share_pic)
            generator.generate(object : SharePicGenerator.OnProcessCallback {


                /////////////////
                // config View //
                /////////////////

                override fun onConfigView(view: View, configHelper: ViewConfigHelper): Boolean {
                    //set name
                    configHelper.setText(
                            R.id.experience_name,
                            context.getString(R.string.mc_experience_name_with_prefix).format(UserInfoStore.getBabyName())
                    )

                    //word&song&ai
                    configHelper.setText(R.id.experience_word, info.todayTotalWordSentenceNum.toString())
                    configHelper.setText(R.id.experience_song, info.todayTotalSongNum.toString())
                    configHelper.setText(R.id.experience_ai, info.todayOpenMouthNum.toString())
                    configHelper.setText(R.id.experience_day, info.learnedDay.toString())

                    //experience bg
                    configHelper.setImage(R.id.experience_bg, ServiceParams.getParams().experienceShareImage)

                    //avatar
                    configHelper.setImage(R.id.experience_avatar, UserInfoStore.getBabyImg(), R.drawable.lib_default_avatar)

                    //set QR
                    configHelper.setImage(R.id.experience_QR, info.sellImage)
                    return true
                }


                /////////////
                // finish //
                ////////////

                override fun onFinish(picPath: String) {
                    if (context is APresenter<*>) {
                        (context as APresenter<*>).processing(false)
                    }

                    // An empty path counts as a failed generation: the busy state is still
                    // cleared, but nothing is shared.
                    if (picPath.isNotEmpty()) {
                        mWeChatShareUtil.shareImage(picPath)
                    }
                }
            })
        }

        /**
         * The dialog is shown before its views are filled in, because rootedView is only available
         * after configView. For example, a value of 30 for fixedTotalTimeByMinute is passed as the
         * format argument of mc_minute.
         */
        fun create(): ExperienceCourseClockInDialog {
            val dialog = ExperienceCourseClockInDialog(context)
            dialog.setCancelable(true)
            dialog.show()
            dialog.rootedView.apply {
                findViewById<TextView>(R.id.total_learn_time_txt).text = context.getString(R.string.mc_minute, fixedTotalTimeByMinute)
                findViewById<TextView>(R.id.total_open_mouse_time_txt).text = context.getString(R.string.mc_times, fixedOpenMouseTime)
                // The built-in share runs first and the callback second. The callback is invoked
                // even when canShare returned false and the dialog stayed open.
                findViewById<View>(R.id.share_to_wechat).setOnClickListener {
                    shareToWeChat(punchInfo, dialog)
                    shareCallback?.shareToWeChat(dialog)
                }
                findViewById<View>(R.id.share_to_wechat_circle).setOnClickListener {
                    shareToWeChatCircle(punchInfo, dialog)
                    shareCallback?.shareToWeChatCircle(dialog)
                }
            }
            dialog.setCancelable(true)
            return dialog
        }


        /**
         * Lets a holder of the Builder react to each share button. It receives the dialog after
         * the built-in share attempt for that target.
         */
        interface Share {
            fun shareToWeChat(dialog: ExperienceCourseClockInDialog)

            fun shareToWeChatCircle(dialog: ExperienceCourseClockInDialog)
        }
    }
}
