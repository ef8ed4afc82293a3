package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

/**
 * Stand-in for Simple Facebook's photo to publish.
 */
public class Photo {

	private final Bitmap image_;

	public Photo(Bitmap image) {
		image_ = image;
	}

	public Bitmap getImage() {
		return image_;
	}
}
