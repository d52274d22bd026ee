/*
 * Loads an image into an ImageView with Picasso. It prefers a local copy under
 * URLString.getImageHidePath and otherwise uses the web URL. It loads the defaultImage resource
 * when the path is empty, is "null", or names no jpg, jpeg or png. Each String-path method strips
 * the web URL, checks for the local file, and then either calls its File overload or loads the URL
 * directly. The round and curved variants differ only in their RoundedTransformation arguments and
 * add centerCrop and fit, while setImage loads without resizing.
 */
package com.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage {
	public static void setRoundImage(Context context, String imagePath,
			ImageView imgView, int defaultImage) {
		// replaceAll treats WebURL as a regular expression and removes every occurrence, leaving a
		// relative path; a path without the prefix passes through unchanged.
		String saveImagePath = imagePath.replaceAll(URLString.WebURL, "");
		if (!saveImagePath.equals("") && !saveImagePath.equals("null")) {
			// The extension check is a case-insensitive substring test, so "a.JPG" and "a.png?x=1"
			// both pass.
			if (saveImagePath.toLowerCase().contains(".jpg")
					|| saveImagePath.toLowerCase().contains(".jpeg")
					|| saveImagePath.toLowerCase().contains(".png")) {
				File file = new File(
						URLString.getImageHidePath(context) + saveImagePath);
				if (file.exists()) {
					setRoundImage(context, file, imgView);
				} else {
					// Only spaces are encoded: "Images/a b.jpg" becomes WebURL followed by
					// "Images/a%20b.jpg".
					String url = (URLString.WebURL + saveImagePath).replaceAll(
							" ", "%20");
					Picasso.get().load(url)
							.transform(new RoundedTransformation(100, 0))
							.centerCrop().fit().into(imgView);
				}
			} else {
				Picasso.get().load(defaultImage)
						.transform(new RoundedTransformation(100, 0))
						.centerCrop().fit().into(imgView);
			}
		} else {
			Picasso.get().load(defaultImage)
					.transform(new RoundedTransformation(100, 0)).centerCrop()
					.fit().into(imgView);
		}
	}

	/**
	 * Takes the same branches as setRoundImage; only the transformation arguments differ.
	 */
	public static void setCurvImage(Context context, String imagePath,
			ImageView imgView, int defaultImage) {
		String saveImagePath = imagePath.replaceAll(URLString.WebURL, "");
		if (!saveImagePath.equals("") && !saveImagePath.equals("null")) {
			if (saveImagePath.toLowerCase().contains(".jpg")
					|| saveImagePath.toLowerCase().contains(".jpeg")
					|| saveImagePath.toLowerCase().contains(".png")) {
				File file = new File(
						URLString.getImageHidePath(context) + saveImagePath);
				if (file.exists()) {
					setCurvImage(context, file, imgView);
				} else {
					String url = (URLString.WebURL + saveImagePath).replaceAll(
							" ", "%20");
					Picasso.get().load(url)
							.transform(new RoundedTransformation(10, 0))
							.centerCrop().fit().into(imgView);
				}
			} else {
				Picasso.get().load(defaultImage)
						.transform(new RoundedTransformation(10, 0))
						.centerCrop().fit().into(imgView);
			}
		} else {
			Picasso.get().load(defaultImage)
					.transform(new RoundedTransformation(10, 0)).centerCrop()
					.fit().into(imgView);
		}
	}

	/**
	 * Takes the same branches as setRoundImage, but applies no transformation, centerCrop or fit.
	 */
	public static void setImage(Context context, String imagePath,
			ImageView imgView, int defaultImage) {
		String saveImagePath = imagePath.replaceAll(URLString.WebURL, "");
		if (!saveImagePath.equals("") && !saveImagePath.equals("null")) {
			if (saveImagePath.toLowerCase().contains(".jpg")
					|| saveImagePath.toLowerCase().contains(".jpeg")
					|| saveImagePath.toLowerCase().contains(".png")) {
				File file = new File(
						URLString.getImageHidePath(context) + saveImagePath);
				if (file.exists()) {
					setImage(context, file, imgView);
				} else {
					String url = (URLString.WebURL + saveImagePath).replaceAll(
							" ", "%20");
					Picasso.get().load(url).into(imgView);
				}
			} else {
				Picasso.get().load(defaultImage).into(imgView);
			}
		} else {
			Picasso.get().load(defaultImage).into(imgView);
		}
	}

	public static void setRoundImage(Context context, File file,
			ImageView imgView) {
		Picasso.get().load(file).transform(new RoundedTransformation(100, 0))
				.centerCrop().fit().into(imgView);
	}

	public static void setCurvImage(Context context, File file, ImageView imgView) {
		Picasso.get().load(file).transform(new RoundedTransformation(10, 0))
				.centerCrop().fit().into(imgView);
	}

	public static void setImage(Context context, File file, ImageView imgView) {
		Picasso.get().load(file).into(imgView);
	}
}
