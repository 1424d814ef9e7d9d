/*
 * Downloads the body of a URL into memory, a file or a decoded string, optionally through a proxy
 * and optionally limited to a byte range. Every public entry point passes through the private
 * download method. That method copies the response in chunks of the configured buffer size and
 * reports the running byte count and completion to the registered listeners. The buffer size,
 * proxy and listener list are instance state shared by all calls, so one configured helper applies
 * the same settings to every download.
 */
package pl.com.galmelix.util.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.DownloadListener;
import pl.com.galmelix.util.StringUtil;

public class InternetHelper {

	/**
	 * Size in bytes of the read buffer, allocated anew for each download; the setter accepts 1
	 * through 4,194,304.
	 */
	private int bufferSize = 2024;
	private Proxy proxy = null;
	/**
	 * Listeners are called in registration order on the downloading thread; a listener added twice
	 * is notified twice, and removal drops only its first occurrence.
	 */
	private ArrayList<DownloadListener> progressListener = new ArrayList<DownloadListener>();

	public int getBufferSize() {
		return this.bufferSize;
	}

	/**
	 * 
	 * @param bufferSize
	 *            1-4.194.304
	 */
	public void setBufferSize(int bufferSize) {
		ParameterValidator.assertRange("bufferSize", bufferSize, 1, 1024 * 1024 * 4);
		this.bufferSize = bufferSize;
	}

	public Proxy getProxy() {
		return this.proxy;
	}

	/**
	 * 
	 * @param proxy
	 *            =null if not used
	 */
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void addProgressListener(DownloadListener listener) {
		this.progressListener.add(listener);
	}

	public void removeProgressListener(DownloadListener listener) {
		this.progressListener.remove(listener);
	}

	public byte[] get(URL url) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		this.download(url, result, -1, -1);
		return result.toByteArray();
	}

	/**
	 * 
	 * @param url
	 * @param file
	 * @return file.length
	 * @throws IOException
	 */
	public long save(URL url, File file) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		ParameterValidator.assertNotNull("file", file);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Try-with-resources closes the file stream because download only flushes it; the file is
		// truncated, so it holds only this download.
		try (FileOutputStream out = new FileOutputStream(file)) {
			this.download(url, out, -1, -1);
		}
		return file.length();
	}

	/**
	 * 
	 * @param url
	 * @param file
	 * @return file.length
	 * @throws IOException
	 */
	public long save(URL url, File file, long rangeMin, long rangeMax) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		ParameterValidator.assertNotNull("file", file);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Opened in append mode so successive ranged calls build one file; the returned length
			// is therefore the whole file, e.g. a 100-byte file plus range 100-199 yields up to
			// 200.
			out = new FileOutputStream(file, true);
			this.download(url, out, rangeMin, rangeMax);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return file.length();
	}

	private void download(URL url, OutputStream outputStream, long rangeMin, long rangeMax) throws IOException {
		byte[] buffer = new byte[this.bufferSize];
		HttpURLConnection conn = null;
		if (this.proxy != null) {
			// A URL whose connection is not an HttpURLConnection fails this cast with
			// ClassCastException.
			conn = (HttpURLConnection) url.openConnection(this.proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		InputStream is = null;
		try {
			// The header is sent only for a non-negative start below the end, so the -1, -1 passed
			// by get and the first save requests the full body; HTTP ranges are inclusive, so 0-99
			// asks for 100 bytes.
			if (rangeMin >= 0 && rangeMin < rangeMax) {
				conn.setRequestProperty("Range", "bytes=" + rangeMin + "-" + rangeMax);
			}
			is = conn.getInputStream();
			int size = 0;
			int summarySize = 0;
			while ((size = is.read(buffer)) > 0) {
				outputStream.write(buffer, 0, size);
				summarySize += size;
				// Listeners get the cumulative total, not the chunk size, e.g. two full 2024-byte
				// reads report 2024 then 4048.
				this.progress(url, summarySize);
			}
			// Reached only when the stream ends without an exception, so listeners see no finish
			// event after a failed read.
			this.finish(url);
		} finally {
			if (is != null) {
				is.close();
			}
			// The output stream is flushed but left open; each caller owns it and closes it.
			if (outputStream != null) {
				outputStream.flush();
			}
		}
	}

	public String getText(URL url) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		return this.getText(url, null);
	}

	public String getText(URL url, String charsetName) throws IOException {
		ParameterValidator.assertNotNull("url", url);
		if ((charsetName == null) || (charsetName.length() <= 0)) {
			return StringUtil.toString(this.get(url));
		} else {
			// An unknown charset name surfaces as UnsupportedEncodingException, an IOException,
			// after the body has already been downloaded.
			return new String(this.get(url), charsetName);
		}

	}

	private void progress(URL url, long downloadSize) {
		Iterator<DownloadListener> iterator = this.progressListener.iterator();
		while (iterator.hasNext()) {
			DownloadListener listener = iterator.next();
			listener.onProgress(url, downloadSize);
		}
	}

	private void finish(URL url) {
		Iterator<DownloadListener> iterator = this.progressListener.iterator();
		while (iterator.hasNext()) {
			DownloadListener listener = iterator.next();
			listener.onFinished(url);
		}
	}

}
