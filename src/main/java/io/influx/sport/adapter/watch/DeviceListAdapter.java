/*
 * Adapts a list of scanned WatchDevice objects into rows showing name and MAC, recycling row views
 * that the list hands back.
 */
package io.influx.sport.adapter.watch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.influx.sport.R;
import io.influx.sport.ble.watch.WatchDevice;

import java.util.List;

/**
 * One row a scanned device: its name and MAC. A null list has no rows.
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<WatchDevice> list;

    public DeviceListAdapter(Context context, List<WatchDevice> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getItem or getView for a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id points at another device once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params,
            // while the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        // A recycled row still shows the previous device, so both texts are set on every call.
        WatchDevice device = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.item_device_mac)).setText(device.getMac());
        return convertView;
    }
}
