/*
 * Supplies the rows of a comment list under a post, showing each commenter's avatar, nickname,
 * time and text. The text is shown bare when the comment replies to the name given to the
 * constructor, and prefixed with "回复<name>:" otherwise. One anonymity flag, fixed at construction,
 * decides for every row whether an avatar tap opens NormalProfileActivity.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.CommentResponse;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class CommentListAdapter extends BaseAdapter {

	private List<CommentResponse> mComments;
	/**
	 * Nickname each comment's reply target is compared with; it must be non-null because getView
	 * calls equals on it.
	 */
	private String mName;
	/**
	 * Applies to the whole list, not per comment: when true, no avatar in any row opens a profile.
	 */
	private boolean isIsAnonymous;
	private Context mContext;

	public CommentListAdapter(List<CommentResponse> resposnes, String nickName,
			boolean isAnonymous, Context context) {
		mComments = resposnes;
		mName = nickName;
		isIsAnonymous = isAnonymous;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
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

		final CommentResponse mComment = mComments.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(App.getContext()).inflate(
					R.layout.item_comment, parent, false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.circle_comment_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.circle_comment_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.circle_comment_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.circle_comment_content);
			holder.click = (RelativeLayout) convertView
					.findViewById(R.id.circle_comment_click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mComment.getNickName());
		// E.g. with mName "A", a comment to "A" shows "hello", while one to "B" shows
		// "回复B:\thello".
		if (mName.equals(mComment.getToNickName())) {
			holder.content.setText(mComment.getContent());
		} else {
			holder.content.setText("回复" + mComment.getToNickName() + ":\t"
					+ mComment.getContent());
		}
		// The creation time is shown exactly as the response holds it, with no formatting.
		holder.time.setText(mComment.getCreatedTime());
		ImageLoader.getInstance().displayImage(mComment.getHeadPic(),
				holder.avatar, ImageLoadTool.optionsAvatar);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isIsAnonymous) {
					Intent intent = new Intent(mContext,
							NormalProfileActivity.class);
					// Only the commenter's id is passed; the profile screen receives no username
					// extra from this list.
					intent.putExtra("userid", mComment.getFromId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView time;
		private TextView content;
		private RelativeLayout click;
	}

}
