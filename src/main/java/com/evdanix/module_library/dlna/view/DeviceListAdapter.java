/*
 * Adapter that shows each DLNA device's friendly name in one row.
 */
package com.evdanix.module_library.dlna.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdanix.module_library.R;

import org.fourthline.cling.model.meta.Device;

public class DeviceListAdapter extends ArrayAdapter<Device> {

    private LayoutInflater mInflater;

    DeviceListAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and inflates a new row only when none is passed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lib_dlna_device_list_item, null);
        }
        Device device = getItem(position);
        // A null item returns the row without setting its text.
        if (device == null) {
            return convertView;
        }
        TextView deviceNameText = (TextView) convertView.findViewById(R.id.device_name);
        deviceNameText.setText(device.getDetails().getFriendlyName());

        return convertView;
    }
}
