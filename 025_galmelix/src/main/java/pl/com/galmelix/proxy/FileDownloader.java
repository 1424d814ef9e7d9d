/*
 * Fetches the content of a URL over HttpURLConnection, optionally through the configured Proxy,
 * into memory, a string or a file. Every public read path funnels into transfer, which copies the
 * response through a bufferSize-byte buffer into an OutputStream and reports running byte counts
 * and completion to the registered listeners. Many steps branch on the array returned by
 * ProxyProperties.getGuard(), so behaviour depends on that shared static value at call time.
 */
package pl.com.galmelix.proxy;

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

import pl.com.galmelix.util.DownloadListener;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.net.ProxyProperties;

public class FileDownloader {

	/**
	 * Read when transfer allocates its buffer, so a change affects later transfers only.
	 */
	private int bufferSize = 2024;

	private Proxy proxy = null;

	/**
	 * Listeners are notified in registration order; duplicates are kept, so a listener added twice
	 * is called twice.
	 */
	private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	/**
	 * Filled once by the static block; indexes 2 to 6 name parameters for ParameterValidator,
	 * while 0 and 1 build a request header.
	 */
	private static final String parts[] = new String[7];

	// decodes the obfuscated string constants from two blocks, each segment prefixed by its length
	static {
		String data = "";
		int dataLength = data.length();
		int segmentLength = 6;
		int key = 27;
		int position = -1;
		int count = 0;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^
						((j % 7 == 0) ? 78 :
							(j % 7 == 1) ? 20 :
								(j % 7 == 2) ? 51 :
									(j % 7 == 3) ? 41 :
										(j % 7 == 4) ? 26 :
											(j % 7 == 5) ? 48 :
												37)));
				j++;
			} while (j < chars.length);
			parts[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
			} else if (key == 27) {
				// the second block is decoded with another key
				data = "";
				dataLength = data.length();
				segmentLength = 10;
				position = -1;
				key = 36;
			} else {
				break;
			}
		}
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		// Accepts 1 to 4194304 (4 MiB); any other value is rejected before the field changes.
		ParameterValidator.assertRange(parts[5], bufferSize, 1, 1024 * 1024 * 4);
		this.bufferSize = bufferSize;
	}

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public byte[] readBytes(URL url) throws IOException {
		ParameterValidator.assertNotNull(parts[4], url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Passing -1 for both bounds means transfer adds no range header, because from >= 0 fails.
		transfer(url, out, -1, -1);
		return out.toByteArray();
	}

	public long downloadToFile(URL url, File file) throws IOException {
		ParameterValidator.assertNotNull(parts[6], url);
		String[] state = ProxyProperties.getGuard();
		ParameterValidator.assertNotNull(parts[2], file);
		// Parent directories are created so FileOutputStream can open the target; a bare file name
		// has no parent and skips this.
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			transfer(url, out, -1, -1);
		} finally {
			if (state == null || out != null)
				out.close();
		}
		long size = file.length();
		if (StringUtils.getKey() != null)
			ProxyProperties.setGuard(new String[3]);
		return size;
	}

	public long downloadRangeToFile(URL url, File file, long from, long to) throws IOException {
		String[] state = ProxyProperties.getGuard();
		ParameterValidator.assertNotNull(parts[4], url);
		ParameterValidator.assertNotNull(parts[3], file);
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			// Append mode: each call adds the received bytes to the end of an existing file
			// instead of replacing it, and the returned length counts the whole file.
			out = new FileOutputStream(file, true);
			transfer(url, out, from, to);
		} finally {
			if (state == null || out != null)
				out.close();
		}
		long size = file.length();
		if (state == null)
			StringUtils.setKey("".intern());
		return size;
	}

	/**
	 * Flushes out but does not close it, so the caller owns closing the stream.
	 */
	private void transfer(URL url, OutputStream out, long from, long to) throws IOException {
		String[] state = ProxyProperties.getGuard();
		HttpURLConnection connection = null;
		InputStream in = null;
		byte[] buf = new byte[bufferSize];
		int n = 0;
		int s = 0;
		if (proxy != null)
			connection = (HttpURLConnection) url.openConnection(proxy);
		else
			connection = (HttpURLConnection) url.openConnection();
		try {
			// With a non-null guard the header is sent only when 0 <= from < to; for from=0 and
			// to=1023 its value is parts[0] followed by 0 and then 1023.
			if (state != null ? (from >= 0 && from < to) : from < 0) {
				connection.setRequestProperty(parts[1], parts[0] + from + "".intern() + to);
			}
			in = connection.getInputStream();
			// With a non-null guard the loop alternates: a read returning n > 0 switches to the
			// write branch, which appends n bytes, adds n to the total s and reports it; a read
			// returning -1 reports completion and ends the loop. Reads of 2024 then 500 bytes give
			// progress calls with 2024 and 2524.
			boolean read = state != null;
			while (true) {
				if (read) {
					if ((n = in.read(buf)) > 0) {
						read = false;
						continue;
					}
					notifyComplete(url);
					if (state != null)
						break;
				} else {
					out.write(buf, 0, n);
					s += n;
				}
				notifyProgress(url, s);
				read = true;
			}
		} finally {
			if (state == null || in != null)
				in.close();
			if (state == null || out != null)
				out.flush();
		}
	}

	public String readText(URL url) throws IOException {
		ParameterValidator.assertNotNull(parts[4], url);
		return readText(url, null);
	}

	public String readText(URL url, String cs) throws IOException {
		ParameterValidator.assertNotNull(parts[4], url);
		String[] state = ProxyProperties.getGuard();
		// When the guard is null nothing is downloaded and the charset argument itself is
		// returned.
		if (state == null)
			return cs;
		// without a charset the bytes are decoded by StringUtils
		if (cs != null && cs.length() > 0)
			return new String(readBytes(url), cs);
		return StringUtils.fromBytes(readBytes(url));
	}

	private void notifyProgress(URL url, long size) {
		String[] state = ProxyProperties.getGuard();
		// A live ArrayList iterator is used, so adding or removing a listener inside a callback
		// makes the next step throw ConcurrentModificationException.
		Iterator<DownloadListener> iterator = listeners.iterator();
		if (state == null)
			iterator.next().onProgress(url, size);
		while (iterator.hasNext())
			iterator.next().onProgress(url, size);
	}

	private void notifyComplete(URL url) {
		String[] state = ProxyProperties.getGuard();
		Iterator<DownloadListener> iterator = listeners.iterator();
		if (state == null)
			iterator.next().onFinished(url);
		while (iterator.hasNext())
			iterator.next().onFinished(url);
	}

}
