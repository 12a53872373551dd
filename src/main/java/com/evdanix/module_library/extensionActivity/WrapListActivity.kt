package com.evdanix.module_library.extensionActivity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdanix.module_library.R
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.decouple.ModelLifecycle
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.widget.refreshLayout.HorizontalRefreshView

/**
 * A page that shows one horizontal list, page by page, over a background image, with the page's own
 * layouts below the list (extraContent) and above it (topExtraContent). Pulling the list's start
 * reloads it; pulling its end loads the next page when canLoadMore.
 */
abstract class WrapListActivity<M : ModelLifecycle, T> : APresenter<M>() {

    abstract fun getModelClass(): Class<out M>

    /** Layout put between the background and the list, or null. */
    abstract val extraContent: Int?

    /** Layout put over the list, or null; set before the page is created. */
    var topExtraContent: Int? = null

    /** Drawable of the background; 0 keeps the default one. */
    var backGroundImageId: Int = 0
        set(value) {
            field = value
            findViewById<ImageView>(R.id.wrap_list_background)?.setImageResource(value)
        }

    open val canLoadMore: Boolean = false

    open val pageSize: Int = 20

    abstract var mAdapter: BaseQuickAdapter<T, out BaseViewHolder>

    abstract var mLoadListDataHandler: LoadListDataHandler<T>

    var recyclerView: RecyclerView? = null

    var horizontalRefreshView: HorizontalRefreshView? = null

    private var pageIndex = 1

    protected val extraParams: MutableList<String> = mutableListOf()

    private val loadedData = object : LoadedData<T> {
        override fun onLoaded(data: List<T>?, result: Result<*>?) {
            if (pageIndex == 1) {
                mAdapter.setNewData(data?.toMutableList())
                horizontalRefreshView?.finishRefresh()
            } else {
                // An empty page means the end: the index goes back so the next pull asks again.
                if (data.isNullOrEmpty()) pageIndex-- else mAdapter.addData(data)
                horizontalRefreshView?.finishLoadMore()
            }
        }
    }

    override fun setModel(): ModelProvider<M> = object : DoAttach<M> {
        override fun getModelClass(): Class<out M> = this@WrapListActivity.getModelClass()

        override fun getRootLayoutId(): Int = R.layout.lib_activity_wrap_list
    }

    override fun doCreate() {
        initView()
        initData()
    }

    open fun initView() {
        if (backGroundImageId != 0) findViewById<ImageView>(R.id.wrap_list_background).setImageResource(backGroundImageId)
        extraContent?.let {
            val container = findViewById<ViewGroup>(R.id.wrap_list_extra_content)
            initExtraContent(LayoutInflater.from(this).inflate(it, container, true))
        }
        topExtraContent?.let {
            val container = findViewById<ViewGroup>(R.id.wrap_list_top_content)
            initTopExtraContent(LayoutInflater.from(this).inflate(it, container, true))
        }
        recyclerView = findViewById<RecyclerView>(R.id.wrap_list_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@WrapListActivity, RecyclerView.HORIZONTAL, false)
            adapter = mAdapter
        }
        horizontalRefreshView = findViewById<HorizontalRefreshView>(R.id.wrap_list_refresh_view).apply {
            canLoadMore = this@WrapListActivity.canLoadMore
            onRefreshListener = object : HorizontalRefreshView.OnRefreshListener {
                override fun onRefresh() {
                    refreshData(false)
                }

                override fun onLoadMore() {
                    pageIndex++
                    mLoadListDataHandler.getPageData(pageIndex, pageSize, false, loadedData, extraParams)
                }
            }
        }
    }

    open fun initData() {
    }

    /** Called with the inflated extraContent, during initView. */
    open fun initExtraContent(v: View) {
    }

    /** Called with the inflated topExtraContent, during initView. */
    open fun initTopExtraContent(v: View) {
    }

    /**
     * Loads the list again from its first page; isFirst is passed on to the handler (true when the
     * page itself asks, false on the user's pull).
     */
    fun refreshData(isFirst: Boolean) {
        pageIndex = 1
        mLoadListDataHandler.getPageData(pageIndex, pageSize, isFirst, loadedData, extraParams)
    }
}
