// Stand-in for the GDT ad SDK (com.qq.e.ads.banner), which no registry serves: only what BannerInfo calls.
package com.qq.e.ads.banner;

/**
 * 广告尺寸
 */
public enum ADSize {
    BANNER
}
