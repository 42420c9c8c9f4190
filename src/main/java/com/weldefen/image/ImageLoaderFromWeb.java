/*
 * Downloads and decodes an image, then stores a copy under FileUtils.getLocalDir() in a file named
 * by MD5.encode(image), the same name ImageLoaderFromLocal looks up. Every exception is printed
 * and swallowed, so the result can be null, or a decoded bitmap whose cache write failed.
 */
package com.weldefen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.weldefen.utils.MD5;
import com.weldefen.utils.FileUtils;
import com.weldefen.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageLoaderFromWeb extends ImageLoaderAbstract
{

	@Override
	public Bitmap load(String image)
	{
		if (StringUtils.isEmpty(image))
		{
			throw new IllegalArgumentException("Invalid image source, it couldn't be null! ");
		}

		Bitmap bitmap = null;
		try
		{
			URL url = null;
			// "http:" may appear anywhere in the string: for example, "a.png" is fetched from
			// prefixURL + "a.png", while a full "http:" URL is fetched as given.
			if (image.contains("http:"))
			{
				url = new URL(image);
			} else
			{
				url = new URL(prefixURL + image);
			}

			InputStream inputStream = url.openStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			String key = MD5.encode(image);
			File localFile = new File(FileUtils.getLocalDir() + "/" + key);
			FileOutputStream outputStream = new FileOutputStream(localFile);
			FileUtils.writeFile(inputStream, outputStream);
			outputStream.close();
			Bitmap tempBitmap = BitmapFactory.decodeFile(localFile.getPath());
			if (tempBitmap == null)
			{
				// cached file is unreadable, store the decoded bitmap instead
				FileOutputStream out = new FileOutputStream(localFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			} else
			{
				Log.d("DEBUG", "ImageLoaderFromWeb Load imageUrl[" + image + "] from web server successed !");
			}
			inputStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
}
