/*
 * Supplies the rows of an interaction notice list, where each row reads "<nickname>" plus a
 * localised phrase for either a greeting or a praise, with the sender's avatar and a formatted
 * time. The constructor's type value chooses that phrase for every row alike. Rows are inflated
 * once and reused through a ViewHolder in the view's tag. Tapping an avatar opens that sender's
 * profile.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.message.InteractNoticeListResponse;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class InteractivesAdapter extends BaseAdapter {

	/**
	 * Values for the type argument; the adapter holds one type for its whole list.
	 */
	public static final int TYPE_HI = 1;
	public static final int TYPE_PRAISE = 2;
	private ArrayList<InteractNoticeListResponse.InteractNotice> mData;
	private int mType;
	private Context mContext;
	
	public InteractivesAdapter(ArrayList<InteractNoticeListResponse.InteractNotice> data, int type,
			Context context) {
		mData = data;
		mType = type;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return mData == null ? 0 : mData.size();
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
		
		final InteractNoticeListResponse.InteractNotice notice = mData.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(
					R.layout.item_msg_center_interactive, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(notice.getFromHeadPic(),
				holder.avatar, ImageLoadTool.optionsAvatar);
		// Only TYPE_HI picks the greeting phrase; TYPE_PRAISE and any other value fall through to
		// the praise phrase.
		if (mType == TYPE_HI) {
			holder.content.setText(notice.getFromNickName()
					+ mContext.getString(R.string.hi_to_you));
		} else {
			holder.content.setText(notice.getFromNickName()
					+ mContext.getString(R.string.praise_to_you));
		}
		// The raw creation time is converted to display text by Global.dateChangtoString.
		holder.time.setText(Global.dateChangtoString(notice.getCreatedTime()));
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the comment and post lists, no anonymity check is made; every avatar
				// opens the profile for the sender's id.
				Intent intent = new Intent(mContext, NormalProfileActivity.class);
				intent.putExtra("userid", notice.getFromId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private ImageView avatar;
		private TextView content;
		private TextView time;
	}
}
