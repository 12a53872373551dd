package com.evdanix.module_maincourse.correct_sound.view

import android.os.Build
import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.cos.cosUploadFile
import com.evdanix.module_library.utils.cos.initCos
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.correct_sound.bean.UpServerItemData
import com.evdanix.module_maincourse.correct_sound.model.CorrectSoundDetailModel
import com.evdanix.module_maincourse.correct_sound.widget.CSCommitResultDialog
import com.tencent.cos.xml.d.a.i
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * 描述：纠音 > 详情 > 详情
 */
class CorrectSoundDetailActivity : BaseMVActivity<CorrectSoundDetailModel>() {

    /**
     * Each call creates a new helper. Nothing is shared between calls.
     */
    object LocalMediaPlayerProvider : (() -> QueuedMediaPlayer) {
        override fun invoke(): QueuedMediaPlayer {
            return QueuedMediaPlayer(null)
        }
    }

    class PostCommitAction(
        private val activity: CorrectSoundDetailActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.stopRecordAudio()
        }
    }

    class CloudSignatureFailureAction(
        private val activity: CorrectSoundDetailActivity
    ) : (() -> Unit) {
        override fun invoke() {
            LogUtil.logWarn(activity.TAG, "upload 获取签名失败")
            activity.mCommittingDialog.dismiss()
            CSCommitResultDialog(activity, false, {
                activity.mCommittingDialog.show()
                activity.upLoadFileToCloud()
            }).show()
        }
    }

    class CloudCredentialCallback(
        private val activity: CorrectSoundDetailActivity
    ) : ((COSCredentialBean) -> Unit) {
        override fun invoke(credential: COSCredentialBean) {
            LogUtil.logWarn(activity.TAG, "upload 获取签名成功")
            val bucket = credential.bucketName
            val item = activity.mUploadCloudItems[activity.mCurrentUploadIndex]
            val localFilePath = item.localFilePath
            val file = File(localFilePath)
            // Expects exactly one dot in the file name. With no dot, index 1 is out of range. With
            // more than one dot, everything after the second dot is dropped. For example,
            // "rec.m4a" on an experience course uploads as uploadPrefix + "rec_1.m4a".
            val nameSplit = file.name.split(".")
            val fileName = nameSplit[0]
            val fileType = nameSplit[1]
            // 云端文件名以 _1 / _0 标记是否为体验课
            val cloudFilePath = credential.uploadPrefix + fileName + "_" + (if (activity.isExperienceCourse) "1" else "0") + "." + fileType
            val putObjectRequest = i(
                bucket,
                cloudFilePath,
                localFilePath
            )

            cosUploadFile(activity,
                initCos(credential),
                putObjectRequest,
                { _, _ ->
                    activity.mHandler.post {
                        LogUtil.logInfo(activity.TAG, "upload 上传文件到腾讯云成功 $localFilePath")
                        // Replaces the local path with the cloud path, so the server payload
                        // refers to the uploaded object.
                        item.originFilePath = cloudFilePath
                        // Files upload one at a time in list order. Only after the last one
                        // succeeds is the data sent to the server.
                        activity.mCurrentUploadIndex = activity.mCurrentUploadIndex + 1
                        if (activity.mCurrentUploadIndex < activity.mUploadCloudItems.size) {
                            activity.upLoadFileToCloud()
                        } else {
                            activity.upLoadDataToServer(activity.isExperienceCourse)
                        }
                    }
                },
                { _, clientException, serviceException ->
                    LogUtil.logInfo(activity.TAG, "upload 上传文件到腾讯云失败")
                    ExceptionUtil.report(clientException)
                    ExceptionUtil.report(serviceException)
                    // 回到UI线程
                    activity.mHandler.post {
                        activity.mCommittingDialog.dismiss()
                        // The index is not advanced on failure, so a retry resumes at the failed
                        // file and does not re-send earlier ones.
                        CSCommitResultDialog(activity, false, {
                            activity.mCommittingDialog.show()
                            activity.upLoadFileToCloud()
                        }).show()
                    }
                },
                {
                    // A timeout abandons the whole commit by closing the screen instead of
                    // offering a retry.
                    ToastUtils.showLong(activity, "上传文件超时")
                    activity.finish()
                    ExceptionUtil.report(Exception("time out upload file ${Build.BRAND} ${Build.MODEL}"))
                },
                60L
            )
        }
    }

    /**
     * The subclass keeps the generic List<UpServerItemData> type available at runtime for Gson.
     */
    class UpServerItemListToken : TypeToken<List<UpServerItemData>>()

    /**
     * Keeps the experience-course flag so a retry resends with the same value.
     */
    class ServerUploadFailureAction(private val activity: CorrectSoundDetailActivity, private val isExperienceClass: Boolean) : (() -> Unit) {
        override fun invoke() {
            LogUtil.logInfo(activity.TAG, "upload 上传数据到服务器失败")
            activity.mCommittingDialog.dismiss()
            CSCommitResultDialog(activity, false, {
                activity.mCommittingDialog.show()
                activity.upLoadDataToServer(isExperienceClass)
            }).show()
        }
    }


    override fun setModel(): DoAttach<CorrectSoundDetailModel> {
        return object : DoAttach<CorrectSoundDetailModel> {
            override fun getModelClass(): Class<out CorrectSoundDetailModel> = CorrectSoundDetailModel::class.java
            override fun getRootLayoutId(): Int = R.layout.mc_activity_correct_sound_detail
        }
    }
}
