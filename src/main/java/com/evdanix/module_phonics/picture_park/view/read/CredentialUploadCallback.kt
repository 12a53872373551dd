/*
 * Uploads one sentence's recorded audio to cloud storage once credentials arrive, then chains
 * through the results array by index. On success it adds a UserVoice to the uploader and either
 * starts the next index or finishes. On failure or timeout it restores the root layout and loading
 * view and reports the error. Uploads therefore run one at a time, in array order.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.os.Build
import android.view.View
import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.utils.cos.cosUploadFile
import com.evdanix.module_library.utils.cos.initCos
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.bean.UserVoice
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.CloudUploader
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import java.io.File

/**
 * index must be a valid position in sentenceResults, and the element there must be non-null, or
 * the non-null assertion throws before any upload starts.
 */
internal class CredentialUploadCallback(private val uploader: CloudUploader, private val sentenceResults: Array<ScoreResult?>, private val index: Int) : (COSCredentialBean) -> Unit {
    override fun invoke(cosCredentialBean: COSCredentialBean) {
        val scoreResult = sentenceResults[index]
        LogUtil.logInfo(logTag(uploader.activity), "upload 获取签名成功")
        val bucket = cosCredentialBean.bucketName
        val uploadFilePath = scoreResult!!.audioFilePath
        // The object key is the prefix plus the local file name; for example, prefix "a/b/" and
        // file "/x/s1.wav" give "a/b/s1.wav". The same key is stored in the UserVoice.
        val cosPath = cosCredentialBean.uploadPrefix + File(uploadFilePath).name
        val seniorRequest = PutObjectRequest(bucket, cosPath, uploadFilePath)

        cosUploadFile(uploader.activity, initCos(cosCredentialBean),
                seniorRequest, { request, result ->
            uploader.activity.handler.post {
                LogUtil.logInfo(logTag(uploader.activity), "upload 上传文件到腾讯云成功")
                LogUtil.logInfo(logTag(uploader.activity), "upload 上传文件到腾讯云成功 $uploadFilePath")
                val userVoiceList = CloudUploader.userVoices(uploader)
                userVoiceList.add(UserVoice(scoreResult.sentence, cosPath, null, null))
                // With 3 results, indexes 0 and 1 chain to the next index and index 2 calls
                // finish, which is reached only if every earlier upload succeeded.
                if (index < sentenceResults.size - 1) {
                    CloudUploader.uploadNext(uploader, sentenceResults, index + 1)
                } else {
                    CloudUploader.finish(uploader)
                }
            }
        },
                { _, exception, e ->
                    LogUtil.logInfo(logTag(uploader.activity), "upload 上传文件到腾讯云失败")
                    uploader.activity.runOnUiThread {
                        ToastUtils.showLong(uploader.activity, "上传失败")
                        uploader.loadingView()?.visibility = View.GONE
                        uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
                        uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).setIgnoreFilterViews(false)
                    }
                    ExceptionUtil.report(exception)
                    ExceptionUtil.report(e)
                }, {
            uploader.activity.runOnUiThread {
                uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
                uploader.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).setIgnoreFilterViews(false)
                ToastUtils.showLong(uploader.activity, "上传文件超时")
                uploader.loadingView()?.visibility = View.GONE
            }
            ExceptionUtil.report(Exception("time out upload file ${Build.BRAND} ${Build.MODEL}"))
        }, 60L)
    }
}
