/*
 * Reads the screen size once in onCreate into static fields, before any activity exists. It also
 * keeps the instance in a static so Global and ToastUtils can reach resources through getContext.
 * Activities that register in the list can all be closed together by AppExit.
 */
package net.eldazo.zhiquan.qiugang.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.eldazo.zhiquan.qiugang.data.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: screen size, the list of open activities, and the set-up of the image loader, Volley and chat.
 */
public class App extends Application {

	public static int sWidthPix;
	public static int sHeightPix;
	public static int sWidthDp;
	public static boolean isBackFrom;

	private static App sInstance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the library set-up, so getContext and getInstance return non-null from
		// here on; they stay null until onCreate runs.
		sInstance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		sWidthPix = metrics.widthPixels;
		sHeightPix = metrics.heightPixels;
		// Width in dp, truncated by the cast: 1080 px at density 3.0 gives 360.
		sWidthDp = (int) (metrics.widthPixels / metrics.density);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(getCacheDir(), "img")))
				.build();
		ImageLoader.getInstance().init(config);
		RequestManager.init(this);
		EMChat.getInstance().init(this);
	}

	public static Context getContext() {
		return sInstance;
	}

	public static App getInstance() {
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void AppExit() {
		// Loops over a copy so that a removeActivity call made while an activity finishes cannot
		// change the list mid-iteration; clear() then drops any that did not remove themselves.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
