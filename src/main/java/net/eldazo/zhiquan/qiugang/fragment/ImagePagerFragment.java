/*
 * Shows one zoomable image as a pager page. onCreateView takes the image address from the "URI"
 * argument, inflates the page layout and keeps its spinner, root layout and failure view. It then
 * starts a Universal Image Loader load sized to the screen dimensions stored in App. The loading
 * callbacks drive the page: the spinner shows while loading, the failure view replaces it on
 * error, and on success a PhotoView is inflated, added to the root layout and given the bitmap.
 * Tapping the photo or the area around it hands control to the activity's back handling.
 */
package net.eldazo.zhiquan.qiugang.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerFragment extends Fragment {

    private String uri;
    private ViewGroup rootLayout;
    private ProgressBar loading;
    private View imageLoadeFail;

    /**
     * Every instance shares these options. Images are cached on disk but not in memory, decoded as
     * RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), scaled with EXACTLY, and EXIF
     * orientation is honoured.
     */
    public static DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_loading_img)
            .showImageOnFail(R.drawable.ic_loading_img)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Returns an instance with no arguments. onCreateView reads the "URI" argument, so arguments
     * must be set before the fragment is shown.
     */
    public static ImagePagerFragment build() {
        return new ImagePagerFragment();
    }

    /**
     * The value stored here is overwritten in onCreateView by the "URI" argument.
     */
    public void setData(String url) {
        uri = url;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so the URI has
     * to come from the arguments to survive re-creation.
     */
    public ImagePagerFragment() {
    }

    /**
     * This is set only when a load completes; it stays null while loading and after a failure.
     */
    private ImageView mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must return a Bundle here, otherwise this line throws
        // NullPointerException.
        uri = getArguments().getString("URI");
        View rootView = inflater.inflate(R.layout.activity_image_pager_item, container, false);
        loading = (ProgressBar) rootView.findViewById(R.id.circle_imageLoading);
        rootLayout = (ViewGroup) rootView.findViewById(R.id.rootLayout);
        imageLoadeFail = rootView.findViewById(R.id.imageLoadFail);
        // This is called only after the three view fields are assigned, because the listener
        // callbacks use them.
        showPhoto();
        return rootView;
    }

    private void showPhoto() {
        // The bitmap is decoded toward the screen size held in App, since loadImage has no
        // ImageView to measure.
        ImageSize imageSize = new ImageSize(App.sWidthPix, App.sHeightPix);
        ImageLoader.getInstance().loadImage(uri, imageSize, optionsImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the spinner is replaced by the imageLoadFail view, and no PhotoView
                // is added.
                loading.setVisibility(View.GONE);
                imageLoadeFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                loading.setVisibility(View.GONE);
                // This uses getActivity(), so it relies on the fragment still being attached when
                // the load finishes.
                final PhotoView imgview = (PhotoView) getActivity().getLayoutInflater()
                        .inflate(R.layout.imageview_touch, null);
                mImage = imgview;
                rootLayout.addView(mImage);
                // With both listeners set, taps on the photo and taps on the view around it both
                // close the page.
                imgview.setOnPhotoTapListener(onPhotoTapClose);
                imgview.setOnViewTapListener(onViewTapListener);
                imgview.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private final PhotoViewAttacher.OnPhotoTapListener onPhotoTapClose = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float v, float v2) {
            // Control goes to the activity's back handling instead of finishing the activity
            // directly, so whatever the activity does on back also applies here.
            getActivity().onBackPressed();
        }
    };

    private final PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float v, float v2) {
            getActivity().onBackPressed();
        }
    };
}
