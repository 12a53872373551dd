/*
 * A dialog panel that lists DLNA devices and slides in from the right. Device changes arrive
 * through addDevice, addAllDevice and removeDevice and are posted to the view's UI thread. They
 * also drive the refresh spinner: it spins while the list is empty and stops, with pull-to-refresh
 * disabled, once a device appears. Choosing a device records it on the shared ClingManager
 * instance, opens the control page and dismisses the panel.
 */
package com.evdanix.module_library.dlna.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdanix.module_library.R;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.widget.BaseDialogView;

import java.util.ArrayList;

import org.fourthline.cling.model.meta.Device;

public class DLNADeviceListPanel extends BaseDialogView implements AdapterView.OnItemClickListener {

    /**
     * Holds the device list shown in the ListView; every change to it goes through a posted
     * Runnable.
     */
    private DeviceListAdapter mAdapter;

    /**
     * Serves here as a "searching" indicator: it spins and is enabled only while the list is
     * empty.
     */
    private SwipeRefreshLayout mRefreshLayout;

    public DLNADeviceListPanel(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_dlna_device_list_view;
    }

    @Override
    protected void configView(View view) {
        setBackgroundColor(Color.TRANSPARENT);
        // Tapping outside the panel does not cancel it; the empty area is handled in onClick
        // instead.
        setCancelable(false);
        ListView listView = (ListView) get(R.id.device_list_view);

        mRefreshLayout = (SwipeRefreshLayout) get(R.id.refresh_layout);
        mAdapter = new DeviceListAdapter(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        setOnClickListener(this, R.id.empty, R.id.instructions);

        // Starts in the searching state before any device has been added.
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    protected Animator onShowInAnimator(View backgroundView) {
        View devicePanel = (View) this.get(R.id.device_panel);
        // Slides the panel from one panel width to the right of its place to its final position
        // over 350 ms, slowing at the end.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(devicePanel, PropertyValuesHolder.ofFloat("translationX", devicePanel.getWidth(), 0));
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    @Override
    protected Animator onShowOutAnimator(View backgroundView) {
        View devicePanel = (View) this.get(R.id.device_panel);
        // The reverse of the show animation: the panel slides from its place out to the right by
        // its own width.
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(devicePanel, PropertyValuesHolder.ofFloat("translationX", 0, devicePanel.getWidth()));
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device device = mAdapter.getItem(position);
        if (device == null) {
            return;
        }

        // The device is stored on the ClingManager instance before the control page is started and
        // the panel dismissed.
        ClingManager.getInstance().setSelectedDevice(device);
        transToControlPage();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while checkClickAccess refuses them or while the show or hide
        // animation runs.
        if (this.checkClickAccess() && !this.isAnimating) {
            int vid = view.getId();
            if (vid == R.id.empty) {
                dismiss();
            } else if (vid == R.id.instructions) {
                // The host is told first if it implements the listener; the instructions page is
                // started either way.
                if (mContext instanceof OnShowDlnaInstructionsListener) {
                    ((OnShowDlnaInstructionsListener) mContext).onShowDlnaInstructions();
                }
                mContext.startActivity(new Intent(mContext, DLNAInstructionsActivity.class));
            }
        }
    }

    public void addDevice(final Device device) {
        // View.post runs the change on the UI thread, so these methods may be called from
        // discovery threads.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.add(device);

                // The first device stops the spinner and disables pull-to-refresh.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    public void addAllDevice(final ArrayList<Device> devices) {
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.addAll(devices);

                // An empty batch leaves the searching state as it is.
                if (devices.size() > 0) {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
    }

    public void removeDevice(final Device device) {
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.remove(device);
                // Removing the last device turns the searching state back on; the isRefreshing
                // check avoids restarting a running spinner.
                if (mAdapter.getCount() == 0) {
                    if (!mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setEnabled(true);
                        mRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });
    }

    private void transToControlPage() {
        Intent dlnaIntent = new Intent(getContext(), DLNAControlActivity.class);
        getContext().startActivity(dlnaIntent);
    }

    public interface OnShowDlnaInstructionsListener {
        void onShowDlnaInstructions();
    }
}
