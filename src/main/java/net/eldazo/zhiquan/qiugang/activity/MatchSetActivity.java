/*
 * Lets the user pick a match type from a staggered grid and hands it back to the caller. The
 * commit button in the title bar returns the adapter's current matchType with RESULT_OK and closes
 * the screen.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.adapter.MatchSetAdapter;

public class MatchSetActivity extends BaseActivity{
	private StaggeredGridView mGridView;
	private MatchSetAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_match_set;
	}

	private void initView() {
		titleView.setText(R.string.match_set_title);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.commit);
		mGridView = (StaggeredGridView) findViewById(R.id.match_set_gridview);
		mAdapter = new MatchSetAdapter();
		mGridView.setAdapter(mAdapter);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing back instead ends the screen without a RESULT_OK result, so the caller
				// keeps its old matchType.
				Intent intent=new Intent();
				intent.putExtra("matchType", mAdapter.getMatchType());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	

}
