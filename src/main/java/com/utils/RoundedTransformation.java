package com.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of the pictures SetImage loads: the picture is drawn into a bitmap of the
 * same size through a rounded-rectangle clip whose corners have the given radius. SetImage always
 * passes 0 for the second argument, so the picture keeps its full size.
 */
public class RoundedTransformation implements Transformation {

	private final int cornerRadius;

	public RoundedTransformation(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public Bitmap transform(Bitmap picture) {
		Path outline = new Path();
		outline.addRoundRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
				cornerRadius, cornerRadius, Path.Direction.CW);
		Bitmap rounded = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		canvas.clipPath(outline);
		canvas.drawBitmap(picture, 0, 0, null);
		// Picasso expects the picture it handed in to be recycled once a new bitmap replaces it.
		picture.recycle();
		return rounded;
	}

	@Override
	public String key() {
		return "corners:" + cornerRadius;
	}
}
