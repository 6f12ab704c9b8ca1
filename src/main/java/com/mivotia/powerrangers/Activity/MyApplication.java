/*
 * Holds process-wide helpers that activities reach through the Application object: image loader
 * setup, one reusable toast, media-scanner refresh, and a single shared banner AdView. onCreate
 * runs first, preparing AppUtils, saving a user-agent preference and initializing the image loader
 * before any activity asks for images. The banner lives in the adView field and its success is
 * tracked in adLoaded, which only the ad listener sets true. getAdView hands the same view to
 * whichever screen asks, detaching it from its previous parent, and destroyAdView tears it down
 * and clears both fields.
 */
package com.mivotia.powerrangers.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	/**
	 * Single toast shared by showToast and created in onCreate; reusing it makes new text replace
	 * the message on screen instead of queuing another.
	 */
	Toast toast;
	private String tag = getClass().getSimpleName();
	private ArrayList<Object> pendingItems = new ArrayList<Object>();
	private int retryCount = 0;

	/**
	 * Shared banner, created by loadAd (directly or through getAdView) and set back to null only
	 * by destroyAdView.
	 */
	public AdView adView;
	/**
	 * Set true only by the listener's onAdLoaded; reset to false by loadAd, by a failed load and
	 * by destroyAdView, and resumeAdView and pauseAdView act only while it is true.
	 */
	public boolean adLoaded=false;
	/**
	 * Must run before the universal image loader is used, which is why onCreate calls it; images
	 * are cached in memory and on disk, decoded as ARGB_8888 and scaled exactly to their target.
	 * On any exception the error is logged and the loader stays uninitialized.
	 */
	public void initImageLoader()
	{
		try {

			// The true argument asks for external storage when it is available, falling back to
			// the internal cache directory otherwise.
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
			Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();
			// Three loader threads; weak references let the memory cache drop bitmaps under memory
			// pressure, only one size of each image is kept in memory, and the disk cache has no
			// size limit.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
					.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache())
					.diskCache(new UnlimitedDiskCache(cacheDir))
					.defaultDisplayImageOptions(defaultOptions)
					.build();
			ImageLoader.getInstance().init(config);
		}catch (Exception e)
		{
			Logger.logException(e);
		}

	}
	/**
	 * Posts to the UI thread so callers on worker threads can use it. Text longer than 40
	 * characters shows long: 41 characters gives LENGTH_LONG, exactly 40 gives LENGTH_SHORT. A
	 * null text throws inside the runnable and is only logged.
	 */
	public void showToast(Activity activity, final String text)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// Covers calls that arrive before onCreate has created the toast.
					if (toast == null)
						toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
					toast.setText(text);
					toast.setDuration((text.length() > 40) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					toast.show();
				}catch (Exception e)
				{
					Logger.logException(e);
				}

			}
		});

	}
	
	/**
	 * Replaces adView with a new banner and starts its request at once; the listener is attached
	 * right after the request is started. The three test-device ids make those devices receive
	 * test ads.
	 */
	public void loadAd(final Context context) {
		try {
			adLoaded=false;
			adView = new AdView(context);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.loadAd(new AdRequest.Builder()
					.addTestDevice(ShareUtils.TEST_DEVICE_PRIMARY)
					.addTestDevice(ShareUtils.TEST_DEVICE_SECONDARY)
					.addTestDevice(ShareUtils.TEST_DEVICE_TERTIARY)
					.build());

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// on failure drop the current view and flag it for reloading
					try {

						adLoaded=false;
						try {
							if (adView != null) {
								adView.destroy();
							}
							AppUtils.putBooleanPref(context, "reload_ad_view",true);
						} catch (Exception e) {
							Logger.logException(e);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}

				}


				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded=true;
				}


				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void refreshGallery(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Logger.log(tag, "Gallery Refreshed Successfully");
							try {
								if (path != null)
									Logger.log(tag, "Gallery Refreshed path:" + path);
								if (uri != null) {
									Logger.log(tag, "Gallery Refreshed uri:" + uri);
									getApplicationContext().getContentResolver()
											.delete(uri, null, null);
									// The system takes the mount broadcast from apps only before KitKat.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
										getApplicationContext().sendBroadcast(
												new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
								}
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * A view can have only one parent, so the banner is removed from its old layout before the
	 * caller adds it to a new one. With no banner yet it starts loading one and returns it while
	 * the request may still be running.
	 */
	public AdView getAdView(Context context)
	{
		if(adView!=null)
		{
			Logger.log(tag,"getAdView:!null");
			try {

				if(adView.getParent()!=null)

					((ViewGroup) adView.getParent()).removeView(adView);

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		else {
			Logger.log(tag,"getAdView:null");
			loadAd(context);
		}
		return adView;
	}
	/**
	 * Runs the same media scan as refreshGallery but only logs the reported path and uri.
	 */
	public void refreshGalleryQuietly(File file) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Logger.log(tag, "Gallery Refreshed Successfully");
							try {
								if (uri != null)
									Logger.log(tag, "Gallery Refreshed uri:" + uri);
								if (path != null) {
									Logger.log(tag, "Gallery Refreshed path:" + path);
								}
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean hasAdView()
	{
		if(adView!=null)
			return true;

		return false;
	}
	/**
	 * Detaches the banner from its layout before destroying it; adView and adLoaded are cleared
	 * even when no banner existed.
	 */
	public void destroyAdView(Context context)
	{
		try {
			Logger.log(tag,"call:addDestory");
			if(adView!=null)
			{
				try {

					if(adView.getParent()!=null)

						((ViewGroup) adView.getParent()).removeView(adView);

				} catch (Exception e) {
					Logger.logException(e);
				}

				adView.destroy();
			}
			adView=null;
			 adLoaded=false;
		}catch (Exception e)
		{
			Logger.logException(e);
		}

	}
	/**
	 * Always false without a view; otherwise true when the load succeeded or the view's own
	 * isLoading() check is true.
	 */
	public boolean isAdLoading()
	{
		if(adView!=null && adLoaded)
		{
			Logger.log(tag,"isAdloading:true");
			return true;
		}
		else if(adView!=null && adView.isLoading())
		{
			Logger.log(tag,"isAdloading:true");
			return true;
		}
		else
		{
			Logger.log(tag,"isAdloading:false");
			return false;
		}

	}

	public boolean isAdLoaded() {
		return adLoaded;
	}


	/**
	 * Only a banner whose load succeeded is resumed or paused; a view still loading is left alone.
	 */
	public void resumeAdView()
	{
		if (adView != null && adLoaded) {
			adView.resume();
		}
	}
	public void pauseAdView()
	{

		if (adView != null && adLoaded) {
			adView.pause();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Initialized before the preference calls that follow.
		AppUtils.initialize(true,getApplicationContext());
		try {

			// Builds "(versionCode;versionName)" and appends it to the system http.agent, so code
			// 12 with name 1.4 adds "(12;1.4)"; if the package lookup throws, nothing is stored.
			String myAppVersionName = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
			String userAgent = System.getProperty("http.agent") + myAppVersionName;
			AppUtils.putStringPref(getApplicationContext(),"User_Agent",userAgent);

			Logger.log("onCreate", "http.agent:" + AppUtils.getStringPref(getApplicationContext(), "User_Agent", ""));
		}catch (PackageManager.NameNotFoundException e)
		{
			Logger.logException(e);
		}
		initImageLoader();
		toast=Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);
		
	}

}
