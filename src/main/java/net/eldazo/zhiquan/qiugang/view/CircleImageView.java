/*
 * Works out the largest square inside the padding, centred, and draws into the circle inscribed in
 * it. A bitmap drawable is painted through a BitmapShader scaled so its shorter side fills the
 * square, and scaleType has no effect on it. Any other drawable is drawn by ImageView as usual
 * under a circular clip.
 */
package net.eldazo.zhiquan.qiugang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture clipped to a circle (bitmaps cropped to the centre).
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			// Nothing to draw in an empty area, and it keeps size above zero for the division
			// below.
			return;
		}
		// Example with no padding: 200x100 gives size 100, left 50 and top 0.
		float size = Math.min(width, height);
		float left = getPaddingLeft() + (width - size) / 2f;
		float top = getPaddingTop() + (height - size) / 2f;
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			mPath.reset();
			mPath.addCircle(left + size / 2f, top + size / 2f, size / 2f, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(mPath);
			super.onDraw(canvas);
			canvas.restore();
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return;
		}
		// The shorter bitmap side becomes size: a 400x300 bitmap into 150 scales by 0.5, giving
		// 200x150.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Centres the scaled bitmap. With the numbers above, x shifts by left + (150 - 200) / 2 =
		// left - 25, so 25 px hang off each side and fall outside the circle.
		mMatrix.postTranslate(left + (size - bitmap.getWidth() * scale) / 2f, top + (size - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, mPaint);
	}
}
