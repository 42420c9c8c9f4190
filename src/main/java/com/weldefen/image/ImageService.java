/*
 * Fetches avatar bitmaps, trying the local cache first and the web second; a web load also writes
 * the cache file that later local loads read. loadAvatar passes the work to a fixed pool of two
 * threads and reports through AvatarCallback on that pool thread. The ProgressBar overload shows
 * the bar, then on success sets the bitmap on the ImageView and hides the bar. One shared instance
 * owns both loaders and the pool.
 */
package com.weldefen.image;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.weldefen.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageService
{
	private static ImageService instance = new ImageService();

	private ImageLoaderFromLocal imageLoaderFromLocal = new ImageLoaderFromLocal();
	private ImageLoaderFromWeb imageLoaderFromWeb = new ImageLoaderFromWeb();
	private ExecutorService executorService = Executors.newFixedThreadPool(2);

	private ImageService()
	{
	}

	public static ImageService instance()
	{
		return instance;
	}

	public Bitmap getAvatarImage(String avatar)
	{
		Bitmap retBitMap = null;
		// An empty avatar returns null without touching either loader.
		if (!StringUtils.isEmpty(avatar))
		{
			retBitMap = imageLoaderFromLocal.load(avatar);
			if (retBitMap == null)
			{
				retBitMap = imageLoaderFromWeb.load(avatar);
			}
		}
		return retBitMap;
	}

	public void loadAvatar(final ProgressBar progressBar, final ImageView imageView, String avatar)
	{
		progressBar.setVisibility(View.VISIBLE);
		loadAvatar(avatar, new AvatarCallback()
		{

			@Override
			public void imageLoaded(Bitmap bitmap)
			{
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}

			}
		});
	}

	public Bitmap loadAvatar(final String imageUrl, final AvatarCallback callback)
	{
		if (!StringUtils.isEmpty(imageUrl) && callback != null)
		{
			executorService.submit(new Runnable()
			{
				public void run()
				{
					try
					{
						Bitmap retBitMap = getAvatarImage(imageUrl);

						// When no bitmap is found, the callback is never called, so the
						// ProgressBar overload leaves its bar visible.
						if ((retBitMap != null) && (callback != null))
						{
							callback.imageLoaded(retBitMap);
						}
					} catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			});
		} else
		{
			Log.d("ImageService", "Invalid Argument, imageUrl =[" + imageUrl + "] \t, callback=[" + callback + "]");
		}
		// Always returns null; the result arrives only through the callback.
		return null;
	}

	public interface AvatarCallback
	{
		public void imageLoaded(Bitmap bitmap);
	}
}
