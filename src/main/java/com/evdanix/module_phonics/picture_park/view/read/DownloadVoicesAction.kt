/*
 * Signs each voice URL of the playback controller with a COS credential, then batch-downloads the
 * signed files into a per-unit folder and links each downloaded file to its voice bean. When the
 * whole batch succeeds, allDownloadSuccess runs; any failure shows a toast and finishes the
 * activity.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.cos.getSignedCosUrl
import com.evdanix.module_library.utils.download.batchDownload
import com.evdanix.module_phonics.picture_park.view.read.PictureParkReadRecordActivity.PlayBackModeController
import java.io.File

internal class DownloadVoicesAction(
    val controller: PlayBackModeController,
    private val allDownloadSuccess: () -> Unit
) : (COSCredentialBean) -> Unit {

    override fun invoke(credential: COSCredentialBean) {
        val voiceUrls = ArrayList<String>()
        controller.voices.forEach { voiceBean ->
            // 签名COS URL
            val absoluteUrl =
                getSignedCosUrl(credential, voiceBean.voiceUrl ?: "")
            // The signed URL is stored on the bean, even when null, so eachSuccess can later match
            // a download result back to it.
            voiceBean.absoluteUrl = absoluteUrl

            // Voices whose signing gave null are left out of the batch, so they never receive a
            // localFile.
            if (absoluteUrl != null) {
                voiceUrls.add(absoluteUrl)
            }
        }

        batchDownload(voiceUrls,
            File(
                StoragePaths.pictureBookReadDir + File.separator + controller.activity.unit.unitId
            ),
            // 下载完成
            eachSuccess = { downloadResult ->
                controller.voices.forEach { bean ->
                    if (bean.absoluteUrl == downloadResult.url) {
                        // Matching is by signed URL, so every bean carrying that URL gets the same
                        // file.
                        bean.localFile = downloadResult.file
                    }
                }
            },
            allSuccess = {
                allDownloadSuccess()
            },
            fail = {
                ToastUtils.showLong(controller.activity, "文件下载失败")
                controller.activity.finish()
            }
        )
    }
}
