/*
 * Screen for choosing a cast receiver. onCreate prepares casting, wires up the list and buttons,
 * then searches once. Each search replaces the adapter's rows with the list PlayerManager returns.
 * A tap passes the chosen Device to PlayerManager.connect, toasts its friendly name and finishes
 * the screen.
 */
package com.brilavio.tvproject.ui;

import lib.cast.core.helper.CastHelper;
import lib.cast.core.player.PlayerManager;
import lib.sdk.base.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.base.BaseActivity;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.adapter.DeviceAdapter;

import org.fourthline.cling.model.meta.Device;

import java.util.List;

/**
 * Lists the TVs found on the network, searching when it opens and again on the search button;
 * tapping one connects the player to it and closes the screen.
 */
public class ConnectActivity extends BaseActivity {
    private DeviceAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ConnectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        // Runs before the search at the end of onCreate, so the cast helper is set up before
        // PlayerManager is first asked for devices.
        CastHelper.prepare(this);

        adapter = new DeviceAdapter(this);
        adapter.setOnDeviceClickListener(new DeviceAdapter.DeviceClickListener() {
            @Override
            public void onDeviceClick(int position, View itemView, Device device) {
                PlayerManager.getInstance().connect(device);
                ToastUtils.show("已连接 " + device.getDetails().getFriendlyName());
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One search on opening, so devices show without the search button being pressed.
        search();
    }

    private void search() {
        // The returned list goes to the adapter as it is. An empty result still clears the old
        // rows before the "no device found" toast.
        List<Device> devices = PlayerManager.getInstance().search();
        adapter.setData(devices);
        if (devices.isEmpty()) {
            ToastUtils.show("未发现设备");
        }
    }
}
