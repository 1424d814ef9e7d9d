/*
 * Holds the application's settings as static state shared by the whole process. The static
 * initializer first builds a 48-entry text table by XOR-decoding length-prefixed chunks from two
 * blocks. It then points the public key constants at entries of that table and sets the defaults.
 * setOption matches a key case-insensitively against table entries, converts the value and calls
 * the matching setter; only after that succeeds does it record the raw pair in properties.
 * getDisplayValue and getVersion combine the primary and secondary values, and which branch they
 * take depends on whether the parsers array is null.
 */
package pl.com.galmelix.settings;

import java.util.Properties;

import pl.com.galmelix.xml.XmlNodeBase;

public class AppSettings {

	/**
	 * Gets one entry per pair accepted by setOption, stored under the key exactly as passed. A
	 * later call with the same key overwrites the earlier entry.
	 */
	private static Properties properties;

	private static boolean debugMode;
	/**
	 * setOption fills the three int settings through Integer.valueOf, so a non-numeric or null
	 * value throws NumberFormatException before any field or property changes.
	 */
	private static int retryCount;
	private static int timeout;
	private static int bufferSize;
	private static boolean useCache;
	private static boolean useProxy;
	private static boolean useSsl;
	private static boolean useCompression;
	private static boolean logEnabled;
	private static boolean verbose;
	private static boolean autoSave;
	private static boolean showHints;
	private static boolean allowRedirect;
	private static boolean allowCookies;
	private static boolean strictMode;
	private static String title;
	private static boolean readOnly;
	private static String primaryValue;
	private static String secondaryValue;
	private static boolean notifyUser;
	private static boolean trimValues;
	/**
	 * Only whether this is null is read here; it selects the branch in getDisplayValue and
	 * getVersion.
	 */
	private static XmlNodeBase[] parsers;

	/**
	 * Each constant is one entry of keyNames, picked in the static initializer. setOption reads
	 * keyNames by index directly rather than through these constants.
	 */
	public static final String keyBeta;
	public static final String keySecondaryValue;
	public static final String keyDebugMode;
	public static final String keyBufferSize;
	public static final String keyPrimaryValue;
	public static final String keyAllowCookies;
	public static final String keyUseCompression;
	public static final String keyUseSsl;
	public static final String keyVerbose;
	public static final String keyAutoSave;
	public static final String keyTitle;
	public static final String keyReadOnly;
	public static final String keyLogEnabled;
	public static final String keyStrictMode;
	public static final String keyAlpha;
	public static final String keyUseProxy;
	public static final String keyAbout;
	public static final String keyRetryCount;
	public static final String keyNotifyUser;
	public static final String keyShowHints;
	public static final String keyUseCache;
	public static final String keyTimeout;
	public static final String keyTrimValues;

	private static final String[] keyNames;

	static {
		// This runs first, so getParsers returns a three-slot array of nulls unless setParsers
		// replaces it.
		setParsers(new XmlNodeBase[3]);

		// the texts are stored as scrambled, length-prefixed chunks in two blocks
		String[] texts = new String[48];
		int count = 0;
		String data = "";
		int length = data.length();
		// Only the first chunk of each block has a fixed length. Each later length is the
		// character stored just before that chunk.
		char chunkLength = 26;
		int key = 103;
		// Starts at -1 because each pass increments pos before reading, which also steps over the
		// length character.
		int pos = -1;
		boolean secondBlock = false;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 positions within a chunk and is combined with the block
				// key. For example, in the first block, position 0 uses 103 ^ 39 = 64.
				switch (index % 7) {
				case 0:
					mask = 39;
					break;

				case 1:
					mask = 108;
					break;

				case 2:
					mask = 114;
					break;

				case 3:
					mask = 42;
					break;

				case 4:
					mask = 92;
					break;

				case 5:
					mask = 44;
					break;

				default:
					mask = 77;
					break;
				}
				// XOR is its own inverse, so applying the same key and mask sequence again
				// restores the stored characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			// Interning makes equal texts share one instance.
			texts[count++] = new String(chars).intern();
			// pos now sits on the length character of the next chunk, if there is one.
			pos += chunkLength;

			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;

			// The second block has its own first length and key. Its texts continue filling the
			// table after the first block's entries, because count is not reset.
			secondBlock = true;
			data = "";
			length = data.length();
			chunkLength = 28;
			key = 122;
			pos = -1;
		}
		keyNames = texts;

