/*
 * Shows and closes BannerInfo ads on a started EmuBaseActivity, checking bannerContainer's
 * visibility and adRoot's children. A received ad shows the container and an empty position id
 * hides it. Type 0 closes at once, while type 8 only becomes closable after three seconds.
 */
package com.calrarex.banner;

import static com.ixbevo.controller.core.BluetoothPad.await;
import static com.ixbevo.controller.core.BluetoothPad.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.calrarex.activity.EmuBaseActivity;
import com.calrarex.arc.R;
import com.calrarex.common.Constants;
import com.lorrenia.mgps.joystick.KeyMapController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerInfoTest {
    private EmuBaseActivity activity;
    private View container;
    private final FrameLayout adRoot = new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());

    @Before
    public void startScreen() {
        // Clears the KeyMapController singleton left by an earlier test.
        KeyMapController.instance = null;
        activity = Robolectric.buildActivity(EmuBaseActivity.class).setup().get();
        idle();
        container = activity.findViewById(R.id.bannerContainer);
        // Hidden before each test, so a VISIBLE seen later comes from showAd.
        activity.setRootAdViewParentVisible(false);
    }

    @Test
    public void receivedAdShowsTheContainerAndNoAdClosesIt() {
        new BannerInfo(activity, adRoot, Constants.BannerPosID, Constants.APPID, 0).showAd();
        // showAd adds its view to adRoot at once. The container only turns visible after idle runs
        // the posted work.
        assertEquals(1, adRoot.getChildCount());
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());

        new BannerInfo(activity, adRoot, "", Constants.APPID, 0).showAd();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        // The empty id hides the container but leaves the first ad's view in adRoot.
        assertEquals(1, adRoot.getChildCount());
    }

    @Test
    public void typeZeroClosesAtOnceTypeEightOnlyAfterThreeSeconds() {
        BannerInfo banner = new BannerInfo(activity, adRoot, Constants.BannerPosID, Constants.APPID, 0);
        banner.showAd();
        idle();
        banner.closeAd();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, adRoot.getChildCount());

        // Timed from before the type 8 banner is made. await polls for up to five seconds, idling
        // the main looper each time.
        long start = System.currentTimeMillis();
        BannerInfo typeEight = new BannerInfo(activity, adRoot, Constants.BannerPosID, Constants.APPID, 8);
        typeEight.showAd();
        idle();
        await(() -> typeEight.isCanClose);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, adRoot.getChildCount());
        typeEight.closeAd();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, adRoot.getChildCount());
    }
}
