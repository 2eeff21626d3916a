/*
 * Mirrors the phone screen to a receiver found by device discovery. initSdk registers browse,
 * connect and play listeners on the LelinkSourceSDK singleton and then starts a search. A
 * non-empty browse result selects and connects to its first device, and onConnect marks the
 * matching row in the device dialog. The round button calls startMirror, which needs
 * selectedDevice and opens the dialog when there is none. While mirroring is true, the same button
 * calls resetUi to stop. The views must be bound before initSdk runs, because the callbacks write
 * to them.
 */
package com.brilavio.tvproject.le;

import lib.sdk.ad.loader.RewardAdLoader;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.StatusBarUtils;
import lib.common.core.util.DeviceCache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.privevia.user.payment.ThreadUtil;
import com.brilavio.tvproject.R;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class MirrorActivity extends AppCompatActivity implements DeviceDialog.DeviceSelectListener {

    /**
     * Set to this in onCreate and used as the context for DeviceCache calls.
     */
    private Activity activity;
    private DeviceDialog deviceDialog;

    private TextView deviceNameView;
    private TextView statusView;
    private ToggleButton voiceToggle;
    private ImageView mirrorButton;

    /**
     * Set by a dialog pick or a browse result, and replaced by onConnect. While it is null,
     * startMirror opens the device dialog instead of mirroring.
     */
    private LelinkServiceInfo selectedDevice;
    private boolean voiceEnabled;
    /**
     * True from a startMirror call that reached the SDK until the posted body of resetUi runs. The
     * round button uses it to choose between starting and stopping.
     */
    private boolean mirroring;

    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;

    /**
     * Rebuilt on each browse result other than BROWSE_STOP, so every item starts unselected. It
     * stays null until the first such result arrives.
     */
    private List<DeviceItem> devices;

    private void initSdk() {
        deviceDialog = new DeviceDialog(this, this);
        // The id loaded from DeviceCache goes to the dialog. The dialog is passed to
        // DeviceCache.save at once only when that id is empty.
        String deviceId = DeviceCache.load(activity);
        deviceDialog.setDeviceId(deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            DeviceCache.save(activity,deviceDialog);
        }

        browseListener = new IBrowseListener() {
            @Override
            public void onBrowse(final int resultCode, final List<LelinkServiceInfo> list) {
                ThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // BROWSE_STOP is dropped without touching the list or the
                        // selection. A missing or empty result clears the selection.
                        if (resultCode == IBrowseListener.BROWSE_STOP) return;
                        if (list == null || list.size() <= 0) {
                            deviceNameView.setText("暂未连接到设备");
                            selectedDevice = null;
                        }
                        // The list is rebuilt even for an empty result, so the dialog is cleared
                        // rather than keeping devices from an earlier search.
                        devices = new ArrayList<>();
                        if (list != null) {
                            for (LelinkServiceInfo device : list) {
                                devices.add(new DeviceItem(device));
                            }
                        }
                        deviceDialog.setDevices(devices);
                        // Example: a result of three receivers gives three unselected items, and
                        // the first is passed to onDeviceSelected and connected. onConnect then
                        // marks that item by IP.
                        if(devices.size() > 0){
                            onDeviceSelected(devices.get(0));
                        }
                        Logger.log("onBrowse:  i:" + resultCode + "  size:"+devices.size());
                    }
                });
            }
        };

        connectListener = new IConnectListener() {
            @Override
            public void onConnect(final LelinkServiceInfo lelinkServiceInfo, int type) {
                // Assigned on the SDK's calling thread. The posted Runnable shows the name of the
                // device this callback reports, whatever is selected when it runs.
                selectedDevice = lelinkServiceInfo;
                ThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceNameView.setText(lelinkServiceInfo.getName());
                    }
                });
                // Only the item whose IP matches the connected device, compared without case, is
                // marked; every other item is unmarked. The loop is skipped while no browse result
                // has built devices yet.
                if (devices != null) {
                    for (DeviceItem device : devices) {
                        if (device.getDevice().getIp().equalsIgnoreCase(lelinkServiceInfo.getIp())) {
                            device.setSelected(true);
                        } else {
                            device.setSelected(false);
                        }
                    }
                }
                deviceDialog.setDevices(devices);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int what, int extra) {
                // With the selection cleared, the next startMirror opens the dialog instead of
                // mirroring. resetUi also puts the button back to its idle icon and status text.
                selectedDevice = null;
                resetUi();
                if (devices != null) {
                    for (DeviceItem device : devices) {
                        device.setSelected(false);
                    }
                }
                deviceDialog.setDevices(devices);
                if (what == IConnectListener.DISCONNECTED) {
                    if (!TextUtils.isEmpty(lelinkServiceInfo.getName())) {
                        String message = lelinkServiceInfo.getName() + "连接断开";
                    }
                } else if (what == IConnectListener.CONNECT_FAILED) {
                    if (extra == IConnectListener.FAILED_UNKNOWN_RECEIVER) {
                        String message = lelinkServiceInfo.getName() + "连接失败";
                    } else if (extra == 212012) {
                        String message = lelinkServiceInfo.getName() + "等待确认";
                    } else if (extra == 212013) {
                        String message = lelinkServiceInfo.getName() + "连接拒绝";
                    } else if (extra == 212014) {
                        String message = lelinkServiceInfo.getName() + "连接超时";
                    } else if (extra == 212015) {
                        String message = lelinkServiceInfo.getName() + "连接黑名单";
                    }
                }
            }
        };

        playerListener = new ILelinkPlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onPositionUpdate(long duration, long position) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onSeekComplete(int position) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onCompletion() {

            }

            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onError(int what, int extra) {
                // Any playback error returns the screen to its idle state. The other player
                // callbacks have empty bodies.
                resetUi();
            }

            @Override
            public void onVolumeChanged(float percent) {

            }
        };

        // The listeners are registered before searchDevices, so the first browse result reaches
        // browseListener.
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
        LelinkSourceSDK.getInstance().setConnectListener(connectListener);
        LelinkSourceSDK.getInstance().setPlayListener(playerListener);

        searchDevices();
    }

    /**
     * 开始投屏
     */
    private void startMirror(){
        // The toggle is read at every start, so a change only takes effect in the next mirroring
        // session.
        voiceEnabled = voiceToggle.isChecked();
        if(selectedDevice == null){
            deviceDialog.show();
            // resetUi here also sends stopPlay and clears mirroring, which leaves the screen idle
            // while the user picks a device.
            resetUi();
            return;
        }
        statusView.setText("镜像投屏中");
        mirrorButton.setImageResource(R.mipmap.icon_stop_mirror);

        // The session carries the selected device, bit rate level 4, resolution level 1 and audio
        // on or off from the toggle.
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setOption(1048625, Boolean.TRUE);
        info.setLelinkServiceInfo(selectedDevice);
        info.setBitRateLevel(4);  //码率
        info.setResolutionLevel(1);  //分辨率
        info.setMirrorAudioEnable(voiceEnabled);  //设置是否播放声音
        LelinkSourceSDK.getInstance().startMirror(info);
        // Set after the SDK call, so the next button press goes to resetUi instead of starting
        // again.
        mirroring = true;
    }

    /**
     * Uses an explicit intent with no extras, so the screen always starts with no device selected
     * until a browse or a dialog pick sets one.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MirrorActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDeviceSelected(DeviceItem device) {
        // Set before connect so startMirror can proceed at once. onConnect later replaces it with
        // the object the SDK reports for the connected device.
        selectedDevice = device.getDevice();
        deviceNameView.setText(selectedDevice.getName());
        LelinkSourceSDK.getInstance().connect(device.getDevice());
    }

    @Override
    public void searchDevices() {
        // Results arrive through browseListener, which initSdk registers before the first call and
        // onResume registers again.
        LelinkSourceSDK.getInstance().startBrowse();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        StatusBarUtils.setTransparent(this);
        activity = this;

        voiceToggle = findViewById(R.id.toggle_button_voice);

        // stopPlay is sent first, then finish is posted on this thread's Handler with a 1000 ms
        // delay. The screen therefore stays up for one second after the stop call.
        findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止播放
                LelinkSourceSDK.getInstance().stopPlay();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
        // Does the same stop and delayed finish as the other quit control.
        findViewById(R.id.iv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止播放
                LelinkSourceSDK.getInstance().stopPlay();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
        deviceNameView = findViewById(R.id.tv_device);
        // Tapping either the device name or the status text opens the device dialog.
        deviceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceDialog.show();
            }
        });
        statusView = findViewById(R.id.tv_status);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceDialog.show();
            }
        });
        mirrorButton = findViewById(R.id.im_btn);
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While mirroring, the button shows the stop icon and stops it.
                if (mirroring) {
                    resetUi();
                } else {
                    startMirror();
                }
            }
        });
        // Runs after every view is bound, because onDeviceSelected and the listener callbacks
        // write to deviceNameView, statusView and mirrorButton.
        initSdk();

        // Each ad loader fills its own container at the width and height passed to load.
        RewardAdLoader loader = new RewardAdLoader(this);
        loader.setAppId("YOUR_AD_APP_ID");
        loader.setCodeId("YOUR_AD_SLOT_ID_1");
        loader.load(findViewById(R.id.fl_ad_layout), 600,500);

        RewardAdLoader loader2 = new RewardAdLoader(this);
        loader2.setAppId("YOUR_AD_APP_ID");
        loader2.setCodeId("YOUR_AD_SLOT_ID_2");
        loader2.load(findViewById(R.id.fl_ad_layout_2), 690,388);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK keeps one listener of each kind, so the screen in front sets its own again.
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
        LelinkSourceSDK.getInstance().setConnectListener(connectListener);
        LelinkSourceSDK.getInstance().setPlayListener(playerListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Saves through DeviceCache again only when the dialog reports needsSave.
        if (deviceDialog != null && deviceDialog.needsSave()) {
            DeviceCache.save(activity, deviceDialog);
        }
    }

    /**
     * 重置UI
     */
    public void resetUi(){
        // The work is posted through ThreadUtil, so mirroring becomes false when the Runnable
        // runs, not when resetUi returns. stopPlay is sent on every reset, and this is how the
        // round button ends a mirror session.
        ThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText("目前暂未进行镜像投屏");
                mirrorButton.setImageResource(R.mipmap.icon_mirror_btn_on);
                mirroring = false;
                LelinkSourceSDK.getInstance().stopPlay();
            }
        });
    }
}
