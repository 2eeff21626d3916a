/*
 * Shows the help tab. The help icon opens the introduction screen, the agreement and privacy rows
 * each open a fixed web page in H5WebviewActivity, and the app's version name is written into a
 * text view.
 */
package com.brilavio.tvproject.ui.web;

import app.common.base.util.AppInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privevia.assemble.base.H5WebviewActivity;
import com.brilavio.tvproject.R;
import com.brilavio.tvproject.ui.IntroduceActivity;

public class HelpFragment extends Fragment {

  private View rootView;
  private View helpButton;
  private View agreementLayout;
  private View privacyLayout;
  private TextView versionText;

  /**
   * Wires every row to its own anonymous listener and fills in the version text; it runs once,
   * right after the layout is inflated.
   */
  private void initViews() {
    helpButton = rootView.findViewById(R.id.iv_help);
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntroduceActivity.start(getContext());
      }
    });

    // Agreement and privacy open the same web activity and differ only in the page they load.
    agreementLayout = rootView.findViewById(R.id.rl_agreement);
    agreementLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "http://cms.provider.example/content/page?id=226";
        H5WebviewActivity.start(getContext(), url);
      }
    });

    privacyLayout = rootView.findViewById(R.id.rl_privacy);
    privacyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = "http://cms.provider.example/content/page?id=225";
        H5WebviewActivity.start(getContext(), url);
      }
    });

    versionText = rootView.findViewById(R.id.tv_version);
    // The version name is read from AppInfo for the current context.
    String showVersion = AppInfo.getVersionName(getContext());
    versionText.setText(showVersion);

    FrameLayout frameLayout = rootView.findViewById(R.id.ad_layout);

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflates and wires only on the first call; later calls return the cached rootView.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_help, container, false);
      initViews();
    }
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

}
