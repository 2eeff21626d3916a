package com.brilavio.tvproject.le;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the receivers found, a row each with a tick on the selected one. Tapping a row
 * closes the dialog and reports the device to the listener; the refresh button asks the listener
 * to search again. It also shows this phone's device id (pin code), kept by DeviceCache.
 */
public class DeviceDialog extends Dialog {

    /**
     * What the screen owning the dialog does on a pick and on a new search.
     */
    public interface DeviceSelectListener {
        void onDeviceSelected(DeviceItem device);

        void searchDevices();
    }

    private final ListAdapter<DeviceItem> adapter;
    private final TextView idView;
    private String deviceId;

    public DeviceDialog(Context context, final DeviceSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device);
        idView = findViewById(R.id.tv_device_id);
        adapter = new ListAdapter<>(R.layout.item_device, new ListAdapter.HolderFactory<DeviceItem>() {
            @Override
            public ListAdapter.ItemHolder<DeviceItem> create(View itemView) {
                return new DeviceViewHolder(itemView);
            }
        });
        adapter.setOnItemClickListener(new ListAdapter.OnItemClickListener<DeviceItem>() {
            @Override
            public void onItemClick(int position, DeviceItem item) {
                dismiss();
                listener.onDeviceSelected(item);
            }
        });
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.searchDevices();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Null (no search result yet) shows no rows.
     */
    public void setDevices(List<DeviceItem> devices) {
        adapter.setItems(devices == null ? new ArrayList<DeviceItem>() : devices);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        idView.setText(getContext().getString(R.string.cast_device_id, deviceId == null ? "" : deviceId));
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * True while the dialog has no id, which DeviceCache.save then makes and stores.
     */
    public boolean needsSave() {
        return TextUtils.isEmpty(deviceId);
    }
}
