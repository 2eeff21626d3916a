/*
 * Binds a DeviceItem into a device row. The name text comes from the wrapped service info, and the
 * selection mark shows only for selected items.
 */
package com.brilavio.tvproject.le;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.adapter.ListAdapter;

public class DeviceViewHolder extends ListAdapter.ItemHolder<DeviceItem> {

    private TextView nameView;
    private ImageView selectedIcon;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        selectedIcon = itemView.findViewById(R.id.im_selected);
    }

    @Override
    protected void bind(DeviceItem item) {
        if(item.isSelected()){
            selectedIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the mark's space, so the row lays out the same
            // whether or not the device is selected.
            selectedIcon.setVisibility(View.INVISIBLE);
        }
        nameView.setText(item.getDevice().getName());
    }
}
