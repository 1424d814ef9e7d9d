package pl.com.galmelix.app.config;

import java.util.Properties;

import pl.com.galmelix.xml.XmlNodeHolder;

public class AppSettings {

	private static Properties properties;

	public static final String POOL_STRING_45;
	public static final String POOL_STRING_43;
	public static final String POOL_STRING_35;
	public static final String POOL_STRING_40;
	public static final String POOL_STRING_50;
	public static final String POOL_STRING_4;
	public static final String POOL_STRING_46;
	public static final String POOL_STRING_12;
	public static final String POOL_STRING_2;
	public static final String POOL_STRING_36;
	public static final String POOL_STRING_17;
	public static final String POOL_STRING_41;
	public static final String POOL_STRING_53;
	public static final String POOL_STRING_39;
	public static final String POOL_STRING_21;
	public static final String POOL_STRING_34;
	public static final String POOL_STRING_42;
	public static final String POOL_STRING_48;
	public static final String POOL_STRING_20;
	public static final String POOL_STRING_5;
	public static final String POOL_STRING_15;
	public static final String POOL_STRING_9;
	public static final String POOL_STRING_10;
	public static final String POOL_STRING_3;
	public static final String POOL_STRING_11;
	public static final String POOL_STRING_8;

	private static boolean verbose;

	private static int retries;

	private static int timeout;

	private static int level;

	private static boolean tracing;

	private static boolean caching;

	private static boolean logging;

	private static boolean secure;

	private static boolean headless;

	private static boolean strict;

	private static boolean enabled;

	private static boolean debug;

	private static boolean async;

	private static boolean readOnly;

	private static boolean prefetch;

	private static String label;

	private static boolean verified;

	private static boolean offline;

	/**
	 * Title, only accepted when shorter than 50 characters.
	 */
	private static String title;

	/**
	 * Subtitle, only accepted when shorter than 50 characters.
	 */
	private static String subtitle;

	private static int width;

	private static int height;

	private static boolean compact;

	private static boolean dirty;

	private static XmlNodeHolder[] handlers;

	private static final String[] keyTable;

