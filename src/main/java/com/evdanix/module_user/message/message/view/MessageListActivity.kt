/*
 * Shows the user's messages in a horizontally scrolling list, fetched page by page from
 * MessageListModel when the user pulls from the end of the list. Every fetch goes through
 * requestMessages, whose callback switches between the list and an empty notice, hands the page to
 * the adapter and stops the refresh indicator. mPageIndex is the shared paging state: pull-up and
 * the adapter's image-click callback both advance it before fetching. An intent carrying a
 * PushBean opens a MessageDialog whose listener sends a read request, marks the matching row read
 * and opens the message's web page. RxBus MessageEvents refresh the row at the event's position.
 */
package com.evdanix.module_user.message.message.view

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.decouple.UpdateView
import com.evdanix.module_library.dialog.MessageDialog
import com.evdanix.module_library.dialog.bean.MessageDetailBean
import com.evdanix.module_library.jpush.bean.PushBean
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_user.R
import com.evdanix.module_user.message.message.adapter.MessageListAdapter
import com.evdanix.module_user.message.message.bean.MessageBean
import com.evdanix.module_user.message.message.event.MessageEvent
import com.evdanix.module_user.message.message.model.MessageListModel
import com.evdanix.module_user.message.message.widget.PullToRefreshRecyclerView
import com.evdanix.module_user.message.message.widget.RecyclerLoadHeadLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import io.reactivex.functions.Consumer

class MessageListActivity : APresenter<MessageListModel>(), PullToRefreshBase.OnRefreshListener2<RecyclerView> {

