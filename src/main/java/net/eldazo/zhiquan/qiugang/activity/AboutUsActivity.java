/*
 * Displays the about screen in the shared top-bar layout, filling in the app name and a version
 * line built from the installed package's version name.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import net.eldazo.zhiquan.R;

/**
 * Shows the app name and the installed version name.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.about_title);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		// Starts empty so that, if the package lookup throws, the version string is still
		// formatted, just with an empty version.
		String versionName = "";
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_about_us;
	}
}
