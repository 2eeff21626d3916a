/*
 * Casts a picked local video, image or audio file to a discovered receiver and controls playback
 * from a round menu. initSdk registers browse, connect and play listeners with the LelinkSourceSDK
 * singleton and then starts a search. A non-empty result connects to its first device, but only
 * onConnect sets selectedDevice, so playMedia does nothing until a connection is reported. The
 * media button opens a type dialog and then a content picker, and onActivityResult sends the
 * chosen URI through playMedia, which stores it for the play button. The player listener keeps
 * playing and paused in step with the receiver.
 */
package com.brilavio.tvproject.le;

import lib.sdk.ad.loader.RewardAdLoader;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.StatusBarUtils;
import lib.common.core.util.DeviceCache;
import lib.common.core.util.DrawableUtil;
import lib.cast.core.util.MediaPathUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.assemble.permission.PermissionCallback;
import com.privevia.assemble.permission.PermissionHelper;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.views.RoundMenuView;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class QuickActivity extends BaseActivity implements View.OnClickListener,DeviceDialog.DeviceSelectListener {

    private DeviceDialog deviceDialog;

    /**
     * These hold the last type and URI that were sent while a device was connected. The play menu
     * item resends them from position 0.
     */
    private int mediaType;
    private Uri mediaUri;
    /**
     * paused and playing follow both the player callbacks and this screen's own pause and resume
     * presses.
     */
    private boolean paused;
    private boolean playing;
    /**
     * Set only by onConnect and cleared by onDisconnect. playMedia returns early while it is null.
     */
    private LelinkServiceInfo selectedDevice;
    private RoundMenuView menuView;
    private TextView pathView;
    private Button selectButton;
    private Button searchButton;

    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;
    private List<DeviceItem> devices;

    private long position;
    private long duration;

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
                // BROWSE_STOP is ignored. An empty result resets the search label and
                // clears the selection.
                if (resultCode == IBrowseListener.BROWSE_STOP) return;
                if (list == null || list.size() <= 0) {
                    searchButton.setText("搜索设备");
                    selectedDevice = null;
                }
                // Rebuilt on every result other than BROWSE_STOP, empty or not, so the dialog
                // never shows devices from an earlier search and every item starts unselected.
                devices = new ArrayList<>();
                if (list != null) {
                    for (LelinkServiceInfo device : list) {
                        devices.add(new DeviceItem(device));
                    }
                }
                deviceDialog.setDevices(devices);
                // Connects to the first device automatically. Example: finding two receivers gives
                // two items and a connect call on the first. onConnect later marks that item and
                // relabels the search button.
                if(devices.size() > 0){
                    onDeviceSelected(devices.get(0));
                }
                Logger.log("onBrowse:  i:" + resultCode + "  size:"+devices.size());
            }
        };

        connectListener = new IConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo lelinkServiceInfo, int type) {
                // The label is built from the device the SDK reports as connected, not from the
                // one the dialog picked.
                selectedDevice = lelinkServiceInfo;
                searchButton.setText("已连接 "+selectedDevice.getName());
                // Only the item whose IP matches the connected device, compared without case, is
                // marked. The loop is skipped while no browse result has built devices yet.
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
                // Restores the search label and clears the selection, so playMedia refuses to send
                // until the next connect. All rows are unmarked.
                selectedDevice = null;
                searchButton.setText("搜索设备");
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
                // A start clears paused. The play item resumes only while playing is true.
                playing = true;
                paused = false;
            }

            @Override
            public void onPause() {
                paused = true;
            }

            @Override
            public void onPositionUpdate(long l, long l1) {
                // Kept as reported; the play button resends a stopped file from its start.
                position = l;
                duration = l1;
            }

            @Override
            public void onStop() {
                // Stop and completion both clear playing, so the next press on the play item
                // resends the file instead of resuming.
                playing = false;
                paused = false;
            }

            @Override
            public void onSeekComplete(int position) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onCompletion() {
                playing = false;
                paused = false;
            }

            @Override
            public void onInfo(int what, int extra) {

            }

            @Override
            public void onError(int what, int extra) {
                // An error clears playing but leaves paused as it was.
                playing = false;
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

    private void initViews() {
        pathView = findViewById(R.id.tv_media_select_path);
        // This quit stops playback and finishes at once, with no delay.
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LelinkSourceSDK.getInstance().stopPlay();
                finish();
            }
        });
        findViewById(R.id.tv_mirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current receiver is disconnected before the mirror screen opens. That
                // screen's onResume then installs its own listeners, and this screen's onResume
                // puts these ones back when the user returns.
                if(selectedDevice!=null){
                    LelinkSourceSDK.getInstance().disConnect(selectedDevice);
                }
                MirrorActivity.start(activity);
            }
        });
        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        selectButton = findViewById(R.id.btn_select_media);
        selectButton.setOnClickListener(this);
        menuView = findViewById(R.id.roundMenuView);
        // Items are added in the order volume down, pause, volume up, play, and all four use the
        // same background and border colours.
        RoundMenuView.MenuItem menuItem1 = new RoundMenuView.MenuItem();
        menuItem1.backgroundColor = Color.parseColor("#f2f2f2");
        menuItem1.borderColor = Color.parseColor("#CCCCCC");
        menuItem1.icon = DrawableUtil.getDrawable(this,R.drawable.control_icon_volume_down);
        menuItem1.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LelinkSourceSDK.getInstance().subVolume();
            }
        };
        menuView.addMenuItem(menuItem1);

        RoundMenuView.MenuItem menuItem2 = new RoundMenuView.MenuItem();
        menuItem2.backgroundColor = Color.parseColor("#f2f2f2");
        menuItem2.borderColor = Color.parseColor("#CCCCCC");
        menuItem2.icon = DrawableUtil.getDrawable(this,R.mipmap.control_icon_pause);
        menuItem2.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LelinkSourceSDK.getInstance().pause();
                // paused is set here right away rather than waiting for the onPause callback.
                paused = true;
            }
        };
        menuView.addMenuItem(menuItem2);

        RoundMenuView.MenuItem menuItem3 = new RoundMenuView.MenuItem();
        menuItem3.backgroundColor = Color.parseColor("#f2f2f2");
        menuItem3.borderColor = Color.parseColor("#CCCCCC");
        menuItem3.icon = DrawableUtil.getDrawable(this,R.drawable.control_icon_volume_up);
        menuItem3.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LelinkSourceSDK.getInstance().addVolume();
            }
        };
        menuView.addMenuItem(menuItem3);

        RoundMenuView.MenuItem menuItem4 = new RoundMenuView.MenuItem();
        menuItem4.backgroundColor = Color.parseColor("#f2f2f2");
        menuItem4.borderColor = Color.parseColor("#CCCCCC");
        menuItem4.icon = DrawableUtil.getDrawable(this,R.mipmap.control_icon_play);
        menuItem4.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While playing, the button resumes playback. Otherwise it resends the last file
                // from its start, and does nothing if no file has been picked yet.
                if(playing){
                    LelinkSourceSDK.getInstance().resume();
                    paused = false;
                }else{
                    if(mediaUri==null)return;
                    // Resends from position 0; the position reported by onPositionUpdate is not
                    // used here.
                    playMedia(mediaType,mediaUri,0);
                }
            }
        };
        menuView.addMenuItem(menuItem4);
        initMenu();
    }

    private void initMenu() {
        // The centre button only sends stopPlay. onStop then clears playing, and the play item
        // switches from resuming to resending the file.
        menuView.setCenterButton(Color.parseColor("#FFF1F1F1"),Color.parseColor("#FFF1F1F1"),Color.parseColor("#33CCCCCC"),
                2,0.33,DrawableUtil.getDrawable(this,R.mipmap.control_icon_stop),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LelinkSourceSDK.getInstance().stopPlay();
                    }
                });
    }

    public static void start(Context context){
        Intent intent = new Intent(context,QuickActivity.class);
        context.startActivity(intent);
    }

    /**
     * 调用sdk的投屏接口
     * @param type 类型（音频、图片、视频）
     * @param uri 媒体地址uri
     * @param position 播放开始位置
     */
    public void playMedia(int type,Uri uri,int position) {
        // With no connected device nothing is stored, so a file picked before connecting is not
        // kept for the play button.
        if(selectedDevice==null)return;
        this.mediaType = type;
        this.mediaUri = uri;
        LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
        lelinkPlayerInfo.setLoaclUri(uri);
        lelinkPlayerInfo.setType(type);
        // The position parameter shadows the field of the same name. Every caller here passes 0.
        lelinkPlayerInfo.setStartPosition(position);
        lelinkPlayerInfo.setLelinkServiceInfo(selectedDevice);
        LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo);
    }

    @Override
    public void onDeviceSelected(DeviceItem device) {
        LelinkSourceSDK.getInstance().connect(device.getDevice());
    }

    @Override
    public void searchDevices() {
        LelinkSourceSDK.getInstance().startBrowse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those the picker callbacks use: 65 is video sent as type 102,
        // 131 is image sent as 103, and 132 is audio sent as 101. A pick without RESULT_OK leaves
        // the label and the stored media unchanged.
        if(requestCode==65){
            if(resultCode==RESULT_OK){
                Uri uri = data.getData();
                // The resolved path is only shown in the label; the URI is what gets passed to
                // playMedia.
                String path = MediaPathUtils.getPath(this,uri,MediaPathUtils.TYPE_VIDEO);
                pathView.setText("已选择 "+path);
                playMedia(102,uri,0);
            }
        }else if(requestCode==131){
            if(resultCode==RESULT_OK){
                Uri uri = data.getData();
                String path = MediaPathUtils.getPath(this,uri,MediaPathUtils.TYPE_IMAGE);
                pathView.setText("已选择 "+path);
                playMedia(103,uri,0);
            }
        }else if(requestCode==132){
            if(resultCode==RESULT_OK){
                Uri uri = data.getData();
                String path = MediaPathUtils.getPath(this,uri,MediaPathUtils.TYPE_AUDIO);
                pathView.setText("已选择 "+path);
                playMedia(101,uri,0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons route here. The search button only opens the dialog, which lists the
        // devices from the last browse result.
        if(R.id.btn_search==v.getId()){
            deviceDialog.show();
        }else if(R.id.btn_select_media==v.getId()){
            // The type dialog is built only in onGranted, and onDenied does nothing.
            PermissionHelper.requestWithCallback(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Each choice starts an ACTION_GET_CONTENT picker filtered by MIME type, with
                    // the request code that onActivityResult checks.
                    new MediaTypeDialog(v,new MediaTypeDialog.Callback() {
                        @Override
                        public void selectVideo() {
                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent,65);
                        }

                        @Override
                        public void selectAudio() {
                            Intent intent = new Intent();
                            intent.setType("audio/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent,132);
                        }

                        @Override
                        public void selectImage() {
                            Intent intent = new Intent();
                            //限制选择图片格式
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent,131);
                        }
                    });
                }

                @Override
                public void onDenied() {

                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);
        StatusBarUtils.setTransparent(this);
        activity = this;
        // initViews must run first, because the SDK callbacks write to searchButton, which
        // initViews binds.
        initViews();
        initSdk();

        // The ad loader fills its container at the width and height passed to load.
        RewardAdLoader loader = new RewardAdLoader(this);
        loader.setAppId("YOUR_AD_APP_ID");
        loader.setCodeId("YOUR_AD_SLOT_ID_3");
        loader.load(findViewById(R.id.fl_ad_layout), 600,400);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback on the receiver is stopped when this screen is destroyed. No disconnect is sent
        // here.
        LelinkSourceSDK.getInstance().stopPlay();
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
}