    /**
     * Resolved on first use, which happens in doCreate, so the layout must already be inflated; it
     * is the inner RecyclerView of the pull-to-refresh wrapper.
     */
    private val mRecyclerView: RecyclerView by lazy {
        val view = findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView)
        view.refreshableView
    }

    private val mAdapter: MessageListAdapter by lazy {
        MessageListAdapter(this, model)
    }

    private var mIsEdit = false
    private lateinit var messageDialog: MessageDialog
    /**
     * Starts at 1 and is only ever increased, never reset, so each load asks for the next page.
     */
    private var mPageIndex = 1
    private var mFirstRequest = true
    private val mPageSize = 10


    override fun doCreate() {
        ScreenUtils.fitContainer(rootView)
        findViewById<TypefaceTextView>(R.id.txt_edit).setOnClickListener(this)

        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setOnRefreshListener(this)
        // Only pull-from-end is enabled, so loading happens only at the end of the list and
        // onPullDownToRefresh stays empty.
        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).mode = PullToRefreshBase.Mode.PULL_FROM_END
        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setFooterLayout(RecyclerLoadHeadLayout(this,false))
        // onMsgDeleted opens the tapped message through skipToMsgDetail, which marks it read, then
        // redraws that row so the read state shows.
        mAdapter.onItemClicked = object :MessageListAdapter.OnClicked{
            override fun onMsgDeleted(position: Int) {
                val messageBean = mAdapter.getItem(position)
                if (null != messageBean) {
                    skipToMsgDetail(messageBean)
                    mAdapter.notifyItemChanged(position)
                }
            }


            // Re-evaluates the empty state, and when the adapter holds 5 or fewer items it fetches
            // the next page with loading shown and no toast; for example, with 4 items mPageIndex
            // goes from 1 to 2.
            override fun onMsgImageClickedThenSkip(position: Int) {
                val empty = mAdapter.itemCount <= 0
                findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).visibility = if (empty) View.INVISIBLE else View.VISIBLE
                findViewById<TypefaceTextView>(R.id.txt_empty).visibility = if (empty) View.VISIBLE else View.INVISIBLE
                if (mAdapter.getItems().size <= 5) {
                    mPageIndex += 1
                    requestMessages(true, false)
                }
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = mAdapter
        findViewById<TypefaceTextView>(R.id.txt_edit).setOnClickListener(this)
        registerEvent()
        // The launch intent and any later intent from onNewIntent go through the same handling.
        handleIntent(intent)

    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // A dialog appears only when a PushBean extra is present; messageDialog is assigned only
        // here, and its close listener is attached only here.
        if (intent.hasExtra(PushBean.PUSH_BEAN)) {
            val pushBean: PushBean?
            pushBean = intent.getParcelableExtra(PushBean.PUSH_BEAN)

            messageDialog = MessageDialog(this, pushBean)
            messageDialog.setOnActionTakeListener(ActionTakeListener(this))
            messageDialog.show()
        }
    }

    private fun requestMessages(forceShowLoading: Boolean, showEmptyNotice: Boolean) {
        // Captured before the request so the callback judges emptiness by the state at request
        // time; null items count as not empty. The loading indicator shows when the list is empty
        // or the caller forces it.
        val adapterNoItem = mAdapter.getItems()?.isEmpty() == true
        model.requestMessages(mPageIndex.toString(), mPageSize.toString(), adapterNoItem || forceShowLoading, object : UpdateView<Result<List<MessageBean>>> {
            override fun loadData(t: Result<List<MessageBean>>?) {
                handleResult(t)
            }

            private fun handleResult(result: Result<List<MessageBean>>?) {
                if (result != null && result.msgCode == 0) {
                    // True both when data is null and when it is an empty list.
                    val dataEmpty = result.data?.isNotEmpty() != true
                    // The empty notice appears only if the list was empty before the request and
                    // the page brought nothing; with 3 items already shown and an empty page, the
                    // list stays visible.
                    val empty = adapterNoItem && dataEmpty
                    findViewById<TypefaceTextView>(R.id.txt_empty).visibility = if (empty) View.VISIBLE else View.INVISIBLE
                    findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).visibility = if (empty) View.INVISIBLE else View.VISIBLE
                    mAdapter.setItems(result.data)
                    if (dataEmpty && showEmptyNotice) {
                        ToastUtils.showLong(applicationContext, "已加载完成")
                    }
                    mFirstRequest = false
                }
                // Runs whatever the outcome, including a null result or a non-zero msgCode, so the
                // refresh indicator always stops.
                findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).onRefreshComplete()
            }
        })
    }

    override fun setModel(): DoAttach<MessageListModel> {
        return MessageListModel()
    }

    /**
     * The page is advanced before the request and not rolled back on failure, so the next pull
     * asks for the page after it.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mPageIndex += 1
        requestMessages(false, true)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v?.id
        // Toggles edit mode and swaps the button's background and label to match.
        if (id == R.id.txt_edit && v != null) {
            mIsEdit = !mIsEdit
            mAdapter.setIsEdit(mIsEdit)
            v.setBackgroundResource(if (mIsEdit) R.drawable.user_message_cancle else R.drawable.user_messageedit)
            (v as TextView).setText(if (mIsEdit) R.string.user_cancel else {
                R.string.user_edit
            })
        }
    }

    private fun registerEvent() {
        RxBus.getInstance().subscribeWithLifecycle(this, Consumer<Any> { o ->
            if (o is MessageEvent) {
                mAdapter.notifyItem(o.position)
            }
        })
    }

    fun back(v: View) {
        finish()
    }

    private fun skipToMsgDetail(messageBean: MessageBean) {
        // The bean is marked read locally before navigating, so the row shows as read on return.
        messageBean.setIsRead(1)
        // Activity-type messages open the page resolved by the "CoursePurchaseActivity" tag with
        // the message URL and also send a read request whose result is ignored; every other type
        // opens MessageDetailActivity with the bean, and no read request is sent from here.
        if (messageBean.messageType == MessageBean.MESSAGE_TYPE_ACTIVITY) {
            val intent = Intent(this, RouterT.getClassByTag("CoursePurchaseActivity"))
            intent.putExtra("url", messageBean.messageUrl)
            startActivity(intent)
            readMsg(messageBean.id.toString(), messageBean.type.toString(), NoOpLoadCallback)
        } else {
            val intent1 = Intent(this, MessageDetailActivity::class.java)
            intent1.putExtra(MessageDetailActivity.EXTRA_MESSAGE, messageBean as Parcelable)
            startActivity(intent1)
        }

    }

    override fun onResume() {
        super.onResume()
        // Fetches only when the list is empty and the user is logged in, so returning to a filled
        // list does not reload it.
        val adapterNoItem = mAdapter.getItems()?.isEmpty() == true
        //适配器内数据为空并且已登录时，请求消息列表
        if (adapterNoItem && UserInfoStore.isLoggedIn()) {
            requestMessages(false, true)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter.clearAnimation()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Callback for read requests whose response needs no handling.
     */
    private object NoOpLoadCallback : UpdateView<MessageDetailBean> {
        override fun loadData(t: MessageDetailBean?) {
            onDetailLoaded(t)
        }

        private fun onDetailLoaded(t: MessageDetailBean?) {

        }
    }

    /***
     *  发送消息已读请求
     */
    private fun readMsg(messageId: String, type: String, updateView: UpdateView<MessageDetailBean>) {
        // type must parse as an Int; a non-numeric value throws NumberFormatException, which is
        // swallowed, so no request is sent and the callback never runs.
        try {
            model.readMsg(messageId, type.toInt(), updateView)
        } catch (e: NumberFormatException) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //登录后处理
        if (!UserInfoStore.isLoggedIn()) {
            finish()
        }
    }

    /**
     * 弹框上的点击事件监听器
     */
    private class ActionTakeListener(val activity: MessageListActivity) : MessageDialog.OnActionTakeListener {
        override fun onLookClick(pushBean: PushBean?) {
            // Both messageId and type are required for the read request; otherwise the click does
            // nothing.
            if (pushBean?.messageId == null || pushBean.type == null) return
            pushBean.apply {
                val msgId = pushBean.messageId
                val type = pushBean.type
                // The web page opens only once the read request's response reaches
                // GoAndSeeCallback.
                activity.readMsg(msgId, type, GoAndSeeCallback(this))
                // The list is updated only for a logged-in user.
                if (UserInfoStore.isLoggedIn()) {//用户在线
                    //刷新消息列表, 将对应消息标为已读
                    val data = activity.mAdapter.getItems()
                    if (data != null) {
                        var i = 0
                        // Linear search that compares each bean's id as a string with the push
                        // messageId, marks the first match read and redraws only that row.
                        while (i < data.size) {
                            val bean = data[i]
                            if (bean.id.toString() == pushBean.messageId) {
                                bean.setIsRead(1)
                                activity.mAdapter.notifyItemChanged(i)
                                break
                            }
                            i++
                        }
                    }
                }
            }
        }

        override fun onCloseClick(pushBean: PushBean?) {
            // Closing the dialog also finishes the activity.
            activity.messageDialog.dismiss()
            activity.finish()
        }

        /**
         * Inner class so it can reach the activity through the enclosing listener.
         */
        private inner class GoAndSeeCallback(private val pushBean: PushBean) : UpdateView<MessageDetailBean> {
            override fun loadData(t: MessageDetailBean?) {
                onDetailLoaded(t)
            }

            private fun onDetailLoaded(t: MessageDetailBean?) {
                //跳转网页
                val intent = Intent(activity, RouterT.getClassByTag("CoursePurchaseActivity"))
                intent.putExtra("url", pushBean.url)
                activity.startActivity(intent)
            }
        }
    }

}
