/*
 * Lists place names as one text row each, reading the list it was given without copying it.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;

/**
 * Names of the places where the matched user has been.
 */
public class MatchInfoAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, so changes made there show up after notifyDataSetChanged.
	 */
	private ArrayList<String> mData;

	public MatchInfoAdapter(ArrayList<String> meets) {
		mData = meets;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the application context, since the adapter holds no Activity.
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.item_match_info, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_match_info_place)).setText(mData.get(position));
		return convertView;
	}
}
