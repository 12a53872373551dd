/*
 * Shows a horizontal galaxy list screen: on creation it asks the CheckpointRemoteModel for a
 * checkpoint count, then either reveals a no-data label or passes that count to a
 * GalaxyListAdapter. The model class and root layout are handed to the APresenter base through
 * setModel. The adapter is released when the activity is destroyed.
 */
package com.evdanix.module_phonics.entrance.view

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_library.widget.itemcoverrecycler.ItemCoverRecyclerView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.adapter.GalaxyListAdapter
import com.evdanix.module_phonics.entrance.checkpoint.CheckpointRemoteModel

class GalaxyListActivity : APresenter<CheckpointRemoteModel>() {

    companion object {
        fun skipTo(context: Context) {
            context.startActivity(Intent(context, GalaxyListActivity::class.java))
        }
    }

    override fun setModel(): DoAttach<CheckpointRemoteModel> {
        return object : DoAttach<CheckpointRemoteModel> {
            override fun getModelClass(): Class<out CheckpointRemoteModel> = CheckpointRemoteModel::class.java

            override fun getRootLayoutId(): Int {
                return R.layout.phs_activity_galaxy_list_layout
            }
        }
    }

    override fun doCreate() {

        // The callback decides the UI: a count of zero or below, e.g. 0, shows galaxy_no_data and
        // leaves the list without an adapter; any positive value, e.g. 3, goes to initView.
        model.getCheckpoint { checkpoint ->
            if (checkpoint <= 0) {
                findViewById<TypefaceTextView>(R.id.galaxy_no_data).visibility = View.VISIBLE
            } else {
                initView(checkpoint)
            }
        }
        setOnClickListener(this, findViewById<FeedbackImageView>(R.id.img_back))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Returns early when checkClickAccess reports no access, so the back button does not
        // finish the activity in that case.
        if (!checkClickAccess()) {
            return
        }
        when (v?.id) {
            R.id.img_back -> {
                this.finish()
            }
        }
    }

    private var adapter: GalaxyListAdapter? = null

    private fun initView(index: Int) {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<ItemCoverRecyclerView>(R.id.galaxy_list).layoutManager = linearLayoutManager
        adapter = GalaxyListAdapter(this, index)
        findViewById<ItemCoverRecyclerView>(R.id.galaxy_list).adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call is needed because adapter stays null when the checkpoint was not positive
        // and initView never ran.
        adapter?.release()
    }
}
