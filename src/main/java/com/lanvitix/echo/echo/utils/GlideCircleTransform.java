/*
 * Glide bitmap transformation that center-crops an image to the requested size and then clips it
 * to a circle, optionally drawing a ring border. transform runs the crop and hands the result to
 * circleCrop. The border paint and width are set only by the three-argument constructor, and
 * circleCrop reads them.
 */
package com.lanvitix.echo.echo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideCircleTransform extends BitmapTransformation {

	private Paint mBorderPaint;
	private float mBorderWidth;

	/**
	 * Leaves mBorderPaint null and mBorderWidth zero, so circleCrop draws no ring.
	 */
	public GlideCircleTransform(Context context) {
	}

	/**
	 * 带有边框的圆形转换
	 * @param context 上下文
	 * @param borderWidth 边框宽度
	 * @param borderColor 边框颜色
     */
	public GlideCircleTransform(Context context, int borderWidth, int borderColor){

		// Treats borderWidth as dp: with density 3, a width of 2 becomes 6 px.
		mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
		mBorderPaint = new Paint();
		mBorderPaint.setDither(true);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return circleCrop(pool, source);
	}

	private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
		if (source == null) return null;
		// Side of the square is the shorter edge minus half the border, truncated; for a 100x80
		// source and a 6 px border, 80 - 3 = 77.
		int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (mBorderWidth / 2));
		// Takes the centered square; in that example the offsets are (100-77)/2 = 11 and (80-77)/2
		// = 1.
		Bitmap squared = Bitmap.createBitmap(source,
				(source.getWidth() - size) / 2,
				(source.getHeight() - size) / 2, size, size);
		// Reuses a pooled bitmap when one is available, otherwise allocates a new ARGB_8888
		// bitmap.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		// The shader paints the squared image, and the circle of radius size/2 masks out the
		// corners.
		canvas.drawCircle(r, r, r, paint);

		if(mBorderPaint != null){
			// Insetting by half the stroke keeps the whole ring inside the bitmap: radius 38.5 - 3
			// = 35.5 with a 6 px stroke reaches out to 38.5.
			canvas.drawCircle(r, r, r - (mBorderWidth / 2), mBorderPaint);
		}
		return result;
	}

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}
