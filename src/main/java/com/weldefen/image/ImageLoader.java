/*
 * Loads a Bitmap by image name, either returning it directly or handing it to a callback.
 */
package com.weldefen.image;

import android.graphics.Bitmap;

public interface ImageLoader
{

	public Bitmap load(String image);

	public void load(String image, Callback callBack);

	public interface Callback
	{
		public void loaded(Bitmap bitmap);
	}
}
