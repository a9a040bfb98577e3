/*
 * Binds a list of reply records to list rows, picking one of two row layouts by whether the post
 * being replied to has any pictures. getItemViewType decides the layout; getViewTypeCount tells
 * the list there are two kinds of row, so recycled rows are only handed back to the same branch of
 * getView. Each branch inflates its layout once, caches the child views in a holder stored as the
 * row's tag, and then fills them from the reply and its post. Tapping a row's click area turns the
 * post into JSON with Gson and opens the circle detail screen.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleDetailActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.ReplyListResposne.Replay;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class MyReplyAdapter extends BaseAdapter {
	
	/**
	 * Held by reference and read directly by getCount, so it must not be null; changes to it show
	 * only after the adapter is told the data changed.
	 */
	private ArrayList<Replay> mData;
	/**
	 * Used to inflate the no-picture layout and as the source for every detail-screen Intent.
	 */
	private Context mContext;

	public MyReplyAdapter(ArrayList<Replay> data,Context context) {
		mData = data;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * These values double as the recycler's type indexes, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int TYPE_IMAGES = 0;
	public static final int TYPE_NO_IMAGES = 1;
	@Override
	public int getViewTypeCount() {        
	    // Must match the number of distinct values getItemViewType can return.
	    return 2;    
	}    
	@Override
	public int getItemViewType(int position) {
		// An empty picture list gives TYPE_NO_IMAGES; one or more pictures, e.g. 3, gives
		// TYPE_IMAGES. The picture list itself must not be null.
		return mData.get(position).getPost().getPics().size() == 0 ? TYPE_NO_IMAGES : TYPE_IMAGES;
	}

	@Override
	public Replay getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Replay mReplay = mData.get(position);
		// The list only passes in a convertView built for the same view type, so the holder cast
		// in each branch matches the layout it was inflated from.
		if(getItemViewType(position) == TYPE_IMAGES){
			ViewHolder holder = null;
			// A fresh row inflates once and stores its looked-up views in the tag, so later binds
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.item_reply_images, parent,false);
				holder.commentInfo = (TextView) convertView.findViewById(R.id.circle_reply_info);
				holder.postTime = (TextView) convertView.findViewById(R.id.circle_reply_time);
				holder.content = (TextView) convertView.findViewById(R.id.circle_reply_content);
				holder.lookCount = (TextView) convertView.findViewById(R.id.circle_reply_looks);
				holder.commentCount = (TextView) convertView.findViewById(R.id.circle_reply_comments);
				holder.clickArea = (RelativeLayout) convertView.findViewById(R.id.circle_reply_clickarea);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.circle_reply_type_icon);
				holder.location = (TextView) convertView.findViewById(R.id.circle_reply_location);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.circle_reply_cover);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setTypeIcon(mReplay.getPost().getPostType(), holder.typeIcon);
			// A reply to "A" saying "ok" displays as 回复了A: ok.
			holder.commentInfo.setText("回复了" + mReplay.getToNickName() + ": " + mReplay.getReplyContent());
			holder.postTime.setText(Global.dateChangtoMonth(mReplay.getPost().getCreatedTime()));
			// Appending "" makes the count a String; passing the int alone would make setText
			// treat it as a string resource id.
			holder.lookCount.setText(mReplay.getPost().getBrowseNo()+"");
			holder.commentCount.setText(mReplay.getPost().getReplyNo()+"");
			holder.location.setText(mReplay.getPost().getCircleName());
			// Null or empty content hides the text view, and anything else shows it again; this
			// matters because a recycled row may have been hidden by an earlier item.
			if(TextUtils.isEmpty(mReplay.getPost().getContent())){
				holder.content.setVisibility(View.GONE);
				holder.content.setText(mReplay.getPost().getContent());
			}else{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(mReplay.getPost().getContent());
			}
			// A new listener is set on every bind so that it captures this position's reply and
			// replaces the one left on a recycled row.
			holder.clickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CircleDetailActivity.class);
					// The detail screen receives the post as a JSON string under the key "circle".
					intent.putExtra("circle", new Gson().toJson(mReplay.getPost()));
					mContext.startActivity(intent);
				}
			});
			// Only the first picture is used as the cover. The view-type check guarantees the list
			// has one.
			ImageLoader.getInstance().displayImage(mReplay.getPost().getPics().get(0), holder.coverImage,ImageLoadTool.optionsImage);
		}else{
			// The no-picture branch fills the same fields but has no cover image and never hides
			// the content view.
			NormalHolder normalHolder = null;
			if(convertView == null){
				normalHolder = new NormalHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reply_no_images, parent,false);
				normalHolder.commentInfo = (TextView) convertView.findViewById(R.id.circle_reply_info);
				normalHolder.postTime = (TextView) convertView.findViewById(R.id.circle_reply_time);
				normalHolder.content = (TextView) convertView.findViewById(R.id.circle_reply_content);
				normalHolder.lookCount = (TextView) convertView.findViewById(R.id.circle_reply_looks);
				normalHolder.conmentCount = (TextView) convertView.findViewById(R.id.circle_reply_comments);
				normalHolder.clickArea = (RelativeLayout) convertView.findViewById(R.id.circle_reply_clickarea);
				normalHolder.location = (TextView) convertView.findViewById(R.id.circle_reply_location);
				normalHolder.typeIcon = (ImageView) convertView.findViewById(R.id.circle_reply_type_icon);
				convertView.setTag(normalHolder);
			}else{
				normalHolder = (NormalHolder) convertView.getTag();
			}
			setTypeIcon(mReplay.getPost().getPostType(), normalHolder.typeIcon);
			normalHolder.commentInfo.setText("回复了" + mReplay.getToNickName() + ": " + mReplay.getReplyContent());
			normalHolder.postTime.setText(Global.dateChangtoMonth(mReplay.getPost().getCreatedTime()));
			normalHolder.lookCount.setText(mReplay.getPost().getBrowseNo()+"");
			normalHolder.conmentCount.setText(mReplay.getPost().getReplyNo()+"");
			normalHolder.content.setText(mReplay.getPost().getContent());
			normalHolder.location.setText(mReplay.getPost().getCircleName());
			normalHolder.clickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CircleDetailActivity.class);
					intent.putExtra("circle", new Gson().toJson(mReplay.getPost()));
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	/**
	 * Holder for the no-picture layout; it has no cover field.
	 */
	class NormalHolder{
		private TextView commentInfo;
		private TextView postTime;
		private TextView content;
		private ImageView typeIcon;
		private TextView lookCount;
		private TextView conmentCount;
		private RelativeLayout clickArea;
		private TextView location;
	}
	/**
	 * Holder for the picture layout, which adds the cover image.
	 */
	class ViewHolder {
		private TextView commentInfo;
		private TextView postTime;
		private TextView content;
		private ImageView typeIcon;
		private ImageView coverImage;
		private TextView lookCount;
		private TextView commentCount;
		private RelativeLayout clickArea;
		private TextView location;
	}

	/**
	 * Maps post type codes 1 to 5 to icons. Any other code leaves the ImageView unchanged, so a
	 * recycled row keeps the icon from its previous item.
	 */
	private void setTypeIcon(int type, ImageView view) {
		switch (type) {
		case 1:
			view.setImageResource(R.drawable.ic_heart);
			break;
		case 2:
			view.setImageResource(R.drawable.ic_news);
			break;
		case 3:
			view.setImageResource(R.drawable.ic_life);
			break;
		case 4:
			view.setImageResource(R.drawable.ic_help);
			break;
		case 5:
			view.setImageResource(R.drawable.ic_custom);
			break;
		}

	}

}
