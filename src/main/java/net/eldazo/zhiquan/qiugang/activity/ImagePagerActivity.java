/*
 * Shows a swipeable full-screen gallery over the URLs passed in the "urls" extra. The gallery
 * starts at the "position" extra. It is not a BaseActivity, so it registers and unregisters itself
 * with App on its own.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.fragment.ImagePagerFragment;

/**
 * Full-screen pager over the pictures in extra "urls", opened at extra "position". A tap on a
 * picture closes it (ImagePagerFragment calls onBackPressed).
 */
public class ImagePagerActivity extends FragmentActivity {

	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with App here because this screen does not extend BaseActivity, which would
		// do it otherwise.
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayListExtra("urls");
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		// The state adapter creates a page's fragment on demand and can drop it when the page goes
		// off screen, so a large gallery does not keep every picture alive.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				ImagePagerFragment fragment = ImagePagerFragment.build();
				Bundle bundle = new Bundle();
				// The fragment reads its picture URL from the "URI" argument.
				bundle.putString("URI", urls.get(position));
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return urls.size();
			}
		});
		// Falls back to the first page when no "position" extra is given.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onDestroy() {
		App.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
