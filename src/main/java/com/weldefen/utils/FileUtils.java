/*
 * Works with paths relative to the external storage root: it checks mount state and free space,
 * creates directories and copies data. getFile, exists and makeDir join the root, a slash and the
 * given relative path. getLocalDir uses makeDir to create the app folder once and caches the
 * result, and copyfile feeds buffered file streams to writeFile.
 */
package com.weldefen.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static final String APP_PATH = "WeldeFen";
	
	/**
	 * Cached result of getLocalDir; null until the first call.
	 */
	private static String localDir;

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isWritable() {
		// Unmounted, Checking, Nofs, Mounted, Mounted_ro, Shared, Removed,
		// Bad_removal, Unmountable
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static File getFile(String path) {
		String prefix = getStoragePath();
		String fullPath = prefix + "/" + path;
		return new File(fullPath);
	}

	public static boolean exists(String path) {
		String prefix = getStoragePath();
		String fullPath = prefix + "/" + path;
		return new File(fullPath).exists();
	}

	public static long getAvailableSpace() {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs sfs = new StatFs(path);
		// The cast to long before multiplying keeps the product from wrapping: 1,000,000 free
		// blocks of 4096 bytes is 4,096,000,000, which is past the int limit.
		return (long) sfs.getFreeBlocks() * sfs.getBlockSize();
	}

	public static boolean makeDir(String dirPath) {
		// Stays false when storage is not mounted or mkdirs throws SecurityException; an existing
		// path counts as success.
		boolean retVal = false;
		if (isWritable()) {
			try {
				String prefix = getStoragePath();
				String fullPath = prefix + "/" + dirPath;
				File localFile = new File(fullPath);
				if (localFile.exists()) {
					retVal = true;
				} else {
					retVal = localFile.mkdirs();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	public static void writeFile(InputStream inputStream, OutputStream outputStream) throws IOException {
		// Copies one byte per read until read returns -1; neither stream is closed here.
		for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
			outputStream.write(i);
		}
		outputStream.flush();
	}
	
	public static String getLocalDir() {
		if (localDir == null) {
			if (makeDir(APP_PATH)) {
				localDir = getFile(APP_PATH).getAbsolutePath();
			} else {
				// This fallback is cached as well, so later calls do not try to create the folder
				// again.
				localDir = "/";
			}
		}
		
		return localDir;
	}

	/**
	 * Copies from into to; an existing to is kept unless overwrite.
	 */
	public static void copyfile(File from, File to, boolean overwrite) throws IOException {
		if (to.exists() && !overwrite) {
			return;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(from));
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(to));
			try {
				writeFile(in, out);
			} finally {
				// The nested finally blocks close out before in, and still close in if opening to
				// throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
