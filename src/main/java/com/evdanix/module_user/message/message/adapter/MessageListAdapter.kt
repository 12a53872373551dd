/*
 * Shows message cards, each one third of the screen wide, whose image bobs up and down in normal
 * mode and jiggles with a visible dart in edit mode. In normal mode a tap on the image goes
 * straight to onItemClicked.onMsgDeleted. In edit mode it opens a delete-confirm dialog. Once the
 * model's delete call answers, the dart flies, a sound plays, a bloom bursts over the image, the
 * item is removed and later rows are rebound. Running animators sit in each image container's tag
 * and in tempAnimatorList, so a rebind can cancel the other mode's animation and clearAnimation
 * can stop them all.
 */
package com.evdanix.module_user.message.message.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.module_library.childSongCommen.AlertDialogFragment
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.widget.bloom.Bloom
import com.evdanix.module_library.widget.bloom.config.BloomConfig
import com.evdanix.module_library.widget.bloom.config.ScaleEffect
import com.evdanix.module_library.widget.bloom.listener.BloomListener
import com.evdanix.module_user.R
import com.evdanix.module_user.message.message.bean.MessageBean
import com.evdanix.module_user.message.message.model.MessageListModel
import com.evdanix.module_user.message.message.util.TimeFormatter

/**
 * 消息列表的Adapter
 *
 */
class MessageListAdapter(var activity: Activity, var model: MessageListModel) : AbstractAdapterManager<MessageBean, MessageListAdapter.MessageViewHolder>(activity) {


    /**
     * Gets onMsgDeleted for taps in normal mode, and onMsgImageClickedThenSkip after an item has
     * been deleted and removed.
     */
    var onItemClicked: OnClicked? = null

    //删除动画进行中时为true，期间忽略点击
    private var mIsEditMode: Boolean = false
    /**
     * Set only by setIsEdit. At bind time it picks jiggle plus visible dart over bobbing, and it
     * sends taps to the delete dialog.
     */
    private var mIsFlingAnimation: Boolean = false
    private var mRecyclerView: RecyclerView? = null
    val tag: String = "MessageListAdapter"

    /**
     * Holds every animator started by the two animation helpers, so clearAnimation can cancel
     * them; a helper drops the entry it replaces on a view.
     */
    private val tempAnimatorList = mutableListOf<Animator>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val itemView = inflater.inflate(R.layout.user_message_item, parent, false)
        return MessageViewHolder(itemView)
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dartsImageView = itemView.findViewById<ImageView>(R.id.dartsImage)
        val messageImageViewBg = itemView.findViewById<ImageView>(R.id.messageImageViewBg)
        val messageImage = itemView.findViewById<ImageView>(R.id.messageImage)
        val messageTextView = itemView.findViewById<TextView>(R.id.messageTextView)
        val timeTextView = itemView.findViewById<TextView>(R.id.timeTextView)
        val imageContainer = itemView.findViewById<ViewGroup>(R.id.image_container)

