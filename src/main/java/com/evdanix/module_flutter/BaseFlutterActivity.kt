/*
 * Hosts Flutter content in an Activity and adds native services around it: overlay dialogs on the
 * content frame, two audio players, a no-network alert, eye-protection reminders and handling of
 * results from other screens. onCreate sets up the model and registers the activity in
 * APresenter.list. It then builds avManager and the channel bridge and registers the exception
 * handler on the cached engine. avCallHandler routes audio calls to the host player (mAudioPlayer)
 * or the follow player (mVoicePlayer) through avManager. Each lifecycle callback records its stage
 * in lifeCircleStatus, and onDestroy releases both players and unregisters the activity.
 */
package com.evdanix.module_flutter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.evdanix.module_flutter.model.BaseFlutterModel
import com.evdanix.module_flutter.methodchannel.BridgeChannelManager
import com.evdanix.module_flutter.methodchannel.audio.AVCallHandler
import com.evdanix.module_library.crash.ExceptionChannelHandler
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.flutter.getCachedFlutterEngine
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.retrofit.net.NoNetView
import com.evdanix.module_library.retrofit.net.ReRequestListener
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.widget.BaseDialogView
import com.umeng.analytics.MobclickAgent
import io.flutter.embedding.android.FlutterActivity

class BaseFlutterActivity : FlutterActivity(), EyeProtectionManager.EyeProtectionListener, ReRequestListener,
    BaseDialogView.ActionListener {
    companion object {}

    /**
     * Assigned in onCreate; as a lateinit property, any read before that throws
     * UninitializedPropertyAccessException, so no avCallHandler method may run before onCreate.
     */
    lateinit var avManager: AVLifecycleManager

    private var contentView: FrameLayout? = null
    private var noNetView: NoNetView? = null
    var onBackPressed: (() -> Unit)? = null
    /**
     * Rises only when showDialogView really adds a view and falls only when hideDialogView really
     * removes one, so showing the same view twice counts once.
     */
    var dialogCount = 0 //弹出浮层数
        private set
    private var methodChannelManager: BridgeChannelManager? = null
    /**
     * Set through ignoreEyeProtection; while true, onEyeProtectTime opens nothing.
     */
    private var mEyeProtectionIgnore: Boolean = false

    private val tag = "BaseFlutterActivity"

    var model = BaseFlutterModel()

    /**
     * Filled elsewhere; run when request code 101 comes back with result 1000, and emptied after
     * any 101 result.
     */
    private val mTodoAfterLogin = ArrayList<Runnable>()

    enum class ActivityLifeCircleStatus(val status: Int) {
        INITIALLED(0),
        CREATED(1),
        STARTED(2),
        RESUMED(3),
        PAUSED(4),
        STOPPED(5),
        DESTROYED(6);
    }

    /**
     * Written in onCreate, onResume, onPause and onStop before or after the super call, and read
     * by isActivityDead.
     */
    var lifeCircleStatus = ActivityLifeCircleStatus.INITIALLED

    /**
     * Host player, created lazily on first use; the "host_audio" type selects it.
     */
    private val mAudioPlayer: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null, true) }
    /**
     * Follow player, selected by the "follow_audio" type.
     */
    private val mVoicePlayer: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null, true) }

    fun isActivityDead(): Boolean {
        return isFinishing || isDestroyed || lifeCircleStatus == ActivityLifeCircleStatus.DESTROYED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifeCircleStatus = ActivityLifeCircleStatus.CREATED
        // The model is initialised first, then the activity joins APresenter.list, so other code
        // can find it while the managers below are built.
        model.init(this)
        APresenter.list.add(this)
        avManager = AVLifecycleManager(this)
        avManager.initManager()
        methodChannelManager = BridgeChannelManager(this)
        ExceptionChannelHandler.registerWith(getCachedFlutterEngine())
    }

    override fun onResume() {
        lifeCircleStatus = ActivityLifeCircleStatus.RESUMED
        super.onResume()
        MobclickAgent.onResume(this)
        EyeProtectionManager.EyeProtectionHelper.register(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Hides the status and navigation bars in sticky immersive mode; the flags are reapplied
        // on every focus change, whether focus is gained or lost.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onPause() {
        lifeCircleStatus = ActivityLifeCircleStatus.PAUSED
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onStop() {
        lifeCircleStatus = ActivityLifeCircleStatus.STOPPED
        EyeProtectionManager.EyeProtectionHelper.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // The players and eye-protection helper are released after the framework teardown, and the
        // activity leaves APresenter.list.
        super.onDestroy()
        mAudioPlayer.release()
        mVoicePlayer.release()
        APresenter.list.remove(this)
        EyeProtectionManager.EyeProtectionHelper.release()
    }

    override fun showDialogView(view: BaseDialogView?) {
        if (view != null) {
            if (contentView == null) {
                // The content frame is looked up once and cached for later show and hide calls.
                contentView = findViewById(android.R.id.content)
            }

            contentView?.apply {
                // A view already present with the same tag blocks the add, so a second instance of
                // an open dialog is ignored and dialogCount stays the same.
                if (findViewWithTag<View>(view.tag) != null) {
                    return
                }
                // The cast requires every BaseDialogView passed in to be a View, or a
                // ClassCastException is thrown.
                if (indexOfChild(view as View) < 0) {
                    addView(view)
                    dialogCount++
                }
            }
        }
    }

    override fun hideDialogView(view: BaseDialogView?) {
        if (view != null) {
            if (contentView == null) {
                contentView = findViewById(android.R.id.content)
            }

            contentView?.apply {
                // Removes only a view that is a child of the content frame, so hiding an unshown
                // dialog leaves dialogCount unchanged.
                if (indexOfChild(view as View) >= 0) {
                    removeView(view)
                    dialogCount--
                }
            }
        }
    }

    private val mAvCallHandler = object : AVCallHandler {
        override fun playFile(path: String, onComplete: (() -> Unit)?) {
            // Uses the playAudio form that takes only a completion callback; the others pass
            // onStart before onComplete.
            avManager.playAudio(mAudioPlayer, onComplete) {
                playPath(path)
            }
        }

        override fun playResource(raw: Int, onComplete: (() -> Unit)?, onStart: (() -> Unit)?) {
            avManager.playAudio(mAudioPlayer, onStart, onComplete) {
                playRawResource(raw)
            }
        }

        override fun playResourceVoice(raw: Int, onComplete: (() -> Unit)?, onStart: (() -> Unit)?) {
            avManager.playAudio(mVoicePlayer, onStart, onComplete) {
                playRawResource(raw)
            }
        }

        override fun playQueue(list: List<Any>, onComplete: (() -> Unit)?, onStart: (() -> Unit)?) {
            avManager.playAudio(mAudioPlayer, onStart, onComplete) {
                enqueue(list)
            }
        }

        override fun playTogether(list: List<Any>, onComplete: (() -> Unit)?, onStart: (() -> Unit)?) {
            avManager.playAudio(mAudioPlayer, onStart, onComplete) {
                // Expects at least two elements: the first plays on the host player and the second
                // on the follow player. Each element is a file path String or a raw resource Int,
                // and any other type plays nothing.
                when (val item = list[0]) {
                    is String -> {
                        playPath(item)
                    }
                    is Int -> {
                        playRawResource(item)
                    }
                }
            }
            // Only the host player's call carries callbacks, so onStart and onComplete follow that
            // player alone.
            avManager.playAudio(mVoicePlayer) {
                when (val item = list[1]) {
                    is String -> {
                        playPath(item)
                    }
                    is Int -> {
                        playRawResource(item)
                    }
                }
            }
        }

        override fun pause(type: String) {
            // "all_audio" pauses both players, and an unknown type does nothing; stop and resume
            // below use the same mapping.
            when (type) {
                "follow_audio" -> {
                    avManager.pauseAudio(mVoicePlayer)
                }
                "host_audio" -> {
                    avManager.pauseAudio(mAudioPlayer)
                }
                "all_audio" -> {
                    avManager.pauseAudio(mAudioPlayer)
                    avManager.pauseAudio(mVoicePlayer)
                }
            }
        }

        override fun stop(type: String) {
            when (type) {
                "follow_audio" -> {
                    avManager.stopAudio(mVoicePlayer)
                }
                "host_audio" -> {
                    avManager.stopAudio(mAudioPlayer)
                }
                "all_audio" -> {
                    avManager.stopAudio(mAudioPlayer)
                    avManager.stopAudio(mVoicePlayer)
                }
            }
        }

        override fun resume(type: String) {
            when (type) {
                "follow_audio" -> {
                    avManager.resumeAudio(mVoicePlayer)
                }
                "host_audio" -> {
                    avManager.resumeAudio(mAudioPlayer)
                }
                "all_audio" -> {
                    avManager.resumeAudio(mAudioPlayer)
                    avManager.resumeAudio(mVoicePlayer)
                }
            }
        }
    }

    val avCallHandler: AVCallHandler
        get() = mAvCallHandler

    override fun onBackPressed() {
        // A callback that is set replaces the default finish, so the screen stays open unless the
        // callback closes it.
        if (onBackPressed == null) {
            finish()
        } else {
            onBackPressed?.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // With result 1000, requests cached by model.requestManager are retried; with any
            // other result the cache is cleared.
            100 -> {
                if (resultCode == 1000) {
                    model.requestManager.reTryWhenLoginBack()
                } else {
                    model.requestManager.clearRequestCache()
                }
            }
            101 -> {
                if (resultCode == 1000) {
                    // onActivityResult runs on the UI thread, so runOnUiThread executes each
                    // Runnable at once, in list order.
                    mTodoAfterLogin.forEach { runOnUiThread(it) }
                }
                mTodoAfterLogin.clear()
            }
        }
    }

    fun showNoNetAlert(listener: ReRequestListener?, action: String?, extra: Any?) {
        //显示无网络提示。

        if (noNetView == null) {
            // The alert view is built once with animation off and reused for later calls.
            noNetView = NoNetView(this)
            noNetView?.setAnimationAble(false)
        }

        // Without a listener, the activity itself handles the retry and cancel buttons, and its
        // onRequest and onCancelRequest do nothing.
        listener?.let { noNetView?.setListener(it) } ?: noNetView?.setListener(this)

        noNetView?.setAction(action)
        noNetView?.setExtra(extra)
        noNetView?.show()
    }

    fun ignoreEyeProtection(ignore: Boolean) {
        mEyeProtectionIgnore = ignore
    }

    override fun onEyeProtectTime() {
        if (!mEyeProtectionIgnore) {
            // Opens the eye-protection screen over this one unless it was suppressed through
            // ignoreEyeProtection.
            startActivity(Intent(this, EyeProtectionActivity::class.java))
        }
    }

    /**
     * The no-network and eye-protection callbacks from here down have empty bodies, so these
     * events cause no action in this activity.
     */
    override fun onCancelRequest(view: NoNetView?) {
    }

    override fun onEyeProtectEnd() {

    }

    override fun onRequest(view: NoNetView?) {

    }

    override fun onPrepareEyeProtectEnd() {
    }

}
