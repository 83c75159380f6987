/*
 * Builds an emulator screen whose content view is only a frame with a banner container pinned to
 * the bottom. Gamepad key and motion events go to the shared KeyMapController before normal
 * dispatch, and the controller is unregistered when the activity is destroyed. The banner loads
 * into the inner ad_root frame, while its container stays hidden until setRootAdViewParentVisible
 * shows it.
 */
package com.calrarex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrarex.arc.R;
import com.calrarex.banner.BannerInfo;
import com.calrarex.common.Constants;
import com.lorrenia.mgps.joystick.KeyMapController;
import com.lorrenia.mgps.joystick.map.KeyMap;

/**
 * 模拟器界面: 手柄按键交给 KeyMapController, 底部显示横幅广告
 */
public class EmuBaseActivity extends Activity {

	private FrameLayout bannerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		bannerContainer = new FrameLayout(this);
		bannerContainer.setId(R.id.bannerContainer);
		// Starts GONE so the container takes no space until setRootAdViewParentVisible(true) is
		// called.
		bannerContainer.setVisibility(View.GONE);
		FrameLayout adRoot = new FrameLayout(this);
		adRoot.setId(R.id.ad_root);
		bannerContainer.addView(adRoot);
		root.addView(bannerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		// The FBA key layout is fixed for this screen, and registration is paired with the
		// unregister call in onDestroy.
		KeyMapController.getInstance().register(this, KeyMap.EmuMap.FBA);
		new BannerInfo(this, adRoot, Constants.BannerPosID, Constants.APPID, 0).showAd();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The controller sees the event first; only when it returns false does the event reach the
		// normal view hierarchy.
		return KeyMapController.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Same first-refusal order as dispatchKeyEvent, applied to joystick and other generic
		// motion.
		return KeyMapController.getInstance().dispatchGenericMotionEvent(ev) || super.dispatchGenericMotionEvent(ev);
	}

	@Override
	protected void onDestroy() {
		KeyMapController.getInstance().unregister();
		super.onDestroy();
	}

	public void setRootAdViewParentVisible(boolean visible) {
		bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
