/*
 * Shows the online-devices screen: on create it asks the model for device info with two callbacks,
 * one setting the current device's text, the other filling up to two other-device rows or a
 * no-device message.
 */
package com.evdanix.module_user.parentcenter.activity

import android.view.View

import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.widget.FeedbackTextView
import com.evdanix.module_user.R
import com.evdanix.module_user.parentcenter.contract.DeviceModel

class OnlineDeviceActivity : APresenter<DeviceModel>() {
    override fun setModel(): ModelProvider<DeviceModel> {
        return DeviceModel()
    }

    override fun doCreate() {
        // The second callback receives the list with the current device already removed, so an
        // empty list means no other device is online.
        model.getOnlineDeviceInfo(DataLoader { nowDeviceInfo -> (findViewById<View>(R.id.now_device_name_tv) as FeedbackTextView).text = nowDeviceInfo.deviceInfo }, DataLoader { otherDeviceInfoList ->
            if (otherDeviceInfoList.isNullOrEmpty()) {
                (findViewById<View>(R.id.other_device) as FeedbackTextView).text = getString(R.string.user_no_other_online_device)
            } else {
                try {
                    (findViewById<View>(R.id.other_device_name1_tv) as FeedbackTextView).text = otherDeviceInfoList[0].deviceInfo
                } catch (exception: IndexOutOfBoundsException) {

                }
                // With exactly one other device, index 1 throws and the empty catch leaves the
                // second row's text unchanged.
                try {
                    (findViewById<View>(R.id.other_device_name2_tv) as FeedbackTextView).text = otherDeviceInfoList[1].deviceInfo
                } catch (exception: IndexOutOfBoundsException) {

                }
            }
        })
    }

    /** 点击回退 */
    fun back(v: View) {
        finish()
    }
}
