/*
 * Pairs one discovered LelinkServiceInfo with a selected flag. The flag starts false, and the
 * activities set it when a connected device's IP matches.
 */
package com.brilavio.tvproject.le;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class DeviceItem {
    private LelinkServiceInfo device;
    private boolean selected;

    public DeviceItem(LelinkServiceInfo device) {
        this.device = device;
    }

    public LelinkServiceInfo getDevice() {
        return device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
