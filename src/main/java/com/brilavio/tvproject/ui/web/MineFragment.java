/*
 * Shows the account tab: avatar, name, login and logout buttons, and rows for the introduction,
 * about page and version check. refreshUserInfo redraws the login-dependent views from
 * UserManager. It runs at setup, on every resume and after a confirmed logout. Tapping the avatar
 * requires login and storage permission, then opens the gallery picker. The chosen image comes
 * back in onActivityResult, where its path is stored as the avatar and shown. An ad is loaded into
 * adLayout each time the view is created.
 */
package com.brilavio.tvproject.ui.web;

import lib.sdk.ad.loader.RewardAdLoader;
import lib.sdk.base.util.ToastUtils;
import lib.cast.core.util.MediaPathUtils;
import sdk.common.user.data.account.UserManager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privevia.assemble.base.H5WebviewActivity;
import com.privevia.assemble.image.ImageUtil;
import com.privevia.assemble.permission.PermissionCallback;
import com.privevia.assemble.permission.PermissionHelper;
import com.privevia.assemble.views.dialog.MessageDialog;
import com.privevia.user.login.ui.LoginBaseActivity;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.IntroduceActivity;

public class MineFragment extends Fragment implements View.OnClickListener {

  private View rootView;
  private TextView nameText;
  ImageView portraitView;
  private View loginButton;
  private View logoutButton;

  private View versionLayout;
  private View introduceLayout;
  private View aboutLayout;
  private FrameLayout adLayout;

  private String aboutUrl = "http://cms.publisher.example/index.php/Home/Index/page.html?id=23";

  private void startLogin() {
    LoginBaseActivity.launchPwLogin(getContext(), null);
  }


  /**
   * Looks up the portrait and login views again on each call and re-attaches their listeners. The
   * avatar comes from UserManager's stored path, or the default drawable when that path is empty.
   */
  private void refreshUserInfo() {
    portraitView = rootView.findViewById(R.id.iv_portrait);
    portraitView.setOnClickListener(this);
    String imagePath = UserManager.getAvatar();
    if (!TextUtils.isEmpty(imagePath)) {
      ImageUtil.getInstance().loadImage(getContext(), imagePath, portraitView);
    } else {
      portraitView.setImageResource(R.drawable.img_photo_default);
    }
    // 处理登录事件
    loginButton = rootView.findViewById(R.id.btn_login);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startLogin();
      }
    });

    // Name view is only filled while logged in; after logout it is hidden below.
    if (UserManager.isLoggedIn()) {
      nameText = rootView.findViewById(R.id.tv_name);
      String nick = UserManager.getUser().getNickname();
      String phone = UserManager.getUser().getPhone();
      // Name fallback: an empty nickname falls back to the phone number, and if that is empty too
      // the guest label is shown.
      if (TextUtils.isEmpty(nick)) {
        nick = phone;
      }
      if (TextUtils.isEmpty(nick)) {
        nick = "游客";
      }
      nameText.setText(nick);
      nameText.setVisibility(View.VISIBLE);
      nameText.setOnClickListener(this);
    }

    // logoutButton must already be assigned, which initViews does before its first call here;
    // visibility is recomputed so logging in or out swaps the two buttons.
    logoutButton.setVisibility(UserManager.isLoggedIn() ? View.VISIBLE : View.GONE);
    loginButton.setVisibility(UserManager.isLoggedIn() ? View.GONE : View.VISIBLE);
    rootView.findViewById(R.id.tv_name).setVisibility(UserManager.isLoggedIn() ? View.VISIBLE : View.GONE);
  }

  private void initViews() {
    rootView.findViewById(R.id.ll_permission_question);

    logoutButton = rootView.findViewById(R.id.btn_logout);
    refreshUserInfo();

    aboutLayout = rootView.findViewById(R.id.rl_about);
    introduceLayout = rootView.findViewById(R.id.rl_introduce);
    versionLayout = rootView.findViewById(R.id.rl_version);
    adLayout = rootView.findViewById(R.id.ad_layout);

    logoutButton.setOnClickListener(this);
    aboutLayout.setOnClickListener(this);
    versionLayout.setOnClickListener(this);
    introduceLayout.setOnClickListener(this);
  }

  private void initAd() {
    // Starts a reward ad load into adLayout with the given slot ids and a 600 by 150 size.
    RewardAdLoader adLoader = new RewardAdLoader(getActivity());
    adLoader.setCodeId("YOUR_PRIMARY_AD_ID");
    adLoader.setSecondarySlotId("YOUR_SECONDARY_AD_ID");
    adLoader.load(adLayout, 600, 150);
  }

  /**
   * Confirming logs the user out and then refreshes at once, so the buttons and name switch
   * without waiting for a resume; cancelling does nothing.
   */
  private void showLogoutDialog() {
    MessageDialog messageDialog = new MessageDialog(getContext());
    messageDialog.setCloseable(true);
    messageDialog.setMessage("确定退出登录吗？");
    messageDialog.setTitleText("退出登录");
    messageDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        UserManager.logout();
        refreshUserInfo();
      }
    });
    messageDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    messageDialog.show();
  }

  /**
   * A logged-out user is sent to the password login instead. Otherwise the gallery opens only
   * after both storage permissions are granted, using request code 129.
   */
  private void pickAvatar() {
    if (!UserManager.isLoggedIn()) {
      startLogin();
      return;
    }
    PermissionHelper.requestWithCallback(getActivity(), new PermissionCallback() {
      @Override
      public void onDenied() {
        ToastUtils.show("请打开存储权限");
      }

      @Override
      public void onGranted() {
        Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 129);
      }
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  /**
   * Resolves the picked URI to a file path, saves it through UserManager so later refreshes load
   * it, and shows it in portraitView right away.
   */
  private void saveAvatar(Uri originUri) {
    String newPath = MediaPathUtils.getPath(getContext(), originUri, MediaPathUtils.TYPE_IMAGE);
    UserManager.setAvatar(newPath);
    ImageUtil.getInstance().loadImage(getContext(), newPath, portraitView);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Acts only on code 129 with RESULT_OK and a non-null intent; any other result leaves the
    // avatar as it was.
    if (requestCode == 129) {
      if (resultCode == Activity.RESULT_OK) {
        if (data == null) {
          return;
        }
        Uri originUri = data.getData();
        saveAvatar(originUri);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_logout:
        showLogoutDialog();
        break;
      case R.id.iv_portrait:
        pickAvatar();
        break;
      case R.id.rl_introduce:
        IntroduceActivity.start(getContext());
        break;
      case R.id.rl_about:
        H5WebviewActivity.start(getContext(), aboutUrl);
        break;
      case R.id.rl_version:
        ToastUtils.show("已是最新版本");
        break;
      default:
        break;
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      // Inflated and wired once; later calls reuse rootView.
      rootView = inflater.inflate(R.layout.fragment_mime, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs on every view creation, unlike initViews, so each new view creation starts another ad
    // load into the same adLayout.
    initAd();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Picks up a login done in LoginBaseActivity by redrawing the user views on return.
    refreshUserInfo();
  }
}
