/*
 * Binds each found device's friendly name into a row and reports row taps to one optional
 * listener.
 */
package com.brilavio.tvproject.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilavio.tvproject.R;

import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;

import org.fourthline.cling.model.meta.Device;

/**
 * Lists the DLNA devices found, a row each by its friendly name.
 */
public class DeviceAdapter extends BaseRecyclerAdapter<Device> {

    /**
     * Holds a single listener: setting another replaces it, and with none set, taps do nothing.
     */
    private DeviceClickListener listener;

    public DeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_connect_device;
    }

    @Override
    public void bindView(BaseViewHolder holder, final int position) {
        // The position and device are captured at bind time and passed to the listener along with
        // the tapped row view.
        final Device device = getData().get(position);

        final View itemView = holder.findView(R.id.itemView);
        TextView tv_device_name = (TextView) holder.findView(R.id.tv_device_name);

        tv_device_name.setText(device.getDetails().getFriendlyName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onDeviceClick(position, itemView, device);
                }

            }
        });
    }

    public void setOnDeviceClickListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    public interface DeviceClickListener {
        /**
         * Receives the row position, the row view and the device for the tapped row.
         */
        void onDeviceClick(int position, View itemView, Device device);
    }
}
