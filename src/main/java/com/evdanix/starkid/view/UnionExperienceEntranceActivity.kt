/*
 * Shows an entry screen with up to two experience courses. Each course appears only when its
 * UserInfoStore flag is set, and the screen closes itself when neither flag is set. The
 * main-course button opens a screen resolved through RouterT. The phonics button first requests
 * audio and storage permissions, then asks the model for level-1 common resources. If the model
 * reports a resource with no cached data, a loading dialog stays up while PhonicsResourceManager
 * downloads the zip, and the listener kept in downloadListener reports progress, completion or
 * error. The planet list opens after a completed download, or after an error if usable data exists
 * anyway.
 */
package com.evdanix.starkid.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.utils.ActivityIntents.PlanetListLauncher
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_phonics.controller.PhonicsResourceDownloadListener
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog
import com.evdanix.starkid.R
import com.evdanix.starkid.model.UnionExperienceEntranceModel
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.app_activity_union_expericen_entran.*

class UnionExperienceEntranceActivity : APresenter<UnionExperienceEntranceModel>() {

    // This is set only while a download runs. The completion and error callbacks clear it before
    // doing anything else, so the activity no longer holds a finished listener.
    private var downloadListener: PhonicsResourceDownloadListener? = null
    override fun doCreate() {
        main_course_experience.setOnClickListener(this)
        phonics_experience.setOnClickListener(this)
        img_back.setOnClickListener(this)

        if (UserInfoStore.isAdvertisingNatural2()) {
            phonics_experience.visibility = View.VISIBLE
            desk_phonics.visibility = View.VISIBLE
        }
        if (UserInfoStore.isAdvertising2()) {
            main_course_experience.visibility = View.VISIBLE
            desk_main_course.visibility = View.VISIBLE
        }
        // The branch is empty, so the activity finishes only when neither flag is set, and either
        // flag alone keeps it open. finish() does not end doCreate, so the model call below still
        // runs.
        if (UserInfoStore.isAdvertisingNatural2() || UserInfoStore.isAdvertising2());
        else finish()

        model.getCommonResources()
    }

    override fun setModel(): DoAttach<UnionExperienceEntranceModel> {
        return object : DoAttach<UnionExperienceEntranceModel> {
            override fun getModelClass(): Class<out UnionExperienceEntranceModel> {
                return UnionExperienceEntranceModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.app_activity_union_expericen_entran
            }
        }
    }

    override fun onClick(view: View?) {
        // The base class handling runs before the click-access check, so checkClickAccess does not
        // filter it.
        super.onClick(view)
        if (!checkClickAccess())
            return
        when (view?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.main_course_experience -> startActivity(Intent(this, RouterT.getClassByTag("ExperienceCourseActivity")))
            R.id.phonics_experience -> {
                obtainPermission(
                        Consumer {
                            // it is the permission result, and a denied request does nothing.
                            if (it)
                                getCommonResourceData(1)
                        },
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }


    private fun getCommonResourceData(level: Int) {
        // Only levels up to 2 are handled. For example, a level of 3 returns without asking the
        // model.
        if (level > 2)
            return
        // The callback does nothing when resource is null. A non-null resource with null data
        // leads to a download; otherwise the planet list opens at once.
        model.getCommonResourcesWithCache(level) { resource, data ->
            if (resource != null) {
                if (data == null) {//下载资源
                    // When the dialog invokes this lambda, it finishes this activity.
                    val dialog = PhonicsLoadingDialog(this, PhonicsLoadingDialog.LoadingModel.LETTER, {
                            finish()
                    })

                    downloadListener = object : PhonicsResourceDownloadListener {
                        override fun onComplete() {
                            downloadListener = null
                            // Every callback checks isActivityDead first, because the activity may
                            // be gone by then. UI work is posted with runOnUiThread.
                            if (isActivityDead()) return
                            runOnUiThread {
                                dialog.dismiss()
                                skipToActivity(level)
                            }
                        }

                        override fun onProgressUpdate(progress: Int) {
                            if (isActivityDead()) return
                            dialog.progressUpdate(progress)
                        }

                        override fun onError() {
                            downloadListener = null
                            if (isActivityDead()) return
                            // A failed download can still leave usable data. If the manager
                            // returns common data for this zip URL and level, navigation goes
                            // ahead as it would on success.
                            if (PhonicsResourceManager.getCommonResourceData(resource.zipUrl, level) != null) {
                                runOnUiThread {
                                    skipToActivity(level)
                                }
                                // Here the dialog is dismissed 500 ms later through mHandler, not
                                // at once as on the success path.
                                mHandler.postDelayed({ dialog.dismiss() }, 500)
                            } else {
                                runOnUiThread {
                                    dialog.dismiss()
                                    ToastUtils.showLong(this@UnionExperienceEntranceActivity, getString(R.string.lib_error_data))
                                }
                            }
                        }
                    }
                    PhonicsResourceManager.downloadResource(resource.zipUrl, downloadListener)
                    dialog.show()
                } else {//查看资源
                    skipToActivity(level)
                }
            }
        }
    }

    private fun skipToActivity(level: Int) {
        PlanetListLauncher.launch(this, 1, true)
    }

    companion object {

        fun skipTo(context: Context) {
            context.startActivity(Intent(context, UnionExperienceEntranceActivity::class.java))
        }
    }
}
