package com.evdanix.module_phonics.sub_study_info.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.BlankModel
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_phonics.R

/**
 * The result of a phonics game played in a Flutter page, after its result was sent: the stars won
 * (star of maxStar) and a word of praise. "Next" opens the game that follows (the activity class
 * next, with the planet resource key "from", "Level" and bundle's extras) when there is one; back
 * and "next" without one close the screen.
 */
class SubStudyInfoActivity : APresenter<BlankModel>() {

    companion object {
        fun start(context: Context, from: String = "", level: Int, star: Int, studyType: Int, maxStar: Int,
                  message: String? = null, next: String? = null, nextText: String? = null, bundle: Bundle? = null) {
            context.startActivity(Intent(context, SubStudyInfoActivity::class.java)
                    .putExtra("from", from).putExtra("Level", level).putExtra("star", star)
                    .putExtra("studyType", studyType).putExtra("maxStar", maxStar).putExtra("message", message)
                    .putExtra("next", next).putExtra("nextText", nextText).putExtra("bundle", bundle))
        }
    }

    override fun setModel(): DoAttach<BlankModel> = object : DoAttach<BlankModel> {
        override fun getModelClass(): Class<out BlankModel> = BlankModel::class.java

        override fun getRootLayoutId(): Int = R.layout.phs_activity_sub_study_info
    }

    override fun doCreate() {
        val star = intent.getIntExtra("star", 0)
        val maxStar = intent.getIntExtra("maxStar", 3)
        listOf(R.id.sub_study_star_1, R.id.sub_study_star_2, R.id.sub_study_star_3).forEachIndexed { i, id ->
            findViewById<View>(id).visibility = if (i < maxStar) View.VISIBLE else View.GONE
            findViewById<View>(id).alpha = if (i < star) 1f else 0.3f
        }
        findViewById<TextView>(R.id.sub_study_message).text = intent.getStringExtra("message") ?: getString(R.string.phs_very_good)
        val next = intent.getStringExtra("next")
        findViewById<TextView>(R.id.sub_study_next).run {
            intent.getStringExtra("nextText")?.let { text = it }
            setOnClickListener {
                if (next != null) {
                    startActivity(Intent().setClassName(this@SubStudyInfoActivity, next)
                            .putExtra("from", intent.getStringExtra("from")).putExtra("Level", intent.getIntExtra("Level", 1))
                            .putExtras(intent.getBundleExtra("bundle") ?: Bundle()))
                }
                finish()
            }
        }
        findViewById<View>(R.id.img_back).setOnClickListener { finish() }
    }
}
