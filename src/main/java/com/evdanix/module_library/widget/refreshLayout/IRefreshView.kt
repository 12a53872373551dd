package com.evdanix.module_library.widget.refreshLayout

/**
 * The header or footer of a [HorizontalRefreshView], told where the pull stands.
 */
interface IRefreshView {
    /** Pulled past the header or footer width: letting go now refreshes or loads. */
    fun onPullOverThreshold()

    /** Pushed back under that width: letting go now does nothing. */
    fun onPullUnderThreshold()

    /** Refreshing or loading has started. */
    fun onLoading()

    /** The pull is over and the view scrolls back. */
    fun onHandleOver()
}
