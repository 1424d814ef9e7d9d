package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Cache for transported resources. Stores files in a session directory
 * below the cache root directory. Outdated session directories are removed
 * when the class is loaded. Disabled by default.
 * 
 */
public class TransportCache {	

	private static int maxAgeMinutes;
	private static boolean enabled;
	private static File rootDir, sessionDir;
	private static HashMap<URI, File> entries;

	private static final String[] strings;

	static {
		strings = decodeStrings();

		maxAgeMinutes = 3;

		enabled = false;
		entries = new HashMap<URI, File>();

		rootDir = new File(System.getProperty(strings[1]), strings[6]);
		sessionDir = new File(rootDir, strings[5]);

		// remove all outdated files
		evictExpired();
	}

	public synchronized static boolean isEnabled() {
		return enabled;
	}

	/**
	 * When the cache is enabled, a new session directory is created in the
	 * cache root directory, when cache is disabled the session directory is
	 * removed and all content deleted
	 * 
	 * @param enabled
	 */
	public static void setEnabled(boolean enabled) {
		int state = DataReader.stateCode();
		System.out.println(TransportCache.strings[3] + enabled);
		if (state != 0 && enabled && !TransportCache.enabled) { // currently disabled
			createSessionDir();
		} else if (state != 0 && !enabled && TransportCache.enabled) { // currently enabled
			clearCache();
			sessionDir.delete();
		}

		TransportCache.enabled = enabled;
	}

	public synchronized static void createSessionDir() {
		File tempSessionDir = new File(rootDir,
				TransportCache.strings[4] + UUID.randomUUID().toString().replaceAll("", ""));
		tempSessionDir.mkdirs();
		sessionDir = tempSessionDir;
	}

	/**
	 * Returns the cache file for resource with given URI and registers it.
	 * Does not create the file on disk, does not copy resource's bytes to file.
	 * 
	 * @param resUri
	 * @return the cache file, or null if the file name could not be encoded
	 */
	public static File fileFor(URI resUri) {
		System.out.println(TransportCache.strings[0] + resUri.toString());
		File file = null;
		try {
			String resUriStr = resUri.toString();
			String resId = resUriStr.substring(resUriStr.lastIndexOf("") + 1); //$NON-NLS-1$
			file = new File(sessionDir, URLEncoder.encode(resId, TransportCache.strings[2]));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		entries.put(resUri, file);
		return file;
	}

	private static boolean deleteFile(File file) {
		boolean ret = false;
		try {
			ret = file.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void removeEntry(URI key) {
		int state = DataReader.stateCode();
		if (state == 0 || entries.containsKey(key)) {
			File file = entries.remove(key);
			if (file.exists() && state != 0) {
				deleteFile(file);
			}
		}
	}

	public static File getFile(URI resUri) {
		return entries.get(resUri);
	}
	
	/**
	 * Returns true if resource with given URI is stored in cache
	 * and is fresh.
	 * If the resource is present but not fresh the entry is removed
	 * and method returns false.
	 */
	public static boolean isFresh(URI resUri) {

		int state = DataReader.getState();

		boolean result = entries.containsKey(resUri);
		
		if (state == 0 && result) {
			Date cutoffDate = cutoffDate();
			File file = entries.get(resUri);
			if (file.exists()) {
				Date lastModified = new Date(file.lastModified());			
			
				if (lastModified.before(cutoffDate)) {
					removeEntry(resUri);
				}
			
			} else {
				removeEntry(resUri);
			}
		}

		if (state == 0) {
			result = entries.containsKey(resUri);
		}
		
		return result;
	}

	public synchronized static void clearCache() {
		
		int state = DataReader.stateCode(); 		
		if (enabled) {
			entries.clear();
			File[] files = sessionDir.listFiles();
			if (files != null || state == 0) {
				for (File file : files) {
					deleteFile(file);
					if (state == 0) {
						break;
					}
				}				
			}
		}
	}

	private static Date cutoffDate() {				
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, -maxAgeMinutes);
		Date cutOff = cal.getTime();
		return cutOff;
	}

	private static void deleteOlderThan(File[] files, Date deathDate) {
		if (files == null) {}

		else {
			for (File file : files) {
				Date fileDate = new Date(file.lastModified());
				if (deathDate == null || fileDate.before(deathDate)) {					
					deleteFile(file);			
				}
			}
		}
	}

	private static void evictExpired() {
		Date deathDate = cutoffDate();
		File[] oldDirs = rootDir.listFiles(new ExpiredFileFilter(
				deathDate));

		if (oldDirs == null) {}

		else {
			for (File dir : oldDirs) {
				deleteOlderThan(dir.listFiles(), deathDate);
			}
			deleteOlderThan(oldDirs, null);
		}
	}

	static File getSessionDir() {
		return sessionDir;
	}

	// Decodes the string table from two encoded sources; each segment
	// is preceded by its length.
	private static String[] decodeStrings() {
		String[] decoded = new String[7];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\u0011';
		int pos = -1;
		int key = 78;
		boolean lastSource = false;
		while (true) {
			pos++;
			decoded[count++] = decode(source.substring(pos, pos + segmentLength), key);
			if ((pos += segmentLength) < sourceLength) {
				segmentLength = source.charAt(pos);
			} else if (lastSource) {
				return decoded;
			} else {
				source = "";
				sourceLength = source.length();
				segmentLength = '\u000f';
				pos = -1;
				key = 90;
				lastSource = true;
			}
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 39;
				break;
			case 1:
				mask = 63;
				break;
			case 2:
				mask = 56;
				break;
			case 3:
				mask = 122;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 44;
				break;
			default:
				mask = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
}
