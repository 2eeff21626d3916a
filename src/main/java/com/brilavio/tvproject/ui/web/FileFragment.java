/*
 * Lets the user pick a local video, image or audio file with the system content picker and sends
 * its resolved path to the connected player through PlayerManager. A tap on a media row first asks
 * for storage permissions, then starts a GET_CONTENT picker. The picker's request code (33 video,
 * 34 image, 35 audio) tells onActivityResult which MediaPathUtils and PlayerManager types to use.
 * Without a connection, the result handler sends the user to ConnectActivity, and onResume labels
 * the device button from PlayerManager's state.
 */
package com.brilavio.tvproject.ui.web;

import lib.cast.core.player.PlayerManager;
import lib.tv.core.config.FeatureConfig;
import lib.cast.core.util.MediaPathUtils;
import lib.sdk.base.util.Logger;
import lib.sdk.base.util.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privevia.assemble.permission.PermissionCallback;
import com.privevia.assemble.permission.PermissionHelper;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.le.QuickActivity;
import com.brilavio.tvproject.ui.ConnectActivity;
import com.brilavio.tvproject.ui.HomeActivity;

public class FileFragment extends Fragment implements View.OnClickListener {

  private View rootView;
  private Button deviceButton;
  private View videoLayout;
  private View musicLayout;
  private View imageLayout;
  private View mediaLayout;

  /**
   * Finds each clickable view in rootView and makes this fragment its listener, so every tap
   * reaches onClick and is told apart by view id; it must run after rootView is inflated.
   */
  private void initViews() {
    deviceButton = rootView.findViewById(R.id.btn_device);
    deviceButton.setOnClickListener(this);
    videoLayout = rootView.findViewById(R.id.ll_video);
    videoLayout.setOnClickListener(this);
    musicLayout = rootView.findViewById(R.id.ll_music);
    musicLayout.setOnClickListener(this);
    imageLayout = rootView.findViewById(R.id.ll_image);
    imageLayout.setOnClickListener(this);
    mediaLayout = rootView.findViewById(R.id.ll_media);
    mediaLayout.setOnClickListener(this);
    // The media entry is hidden unless FeatureConfig enables it, so its click branch in onClick
    // can only run when the switch is on.
    mediaLayout.setVisibility((FeatureConfig.isMediaEntryEnabled()) ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Checked before the request code or result, so any picker return while disconnected,
    // including a cancelled one, opens ConnectActivity and plays nothing.
    if (!PlayerManager.getInstance().isConnected()) {
      ToastUtils.show("还未连接设备, 无法投屏");
      ConnectActivity.start(getActivity());
      return;
    }
    // 33 is the code onClick gives the video picker; each branch resolves the picker's content URI
    // to a path with its own media kind, logs and toasts it, then plays it.
    if (requestCode == 33) {
      if (resultCode == Activity.RESULT_OK) {
        Uri selectedMediaUri = data.getData();
        String selectedVideoPath = MediaPathUtils.getPath(getActivity(), selectedMediaUri, MediaPathUtils.TYPE_VIDEO);
        Logger.log("select : " + selectedVideoPath);
        ToastUtils.show("path：" + selectedVideoPath);
        // The resolved path is prefixed with HomeActivity.mediaPathPrefix before playing; the
        // second argument differs per media kind (TYPE_VIDEO, TYPE_IMAGE, TYPE_AUDIO) and must stay
        // paired with the matching request code.
        PlayerManager.getInstance().play(HomeActivity.mediaPathPrefix + selectedVideoPath, PlayerManager.TYPE_VIDEO);
      }
    } else if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
      Uri selectedMediaUri = data.getData();
      String selectedImagePath = MediaPathUtils.getPath(getActivity(), selectedMediaUri, MediaPathUtils.TYPE_IMAGE);
      Logger.log("select : " + selectedImagePath);
      ToastUtils.show("path：" + selectedImagePath);
      PlayerManager.getInstance().play(HomeActivity.mediaPathPrefix + selectedImagePath, PlayerManager.TYPE_IMAGE);
    } else if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
      Uri selectedMediaUri = data.getData();
      String selectedAudioPath = MediaPathUtils.getPath(getActivity(), selectedMediaUri, MediaPathUtils.TYPE_AUDIO);
      Logger.log("select : " + selectedAudioPath);
      ToastUtils.show("path：" + selectedAudioPath);
      PlayerManager.getInstance().play(HomeActivity.mediaPathPrefix + selectedAudioPath, PlayerManager.TYPE_AUDIO);
    }
  }

  @Override
  public void onClick(View view) {
    // The device button skips the permission request and opens the connect screen at once.
    if (view.getId() == R.id.btn_device) {
      ConnectActivity.start(getContext());
      return;
    }

    // Every other tap waits for both storage permissions; the tapped view is captured by the
    // callback and its id picks the action only after the grant.
    PermissionHelper.requestWithCallback(getActivity(), new PermissionCallback() {
      @Override
      public void onDenied() {
        ToastUtils.show("存储权限被拒绝，请在设置中打开此权限");
      }

      @Override
      public void onGranted() {
        if (view.getId() == R.id.ll_video) {
          Intent intent = new Intent();
          intent.setType("video/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          startActivityForResult(intent, 33);
        } else if (view.getId() == R.id.ll_music) {
          Intent intent = new Intent();
          intent.setType("audio/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          startActivityForResult(intent, 35);
        } else if (view.getId() == R.id.ll_image) {
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          startActivityForResult(intent, 34);
        } else if (view.getId() == R.id.ll_media) {
          // The media entry opens QuickActivity instead of a picker, but it still waits for the
          // same permission grant.
          QuickActivity.start(getContext());
        }
      }
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The view is inflated and wired only on the first call; later calls return the same rootView
    // with its listeners already set.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_file_screen, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so a connection made in ConnectActivity shows up on return: connected
    // shows the selected device's name, otherwise a not-connected label.
    if (PlayerManager.getInstance().isConnected()) {
      deviceButton.setText(PlayerManager.getInstance().getSelectedDevice().getDevice().getName());
    } else {
      deviceButton.setText("未连接设备");
    }
  }
}