	// Decodes the string table from two pools, each a sequence of
	// length-prefixed segments, and then sets the default values.
	static {
		String[] decoded = new String[54];
		int decodedCount = 0;
		AppSettings.setHandlers(null);
		String pool = "";
		int poolLength = ""
				.length();
		char segmentLength = '\u001f';
		int poolIndex = -1;
		int poolKey = 79;
		boolean secondPool = false;
		while (true) {
			poolIndex++;
			String sequence = pool.substring(poolIndex, poolIndex + segmentLength);
			char[] chars = sequence.toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 124;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (poolKey ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[decodedCount++] = new String(chars).intern();
			if ((poolIndex += segmentLength) < poolLength) {
				segmentLength = pool.charAt(poolIndex);
				continue;
			}
			if (secondPool) {
				break;
			}
			pool = "";
			poolLength = ""
					.length();
			segmentLength = '\u0018';
			poolIndex = -1;
			poolKey = 40;
			secondPool = true;
		}
		keyTable = decoded;
		POOL_STRING_46 = keyTable[46];
		POOL_STRING_39 = keyTable[39];
		POOL_STRING_36 = keyTable[36];
		POOL_STRING_34 = keyTable[34];
		POOL_STRING_8 = keyTable[8];
		POOL_STRING_48 = keyTable[48];
		POOL_STRING_35 = keyTable[35];
		POOL_STRING_53 = keyTable[53];
		POOL_STRING_5 = keyTable[5];
		POOL_STRING_43 = keyTable[43];
		POOL_STRING_41 = keyTable[41];
		POOL_STRING_11 = keyTable[11];
		POOL_STRING_50 = keyTable[50];
		POOL_STRING_12 = keyTable[12];
		POOL_STRING_42 = keyTable[42];
		POOL_STRING_40 = keyTable[40];
		POOL_STRING_4 = keyTable[4];
		POOL_STRING_20 = keyTable[20];
		POOL_STRING_15 = keyTable[15];
		POOL_STRING_17 = keyTable[17];
		POOL_STRING_2 = keyTable[2];
		POOL_STRING_3 = keyTable[3];
		POOL_STRING_21 = keyTable[21];
		POOL_STRING_9 = keyTable[9];
		POOL_STRING_10 = keyTable[10];
		POOL_STRING_45 = keyTable[45];
		properties = new Properties();
		AppSettings.setVerbose(false);
		retries = 0;
		timeout = 0;
		level = 1;
		tracing = false;
		caching = false;
		logging = false;
		secure = false;
		headless = false;
		strict = false;
		enabled = true;
		debug = false;
		async = false;
		readOnly = false;
		prefetch = false;
		label = null;
		verified = false;
		offline = false;
		title = null;
		subtitle = null;
		width = 1;
		height = 0;
		compact = false;
		dirty = false;
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void setDirty(boolean dirty) {
		AppSettings.dirty = dirty;
	}

	public static void applySetting(String key, String value) throws Exception {
		try {
			if (keyTable[29].equalsIgnoreCase(key)) {
				setVerbose(Boolean.valueOf(value));
			} else if (keyTable[33].equalsIgnoreCase(key)) {
				setLegacyFlag(Boolean.valueOf(value));
			} else if (keyTable[52].equalsIgnoreCase(key)) {
				setRetries(Integer.valueOf(value));
			} else if (keyTable[14].equalsIgnoreCase(key)) {
				setTimeout(Integer.valueOf(value));
			} else if (keyTable[6].equalsIgnoreCase(key)) {
				setLevel(Integer.valueOf(value));
			} else if (keyTable[25].equalsIgnoreCase(key)) {
				setTracing(Boolean.valueOf(value));
			} else if (keyTable[27].equalsIgnoreCase(key)) {
				setCaching(Boolean.valueOf(value));
			} else if (keyTable[22].equalsIgnoreCase(key)) {
				setLogging(Boolean.valueOf(value));
			} else if (keyTable[1].equalsIgnoreCase(key)) {
				setSecure(Boolean.valueOf(value));
			} else if (keyTable[28].equalsIgnoreCase(key)) {
				setHeadless(Boolean.valueOf(value));
			} else if (keyTable[37].equalsIgnoreCase(key)) {
				setStrict(Boolean.valueOf(value));
			} else if (keyTable[49].equalsIgnoreCase(key)) {
				setEnabled(Boolean.valueOf(value));
			} else if (keyTable[38].equalsIgnoreCase(key)) {
				setDebug(Boolean.valueOf(value));
			} else if (keyTable[30].equalsIgnoreCase(key)) {
				setOffline(Boolean.valueOf(value));
			} else if (keyTable[47].equalsIgnoreCase(key)) {
				setDirty(Boolean.valueOf(value));
			} else if (keyTable[51].equalsIgnoreCase(key)) {
				setCompact(Boolean.valueOf(value));
			} else if (keyTable[24].equalsIgnoreCase(key)) {
				setAsync(Boolean.valueOf(value));
			} else if (keyTable[7].equalsIgnoreCase(key)) {
				setReadOnly(Boolean.valueOf(value));
			} else if (keyTable[26].equalsIgnoreCase(key)) {
				setTitle(value);
			} else if (keyTable[13].equalsIgnoreCase(key)) {
				setSubtitle(value);
			} else if (keyTable[44].equalsIgnoreCase(key)) {
				setLabel(value);
			} else if (keyTable[0].equalsIgnoreCase(key)) {
				setPrefetch(Boolean.valueOf(value));
			} else if (keyTable[16].equalsIgnoreCase(key)) {
				setVerified(Boolean.valueOf(value));
			} else if (keyTable[23].equalsIgnoreCase(key)) {
				setWidth(Integer.valueOf(value));
			} else if (keyTable[19].equalsIgnoreCase(key)) {
				setHeight(Integer.valueOf(value));
			} else {
				throw new Exception(keyTable[31] + key);
			}
		}
		catch (Exception e) {
			throw e;
		}
		properties.setProperty(key, value);
	}

	public static String getLabel() {
		return label;
	}

	public static void setLabel(String label) {
		AppSettings.label = label;
	}

	public static Properties getProperties() {
		return properties;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	private static void setVerbose(boolean verbose) {
		AppSettings.verbose = verbose;
	}

	/**
	 * Always enabled.
	 * @return true
	 */
	public static boolean isSupported() {
		return true;
	}

	/**
	 * Has no effect.
	 *
	 * @param legacyFlag
	 */
	private static void setLegacyFlag(boolean legacyFlag) {
	}

	/**
	 * @return the retries
	 */
	public static int getRetries() {
		return retries;
	}

	/**
	 * @param retries the retries to set
	 */
	private static void setRetries(int retries) {
		AppSettings.retries = retries;
	}

	/**
	 * @return the timeout
	 */
	public static int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	private static void setTimeout(int timeout) {
		AppSettings.timeout = timeout;
	}

	/**
	 * @return the level
	 */
	public static int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	private static void setLevel(int level) {
		AppSettings.level = level;
	}

	/**
	 * @return the tracing
	 */
	public static boolean isTracing() {
		return tracing;
	}

	/**
	 * @param tracing the tracing to set
	 */
	private static void setTracing(boolean tracing) {
		AppSettings.tracing = tracing;
	}

	/**
	 * @return the caching
	 */
	public static boolean isCaching() {
		return caching;
	}

	/**
	 * @param caching the caching to set
	 */
	private static void setCaching(boolean caching) {
		AppSettings.caching = caching;
	}

	/**
	 * @return the logging
	 */
	public static boolean isLogging() {
		return logging;
	}

	/**
	 * @param logging the logging to set
	 */
	private static void setLogging(boolean logging) {
		AppSettings.logging = logging;
	}

	/**
	 * @return the secure
	 */
	public static boolean isSecure() {
		return secure;
	}

	/**
	 * @param secure the secure to set
	 */
	private static void setSecure(boolean secure) {
		AppSettings.secure = secure;
	}

	/**
	 * @return the headless
	 */
	public static boolean isHeadless() {
		return headless;
	}

	/**
	 * @param headless the headless to set
	 */
	public static void setHeadless(boolean headless) {
		AppSettings.headless = headless;
	}

	/**
	 * @return the strict
	 */
	public static boolean isStrict() {
		return strict;
	}

	/**
	 * @param strict the strict to set
	 */
	public static void setStrict(boolean strict) {
		AppSettings.strict = strict;
	}

	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		AppSettings.enabled = enabled;
	}

	/**
	 * @return the debug
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug the debug to set
	 */
	public static void setDebug(boolean debug) {
		AppSettings.debug = debug;
	}

	/**
	 * @return the offline
	 */
	public static boolean isOffline() {
		return offline;
	}

	/**
	 * @param offline the offline to set
	 */
	public static void setOffline(boolean offline) {
		AppSettings.offline = offline;
	}

	/**
	 *
	 * @return the compact
	 */
	public static boolean isCompact() {
		return compact;
	}

	/**
	 * @param compact the compact to set
	 */
	public static void setCompact(boolean compact) {
		AppSettings.compact = compact;
	}

	/**
	 * @return the async
	 */
	public static boolean isAsync() {
		return async;
	}

	/**
	 * @param async the async to set
	 */
	public static void setAsync(boolean async) {
		AppSettings.async = async;
	}

	/**
	 * @return the readOnly
	 */
	public static boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @param readOnly the readOnly to set
	 */
	public static void setReadOnly(boolean readOnly) {
		AppSettings.readOnly = readOnly;
	}

	/**
	 * Builds the display name from the title; empty unless title and subtitle
	 * are both set and shorter than 50 characters.
	 * @return
	 */
	public static String getDisplayName() {
		String title = AppSettings.title;
		if (title != null
				&& !title.isEmpty()) {
			String subtitle = AppSettings.subtitle;
			if (subtitle != null
					&& !subtitle.isEmpty()) {
				title = AppSettings.title;
				if (title.length() < 50) {
					subtitle = AppSettings.subtitle;
					if (subtitle.length() < 50) {
						return keyTable[32] + AppSettings.title;
					}
				}
			}
		}
		return "";
	}

	/**
	 * Set title, ignored when null or not shorter than 50 characters.
	 * @param title
	 */
	public static void setTitle(String title) {
		if (title != null) {
			if (title.length() < 50) {
				AppSettings.title = title;
			}
		}
	}

	/**
	 * @return the subtitle when title and subtitle are both set and shorter
	 * than 50 characters, else the package implementation version or a default
	 */
	public static String getVersion() {
		if (AppSettings.title != null
				&& !AppSettings.title.isEmpty()) {
			if (AppSettings.subtitle != null
					&& !AppSettings.subtitle.isEmpty()) {
				if (AppSettings.title.length() < 50) {
					if (AppSettings.subtitle.length() < 50) {
						return AppSettings.subtitle;
					}
				}
			}
		}
		String version = null;
		try {
			version = AppSettings.class.getPackage().getImplementationVersion();
		}
		catch (Exception e) {
			// version stays null, the default is used
		}
		if (version != null
				&& !version.isEmpty()) {
			return version;
		} else {
			return keyTable[18];
		}
	}

	/**
	 * @param subtitle the subtitle to set, ignored when null or not shorter than 50 characters
	 */
	public static void setSubtitle(String subtitle) {
		if (subtitle != null) {
			if (subtitle.length() < 50) {
				AppSettings.subtitle = subtitle;
			}
		}
	}

	/**
	 * @param prefetch the prefetch to set
	 */
	public static void setPrefetch(boolean prefetch) {
		AppSettings.prefetch = prefetch;
	}

	/**
	 * @return the prefetch
	 */
	public static boolean isPrefetch() {
		return prefetch;
	}

	/**
	 * @param verified the verified to set
	 */
	public static void setVerified(boolean verified) {
		AppSettings.verified = verified;
	}

	/**
	 * @return the verified
	 */
	public static boolean isVerified() {
		return verified;
	}

	/**
	 * @return the width
	 */
	public static int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public static void setWidth(int width) {
		AppSettings.width = width;
	}

	/**
	 * @return the height
	 */
	public static int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public static void setHeight(int height) {
		AppSettings.height = height;
	}

	/**
	 * @param handlers the handlers to set
	 */
	public static void setHandlers(XmlNodeHolder[] handlers) {
		AppSettings.handlers = handlers;
	}

	/**
	 * @return the handlers
	 */
	public static XmlNodeHolder[] getHandlers() {
		return handlers;
	}
}
