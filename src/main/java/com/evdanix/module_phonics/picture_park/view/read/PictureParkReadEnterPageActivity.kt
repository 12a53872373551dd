package com.evdanix.module_phonics.picture_park.view.read

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.bean.UserVoice
import com.evdanix.module_phonics.event.PictureParkReadEnterPageFinishEvent
import com.evdanix.module_phonics.picture_park.model.PictureParkReadModel
import com.evdanix.module_phonics.picture_park.bean.PictureParkReadBean
import io.reactivex.functions.Consumer

class PictureParkReadEnterPageActivity : PhonicsBaseActivity<PictureParkReadModel>() {

    companion object {
        /**
         * Extras use the keys "from" and "Level"; whatever reads them back must use these exact
         * strings, including the capital L.
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, PictureParkReadEnterPageActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    /**
     * One player serves all three buttons, so their prompts go through a single queue; it is
     * released in onDestroy.
     */
    val mMediaPlayer by lazy {
        QueuedMediaPlayer(null)
    }

    /**
     * Null until onResourceDataReady runs, so a getRecording call before then does nothing.
     */
    private var pictureParkReadBean: PictureParkReadBean? = null

    override fun getResourceInfo(): PhonicsResourceInfo {
        // The bean class given here is the type the loaded data arrives as, which
        // onResourceDataReady then casts back to.
        return PhonicsResourceInfo(getFrom(), 6, "read", PictureParkReadBean::class.java)
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // Unchecked cast: any other PhonicsResourceData subtype would throw ClassCastException
        // here.
        pictureParkReadBean = data as PictureParkReadBean
        GlideUtil.loadImage(this, findViewById<AppCompatImageView>(R.id.picture_book_cover_image_view), pictureParkReadBean?.cover, -1, -1, false)
        // Checks recordings right after load, because the onResume call may have come before the
        // bean was set.
        getRecording()

    }

    override fun onResume() {
        super.onResume()
        // Rechecks on every return to this screen, so recordings made in the record screen reveal
        // the look-back button.
        getRecording()
    }

    // Shows the look-back button only when recordings exist for the current unit.
    private fun getRecording() {
        pictureParkReadBean?.let {
            model.fetchUserVoices(it.unitId, false,
                    { _: List<UserVoice> -> findViewById<FeedbackImageView>(R.id.phs_look_back).visibility = View.VISIBLE },
                    { findViewById<FeedbackImageView>(R.id.phs_look_back).visibility = View.GONE })
        }
    }

    override val mShowBackDialog: Boolean = false

    override fun doCreate() {
        setOnClickListener(this, R.id.phs_pb_enter_page_listen, R.id.phs_pb_enter_page_recorder, R.id.phs_look_back)
        // The subscription follows this activity's lifecycle; any
        // PictureParkReadEnterPageFinishEvent posted elsewhere closes this page, and other event
        // types are ignored.
        RxBus.getInstance().subscribeWithLifecycle(this, Consumer<Any> { o ->
            if (o is PictureParkReadEnterPageFinishEvent) {
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // When the access check fails, the click neither plays audio nor navigates.
        if (!checkClickAccess()) {
            return
        }
        val id = v.id
        if (id == R.id.phs_pb_enter_page_recorder) {//录音
            // Each button hands playAudio a lambda that opens the record screen and a block that
            // plays its prompt; the mode passed is 2 here, 1 for listen and 3 for look-back.
            getAvLifecycleManager().playAudio(mMediaPlayer,
                    { PictureParkReadRecordActivity.skipTo(this, getFrom(), 2, getLevel()) }) {
                playRawResource(R.raw.phs_content_bp_record)
            }
        } else if (id == R.id.phs_pb_enter_page_listen) {//听说
            getAvLifecycleManager().playAudio(mMediaPlayer,
                    { PictureParkReadRecordActivity.skipTo(this, getFrom(), 1, getLevel()) }) {
                playRawResource(R.raw.phs_content_bp_listen)
            }
        } else if (id == R.id.phs_look_back) {
            getAvLifecycleManager().playAudio(mMediaPlayer,
                    { PictureParkReadRecordActivity.skipTo(this, getFrom(), 3, getLevel()) }) {
                // Look-back reuses the listen prompt sound.
                playRawResource(R.raw.phs_content_bp_listen)
            }
        }
    }

    /**
     * Supplies the model class behind `model` and the layout that holds the cover and button views
     * found above.
     */
    override fun setModel(): ModelProvider<PictureParkReadModel> {
        return object : ModelProvider<PictureParkReadModel> {
            override fun getModelClass(): Class<out PictureParkReadModel> {
                return PictureParkReadModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.phs_activity_picture_park_enter
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player; if no button was ever tapped, this first access creates it
        // through lazy.
        mMediaPlayer.release()
    }
}
