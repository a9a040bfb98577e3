/*
 * Shows the entries of the match_set string array as toggle buttons and remembers which positions
 * are selected. getMatchType turns that selection into one number for the caller. Because each
 * getView inflates a fresh view, the selected look is rebuilt from the stored positions every
 * time.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;

public class MatchSetAdapter extends BaseAdapter {

	private String[] mData;
	/**
	 * Positions currently selected, in the order they were chosen.
	 */
	private ArrayList<Integer> record = new ArrayList<Integer>();
	private Resources res = App.getContext().getResources();

	public MatchSetAdapter() {
		mData = res.getStringArray(R.array.match_set);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(App.getContext()).inflate(
				R.layout.item_match_set, parent, false);
		final Button mButton = (Button) view.findViewById(R.id.mbutton);
		mButton.setText(mData[position]);
		// Only the selected style is applied here; an unselected button keeps the look from
		// item_match_set.
		if (isClicked(position)) {
			mButton.setTextColor(res.getColor(R.color.white));
			mButton.setBackgroundResource(R.drawable.match_bg_select);
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isClicked(position)) {
					mButton.setTextColor(res.getColor(R.color.green));
					mButton.setBackgroundResource(R.drawable.match_bg_normal);
					// The cast makes remove delete the value, not the element at that index.
					record.remove((Integer) position);
				} else {
					mButton.setTextColor(res.getColor(R.color.white));
					mButton.setBackgroundResource(R.drawable.match_bg_select);
					record.add(position);
				}
			}
		});
		return view;
	}

	/**
	 * 判断这个position是否被点击过
	 */
	private boolean isClicked(int i) {
		return record.contains(i);
	}

	/**
	 * 返回最终点选的matchType
	 * 
	 * @return 0代表都点选了或什么都没有点选；否则为所点选项的position加1
	 */
	public int getMatchType() {
		// E.g. with only position 1 selected the result is 2; with none or two selected it is 0.
		if (record.size() == 2 || record.size() == 0) {
			return 0;
		} else {
			return record.get(0) + 1;
		}
	}
}
