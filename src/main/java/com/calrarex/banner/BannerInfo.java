/*
 * Builds a banner ad view inside a given container, loads it, and later removes it through a
 * two-step close. showAd builds a view only when none exists. If no ad is returned, the listener
 * arms the close and closes at once. For type 8, a received ad posts message 1 to the handler
 * after three seconds, and the handler calls closeAd. Tearing down hides the activity's ad parent
 * and clears bv.
 */
package com.calrarex.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.calrarex.activity.EmuBaseActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.Timer;
import java.util.TimerTask;

public class BannerInfo {

	protected String adId,appId;
	protected EmuBaseActivity activity;
	protected ViewGroup rootView;
	protected int type;
	private  BannerView bv;
	/**
	 * Read by closeAd. When false, a close call only sets it to true. When true, the call tears
	 * the view down and resets it to false.
	 */
	protected boolean isCanClose=false;

	/**
	 * Built without a Looper argument, so it posts to the thread that creates this object. It
	 * turns the timer thread's message 1 into a closeAd call there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				closeAd();
			}
			super.handleMessage(msg);
		}
	};
	
	public BannerInfo(EmuBaseActivity activity,ViewGroup rootView,String adId,String appId,int type){
		this.adId=adId;
		this.appId=appId;
		this.activity=activity;
		this.rootView=rootView;
		this.type=type;
    }

	

	public String getAdId() {
		return adId;
	}



	public void setAdId(String adId) {
		this.adId = adId;
	}



	public String getAppId() {
		return appId;
	}



	public void setAppId(String appId) {
		this.appId = appId;
	}



	public Activity getActivity() {
		return activity;
	}



	public void setActivity(EmuBaseActivity activity) {
		this.activity = activity;
	}



	public ViewGroup getRootView() {
		return rootView;
	}



	public void setRootView(ViewGroup rootView) {
		this.rootView = rootView;
	}



	public int getType() {
		return type;
	}



	public void setType(int type) {
		this.type = type;
	}



	public BannerView getBv() {
		return bv;
	}



	public void setBv(BannerView bv) {
		this.bv = bv;
	}



		public void showAd() {
			 //判断广告是否为空
			if(bv==null){
				// Type 8 starts unarmed, so its timed closeAd only arms the flag and a second call
				// removes the view. Other types are removed on the first call.
				this.isCanClose= type != 8;
				bv = new BannerView(activity, ADSize.BANNER, appId, adId); //添加广告
				bv.setRefresh(30);
				bv.setADListener(new AbstractBannerADListener() {
					
					@Override
					public void onNoAD(int arg0) {
						Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
						isCanClose=true;
						// Arming the flag first makes this call remove the view immediately.
						closeAd();
					}
					
					@Override
					public void onADReceiv() {
						Log.i("AD_DEMO", "ONBannerReceive");
						activity.setRootAdViewParentVisible(true);
						if (type == 8) {
							Timer timer=new Timer();
							TimerTask time=new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(1);
								}
							};
					        // One-shot task that fires 3000 ms after the ad is received.
					        timer.schedule(time, 3000);			
						}
					}
				});
				rootView.addView(bv);
				bv.loadAD();
			}
		}
		public void closeAd(){
			if(isCanClose==false){
				isCanClose=true;
			}else{
				activity.setRootAdViewParentVisible(false);
				this.isCanClose=false;
				if(bv!=null){
					rootView.removeView(bv);
					rootView.destroyDrawingCache();
					// Clearing bv lets the next showAd build and load a fresh view.
					bv=null;
				}
			}
		}
}
