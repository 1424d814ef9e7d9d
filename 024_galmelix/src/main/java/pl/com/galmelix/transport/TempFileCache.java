/*
 * Keeps files cached per URI in a per-session temporary folder and tracks them in a static map
 * from URI to File. The static initializer unpacks labels, derives the base folder from a system
 * property and purges stale session folders. setEnabled creates a fresh randomly named session
 * folder when switched on, and empties and deletes it when switched off. createCacheFile places
 * files in the current session folder, and isValid evicts entries whose file is missing or older
 * than maxAgeMinutes.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class TempFileCache {

	/**
	 * Age limit read by computeCutoff for lookups and for startup purging; with 3, a file modified
	 * at 10:00 becomes stale after 10:03.
	 */
	private static int maxAgeMinutes = 3;
	private static boolean enabled = false;
	private static File baseDir;
	private static File sessionDir;
	private static HashMap<URI, File> files = new HashMap<>();
	/**
	 * Index 1 names the system property for the base parent and 6 the base folder name. 0 is the
	 * initial session folder, 2 and 3 are log prefixes, 4 is the URLEncoder charset and 5 the
	 * session folder prefix.
	 */
	private static final String[] labels;
	static {
		String[] unpacked = new String[7];
		// The first unpack returns the next free index, so the second call continues filling the
		// array after it.
		int count = unpack("", 15, 32, unpacked, 0);
		unpack("", 6, 44, unpacked, count);
		labels = unpacked;
		baseDir = new File(System.getProperty(labels[1]),
				labels[6]);
		sessionDir = new File(baseDir, labels[0]);
		purgeStale();
	}

	// Splits a packed string into segments, each preceded by its length,
	// and decodes every segment into the output array
	private static int unpack(String packed, int length, int seed,
			String[] out, int index) {
		int pos = -1;
		while (true) {
			pos++;
			out[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			// After the first segment, each length sits in the char just before its segment; with
			// length 3, chars 0 to 2 are decoded, char 3 holds the next length and the next
			// segment starts at 4.
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	// XOR-decodes a single obfuscated string
	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 32;
				break;
			case 3:
				key = 20;
				break;
			case 4:
				key = 75;
				break;
			case 5:
				key = 88;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public synchronized static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		boolean test = false;
		System.out.println(labels[2] + enabled);
		// A new folder is made only on a switch from off to on, so enabling twice keeps the same
		// folder.
		if (enabled && !TempFileCache.enabled && !test) {
			createSessionDir();
		}
		if (!enabled && TempFileCache.enabled && !test) {

			// clearAll runs while the flag is still true, because it does nothing once disabled;
			// the folder delete then succeeds only if the folder is empty.
			clearAll();
			sessionDir.delete();

		}
		TempFileCache.enabled = enabled;
	}

	public synchronized static void createSessionDir() {
		File d = new File(baseDir,
				labels[5]
						+ UUID.randomUUID().toString()
								.replaceAll("", ""));
		d.mkdirs();
		sessionDir = d;
	}

	public static File createCacheFile(URI uri) {
		System.out.println(labels[3] + uri.toString());
		File cacheFile = null;
		try {
			String fname = uri.toString();

			// The trimmed URI text is URL-encoded with the charset in labels[4], so slashes become
			// %2F and cannot form subfolders.
			fname = fname
					.substring(fname.lastIndexOf("") + 1);
			cacheFile = new File(sessionDir,
					URLEncoder.encode(fname, labels[4]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If encoding fails, null is still stored, so getCachedFile can return null for a known
		// URI.
		files.put(uri, cacheFile);
		return cacheFile;
	}

	private static boolean deleteFile(File file) {
		try {
			return file.delete();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	public static void evict(URI uri) {
		boolean test = false;

		if (!files.containsKey(uri) && !test) {
			return;
		}
		// The map entry is removed even when its file is already gone.
		File file = files.remove(uri);
		boolean exists = file.exists();
		if (!test && exists) {
			deleteFile(file);
		}
	}

	public static File getCachedFile(URI uri) {
		return files.get(uri);
	}

	public static boolean isValid(URI uri) {
		boolean test = false;
		boolean valid = files.containsKey(uri) && !test;
		if (!test && valid) {
			// An entry survives only if its file exists and is not older than the cutoff, and the
			// result is read back from the map after any eviction.
			Date cutoff = computeCutoff();
			File f = files.get(uri);
			if (f.exists()) {
				Date modified = new Date(f.lastModified());
				if (modified.before(cutoff) && !test) {
					evict(uri);
				}
				if (test) {
					evict(uri);
				}
			} else {
				evict(uri);
			}
			valid = files.containsKey(uri);
		}
		return valid;
	}

	public synchronized static void clearAll() {
		boolean test = false;
		if (enabled && !test) {
			files.clear();
			// This local shadows the map field; the map is emptied first, then each item in the
			// session folder is deleted, and subfolders are deleted only if empty.
			File[] files = sessionDir.listFiles();
			if (!test && files != null) {
				for (File f : files) {
					deleteFile(f);
					if (test) {
						break;
					}
				}
			}
		}
	}

	private static Date computeCutoff() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, -maxAgeMinutes);
		return cal.getTime();
	}

	private static void purgeOld(File[] files, Date cutoff) {
		boolean test = false;
		if (files != null && !test) {
			for (File f : files) {
				Date modified = new Date(f.lastModified());
				if (cutoff == null || modified.before(cutoff)) {
					deleteFile(f);
				}
			}
		}
	}

	private static void purgeStale() {
		boolean test = false;
		Date cutoff = computeCutoff();
		// Old files inside each expired folder are deleted first, then a null cutoff deletes the
		// folders themselves, which succeeds only for those now empty.
		File[] files = baseDir.listFiles(new ExpiredFileFilter(cutoff));
		if (files != null && !test) {
			for (File d : files) {
				purgeOld(d.listFiles(), cutoff);
			}
			purgeOld(files, null);
		}
	}

	/**
	 * Package-private so ExpiredFileFilter can skip the live folder.
	 */
	static File getSessionDir() {
		return sessionDir;
	}

}
