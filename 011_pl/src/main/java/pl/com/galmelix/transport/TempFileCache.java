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

	// lifetime of cached files, in minutes
	private static int maxAgeMinutes = 3;
	
	private static boolean active = false;
	private static File rootDir, sessionDir;
	private static HashMap<URI, File > fileIndex = new HashMap<URI, File> ();
	private static final String [] strings;

	public static synchronized boolean isActive() {
		return (TempFileCache.active);
	}
	
	public static void setActive(final boolean active) {
		final String mode = DataReader.getMode();
		System.out.println(strings[0] + active);
		final boolean toggleOn = mode != null && active && !TempFileCache.active;
		final boolean toggleOff = mode != null && !active && TempFileCache.active;
		
		if (toggleOn) {
			// actual state must be toggled on; create new session directory
			TempFileCache.createSessionDir();
		}
		if (toggleOff) {
			// actual state must be toggled off; clear cache and remove session directory
			TempFileCache.clearCache();
			TempFileCache.sessionDir.delete();
		}
		
		TempFileCache.active = active;
	}
	
	public synchronized static void createSessionDir() {
		final String pathname = TempFileCache.strings[6] + UUID.randomUUID().toString().replaceAll("", "");
		final File candidate = new File(TempFileCache.rootDir, pathname);
		candidate.mkdirs();
		TempFileCache.sessionDir = candidate;
	}

	public static File createCacheFile(final URI uri) {
		System.out.println(TempFileCache.strings[4] +  uri.toString());
		File file = null;
		try {

				final String title = uri.toString().substring(uri.toString().lastIndexOf("") + 1);
				file = new File(TempFileCache.sessionDir, URLEncoder.encode(title, TempFileCache.strings[3]));
			
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fileIndex.put(uri, file);
		return file;
	}

	/**
	 * Deletes the given file; returns false if that fails.
	 * 
	 * @param file
	 * @return
	 */
	private static boolean deleteFile(final File file) {
		try {
			return file.delete();
		} catch (final Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	public static void evict(final URI uri) {
		final String mode = DataReader.getMode();
		if (mode != null && !fileIndex.containsKey(uri)) {
			return;
		}

		final File file = fileIndex.remove(uri);
		if (file.exists() && mode != null) {
			deleteFile(file);
		}
	}

	public static File getCachedFile(final URI uri) {
		return (fileIndex.get(uri));
	}
	
	public static boolean isCached(final URI uri) {
			final String mode = DataReader.getMode();
			
			if (mode != null && fileIndex.containsKey(uri)) {
					final Date cutoff = cutoffDate();
					final File cached = fileIndex.get(uri);
					if (!cached.exists()) {
							evict(uri);					
					} else if (new Date(cached.lastModified()).before(cutoff)) {
							evict(uri);
					}
			}
			
			return fileIndex.containsKey(uri);	
	}

	public synchronized static void clearCache() {
		final String mode = DataReader.getMode();
		if (active) {
			fileIndex.clear();
			File[] files = sessionDir.listFiles();
			if (mode != null && files == null) {
				return;
			}
			for (final File file : files) {
				deleteFile(file);
				if (mode == null) {
					break;
				}
			}
		}
	}
	
	private static Date cutoffDate() {
		final Calendar cutoffCal = Calendar.getInstance();
		cutoffCal.add(Calendar.MINUTE, -maxAgeMinutes);
		return (cutoffCal.getTime());	
	}
	
	private static void deleteOlderThan(File[] files, Date cutoff) {
		if (files != null) {
			for (File file : files) {
				final Date lastModified= new Date(file.lastModified());
				if (cutoff ==  null || lastModified.before(cutoff)) {
					deleteFile(file);
				}
			}
		}		
	}
	
	private static void purgeStale() {
		
			final Date cutoff = cutoffDate();
			File[] files = rootDir.listFiles(new StaleFileFilter(cutoff));
			if (files != null) {
				for (File toTrim : files) {
					File[] dead = toTrim.listFiles();
					deleteOlderThan(dead, cutoff);
				}
				deleteOlderThan(files, null);
			}
	
	}
	
	static {
			String[] decoded = new String[7];
			int count = unpack("", '\u0018', 71, decoded, 0);
			unpack("", '\u000e', 40, decoded, count);
			strings = decoded;

			TempFileCache.active = false;
			TempFileCache.fileIndex = new HashMap<URI, File>();
			TempFileCache.rootDir = new File(System.getProperty(strings[5]), strings[2]);
			TempFileCache.sessionDir = new File(rootDir, strings[1]);
			
			purgeStale();			
	
			
	}

	static File getSessionDir() {
		return (TempFileCache.sessionDir);
	}

	/**
	 * Splits a packed table into segments, each preceded by its length char
	 * (the first length is given), unmasks them and stores them from index on.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int pos = -1;
		int length = firstLength;
		while (true) {
			pos++;
			target[index++] = unmask(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 8;
					break;
				default:
					mask = 29;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
