/*
 * Fills the rows of a comment-notification list, where each row shows who replied, the reply text
 * and a preview of the post the reply was made on. Rows are recycled through a ViewHolder stored
 * as the row's tag. Each bind attaches three tap handlers that capture that row's comment. Tapping
 * the post preview opens the detail screen with the post as JSON; the reply button opens the
 * comment screen addressed to the replier; tapping the avatar opens the replier's profile unless
 * the post is anonymous.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleDetailActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.PostCommentActivity;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.message.CommentListResponse.MsgComment;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class NoticeCommentsAdapter extends BaseAdapter {
    
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private ArrayList<MsgComment> mData; 
	private Context mContext;

	
	public NoticeCommentsAdapter(ArrayList<MsgComment> data, Context context) {
		
		this.mData = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		
		return mData == null? 0 : mData.size();
		
	}

	@Override
	public Object getItem(int arg0) {
		
		// Always returns null, and getItemId always returns 0, so row data can only be reached
		// through mData, as getView does.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is within 0 to getCount() - 1, so mData is non-null here.
		final MsgComment comment = mData.get(position);
		ViewHolder holder = null;
		// A new row inflates and looks up its views once; later binds reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.item_msg_center_comment, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_pic);
			holder.nickName = (TextView) convertView.findViewById(R.id.comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.commentMsg = (TextView) convertView.findViewById(R.id.comment_content);
			holder.circleImg = (ImageView) convertView.findViewById(R.id.circle_image);
			holder.landlord = (TextView) convertView.findViewById(R.id.circle_post_name);
			holder.circleContent = (TextView) convertView.findViewById(R.id.circle_post_content);
			holder.circle = (RelativeLayout) convertView.findViewById(R.id.comment_circle);
			holder.reply = (Button) convertView.findViewById(R.id.comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nickName.setText(comment.getFromNickName());
		ImageLoader.getInstance().displayImage(comment.getFromHeadPic(), holder.avatar, ImageLoadTool.optionsAvatar);
		holder.time.setText(Global.dateChangtoString(comment.getCreatedTime()));
		// The reply text is prefixed with 回复了你: before it is shown.
		holder.commentMsg.setText("回复了你:" + comment.getReplyContent());
		
		//圈示数据填充
		ImageLoader.getInstance().displayImage(comment.getPost().getHeadPic(), holder.circleImg, ImageLoadTool.optionsAvatar);
		// The preview shows the post's own avatar, nickname and content, not the replier's.
		holder.landlord.setText(comment.getPost().getNickName());
		holder.circleContent.setText(comment.getPost().getContent());
		holder.circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CircleDetailActivity.class);
				// Uses the same "circle" extra key as the reply list, here serialised through
				// Global.toJson.
				intent.putExtra("circle", Global.toJson(comment.getPost()));
				mContext.startActivity(intent); 
			}
		});
		holder.reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//直接回复你的评论
				Intent intent = new Intent(mContext, PostCommentActivity.class);
				// Passes the post id along with the replier's id and nickname, so the new comment
				// is addressed back to the person who replied.
				intent.putExtra("id", comment.getPost().getId());
				intent.putExtra("toId", comment.getFromId());
				intent.putExtra("toName", comment.getFromNickName());
				mContext.startActivity(intent);
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//查看他的资料
				if(!comment.getPost().isIsAnonymous()){
					Intent intent = new Intent(mContext, NormalProfileActivity.class);
					intent.putExtra("userid", comment.getFromId());
					mContext.startActivity(intent); 
				}
			}
		});
		return convertView;
	}

	/**
	 * Static, so the holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		private ImageView avatar;
		private TextView nickName;
		private TextView time;
		private TextView commentMsg;
		private ImageView circleImg;
		private TextView landlord;
		private TextView circleContent;
		private RelativeLayout circle;
		private Button reply;
	}


}
