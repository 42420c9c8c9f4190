/*
 * Adds a synchronous callback form on top of load(String), where the callback runs on the caller's
 * thread, and gives subclasses prefixURL as the base address for relative image names.
 */
package com.weldefen.image;

import android.graphics.Bitmap;

public abstract class ImageLoaderAbstract implements ImageLoader
{
	protected String prefixURL = "http://res.avatar.example/dragonattack/head/";

	@Override
	public void load(String image, ImageLoader.Callback callBack)
	{
		final Bitmap bitmap = load(image);
		// The missing-image check runs before the callback check, so a missing image is reported
		// even when callBack is also null.
		if (bitmap == null)
		{
			throw new IllegalArgumentException("The image source[" + image + "] didn't exist! ");
		}

		if (callBack == null)
		{
			throw new IllegalArgumentException("Invalid callBack, it couldn't be null!! ");
		}

		callBack.loaded(bitmap);
	}
}
