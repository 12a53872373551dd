/*
 * Builds a share dialog for a report with its own layout. create packs a title, a description, a
 * link, a bitmap and a type into a Bundle and hands it over through setArguments. configView runs
 * the base setup first and then makes the background transparent.
 */
package com.evdanix.module_maincourse.correct_sound.widget

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.share.ShareDialog
import com.evdanix.module_maincourse.R

class CorrectSoundReportShareDialog(context: Context?) : ShareDialog(context, R.layout.mc_dialog_correct_sound_report_share) {
    companion object {
        fun create(context: Context, title: String, id: Int, desc: String, bitmap: Bitmap): CorrectSoundReportShareDialog {
            val dialog = CorrectSoundReportShareDialog(context)
            val bundle = Bundle()
            // The id is appended to the end of this query. For example, id 42 gives the
            // webServiceUrl followed by "/Correction?id=42".
            val url = "${ServiceParams.getParams().webServiceUrl}/Correction?id="
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putString("url", url + id)
            bundle.putParcelable("bitmap", bitmap)
            bundle.putInt("type", 0)
            dialog.setArguments(bundle)
            return dialog
        }
    }

    override fun configView(view: View?) {
        super.configView(view)
        setBackgroundColor(resources.getColor(R.color.transparent))
    }
}
