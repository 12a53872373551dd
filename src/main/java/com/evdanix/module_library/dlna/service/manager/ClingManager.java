/*
 * Process-wide singleton that drives DLNA casting. It binds the UPnP Android service, keeps a list
 * of discovered devices, shows a device-picker panel and forwards playback commands to the
 * controller. showDevicePanel binds the service with the caller's context, stores the video URL,
 * title and duration, and opens a panel prefilled with the known devices. Once the service
 * connects, the registry listener is attached and a search starts; addDevice and removeDevice keep
 * the list and any open panel in step. After setSelectedDevice, playNew casts the stored URL, and
 * on success subscribes to the renderer's events, whose state and duration reach the single
 * OnStateChangeListener.
 */
package com.evdanix.module_library.dlna.service.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.dlna.controller.ClingController;
import com.evdanix.module_library.dlna.controller.SubscriptionController;
import com.evdanix.module_library.dlna.controller.callback.ClingControlCallback;
import com.evdanix.module_library.dlna.controller.callback.ClingControlReceiver;
import com.evdanix.module_library.dlna.entity.constraint.IResponse;
import com.evdanix.module_library.dlna.listener.DeviceRegistryListener;
import com.evdanix.module_library.dlna.service.ClingUpnpService;
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.widget.BaseDialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.TransportState;

public class ClingManager implements LifecycleObserver, BaseDialogView.DismissListener {
    private static final String TAG = ClingManager.class.getSimpleName();
    /**
     * Requested duration passed to both event subscriptions in registerCallback.
     */
    private static final int SUBSCRIPTION_DURATION = 7200;
    private String mVideoUrl = null;
    private String mVideoTitle = ApiCredentials.placeholder;
    private int mVideoDuration;
    /**
     * Devices reported since construction; kept across panel dismissals so each new panel starts
     * prefilled.
     */
    private ArrayList<Device> mDeviceList;
    private Device mSelectedDevice;
    private ClingUpnpService mUpnpService;
    private ServiceConnection             mServiceConnection;
    private DLNADeviceListPanel           mDevicePanel;
    private DeviceRegistryListener        mDeviceRegistryListener;
    /**
     * Last context passed to showDevicePanel, held weakly so the manager does not keep an activity
     * alive; used later to unbind and to detach the lifecycle observer from that same context.
     */
    private WeakReference<Context>        mContextReference   = null;
    private SubscriptionController         mSubscriptionController;
    private ClingController                mClingController;
    public static final ServiceType  AV_TRANSPORT_SERVICE      = new UDAServiceType("AVTransport");
    public static final ServiceType  RENDERING_CONTROL_SERVICE = new UDAServiceType("RenderingControl");
    /**
     * Type used to filter the registry in getDmrDevices.
     */
    public static final DeviceType   DMR_DEVICE_TYPE           = new UDADeviceType("MediaRenderer");
    private OnStateChangeListener mOnStateChangeListener;
    /** 播放状态改变的监听，外层监听 */
    public interface OnStateChangeListener {
        void onStateChanged(TransportState state);
        void onDurationReceived(int duration);
    }

    private static ClingManager INSTANCE = null;

