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
	private static int maxAgeMinutes;

	private static boolean enabled;

	/** Base directory */
	private static File baseDir;

	/**
	 * Directory for the current session.
	 */
	private static File sessionDir;

	private static HashMap<URI, File> fileMap;

	private static final String[] strings;
	
	static {
		String[] table = new String[7];
		int count = 0;
		count = unpack("", "".length(), 6, 107, table, count);
		count = unpack("", "".length(), 15, 93, table, count);
		strings = table;

		maxAgeMinutes = 3;
		enabled = false;
		fileMap = new HashMap<URI, File>();

		baseDir = new File(System.getProperty(strings[6]),
				strings[3]);
		sessionDir = new File(baseDir, strings[5]);
		cleanup();
	}

	/**
	 * Splits a packed string into length-prefixed parts, decodes each part and
	 * stores it in the table.
	 * @return The next free index in the table.
	 */
	private static int unpack(String packed, int packedLength, int partLength, int key, String[] table, int count) {
		int offset = -1;
		do {
			offset++;
			table[count++] = decode(packed.substring(offset, offset + partLength), key);
			offset += partLength;
			if(offset < packedLength)
				partLength = packed.charAt(offset);
		} while(offset < packedLength);
		return count;
	}

	private static String decode(String part, int key) {
		char[] decodeChars = part.toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
			case 0:
				mask = 118;
				break;
			case 1:
				mask = 11;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 85;
				break;
			case 4:
				mask = 64;
				break;
			case 5:
				mask = 66;
				break;
			default:
				mask = 57;
				break;
			}
			decodeChars[i] = (char) (decodeChars[i] ^ (key ^ mask));
			i++;
		} while(i < decodeChars.length);
		return new String(decodeChars).intern();
	}

	/**
	 * Returns the enabled state of the cache manager.
	 * @return If the cache manager is enabled.
	 */
	synchronized public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets if the cache manager is enabled.
	 * @param enabled Set value.
	 */
	public static void setEnabled(boolean enabled) {
		int[] flags = DataReader.getFlags();
		System.out.println(strings[1] + enabled);
		
		if(flags != null) {
			if(enabled && !TempFileCache.enabled) {
				createSessionDirectory();
			} else if(!enabled && TempFileCache.enabled) {
				clearCache();
				sessionDir.delete();
			}
		}

		TempFileCache.enabled = enabled;
	}

	synchronized public static void createSessionDirectory() {
		File dir = new File(baseDir,
				strings[0] + UUID.randomUUID().toString().replaceAll("", ""));
		dir.mkdirs();
		sessionDir = dir;
	}

	public static File cacheFileFor(URI url) {
		System.out.println(strings[2] + url.toString());
		
		File file = null;
		try {
			String urlString = url.toString();
			file = new File(
					sessionDir,
					URLEncoder.encode(
							urlString.substring(urlString.lastIndexOf("") + 1), strings[4]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		fileMap.put(url, file);
		return file;
	}

	private static boolean deleteFile(File file) {
		try {
			return file.delete();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	public static void removeEntry(URI url) {
		int[] flags = DataReader.getFlags();
		if(flags == null || fileMap.containsKey(url)) {
			File file = fileMap.remove(url);
			boolean fileExists = file.exists();
			
			if(flags != null && fileExists) {
				deleteFile(file);
			}
		}
	}

	public static File getFile(URI url) {
		return fileMap.get(url);
	}

	/**
	 * Checks the cache file for the given URI location if it exists.
	 * Removes the entry from the map if the file is missing or older than the cutoff date.
	 *
	 * @param url The uri to the file.
	 * @return If cached.
	 */
	public static boolean isCached(URI url) {
		int[] flags = DataReader.getFlags();
		boolean cached = fileMap.containsKey(url);
		if(flags != null) {
			if(cached) {
				Date cutoffDate = cutoffDate();
				File cacheFile = fileMap.get(url);
				if(cacheFile.exists()) {
					if(new Date(cacheFile.lastModified()).before(cutoffDate))
						removeEntry(url);
					
					if(flags == null) {
						removeEntry(url);
					}
				} else
					removeEntry(url);
			}

			cached = fileMap.containsKey(url);
		}
		return cached;
	}

	/**
	 * Removes all files saved in the current cache session.
	 */
	synchronized public static void clearCache() {
		int[] flags = DataReader.getFlags();
		if(enabled) {
			fileMap.clear();
			
			File[] files = sessionDir.listFiles();
			if(flags == null || files != null) {
				for(int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
					if(flags == null) break;
				}
			}
		}
	}

	/**
	 * Calculates the current date to use as a cutoff date for file deletion.
	 * @return The cutoff date.
	 */
	private static Date cutoffDate() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, -maxAgeMinutes);
		return now.getTime();
	}

	/**
	 * Deletes the given files last modified before the cutoff date, or all of them if no cutoff is given.
	 * @param dirs Files to check.
	 * @param cutoff Oldest date on files.
	 */
	private static void deleteOlderThan(File[] dirs, Date cutoff){
		if(dirs != null)
		for(File file : dirs) {
			Date fileDate = new Date(file.lastModified());
			if(cutoff == null || fileDate.before(cutoff))
				deleteFile(file);
		}
	}

	private static void cleanup() {
		Date cutoff = cutoffDate();
		File[] dirs = baseDir.listFiles(new ExpiredFileFilter(cutoff));

		if(dirs != null) {
			for(File file : dirs)
				deleteOlderThan(file.listFiles(), cutoff);
			deleteOlderThan(dirs, null);
		}
	}

	static File getSessionDirectory() {
		return sessionDir;
	}
}
