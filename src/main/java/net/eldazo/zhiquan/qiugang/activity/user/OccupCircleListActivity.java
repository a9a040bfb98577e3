/*
 * Lists occupation-circle names parsed from a JSON array passed in the "circles" intent extra, one
 * row per element. initView parses the array into mCircles, and the adapter reads it by position.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.bean.OccupCircleResponse;

public class OccupCircleListActivity extends BaseActivity {

	private Context mContext;
	private OccupCircleResponse[] mCircles;
	private ListView mListView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_occup_circle_list;
	}

	private void initView(){
		mContext = this;
		titleView.setText(R.string.occup_circle_title);
		// Gson builds one OccupCircleResponse per JSON element, in the same order.
		mCircles = new Gson().fromJson(getIntent().getStringExtra("circles"), OccupCircleResponse[].class);
		mListView = (ListView)findViewById(R.id.occup_circle_listview);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		emptyView = (TextView)findViewById(R.id.occup_circle_emptyview);
		mListView.setAdapter(new MyAdapter());
		// The empty view is made visible only when the array has zero entries; otherwise it keeps
		// its layout visibility.
		if(mCircles.length == 0){
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCircles == null ? 0 : mCircles.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A new row is inflated only when the ListView offers no recycled view; passing
				// false lets the ListView attach the row itself.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_occup_circle, parent, false);
			}
			TextView title = (TextView)convertView.findViewById(R.id.item_occup_title);
			// position is always below getCount, so the index stays within the array.
			title.setText(mCircles[position].getCircleName());
			return convertView;
		}
	}

}
