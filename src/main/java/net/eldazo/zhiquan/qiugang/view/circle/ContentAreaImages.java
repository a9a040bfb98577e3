/*
 * Adds up to three square thumbnail slots to the text row binding. The constructor wires and sizes
 * each slot once. setData sets the text and calls setImageUrl, which shows one slot per uri, tags
 * it for the image click listener, starts a load and then hides the leftover slots.
 */
package net.eldazo.zhiquan.qiugang.view.circle;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleListActivity;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;

public class ContentAreaImages extends ContentAreaBase {
	/**
	 * Slot view ids in display order; the array's length caps how many images a row shows.
	 */
	private static final int[] itemImages = { R.id.image0, R.id.image1,
			R.id.image2 };

	private static final int itemImagesMaxCount = itemImages.length;
	protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading_img)
			.showImageForEmptyUri(R.drawable.ic_loading_img)
			.showImageOnFail(R.drawable.ic_loading_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	private ImageView[] images = new ImageView[itemImagesMaxCount];
	protected ImageLoadTool imageLoad;
	private View imageLayout;

	public ContentAreaImages(View convertView, OnClickListener onClickcontent,
			OnClickListener onclickImage, ImageLoadTool loadParams,
			int pxImageWidth) {
		super(convertView, onClickcontent);
		this.imageLoad = loadParams;
		this.imageLayout = convertView
				.findViewById(R.id.circle_imagelayout);

		for (int i = 0; i < itemImagesMaxCount; i++) {
			images[i] = (ImageView) convertView.findViewById(itemImages[i]);
			images[i].setOnClickListener(onclickImage);
			images[i].setFocusable(false);
			// Width and height both take pxImageWidth, so each slot is square; the existing params
			// object is changed in place.
			ViewGroup.LayoutParams lp = images[i].getLayoutParams();
			lp.width = pxImageWidth;
			lp.height = pxImageWidth;
		}
	}

	public void setData(String s, ArrayList<String> uris) {
		this.content.setText(s);
		setImageUrl(uris);
	}

	protected void setImageUrl(ArrayList<String> uris) {
		// An empty list hides the whole image container, not just the individual slots.
		if (uris.size() == 0)
			imageLayout.setVisibility(View.GONE);
		else
			imageLayout.setVisibility(View.VISIBLE);
		int i = 0;
		// Uris past the third are not shown; for example, five uris fill slots 0 to 2 only.
		int count = Math.min(uris.size(), images.length);
		for (; i < count; i++) {
			images[i].setVisibility(View.VISIBLE);
			
			// The tag holds the whole uri list and this slot's index, so the click listener can
			// read back which position was tapped from the view.
			images[i].setTag(new CircleListActivity.ClickImageParam(uris, i));
			ImageLoader.getInstance().displayImage(
					uris.get(i),
					images[i],
					ImageLoadTool.optionsImage);
		}
		// hide the image slots that have no uri
		for (; i < itemImagesMaxCount; i++) {
			images[i].setVisibility(View.GONE);
		}
	}

}
