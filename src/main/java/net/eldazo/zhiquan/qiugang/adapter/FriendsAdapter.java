/*
 * Supplies the rows of a friend list: avatar, nickname, signature, hi and praise counts, and an
 * unread-message badge. Rows are inflated once and reused through a ViewHolder stored in the
 * view's tag. The adapter has no click handling of its own.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.FriendListResponse;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class FriendsAdapter extends BaseAdapter {

	private List<FriendListResponse.FriendResponse> mData;

	public FriendsAdapter(List<FriendListResponse.FriendResponse> datas) {
		mData = datas;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return mData == null ? 0 : mData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final FriendListResponse.FriendResponse mFriend = mData.get(position);

		ViewHolder holder;
		// Only a new row inflates and looks up its views; a recycled row gets its holder back from
		// the tag, and all fields are rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(
					R.layout.item_friend_new, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.item_friend_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_friend_name);
			holder.sign = (TextView) convertView
					.findViewById(R.id.item_friend_sign);
			holder.hi = (TextView) convertView.findViewById(R.id.item_friend_hi);
			holder.praise = (TextView) convertView
					.findViewById(R.id.item_friend_praise);
			holder.msgCount = (TextView) convertView
					.findViewById(R.id.item_friends_msg_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mFriend.getNickName());
		holder.sign.setText(mFriend.getSignature());
		// Appending "" makes a String so setText does not treat the count as a string resource id.
		holder.hi.setText(mFriend.getHiCount() + "");
		holder.praise.setText(mFriend.getPraiseCount() + "");

		ImageLoader.getInstance().displayImage(mFriend.getHeadPic(),
				holder.avatar, ImageLoadTool.optionsAvatar);
		// A zero count hides the badge with INVISIBLE, which keeps its space so row layout does
		// not shift; because visibility is set in both branches, a recycled row never keeps a
		// stale badge.
		if (mFriend.getMsgCount() == 0)
			holder.msgCount.setVisibility(View.INVISIBLE);
		else {
			holder.msgCount.setText(mFriend.getMsgCount() + "");
			holder.msgCount.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView sign;
		private TextView hi;
		private TextView praise;
		private TextView msgCount;
	}
}
