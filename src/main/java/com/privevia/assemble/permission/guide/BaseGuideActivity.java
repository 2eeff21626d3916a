/*
 * Shows a borderless, centered dialog-style activity at 70% of the display that plays a Lottie
 * animation chosen by the subclass and closes through its confirm button. onCreate inflates the
 * layout, then calls configureWindow, then initViews. Subclasses supply getAnimationPath.
 * onDestroy releases the animation view that initViews looked up.
 */
package com.privevia.assemble.permission.guide;

import lib.common.base.R;
import lib.sdk.base.util.Logger;
import lib.common.base.util.LottieUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;

public abstract class BaseGuideActivity extends Activity {
	private View closeButton;
	private LottieAnimationView animationView;

	/**
	 * Must run after setContentView, because both views come from the inflated layout. A failure
	 * while starting the animation is logged and swallowed, so the dialog still shows and its
	 * button still works.
	 */
	private void initViews() {
		animationView = findViewById(R.id.lottie_animation_view);

		closeButton = findViewById(R.id.btn_confirm);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			LottieUtils.play(animationView, getAnimationPath(),true);
		} catch (Exception e) {
			Logger.log("lottieAnimationView Exception："+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Consumes the back press without calling super, so back does not close the dialog.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	private void configureWindow() {
		Window window = this.getWindow();
		Display d = this.getWindowManager().getDefaultDisplay();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams p = window.getAttributes();
		// Example: on a 1080×2340 display the window becomes 756×1638 pixels, with the int cast
		// truncating any fraction.
		p.width = (int) (d.getWidth() * 0.7);
		p.height = (int) (d.getHeight() * 0.7);
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		// Together with the back override, touching outside the window does not dismiss it.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_guide);
		configureWindow();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Releases the animation while the view reference from initViews is still held, before the
		// base teardown runs.
		LottieUtils.release(animationView);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Package-private abstract hook, so only subclasses in this package can implement it; its
	 * result is passed to LottieUtils.play.
	 */
	abstract String getAnimationPath();
}