    /**
     * Lazily creates the instance; the second null check inside the lock stops a thread that
     * waited on the lock from building another instance.
     */
    public static ClingManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ClingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ClingManager();
                }
            }
        }
        return INSTANCE;
    }

    private ClingManager() {
        init();
    }

    private void init() {
        mDeviceList = new ArrayList<>();
        mSubscriptionController = new SubscriptionController();
        mDeviceRegistryListener = new DeviceRegistryListener();
        mClingController = new ClingController();
        // On connect, the registry listener is added before the search starts, so devices
        // answering that search are reported through it.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                LogUtil.logInfo(TAG, "onUPNPServiceConnected");
                ClingUpnpService.LocalBinder binder = (ClingUpnpService.LocalBinder) service;
                mUpnpService = binder.getService();
                mUpnpService.getRegistry().addListener(mDeviceRegistryListener);
                searchDevices();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                LogUtil.logInfo(TAG, "onUPNPServiceDisconnected");
                // Clearing the service makes getDmrDevices and getControlPoint return null until
                // the next connection.
                mUpnpService = null;
            }
        };
    }

    private void bindServices(Context context) {
        // A null context is ignored; BIND_AUTO_CREATE starts the service if it is not already
        // running.
        if (context != null) {
            context.bindService(new Intent(context, ClingUpnpService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unBindServices(Context context) {
        // unbindService throws IllegalArgumentException when this connection is not bound to that
        // context; catching it makes a repeated unbind harmless.
        try {
            if (mServiceConnection != null) {
                context.unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public void showDevicePanel(Context context,String url,String name,int duration){
        // Binds with the new context first, then, if a different context was used before, unbinds
        // from it and stops observing it, so only the newest caller holds the binding.
        bindServices(context);
        if (mContextReference != null && mContextReference.get() != null
                && mContextReference.get() != context) {
            Context temp = mContextReference.get();
            unBindServices(temp);
            if (temp instanceof AppCompatActivity) {
                ((AppCompatActivity) temp).getLifecycle().removeObserver(this);
            }
        }
        mContextReference = new WeakReference<>(context);
        mVideoUrl = url;
        mVideoTitle = name;
        mVideoDuration = duration;
        // Each call builds a new panel; the dismiss listener clears mDevicePanel so later device
        // changes stop going to a closed panel.
        mDevicePanel = new DLNADeviceListPanel(context);
        mDevicePanel.addOnDismissListener(this);
        mDevicePanel.addAllDevice(mDeviceList);
        mDevicePanel.show();
        // Only an AppCompatActivity gets the ON_DESTROY hook that unbinds the service.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }


    public String getVideoUrl(){
        return mVideoUrl;
    }
    public int getVideoDuration(){
        return mVideoDuration;
    }
    public String getVideoTitle(){
        return mVideoTitle;
    }


    private void searchDevices(){
        // No-op until the service is connected; onServiceConnected triggers the first search.
        if (mUpnpService!=null){
            mUpnpService.getControlPoint().search();
        }
    }

    /**
     * 获取在线的dmr设备
     */
    public Collection<Device> getDmrDevices() {
        // Returns null rather than an empty collection, both when unbound and when no renderer is
        // registered, so callers must check for null.
        if (mUpnpService == null) {
            return null;
        }
        Collection<Device> devices = mUpnpService.getRegistry().getDevices(DMR_DEVICE_TYPE);
        if (devices ==null || devices.size() == 0) {
            return null;
        }
        return devices;
    }

    public ControlPoint getControlPoint() {
        if (mUpnpService == null) {
            return null;
        }
        return mUpnpService.getControlPoint();
    }

    /**
     * 增加设备
     * @param device 设备
     */
    public void addDevice(Device device) {
        LogUtil.logInfo(TAG,"onDeviceAdded");
        // No duplicate check is made; the panel is updated only while it is shown.
        mDeviceList.add(device);
        if (mDevicePanel != null && mDevicePanel.isShown()) {
            mDevicePanel.addDevice(device);
        }
    }

    /**
     * 去除设备
     * @param device 设备
     */
    public void removeDevice(Device device) {
        LogUtil.logInfo(TAG,"onDeviceRemoved");
        mDeviceList.remove(device);
        if (mDevicePanel != null && mDevicePanel.isShown()) {
            mDevicePanel.removeDevice(device);
        }

    }

    /**
     * 获取选择的设备
     *
     * @return 设备
     */
    public Device getSelectedDevice() {
        return mSelectedDevice;
    }

    /**
     * 获取选中的服务
     *
     * @param serviceType 服务类型
     * @return 服务
     */
    public Service getSelectedService(ServiceType serviceType) {
        // Null when no device has been selected.
        if (mSelectedDevice == null) {
            return null;
        }
        return mSelectedDevice.findService(serviceType);
    }

    public void setSelectedDevice(Device device) {
        // Stops playback and subscriptions on the previous device before switching, even when the
        // same device is chosen again.
        cleanSelectedDevice();
        mSelectedDevice = device;
    }

    private void cleanSelectedDevice() {
        if (mSelectedDevice != null) {
            stop(null);
            mSelectedDevice = null;
        }
    }

    private void registerCallback() {
        // Nothing to subscribe to without a selection; reached from playNew after a successful
        // start.
        if (mSelectedDevice == null){
            return;
        }
        mSubscriptionController.registerAVTransport(mSelectedDevice, SUBSCRIPTION_DURATION);
        mSubscriptionController.registerRenderingControl(mSelectedDevice, SUBSCRIPTION_DURATION);
    }

    public void onAVTStateChanged(TransportState state) {
        // Events are dropped when no listener is set.
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChanged(state);
        }
    }

    public void onDurationReceived(int duration) {
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onDurationReceived(duration);
        }
    }

    /**
     * Resets all state and clears INSTANCE, so the next getInstance builds a fresh manager with an
     * empty device list.
     */
    public void destroy() {
        mDeviceList.clear();
        mSelectedDevice = null;
        mUpnpService = null;
        mVideoUrl = null;
        mVideoTitle = ApiCredentials.placeholder;
        mVideoDuration = 0;
        if (mSubscriptionController != null) {
            mSubscriptionController.destroy();
        }
        if (INSTANCE != null) {
            synchronized (ClingManager.class) {
                if (INSTANCE != null) {
                    INSTANCE = null;
                }
            }
        }
    }

    /**
     * Runs on ON_DESTROY of the observed activity and unbinds the context held in the weak
     * reference; if that reference is already cleared, nothing is unbound.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroyed() {
        if (mContextReference != null) {
            Context c = mContextReference.get();
            if (c != null) {
                unBindServices(c);
                if (c instanceof AppCompatActivity) {
                    ((AppCompatActivity) c).getLifecycle().removeObserver(this);
                }
            }
        }
        LogUtil.logInfo(TAG, "onActivityDestroyed");
    }

    @Override
    public void onDismiss(BaseDialogView view) {
        // Only drops the panel reference; devices stay in mDeviceList.
        mDevicePanel = null;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener){
        mOnStateChangeListener = listener;
        // Passing null also ends the event subscriptions, since no one would receive their
        // updates.
        if(mOnStateChangeListener == null  && mSubscriptionController != null){
            mSubscriptionController.destroy();
        }
    }

    public void playNew(final ClingControlCallback callback){
        // Casts the URL and title stored by showDevicePanel; the caller's callback runs first,
        // then the subscriptions are registered; on failure no subscription is made.
        mClingController.playNew(mVideoUrl, mVideoTitle, new ClingControlCallback() {
            @Override
            public void success(IResponse response) {
                callback.success(response);
                registerCallback();
            }

            @Override
            public void failure(IResponse response) {
                callback.failure(response);
            }
        });
    }

    public void pause(ClingControlCallback callback){
        mClingController.pause(callback);
    }
    public void play(ClingControlCallback callback){
        mClingController.play(callback);
    }
    public void stop(ClingControlCallback callback){
        // Subscriptions are torn down before the stop command is sent.
        if (mSubscriptionController != null){
            mSubscriptionController.destroy();
        }
        mClingController.stop(callback);
    }
    public void getVolume(ClingControlReceiver receiver){
        mClingController.getVolume(receiver);
    }
    public void setVolume(int volume,ClingControlCallback callback){
        mClingController.setVolume(volume,callback);
    }
    public void getProgress(ClingControlReceiver receiver){
        mClingController.getPositionInfo(receiver);
    }
    public void setProgress(long pos,ClingControlCallback callback){
        // pos is passed unchanged to seek, which defines its unit.
        mClingController.seek(pos,callback);
    }
}