		keyTimeout = keyNames[27];
		keyDebugMode = keyNames[18];
		keyAllowCookies = keyNames[42];
		keyPrimaryValue = keyNames[15];
		keyStrictMode = keyNames[44];
		keyBeta = keyNames[12];
		keyTitle = keyNames[5];
		keyAlpha = keyNames[1];
		keyTrimValues = keyNames[7];
		keySecondaryValue = keyNames[20];
		keyShowHints = keyNames[40];
		keyUseCompression = keyNames[9];
		keyVerbose = keyNames[26];
		keyAutoSave = keyNames[30];
		keyReadOnly = keyNames[10];
		keyRetryCount = keyNames[38];
		keyUseSsl = keyNames[16];
		keyLogEnabled = keyNames[28];
		keyAbout = keyNames[0];
		keyNotifyUser = keyNames[11];
		keyUseCache = keyNames[45];
		keyUseProxy = keyNames[19];
		keyBufferSize = keyNames[23];

		properties = new Properties();

		debugMode = false;
		retryCount = 0;
		timeout = 0;
		// Every default is false, 0 or null except bufferSize, which is 1, and autoSave, which is
		// true.
		bufferSize = 1;
		useCache = false;
		useProxy = false;
		useSsl = false;
		useCompression = false;
		logEnabled = false;
		verbose = false;
		autoSave = true;
		showHints = false;
		allowRedirect = false;
		allowCookies = false;
		strictMode = false;
		title = null;

