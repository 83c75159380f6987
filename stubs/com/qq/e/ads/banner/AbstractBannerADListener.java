// Stand-in for the GDT ad SDK (com.qq.e.ads.banner), which no registry serves: only what BannerInfo calls.
package com.qq.e.ads.banner;

/**
 * 横幅广告的回调, 在主线程
 */
public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
