// Stand-in for the GDT ad SDK (com.qq.e.ads.banner), which no registry serves: only what BannerInfo calls.
// No ad network is reached: the banner stays blank.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

/**
 * 横幅广告视图。loadAD() 在主线程回调: 应用或广告位 ID 为空时 onNoAD, 否则 onADReceiv
 */
public class BannerView extends FrameLayout {

    public static final int ERROR_NO_ID = 1;

    private final String appId;
    private final String posId;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * @param seconds 广告轮播间隔, 此替身不轮播
     */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(ERROR_NO_ID);
                } else {
                    listener.onADReceiv();
                }
            }
        });
    }
}