        init {
            // Clips the image to a rounded rectangle whose corner radius is a third of its width,
            // e.g. 90 px wide gives 30 px corners.
            messageImage.clipToOutline = true
            messageImage.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    outline?.setRoundRect(0, 0, view!!.width, view.height, view.width / 3f)
                }
            }
            (itemView.layoutParams).width = ScreenUtils.getScreenWidth(itemView.context) / 3
            imageContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads adapterPosition at tap time rather than a bound position, so it
                    // reflects removals and rebinding.
                    val position = adapterPosition
                    LogUtil.logInfo(tag, "position: $position")
                    if (mIsEditMode) {
                        return
                    }

                    // Edit mode asks for confirmation before deleting; otherwise the position goes
                    // straight to the listener.
                    if (mIsFlingAnimation) {
                        showDialog(this@MessageViewHolder, position)
                    } else {
                        onItemClicked?.onMsgDeleted(position)
                    }

                }
            })
        }
    }


    /**
     * Replaces a bobbing ObjectAnimator on the view with an endless jiggle: rotation between -2
     * and 2 degrees every 100 ms and a horizontal shift between -2 and 2 px every 50 ms, both
     * reversing. If the tag already holds the AnimatorSet from an earlier call, it returns at
     * once, so a rebind in edit mode keeps the running jiggle; any other non-null tag also stops
     * it.
     */
    private fun shakeAnimation(view: View) {
        val tag = view.tag
        if (tag != null && tag !is ObjectAnimator)
            return

        if (tag is ObjectAnimator) {
            tag.cancel()
            tempAnimatorList.remove(tag)
        }


        val objectAnimator = ObjectAnimator.ofFloat(view, "rotation", -2f, 2f);
        objectAnimator.duration = 100


        objectAnimator.repeatCount = ValueAnimator.INFINITE;
        objectAnimator.repeatMode = ValueAnimator.REVERSE;
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()


        val objectAnimator2 = ObjectAnimator.ofFloat(view, "translationX", -2f, 2f);
        objectAnimator2.duration = 50


        objectAnimator2.repeatCount = ValueAnimator.INFINITE;
        objectAnimator2.repeatMode = ValueAnimator.REVERSE;
        objectAnimator2.interpolator = AccelerateDecelerateInterpolator()


        val set = AnimatorSet()
        set.playTogether(objectAnimator, objectAnimator2)

        set.start()
        // The set is stored as the tag so upAndDownAnimation can find and cancel it when edit mode
        // ends.
        view.tag = set

        tempAnimatorList.add(set)

    }

    /**
     * Mirror of shakeAnimation: it cancels a jiggle AnimatorSet found in the tag, but returns
     * early if an ObjectAnimator from an earlier bob is already there, so normal-mode rebinds
     * don't restart the motion. The bob moves between -10 and 10 px vertically every 500 ms,
     * reversing forever.
     */
    private fun upAndDownAnimation(view: View, delayTime: Long) {
        val tag = view.tag
        if (tag != null && tag !is AnimatorSet) {
            return
        }

        if (tag is AnimatorSet) {
            tag.cancel()
            tempAnimatorList.remove(tag)
        }

        val animator = ObjectAnimator.ofFloat(view, "translationY", -10f, 10f)
        animator.duration = 500
        animator.repeatCount = ValueAnimator.INFINITE;
        animator.repeatMode = ValueAnimator.REVERSE;
        animator.startDelay = delayTime
        animator.start()

        view.tag = animator
        tempAnimatorList.add(animator)
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val bean = list[position]
        // Resets the dart's offset, since a recycled holder may still carry the spot where the
        // fling animation left it.
        holder.dartsImageView.translationX = 0f
        holder.dartsImageView.translationY = 0f

        GlideUtil.loadImage(context, holder.messageImage, bean.img)

        // isRead 0 selects the unread background; any other value selects the read one.
        holder.messageImageViewBg.setImageResource(if (bean.isRead == 0) R.drawable.user_message_unread_bg else R.drawable.user_message_readed_bg)
        holder.messageTextView.text = bean.title
        holder.timeTextView.text = TimeFormatter.format(bean.sendTime)
        // Made visible again because onBloomStart hides the container of a deleted row, and the
        // holder can be reused.
        holder.imageContainer.visibility = View.VISIBLE

        if (!mIsFlingAnimation) {
            holder.dartsImageView.visibility = View.INVISIBLE
            // Delay is position % 4 * 100 ms, e.g. position 6 starts 200 ms late, so neighbouring
            // cards bob out of step.
            upAndDownAnimation(holder.imageContainer, (position % 4 * 100).toLong())
        } else {
            holder.dartsImageView.visibility = View.VISIBLE
            shakeAnimation(holder.imageContainer)
        }


    }


    private var mMessageDeleteDialog: AlertDialogFragment? = null

    /**
     * 编辑状态下点击消息图片后，显示的删除确认对话框
     *
     * @param position
     */
    private fun showDialog(holder: MessageViewHolder, position: Int) {
        // Returns when the position is past the end of the list, e.g. a tap that lands after an
        // item was removed.
        if (position >= list.size) {
            return
        }

        // Dismisses any dialog still shown, so only one is open at a time.
        if(mMessageDeleteDialog!=null&&mMessageDeleteDialog!!.isShown) {
            mMessageDeleteDialog!!.dismiss()
        }

        mMessageDeleteDialog = AlertDialogFragment.create(context, R.layout.lib_dialog_message_delete,
                context.getString(R.string.user_ask), context.getString(R.string.user_confirm_delete),
                context.getString(R.string.user_cancel), context.getString(R.string.user_confirm), object : AlertDialogFragment.OnButtonClickListener {
            override fun onClick(fragment: AlertDialogFragment?) {
               mMessageDeleteDialog?.dismiss()
            }
        }, object : AlertDialogFragment.OnButtonClickListener {
            override fun onClick(fragment: AlertDialogFragment?) {

                val bean = list[position]
                if (bean != null) {
                    // The callback ignores the returned result and always runs the dart animation
                    // once loadData is called.
                    model.deleteMessage(bean.id.toString(), bean.type, object : DataLoader<Any?> {
                        override fun loadData(data: Any?) {
                            onLoaded(data as Result<Any>?)
                        }

                        fun onLoaded(result: Result<Any>?) {
                            setFingerAnim(holder, position)
                        }

                    })
                }
                // Dismisses right after issuing the request, without waiting for the callback.
                mMessageDeleteDialog?.dismiss()
            }

        })

        mMessageDeleteDialog?.show()

    }

    /**
     * 删除消息成功后：
     * 1. 飞飞镖
     * 2. 火花图 && 移除该条消息
     *
     * @param position
     */
    private fun setFingerAnim(holder: MessageViewHolder, position: Int) {
        // Set before the dart flies, so taps are ignored until 500 ms after the item is removed.
        mIsEditMode = true
        // Moves the dart from 0 to 100 px left and down over 200 ms; at value 40 it sits at (-40,
        // 40).
        val animator = ValueAnimator.ofFloat(0f, 100f)
        animator.addUpdateListener { animation ->
            holder.dartsImageView.translationX = -(animation.animatedValue as Float)
            holder.dartsImageView.translationY = animation.animatedValue as Float
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                holder.dartsImageView.visibility = View.INVISIBLE


                //播放音效
                SoundPoolHolder.getSoundPool().play(SoundIds.PAPAW_DELETE_CLICKED)


                //播放爆炸图动画
                val bloom = Bloom.with(activity)
                        .setRadius(13f)
                        .setConfig(BloomConfig.Builder()
                                .setDuration(500)
                                .setFadeRange(0.1f, 0.4f)
                                .setScaleRange(0.3f, 1.5f)
                                .setTransition(300, AccelerateInterpolator())
                                .setPosition(holder.imageContainer.width shr 1, holder.imageContainer.height shr 1)
                                .setEffect(ScaleEffect(0.0001f, 0.0001f))
                                .build())

                // The container is hidden when the burst starts, so the bloom appears to replace
                // the image.
                bloom.setListener(object : BloomListener {
                    override fun onBloomStart() {
                        holder.imageContainer.visibility = View.INVISIBLE
                    }

                    override fun onBloomEnd() {

                        // removeItem comes from the base class. Afterwards, rows from position
                        // onward are rebound so their positions and stagger delays update, e.g.
                        // removing index 2 of 5 leaves size 4 and rebinds indexes 2 and 3. Nothing
                        // is rebound when the last item was removed.
                        removeItem(position)
                        if (position != list.size) {
                            notifyItemRangeChanged(position, list.size - position)
                        }
                        onItemClicked?.onMsgImageClickedThenSkip(position)

                        // The edit lock is released half a second after removal.
                        holder.imageContainer.postDelayed({ mIsEditMode = false }, 500)
                    }
                })
                bloom.start(holder.imageContainer)


            }
        })

        animator.duration = 200
        animator.start()
    }

    interface OnClicked {
        fun onMsgDeleted(position: Int)
        fun onMsgImageClickedThenSkip(position: Int)
    }

    /**
     * Switches mode and rebinds every row, so each container swaps bobbing for jiggling or back.
     */
    fun setIsEdit(isEdit: Boolean) {
        this.mIsFlingAnimation = isEdit
        notifyDataSetChanged()
    }

    /**
     * Rebinds only the first message whose id matches; with no match it does nothing.
     */
    fun notifyItem(msgId: Int) {
        for ((index, messageBean) in list.withIndex()) {
            if (messageBean.id == msgId) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Cancels every tracked animator; the list and the view tags still keep them.
     */
    fun clearAnimation() {
        tempAnimatorList.forEach {
            it.cancel()
        }

    }
}
