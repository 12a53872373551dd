/*
 * Keeps scoring recordings in a local database queue and uploads them to cloud object storage,
 * fetching a credential for each recording. saveAudioUploadTask adds a row, reads the whole queue
 * back on an io thread and hands every row to uploadAudioTask. That function uploads the file
 * under the credential's prefix and deletes the row on success; any failure keeps the row with one
 * more attempt counted, so a later save sends it again.
 */
@file:JvmName("AudioUploadTaskKt")

package com.evdanix.module_library.utils

import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.bean.UploadAudioDetail
import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.AudioUploadTask
import com.evdanix.module_library.retrofit.RetrofitHelper
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.utils.cos.cosUploadFile
import com.evdanix.module_library.utils.cos.initCos
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

private const val TAG = "AudioUploadTask"

/**
 * 保存一条待上传的评测录音，然后上传队列里所有的录音(包括以前上传失败的)
 * @param playId 上传凭证的 objectId
 * @param type 上传凭证的 type
 * @return 提交结果时带上的录音信息；录音文件不存在时为 null
 */
fun saveAudioUploadTask(result: ScoreResult, playId: Int, type: Int): UploadAudioDetail? {
    // Without a path or a file nothing is queued, and the caller gets null.
    val file = File(result.audioFilePath ?: return null)
    if (!file.exists()) return null
    val task = AudioUploadTask(playId, type, file.name, file.absolutePath)
    // Runs off the calling thread; the return below does not wait for any upload.
    Observable.fromCallable {
        val dao = StarkidsDatabase.getInstance().audioUploadTaskDao
        dao.insert(task)
        dao.getAll()
    }.subscribeOn(Schedulers.io())
        .subscribe({ it.forEach(::uploadAudioTask) }, { ExceptionUtil.report(it) })
    return UploadAudioDetail(result.sentence, result.score, file.name)
}

/**
 * A row is deleted once its file is stored (or gone); a failed upload keeps it, one attempt more,
 * for the next call to send again.
 */
private fun uploadAudioTask(task: AudioUploadTask) {
    val dao = StarkidsDatabase.getInstance().audioUploadTaskDao
    if (!File(task.filePath).exists()) {
        dao.delete(task)
        return
    }
    // Used alike for a failed credential request, a failed upload and a timeout; the attempt count
    // goes from, say, 2 to 3.
    val failed = { _: Any? ->
        LogUtil.logWarn(TAG, "upload ${task.fileName} failed")
        dao.update(task.copy(attemptsCount = task.attemptsCount + 1))
    }
    // Callbacks stay on an io thread, so the dao calls inside them keep off the main thread.
    RetrofitHelper.getInstance(ApplicationProxy.appInstance).create(AudioUploadService::class.java)
        .getCOSCredentials(task.playId, task.type)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({
            val credential = it.data
            cosUploadFile(null, initCos(credential),
                PutObjectRequest(credential.bucketName, credential.uploadPrefix + task.fileName, task.filePath),
                onSuccess = { _, _ ->
                    LogUtil.logInfo(TAG, "uploaded ${task.fileName}")
                    dao.delete(task)
                },
                onFail = { _, _, _ -> failed(null) },
                onTimeOut = { failed(null) })
        }, failed)
}
