/*
 * Lists the current user's posts, one row each with content, relative time, browse count and reply
 * count. Row views are recycled through a ViewHolder stored in the view's tag, so the child
 * lookups happen only once per inflated row.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.util.Global;

/**
 * The current user's posts: content, time, browse and reply counts.
 */
public class MyPostAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied. A null list shows as zero rows.
	 */
	private List<CircleResponse> mData;
	private Context mContext;

	public MyPostAdapter(List<CircleResponse> data, Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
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
		// Read first because both branches below fill a row from it.
		CircleResponse circle = mData.get(position);
		ViewHolder holder;
		// A new view gets a new holder. A recycled view already carries one in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_post, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.item_my_post_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_my_post_time);
			holder.looks = (TextView) convertView.findViewById(R.id.item_my_post_looks);
			holder.comments = (TextView) convertView.findViewById(R.id.item_my_post_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(circle.getContent());
		// Global.dayToNow turns the creation time into a relative time text.
		holder.time.setText(Global.dayToNow(circle.getCreatedTime()));
		// The number is concatenated with "" to make it a String. setText with a bare int would
		// treat the number as a resource id.
		holder.looks.setText(circle.getBrowseNo() + "");
		holder.comments.setText(circle.getReplyNo() + "");
		return convertView;
	}

	/**
	 * Caches the four child views of one row so that reuse needs no findViewById.
	 */
	static class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView looks;
		private TextView comments;
	}
}
