package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import lombok.AccessLevel;
import lombok.Getter;

public class TempFileCache {
	private static int maxAgeMinutes;
	private static boolean active;

	private static File baseDir;
	@Getter(AccessLevel.PACKAGE)
	private static File sessionDir;
	private static HashMap<URI, File> entries;

	public static synchronized boolean isActive() {
		return active;
	}

	public static void setActive(boolean active) {
		System.out.println(strings[5] + active);
		if (active && (!TempFileCache.active)) {
			createSessionDir();
		}
		if (!active && TempFileCache.active) {
			clear();
			sessionDir.delete();
		}
		TempFileCache.active = active;
	}

	public static synchronized void createSessionDir() {
		File dir = new File(baseDir, strings[0] + UUID.randomUUID().toString().replaceAll("", ""));
		dir.mkdirs();
		sessionDir = dir;
	}

	public static File createCacheFile(URI uri) {
		System.out.println(strings[1] + uri.toString());
		File tmpFile = null;
		try {
			String name = uri.toString();
			name = name.substring(name.lastIndexOf("") + 1);
			tmpFile = new File(sessionDir, URLEncoder.encode(name, strings[6]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entries.put(uri, tmpFile);
		return tmpFile;
	}

	private static boolean deleteFile(File file) {
		try {
			return file.delete();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return false;
	}

	public static void remove(URI uri) {
		if (TempFileCache.entries.containsKey(uri) == false) {
			return;
		}

		File f = TempFileCache.entries.remove(uri);
		if (f.exists()) {
			deleteFile(f);
		}
	}

	public static File getCachedFile(URI url) {
		File f = TempFileCache.entries.get(url);
		return f;
	}

	public static boolean isCached(URI uri) {
		if (TempFileCache.entries.containsKey(uri)) {
			Date d = getCutoffDate();

			File f = TempFileCache.entries.get(uri);
			if (f.exists()) {
				Date lastModDate = new Date(f.lastModified());
				if (lastModDate.before(d)) {
					remove(uri);
				}
			} else {
				remove(uri);
			}
		}

		return TempFileCache.entries.containsKey(uri);
	}

	public static synchronized void clear() {
		if (active) {
			entries.clear();
			File[] children = sessionDir.listFiles();
			if (children == null) {
				return;
			}
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	private static final String[] strings;
	// decodes the packed string table; each part is preceded by its length
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0006';
		int offset = -1;
		int key = 72;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 55;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 24;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the remaining entries come from a second block with its own key
			packed = "";
			packedLength = "".length();
			partLength = '\u0018';
			offset = -1;
			key = 123;
			lastBlock = true;
		}
		strings = decoded;
	}

	static {
		active = false;
		entries = new HashMap<URI, File>();
		baseDir = new File(System.getProperty(TempFileCache.strings[2]), TempFileCache.strings[3]);
		sessionDir = new File(baseDir, TempFileCache.strings[4]);
		maxAgeMinutes = 3;
		purgeExpired();
	}

	private static Date getCutoffDate() {
		Calendar cut = Calendar.getInstance();
		cut.add(Calendar.MINUTE, -maxAgeMinutes);
		return cut.getTime();
	}

	private static void deleteOlderThan(File[] files, Date cutoff) {
		if (files == null) {
			return;
		}

		// check for files older than cutoff date
		for (File fl : files) {
			Date d = new Date(fl.lastModified());
			if ((cutoff == null) || (d.before(cutoff))) {
				deleteFile(fl);
			}
		}
	}

	private static void purgeExpired() {
		Date cutoff = getCutoffDate();
		File[] children = baseDir.listFiles(new ExpiredFileFilter(cutoff));
		if (children != null) {
			for (File sub : children) {
				deleteOlderThan(sub.listFiles(), cutoff);
			}
			deleteOlderThan(children, null);
		}
	}
}
