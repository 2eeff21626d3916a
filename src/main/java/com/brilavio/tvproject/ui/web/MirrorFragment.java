/*
 * Drives screen mirroring to a receiver found through LelinkSourceSDK. onCreateView calls
 * initViews, which wires the buttons and then calls initSdk. initSdk builds the device dialog and
 * the browse, connect and player listeners, registers them, and starts a device search. Browse
 * results fill the dialog and auto-select the first device, which connects it. Connect and
 * disconnect callbacks keep selectedDevice and the dialog's selection marks in step. startMirror
 * needs selectedDevice and sets mirroring; stopMirror resets the status, icon and flag on the UI
 * thread, and a disconnect or player error also calls stopMirror.
 */
package com.brilavio.tvproject.ui.web;

import lib.common.core.util.DeviceCache;
import lib.sdk.base.util.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privevia.user.payment.ThreadUtil;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.le.DeviceDialog;
import com.brilavio.tvproject.le.DeviceItem;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class MirrorFragment extends Fragment implements DeviceDialog.DeviceSelectListener {

  private View rootView;
  private Activity activity;
  private Button deviceButton;
  private TextView statusText;
  private ImageView mirrorButton;
  private ToggleButton voiceToggle;

  private DeviceDialog deviceDialog;
  private IBrowseListener browseListener;
  private IConnectListener connectListener;
  private ILelinkPlayerListener playerListener;
  private List<DeviceItem> devices;
  /**
   * Set by onDeviceSelected and onConnect, and cleared by an empty browse result or a disconnect;
   * startMirror only mirrors while it is non-null.
   */
  private LelinkServiceInfo selectedDevice;

  /**
   * Chooses what the mirror button does; set true synchronously in startMirror, but set false only
   * when stopMirror's posted Runnable runs.
   */
  private boolean mirroring;
  /**
   * The voice toggle is read only when startMirror runs, and that value is passed to the SDK.
   */
  private boolean audioEnabled;

  private void initSdk() {
    // The dialog calls back into this fragment through DeviceSelectListener, both for a selection
    // and for a new search.
    deviceDialog = new DeviceDialog(getActivity(), this);
    String pin = DeviceCache.load(activity);
    deviceDialog.setDeviceId(pin);
    // An empty cached value makes DeviceCache.save run with the dialog.
    if (TextUtils.isEmpty(pin)) {
      DeviceCache.save(activity, deviceDialog);
    }

    browseListener = new IBrowseListener() {
      @Override
      public void onBrowse(final int resultCode, final List<LelinkServiceInfo> lelinkServiceInfos) {
        ThreadUtil.getInstance().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // BROWSE_STOP is ignored, leaving the current device list untouched. A
            // missing or empty result clears the selection.
            if (resultCode == IBrowseListener.BROWSE_STOP) {
              return;
            }

            if (lelinkServiceInfos == null || lelinkServiceInfos.size() <= 0) {
              deviceButton.setText("暂未连接到设备");
              selectedDevice = null;
            }

            // A new list replaces the old one on every result, so selection marks set by an
            // earlier onConnect do not carry over.
            devices = new ArrayList<>();
            // A missing list leaves no devices.
            if (lelinkServiceInfos != null) {
              for (LelinkServiceInfo device : lelinkServiceInfos) {
                devices.add(new DeviceItem(device));
              }
            }
            deviceDialog.setDevices(devices);

            // Each result with at least one device selects and connects to its first entry,
            // replacing any earlier choice.
            if (devices.size() > 0) {
              onDeviceSelected(devices.get(0));
            }

            Logger.log("onBrowse:  i:" + resultCode + "  size:" + devices.size());
          }
        });

      }
    };
    connectListener = new IConnectListener() {
      @Override
      public void onConnect(final LelinkServiceInfo lelinkServiceInfo, int type) {
        // Assigned on the callback thread before the UI post; the posted Runnable shows the name
        // of the device this callback reports, as the field may have changed by then.
        selectedDevice = lelinkServiceInfo;
        ThreadUtil.getInstance().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            deviceButton.setText(lelinkServiceInfo.getName());
          }
        });

        // Marks the device whose IP matches the connected one, compared without case, and clears
        // all others; this runs on the callback thread, not inside the posted Runnable.
        if (devices != null) {
          for (DeviceItem deviceItem : devices) {
            if (deviceItem.getDevice().getIp().equalsIgnoreCase(lelinkServiceInfo.getIp())) {
              deviceItem.setSelected(true);
            } else {
              deviceItem.setSelected(false);
            }
          }
        }
        deviceDialog.setDevices(devices);
      }

      @Override
      public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int what, int extra) {
        selectedDevice = null;
        stopMirror();
        if (devices != null) {
          for (DeviceItem deviceItem : devices) {
            deviceItem.setSelected(false);
          }
        }
        deviceDialog.setDevices(devices);

        // Disconnect reason codes: DISCONNECTED is a plain disconnect; CONNECT_FAILED is a failure
        // whose detail in extra runs from 212011 to 212015. The titles built here are not shown.
        if (what == IConnectListener.DISCONNECTED) {
          if (!TextUtils.isEmpty(lelinkServiceInfo.getName())) {
            String title = lelinkServiceInfo.getName() + "连接断开";
          }
        } else if (what == IConnectListener.CONNECT_FAILED) {
          if (extra == IConnectListener.FAILED_UNKNOWN_RECEIVER) {
            String title = lelinkServiceInfo.getName() + "连接失败";
          } else if (extra == 212012) {
            String title = lelinkServiceInfo.getName() + "等待确认";
          } else if (extra == 212013) {
            String title = lelinkServiceInfo.getName() + "连接拒绝";
          } else if (extra == 212014) {
            String title = lelinkServiceInfo.getName() + "连接超时";
          } else if (extra == 212015) {
            String title = lelinkServiceInfo.getName() + "连接黑名单";
          }
        }
      }
    };
    // Only onError acts, by stopping the mirror; every other playback callback does nothing.
    playerListener = new ILelinkPlayerListener() {

      @Override
      public void onStart() {

      }

      @Override
      public void onPause() {

      }

      @Override
      public void onSeekComplete(int position) {

      }

      @Override
      public void onStop() {

      }

      @Override
      public void onVolumeChanged(float percent) {

      }

      @Override
      public void onCompletion() {

      }

      @Override
      public void onError(int errType, int errCode) {
        stopMirror();
      }

      @Override
      public void onInfo(int type, int extra) {

      }

      @Override
      public void onLoading() {

      }

      @Override
      public void onPositionUpdate(long duration, long position) {

      }
    };

    // Registered here at setup and again on every onResume.
    LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
    LelinkSourceSDK.getInstance().setConnectListener(connectListener);
    LelinkSourceSDK.getInstance().setPlayListener(playerListener);
    searchDevices();
  }

  private void initViews() {
    // activity must be set before initSdk, which passes it to DeviceCache.
    activity = getActivity();
    voiceToggle = rootView.findViewById(R.id.toggle_button_voice);

    rootView.findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops playback through the SDK directly, without going through stopMirror, so the status
        // text, icon and mirroring flag stay as they are.
        LelinkSourceSDK.getInstance().stopPlay();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

          }
        }, 1000);
      }
    });

    deviceButton = rootView.findViewById(R.id.btn_device);
    deviceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The device button and the status text both open the same device dialog.
        deviceDialog.show();
      }
    });

    statusText = rootView.findViewById(R.id.tv_status);
    statusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        deviceDialog.show();
      }
    });


    mirrorButton = rootView.findViewById(R.id.im_btn);
    mirrorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // While mirroring, the button shows the stop icon and stops it.
        if (mirroring) {
          stopMirror();
        } else {
          startMirror();
        }
      }
    });

    initSdk();
  }

  /**
   * 开启镜像投屏
   */
  private void startMirror() {
    audioEnabled = voiceToggle.isChecked();

    // Without a device, the dialog opens so the user can pick one, and stopMirror resets the UI to
    // the idle state.
    if (selectedDevice == null) {
      deviceDialog.show();
      stopMirror();
    } else {
      statusText.setText("镜像投屏中");
      mirrorButton.setImageResource(R.mipmap.icon_stop_mirror);
      // The option id, bit-rate level and resolution level are passed to the SDK as fixed values;
      // only the device and the audio flag vary per call.
      LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
      playerInfo.setOption(1048625, true);
      playerInfo.setLelinkServiceInfo(selectedDevice);
      playerInfo.setBitRateLevel(4);
      playerInfo.setResolutionLevel(1);
      playerInfo.setMirrorAudioEnable(audioEnabled);
      LelinkSourceSDK.getInstance().startMirror(playerInfo);
      // Set as soon as the request is sent, before the SDK reports anything; an error or
      // disconnect later clears it through stopMirror.
      mirroring = true;
    }
  }

  @Override
  public void onDeviceSelected(DeviceItem deviceItem) {
    // The name is shown before the connection succeeds; onConnect later sets selectedDevice and
    // the label again from the device the SDK reports.
    selectedDevice = deviceItem.getDevice();
    deviceButton.setText(selectedDevice.getName());

    LelinkSourceSDK.getInstance().connect(deviceItem.getDevice());
  }

  @Override
  public void searchDevices() {
    LelinkSourceSDK.getInstance().startBrowse();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_mirror_screen, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The SDK keeps one listener of each kind, so the screen in front sets its own again.
    LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
    LelinkSourceSDK.getInstance().setConnectListener(connectListener);
    LelinkSourceSDK.getInstance().setPlayListener(playerListener);
  }

  @Override
  public void onDestroy() {
    // Paired with onResume: each visible instance registers its listeners again, and a destroyed
    // one removes them.
    super.onDestroy();
    // The SDK outlives this tab, so it is left holding no listener of the destroyed one.
    LelinkSourceSDK.getInstance().setBrowseResultListener(null);
    LelinkSourceSDK.getInstance().setConnectListener(null);
    LelinkSourceSDK.getInstance().setPlayListener(null);
  }

  public void stopMirror() {
    // Posted to the UI thread because SDK callbacks call it too; stopPlay is sent every time, even
    // when nothing is mirroring.
    ThreadUtil.getInstance().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        statusText.setText("目前暂未进行镜像投屏");
        mirrorButton.setImageResource(R.mipmap.icon_mirror_btn_on);
        mirroring = false;
        LelinkSourceSDK.getInstance().stopPlay();
      }
    });

  }
}
