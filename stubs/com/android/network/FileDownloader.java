// Stand-in for the FileDownloader library: downloads a URL into saveDir/fileName over
// HttpURLConnection (one connection whatever the thread count), reporting progress.
package com.android.network;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private final URL url;
	private final File file;
	private final int fileSize;

	public FileDownloader(Context context, String url, String saveDir, String fileName, int threadNum) throws IOException {
		this.url = new URL(url);
		new File(saveDir).mkdirs();
		file = new File(saveDir, fileName);
		HttpURLConnection c = (HttpURLConnection) this.url.openConnection();
		if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " " + url);
		fileSize = c.getContentLength();
		c.disconnect();
	}

	public int getFileSize() {
		return fileSize;
	}

	public int download(DownloadProgressListener listener) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " " + url);
		int size = 0;
		try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1; ) {
				out.write(b, 0, n);
				size += n;
				if (listener != null) listener.onDownloadSize(size);
			}
		} finally {
			c.disconnect();
		}
		return size;
	}
}
