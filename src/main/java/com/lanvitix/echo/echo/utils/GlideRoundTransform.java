/*
 * A Glide bitmap transformation that center-crops the image to the target size and redraws it with
 * rounded corners of one radius, optionally keeping some corners square. setExceptCorner should be
 * called before the transformation is used, because the corner flags are also part of the disk
 * cache key. That key combines the class name, the radius and all four flags, so images with
 * different corner settings are cached separately.
 */
package com.lanvitix.echo.echo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角转换，可指定哪些角不做圆角
 */
public class GlideRoundTransform extends BitmapTransformation {

	private float radius;
	private boolean exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom;

	public GlideRoundTransform(Context context, int radius) {
		// The radius is applied directly on the bitmap canvas, so it is measured in bitmap pixels,
		// not dp.
		this.radius = radius;
	}

	/**
	 * 设置不做圆角的角：左上、右上、左下、右下
	 */
	public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		exceptLeftTop = leftTop;
		exceptRightTop = rightTop;
		exceptLeftBottom = leftBottom;
		exceptRightBottom = rightBottom;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// Cropping first makes the result exactly fill the target size. Width and height are then
		// taken from the cropped bitmap.
		Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// The CLAMP shader paints the source's own pixels wherever a shape is drawn, so the square
		// patches below restore image content rather than a flat colour.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// 不要圆角的角用直角补上
		if (exceptLeftTop) canvas.drawRect(0, 0, radius, radius, paint);
		// Each patch covers the radius-by-radius area of its corner. For example, with radius 10
		// on a 100x80 image the right-top patch spans x 90 to 100 and y 0 to 10, filling back the
		// pixels the rounded rectangle cut away.
		if (exceptRightTop) canvas.drawRect(width - radius, 0, width, radius, paint);
		if (exceptLeftBottom) canvas.drawRect(0, height - radius, radius, height, paint);
		if (exceptRightBottom) canvas.drawRect(width - radius, height - radius, width, height, paint);
		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(("GlideRoundTransform" + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom).getBytes());
	}
}
