/*
 * Shows a list of string resources as single text rows, e.g. the choices of a dialog.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;

public class ListDialogAdapter extends BaseAdapter {

	/**
	 * String resource ids, not text.
	 */
	private int[] mData;

	public ListDialogAdapter(int[] data) {
		mData = data;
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
		// A new view is inflated for each call and convertView is not reused.
		View view = LayoutInflater.from(App.getContext()).inflate(
				R.layout.item_set_save_time, parent, false);
		TextView title = (TextView) view.findViewById(R.id.set_save_time_title);
		// setText(int) resolves the id to its string, so each entry must be a valid string
		// resource.
		title.setText(mData[position]);
		return view;
	}
}
