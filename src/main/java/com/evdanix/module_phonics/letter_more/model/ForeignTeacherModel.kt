package com.evdanix.module_phonics.letter_more.model

import android.app.Activity
import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_phonics.base.PhonicsBaseModel
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsResourceManager

/**
 * The foreign-teacher video page: its planet resource, stored in Room by the planet content page,
 * and its study record.
 */
class ForeignTeacherModel : PhonicsBaseModel() {

    private var activity: Activity? = null

    override fun init(context: android.content.Context) {
        super.init(context)
        activity = context as? Activity
    }

    /**
     * Reads the resource (from, content, template) in the background; callback gets on the main
     * thread the parsed zip (null when not downloaded), whether the record was found, and the
     * record.
     */
    fun <T : PhonicsResourceData> requestResource(level: Int, from: String?, content: Int, template: String?, clazz: Class<T>,
                                                  callback: (T?, Boolean, PhonicsResource?) -> Unit) {
        Thread {
            val resource = StarkidsDatabase.getInstance().phonicsResourceDataDao.getRecord(from ?: "", content, template ?: "")
            val data = resource?.let { PhonicsResourceManager.getResourceData(it.zipUrl, clazz) }
            activity?.runOnUiThread { callback(data, resource != null, resource) }
        }.start()
    }

}
