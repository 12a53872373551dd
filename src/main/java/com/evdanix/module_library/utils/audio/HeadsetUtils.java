/*
 * Static helpers that report whether a wired or Bluetooth headset is attached, and show an
 * unsupported-headset toast at most once.
 */
package com.evdanix.module_library.utils.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;

import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.ToastUtils;

public class HeadsetUtils {

    public static boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean on = audioManager.isWiredHeadsetOn();
        if (on) {
            return true;
        }

        return false;
    }

    public static boolean isBluetoothHeadsetConnected() {
        // Devices without a Bluetooth adapter give false; otherwise only the fully connected
        // headset-profile state counts, so a connecting or disconnecting headset gives false.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        } else
            return mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                    == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * Process-wide and never reset here, so the toast shows once per process no matter how many
     * contexts call it.
     */
    private static boolean toastShown;

    public static void showUnsupportedToast(Context context) {
        if (!toastShown) {
            ToastUtils.showLong(context,context.getString(R.string.lib_not_support_bluetooth_headset));
            toastShown = true;
        }
    }
}
