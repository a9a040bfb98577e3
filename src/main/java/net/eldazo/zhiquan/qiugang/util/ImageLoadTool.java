/*
 * Holds shared Universal Image Loader display options for three kinds of image: avatars,
 * backgrounds and general pictures. Every set caches in memory and on disk and applies EXIF
 * orientation. They differ only in their placeholder drawables and, for general pictures, in the
 * scaling.
 */
package net.eldazo.zhiquan.qiugang.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.eldazo.zhiquan.R;

public class ImageLoadTool {

	public static DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_loading_avatar)
	.showImageForEmptyUri(R.drawable.ic_loading_avatar)
	.showImageOnFail(R.drawable.ic_loading_avatar)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();
	
	/**
	 * Shows the loading image while fetching, but falls back to profile_bg when the Uri is empty
	 * or loading fails.
	 */
	public static DisplayImageOptions optionsBackImg = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_loading_img)
	.showImageForEmptyUri(R.drawable.profile_bg)
	.showImageOnFail(R.drawable.profile_bg)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();
	
	/**
	 * Decodes large images subsampled by powers of two (1/2, 1/4, ...) to reduce memory use.
	 */
	public static DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_loading_img)
	.showImageForEmptyUri(R.drawable.ic_loading_img)
	.showImageOnFail(R.drawable.ic_loading_img)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.build();

}
