/*
 * Supplies the online-device screen's layout and service type, and fetches the device list. A
 * successful result goes to a consumer that finds the current device, hands it to the first
 * callback, then passes the remaining devices to the second; network errors go to a consumer that
 * does nothing.
 */
package com.evdanix.module_user.parentcenter.contract

import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.decouple.RetrofitModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_user.R
import com.evdanix.module_user.parentcenter.Bean.DeviceInfo
import com.evdanix.module_user.parentcenter.eyeprotect.OnlineDeviceService

import io.reactivex.functions.Consumer

class DeviceModel : ModelProvider<DeviceModel>, RetrofitModel<OnlineDeviceService>() {
    override fun getModelClass(): Class<DeviceModel> {
        return DeviceModel::class.java
    }

    override fun getRootLayoutId(): Int {
        return R.layout.user_activity_online_devicce
    }

    override fun createServiceClass(): Class<OnlineDeviceService> {
        return OnlineDeviceService::class.java
    }

    /**
     * 获取在线设备信息
     */
    fun getOnlineDeviceInfo(updateCurrentDevice: DataLoader<DeviceInfo>, updateOtherDevice: DataLoader<MutableList<DeviceInfo>>) {
        requestFactory
                .add(service.getOnlineDevices(), DeviceListConsumer(updateCurrentDevice, updateOtherDevice))
                .setShowNoNetDialog(true)
                .subscribe(NetErrorConsumer)
    }


    /**
     * A single shared instance; its empty handler means nothing in this model reacts to failed
     * requests.
     */
    object NetErrorConsumer : Consumer<NetError> {

        override fun accept(e: NetError) {
            onError(e)
        }

        /** 网络错误不做处理 */
        private fun onError(e: NetError) {

        }
    }

    private class DeviceListConsumer(private val updateCurrentDevice: DataLoader<DeviceInfo>,
                                     private val updateOtherDevice: DataLoader<MutableList<DeviceInfo>>) : Consumer<Result<MutableList<DeviceInfo>>> {

        override fun accept(listResult: Result<MutableList<DeviceInfo>>) {
            handleDeviceList(listResult)
        }

        private fun handleDeviceList(listResult: Result<MutableList<DeviceInfo>>) {
            // Only msgCode 0 with non-null data is handled; any other result is dropped without
            // calling either callback.
            if (listResult.msgCode == 0 && listResult.getData() != null) {
                var currentDevice: DeviceInfo? = null
                // The first entry with isCurrentDevice equal to 1 wins; for example, flags [0, 1,
                // 1] pick index 1 and leave index 2 among the others.
                for (deviceInfo in listResult.getData()) {
                    if (deviceInfo.isCurrentDevice == 1) {
                        currentDevice = deviceInfo
                        break
                    }
                }

                // 没有当前设备时不更新界面
                if (currentDevice == null) {
                    return
                }

                updateCurrentDevice.loadData(currentDevice)

                // Removes the device from the result's own list in place; in the example above,
                // two entries remain and the second flagged device is shown as another device.
                listResult.getData().remove(currentDevice)

                updateOtherDevice.loadData(listResult.getData())
            }
        }
    }
}