		readOnly = false;
		primaryValue = null;
		secondaryValue = null;
		notifyUser = false;
		trimValues = false;
	}

	public static boolean isTrimValues() {
		return trimValues;
	}

	public static void setTrimValues(boolean value) {
		AppSettings.trimValues = value;
	}

	/**
	 * Tests run in order and the first match wins. Boolean.valueOf returns true only for "true" in
	 * any case, so every other value, null included, gives false. An unmatched key throws an
	 * Exception whose message is keyNames[25] followed by the key.
	 */
	public static void setOption(String key, String value) throws Exception {
		try {
			if (keyNames[3].equalsIgnoreCase(key))
				setDebugMode(Boolean.valueOf(value));
			else if (keyNames[13].equalsIgnoreCase(key))
				setVerbose(Boolean.valueOf(value));
			else if (keyNames[39].equalsIgnoreCase(key))
				setRetryCount(Integer.valueOf(value));
			else if (keyNames[33].equalsIgnoreCase(key))
				setTimeout(Integer.valueOf(value));
			else if (keyNames[22].equalsIgnoreCase(key))
				setBufferSize(Integer.valueOf(value));
			else if (keyNames[31].equalsIgnoreCase(key))
				setUseCache(Boolean.valueOf(value));
			else if (keyNames[21].equalsIgnoreCase(key))
				setUseProxy(Boolean.valueOf(value));
			else if (keyNames[29].equalsIgnoreCase(key))
				setUseSsl(Boolean.valueOf(value));
			else if (keyNames[32].equalsIgnoreCase(key))
				setUseCompression(Boolean.valueOf(value));
			else if (keyNames[6].equalsIgnoreCase(key))
				setLogEnabled(Boolean.valueOf(value));
			else if (keyNames[8].equalsIgnoreCase(key))
				setVerboseFlag(Boolean.valueOf(value));
			else if (keyNames[34].equalsIgnoreCase(key))
				setAutoSave(Boolean.valueOf(value));
			else if (keyNames[36].equalsIgnoreCase(key))
				setShowHints(Boolean.valueOf(value));
			else if (keyNames[17].equalsIgnoreCase(key))
				setReadOnly(Boolean.valueOf(value));
			else if (keyNames[43].equalsIgnoreCase(key))
				setTrimValues(Boolean.valueOf(value));
			else if (keyNames[41].equalsIgnoreCase(key))
				setNotifyUser(Boolean.valueOf(value));
			else if (keyNames[46].equalsIgnoreCase(key))
				setAllowRedirect(Boolean.valueOf(value));
			else if (keyNames[37].equalsIgnoreCase(key))
				setAllowCookies(Boolean.valueOf(value));
			else if (keyNames[35].equalsIgnoreCase(key))
				setPrimaryValue(value);
			else if (keyNames[4].equalsIgnoreCase(key))
				setSecondaryValue(value);
			else if (keyNames[2].equalsIgnoreCase(key))
				setTitle(value);
			else if (keyNames[24].equalsIgnoreCase(key))
				setStrictMode(Boolean.valueOf(value));
			else
				throw new Exception(keyNames[25] + key);
		} catch (Exception ex) {
			// The exception propagates unchanged, so the properties update below is skipped for
			// unknown keys and unparsable numbers.
			throw ex;
		}

		// The raw value is recorded even when setPrimaryValue or setSecondaryValue ignored it, for
		// example a string of 50 or more characters. Properties rejects a null value with
		// NullPointerException.
		properties.setProperty(key, value);
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String value) {
		AppSettings.title = value;
	}

	/**
	 * Returns the same object this class writes to, so changes made by callers are seen by later
	 * reads.
	 */
	public static Properties getProperties() {
		return properties;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	private static void setDebugMode(boolean value) {
		AppSettings.debugMode = value;
	}

	/**
	 * Returns true whatever the settings are.
	 */
	public static boolean isEnabled() {
		return true;
	}

	/**
	 * setOption sends keyNames[13] here. The verbose field changes only through setVerboseFlag,
	 * which setOption reaches via keyNames[8].
	 */
	private static void setVerbose(boolean value) {
		// the value is ignored
	}

	public static int getRetryCount() {
		return retryCount;
	}

	private static void setRetryCount(int value) {
		AppSettings.retryCount = value;
	}

	public static int getTimeout() {
		return timeout;
	}

	private static void setTimeout(int value) {
		AppSettings.timeout = value;
	}

	public static int getBufferSize() {
		return bufferSize;
	}

	private static void setBufferSize(int value) {
		AppSettings.bufferSize = value;
	}

	public static boolean isUseCache() {
		return useCache;
	}

	private static void setUseCache(boolean value) {
		AppSettings.useCache = value;
	}

	public static boolean isUseProxy() {
		return useProxy;
	}

	private static void setUseProxy(boolean value) {
		AppSettings.useProxy = value;
	}

	public static boolean isUseSsl() {
		return useSsl;
	}

	private static void setUseSsl(boolean value) {
		AppSettings.useSsl = value;
	}

	public static boolean isUseCompression() {
		return useCompression;
	}

	private static void setUseCompression(boolean value) {
		AppSettings.useCompression = value;
	}

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	public static void setLogEnabled(boolean value) {
		AppSettings.logEnabled = value;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerboseFlag(boolean value) {
		AppSettings.verbose = value;
	}

	public static boolean isAutoSave() {
		return autoSave;
	}

	public static void setAutoSave(boolean value) {
		AppSettings.autoSave = value;
	}

	public static boolean isShowHints() {
		return showHints;
	}

	public static void setShowHints(boolean value) {
		AppSettings.showHints = value;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static void setReadOnly(boolean value) {
		AppSettings.readOnly = value;
	}

	public static boolean isNotifyUser() {
		return notifyUser;
	}

	public static void setNotifyUser(boolean value) {
		AppSettings.notifyUser = value;
	}

	public static boolean isAllowRedirect() {
		return allowRedirect;
	}

	public static void setAllowRedirect(boolean value) {
		AppSettings.allowRedirect = value;
	}

	public static boolean isAllowCookies() {
		return allowCookies;
	}

	public static void setAllowCookies(boolean value) {
		AppSettings.allowCookies = value;
	}

	public static String getDisplayValue() {
		// without parsers the raw primary value is returned
		if (getParsers() == null)
			return primaryValue;

		// Both values must be non-null, non-empty and shorter than 50 characters. For example,
		// primary "abc" with secondary "x" gives keyNames[47] + "abc", while a null secondary
		// gives "".
		return (primaryValue == null) || (secondaryValue == null) || primaryValue.isEmpty() || secondaryValue.isEmpty()
				|| (primaryValue.length() >= 50) || (secondaryValue.length() >= 50) ? "" : keyNames[47] + primaryValue;
	}

	/**
	 * A null value or one of 50 or more characters is ignored and the previous value kept. A
	 * 49-character value is accepted.
	 */
	public static void setPrimaryValue(String value) {
		if ((value != null) && (value.length() < 50))
			primaryValue = value;
	}

	public static String getVersion() {
		XmlNodeBase[] currentParsers = getParsers();
		if (currentParsers == null) {
			// an unset primary value fails here
			primaryValue.isEmpty();
			return secondaryValue;
		}

		// With parsers set, a valid primary and secondary pair makes the secondary value the
		// version. Otherwise the package metadata is tried next.
		if ((primaryValue != null) && (secondaryValue != null) && !primaryValue.isEmpty() && !secondaryValue.isEmpty()
				&& (primaryValue.length() < 50) && (secondaryValue.length() < 50))
			return secondaryValue;

		String version = null;

		try {
			// getPackage can return null, in which case the NullPointerException is caught below
			// and version stays null.
			Package p = AppSettings.class.getPackage();
			version = p.getImplementationVersion();

		} catch (Exception ex) {
			// no version information available
		}

		// An absent or empty implementation version falls back to keyNames[14].
		if ((version != null) && !version.isEmpty())
			return version;
		else
			return keyNames[14];
	}

	public static void setSecondaryValue(String value) {
		if ((value != null) && (value.length() < 50))
			secondaryValue = value;
	}

	public static void setStrictMode(boolean value) {
		AppSettings.strictMode = value;
	}

	public static boolean isStrictMode() {
		return strictMode;
	}

	/**
	 * The reference is stored as given, and passing null switches getDisplayValue and getVersion
	 * to their null branches.
	 */
	public static void setParsers(XmlNodeBase[] parsers) {
		AppSettings.parsers = parsers;
	}

	public static XmlNodeBase[] getParsers() {
		return parsers;
	}
}
