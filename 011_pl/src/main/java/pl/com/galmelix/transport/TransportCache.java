package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class TransportCache {

	private static int maxAgeMinutes;
	private static boolean enabled;
	private static HashMap<URI, File> cache;
	private static File rootDir;
	private static File sessionDir;
	private static final String[] strings;

	// Decodes the string table, then sets up the cache directories.
	static {
		String[] decoded = new String[7];
		int slot = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u000e';
		int offset = -1;
		decoding: while (true) {
			int key = 75;
			offset++;
			String part = encoded.substring(offset, offset + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int mask = key;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (stage) {
								case 0: {
									decoded[slot++] = value;
									if ((offset += partLength) < encodedLength) {
										partLength = encoded.charAt(offset);
										break;
									}
									strings = decoded;
									maxAgeMinutes = 3;
									enabled = false;
									cache = new HashMap<>();
									rootDir = new File(System.getProperty(strings[0]), strings[6]);
									sessionDir = new File(rootDir, strings[2]);
									cleanOldDirs();
									break decoding;
								}
								default:
									decoded[slot++] = value;
									if ((offset += partLength) < encodedLength) {
										partLength = encoded.charAt(offset);
										continue decoding;
									}
									encoded = "";
									encodedLength = "".length();
									partLength = '\u0011';
									offset = -1;
									break;
							}
							key = 28;
							offset++;
							part = encoded.substring(offset, offset + partLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int currentMask = mask;
					char[] target = chars;
					int position = index;
					while (true) {
						char current = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 79;
								break;
							case 1:
								salt = 116;
								break;
							case 2:
								salt = 51;
								break;
							case 3:
								salt = 86;
								break;
							case 4:
								salt = 24;
								break;
							case 5:
								salt = 40;
								break;
							default:
								salt = 23;
								break;
						}
						target[position] = (char) (current ^ (currentMask ^ salt));
						index++;
						if (mask != 0) {
							checkEnd = 1;
							break;
						}
						currentMask = mask;
						target = chars;
						position = mask;
					}
				}
			}
		}
	}

	public synchronized static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		System.out.println(strings[1] + enabled);
		boolean dataReaderState = DataReader.isActive();
		if (dataReaderState && enabled) {
			if (!TransportCache.enabled) {
				newSessionDir();
			}
		}
		if (dataReaderState && !enabled && TransportCache.enabled) {
			clearCache();
			sessionDir.delete();
		}
		TransportCache.enabled = enabled;
	}

	public synchronized static void newSessionDir() {
		String prefix = strings[4];
		String uuid = UUID.randomUUID().toString();
		String regex = "";
		String suffix = uuid.replaceAll(regex, "");
		File temp = new File(rootDir, prefix + suffix);
		temp.mkdirs();
		sessionDir = temp;
	}

	public static File fileFor(URI uri) {
		System.out.println(strings[5] + uri.toString());
		File result = null;
		try {
			String name = uri.toString();
			String key = "";
			int index = name.lastIndexOf(key);
			name = name.substring(index + 1);
			String encoding = strings[3];
			String string = URLEncoder.encode(name, encoding);
			result = new File(sessionDir, string);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cache.put(uri, result);
		return result;
	}

	private static boolean deleteQuietly(File file) {
		boolean delete = false;
		try {
			delete = file.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return delete;
	}

	public static void removeFromCache(URI uri) {
		boolean dataReaderState = DataReader.isBypassed();
		if (dataReaderState || cache.containsKey(uri)) {
			File file = cache.remove(uri);
			boolean exists = file.exists();
			if (!dataReaderState && exists) {
				deleteQuietly(file);
			}
		}
	}

	public static File getCachedFile(URI uri) {
		return cache.get(uri);
	}

	public static boolean isCached(URI uri) {
		boolean dataReaderState = DataReader.isBypassed();
		boolean result = cache.containsKey(uri);
		if (!dataReaderState) {
			if (result) {
				Date cutoff = cutoffDate();
				File file = cache.get(uri);
				boolean exists = file.exists();
				if (exists) {
					Date lastModifyDate = new Date(file.lastModified());
					if (lastModifyDate.before(cutoff)) {
						removeFromCache(uri);
					}
				} else {
					removeFromCache(uri);
				}
			}
			result = cache.containsKey(uri);
		}

		return result;
	}

	public static synchronized void clearCache() {
		boolean dataReaderState = DataReader.isBypassed();
		if (enabled) {
			cache.clear();

			File[] files = sessionDir.listFiles();
			if (dataReaderState || files != null) {
				File[] file = files;
				int len = files.length;

				for (int i = 0; i < len; ++i) {
					File f = file[i];
					deleteQuietly(f);
					if (dataReaderState) {
						break;
					}
				}
			}
		}

	}

	private static Date cutoffDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(12, -maxAgeMinutes);
		return calendar.getTime();
	}

	private static void deleteOlderThan(File[] files, Date cutoffDate) {
		if (files != null) {
			File[] chunk = files;
			int len = files.length;

			for (int i = 0; i < len; ++i) {
				File f = chunk[i];
				Date lastModified = new Date(f.lastModified());
				if (cutoffDate == null || lastModified.before(cutoffDate)) {
					deleteQuietly(f);
				}
			}
		}

	}

	private static void cleanOldDirs() {
		Date cutoff = cutoffDate();
		ExpiredFileFilter filter = new ExpiredFileFilter(cutoff);
		File[] oldDirs = rootDir.listFiles(filter);
		if (oldDirs != null) {
			File[] buffer = oldDirs;
			int len = oldDirs.length;

			for (int i = 0; i < len; ++i) {
				File root = buffer[i];
				File[] files = root.listFiles();
				deleteOlderThan(files, cutoff);
			}

			deleteOlderThan(oldDirs, (Date) null);
		}

	}

	static File getSessionDir() {
		return sessionDir;
	}
}
