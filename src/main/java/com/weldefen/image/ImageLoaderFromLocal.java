/*
 * Reads a cached image from the file named by MD5.encode(image) in FileUtils.getLocalDir(), which
 * is where ImageLoaderFromWeb writes its copies, logging whether the load worked.
 */
package com.weldefen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.weldefen.utils.MD5;
import com.weldefen.utils.FileUtils;

import java.io.File;

public class ImageLoaderFromLocal extends ImageLoaderAbstract
{

	@Override
	public Bitmap load(String image)
	{
		Bitmap bitmap = null;
		String key = MD5.encode(image);
		File file = new File(FileUtils.getLocalDir(), key);
		if (file.exists())
		{
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
			{
				Log.d("DEBUG", "ImageLoaderFromLocal Load imageUrl[" + image + "] from local file system successed !");
			}
		}

		// Null here covers both a missing file and a file that exists but does not decode.
		if (bitmap == null)
		{
			Log.d("DEBUG", "ImageLoaderFromLocal Load imageUrl[" + image + "] from local file system failed !");
		}
		return bitmap;
	}

}
