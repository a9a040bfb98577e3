/*
 * Supplies the rows of a post list. Each row shows the author's avatar and nickname, the post
 * time, a limited-time tag, view and reply counts, an optional type label, linkified text and up
 * to a grid of images. Rows are inflated once and reused through a ViewHolder kept in the view's
 * tag. Tapping the row area or the content opens CircleDetailActivity with the post serialised as
 * JSON. Tapping the avatar opens the author's profile unless the post is anonymous.
 */
package net.eldazo.zhiquan.qiugang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleDetailActivity;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.bean.PostType;
import net.eldazo.zhiquan.qiugang.common.ClickImage;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.view.circle.ClickLinkMovementMethod;
import net.eldazo.zhiquan.qiugang.view.circle.ContentAreaImages;

/***
 * 圈子中帖子列表的adapter
 *
 */
public class CircleListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleResponse> mData;
	private int imageWidth;

	public CircleListAdapter(List<CircleResponse> datas, Context context) {
		mData = datas;
		mContext = context;
		// Screen width in dp less 111 dp, converted to pixels by Global.dpToPx and split into
		// three equal image columns; e.g. a 360 dp screen gives dpToPx(249) / 3 per image.
		imageWidth = Global.dpToPx(App.sWidthDp - 105 - 6) / 3;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int postion) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CircleResponse circle = mData.get(position);
		final ClickImage onClickImage = new ClickImage(mContext);
		// Shared by the click area and the content area so both open the same detail screen; the
		// whole post travels as a JSON string under "circle", so CircleDetailActivity must parse
		// it back into a CircleResponse-shaped object.
		final View.OnClickListener contentClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CircleDetailActivity.class);
				intent.putExtra("circle", new Gson().toJson(circle));
				mContext.startActivity(intent);
			}
		};

		ViewHolder holder;
		// View lookups run only for a new row; a recycled row brings its holder back through the
		// tag, so every field set below must be reset on each call or the previous post's values
		// would show.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_circle, parent, false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.circle_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.type = (TextView) convertView.findViewById(R.id.circle_type);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.circle_time);
			holder.deleteTime = (TextView) convertView
					.findViewById(R.id.circle_delete_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.circle_content);
			holder.lookCount = (TextView) convertView
					.findViewById(R.id.circle_looks);
			holder.conmentCount = (TextView) convertView
					.findViewById(R.id.circle_comments);
			holder.clickArea = (RelativeLayout) convertView
					.findViewById(R.id.flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebuilt on every bind because its listeners capture this row's post and click handler,
		// not the one the recycled row last showed.
		holder.contentArea = new ContentAreaImages(convertView, contentClick,
				onClickImage, null, imageWidth);
		holder.name.setText(circle.getNickName());
		holder.postTime.setText(Global.dayToNow(circle.getCreatedTime()));
		holder.deleteTime.setText(circle.getOverdue() + "");
		// Appending "" turns the count into a String so the CharSequence overload of setText is
		// used, not the one that looks up a resource id.
		holder.lookCount.setText(circle.getBrowseNo() + "");
		holder.conmentCount.setText(circle.getReplyNo() + "");

		holder.name.setText(circle.getNickName());

		holder.contentArea.setData(circle.getContent(), circle.getPics());
		if (circle.getOverdue() > 0) {
			holder.deleteTime.setVisibility(View.VISIBLE);
			holder.deleteTime.setText("限时阅读");
		} else {
			// INVISIBLE rather than GONE keeps the tag's space, so rows with and without it keep
			// the same layout.
			holder.deleteTime.setVisibility(View.INVISIBLE);
		}

		// 有0这个没用的postType
		if (circle.getPostType() == 0) {
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
			// postType is 1-based over the PostType declaration order: 1 picks the first constant,
			// 3 the third; 0 hides the label entirely.
			holder.type.setText(PostType.values()[circle.getPostType() - 1]
					.getDisplayName());
		}

		// 设置可以连接
		holder.content.setAutoLinkMask(Linkify.WEB_URLS);
		holder.content.setMovementMethod(ClickLinkMovementMethod
				.getInstance());
		// The auto-link mask set above must come before setText, because TextView applies it when
		// text is set; ClickLinkMovementMethod makes the found web links respond to taps.
		if (TextUtils.isEmpty(circle.getContent())) {
			holder.content.setVisibility(View.GONE);
			// Text is still assigned while hidden so a recycled row does not keep the previous
			// post's content.
			holder.content.setText(circle.getContent());
		} else {
			holder.content.setVisibility(View.VISIBLE);

			holder.content.setText(circle.getContent());
		}

		ImageLoader.getInstance().displayImage(circle.getHeadPic(),
				holder.avatar, ImageLoadTool.optionsAvatar);
		holder.clickArea.setOnClickListener(contentClick);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For anonymous posts the avatar tap does nothing, so no identity leaves through
				// the profile screen.
				if (!circle.isIsAnonymous()) {
					Intent intent = new Intent(mContext,
							NormalProfileActivity.class);
					intent.putExtra("username", circle.getNickName());
					intent.putExtra("userid", circle.getUserInfoId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void setTime(int time, TextView view) {
		if (time == 0) {
			view.setVisibility(View.INVISIBLE);
		} else if (time >= 5 && time <= 30) {
			view.setVisibility(View.VISIBLE);
			view.setText(time + "分钟后消失");
		} else if (time >= 1440 && time <= 4320) {
			view.setVisibility(View.VISIBLE);
			view.setText(time / 60 + "小时后消失");
		}
	}

	class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView type;
		private TextView postTime;
		private TextView deleteTime;
		private TextView content;
		private TextView conmentCount;
		private TextView lookCount;
		private RelativeLayout clickArea;
		private ContentAreaImages contentArea;
	}
}
