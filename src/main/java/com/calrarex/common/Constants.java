/*
 * Holds static string IDs for the app and for each ad placement: banner, interstitial, splash,
 * native and app wall.
 */
package com.calrarex.common;

public class Constants {
	
	public static final String APPID = "YOUR_APP_ID";
	public static final String BannerPosID = "YOUR_BANNER_POS_ID";
	public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
	public static final String NativePosID = "YOUR_NATIVE_POS_ID";
	public static final String GridAppWallPosID = "YOUR_APP_WALL_POS_ID";
	public static final String APPWallPosID = "YOUR_APP_WALL_POS_ID";
	
}
