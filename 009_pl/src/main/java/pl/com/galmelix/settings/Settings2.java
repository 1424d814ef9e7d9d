/*
 * Holds process-wide configuration in static fields, which callers set by name through
 * applySetting or through the public setters. applySetting matches the name case-insensitively
 * against entries of decodedStrings, parses the value, calls the matching setter, and then records
 * the raw pair in the shared Properties. The two static initializers run in textual order: the
 * first sets the defaults, and the second builds decodedStrings, assigns the TEXT_ constants and
 * installs a non-null lookup table. getDisplayName and getVersion switch behaviour on whether that
 * table is null.
 */
package pl.com.galmelix.settings;

import java.util.Properties;

public class Settings2 {
	/**
	 * Holds the name and value pairs exactly as applySetting received them, unparsed, so it can
	 * hold a value that a setter rejected, such as a name of 50 or more characters.
	 */
	private static Properties properties;

	public static final String TEXT_24;
	public static final String TEXT_43;
	public static final String TEXT_28;
	public static final String TEXT_17;
	public static final String TEXT_1;
	public static final String TEXT_26;
	public static final String TEXT_5;
	public static final String TEXT_18;
	public static final String TEXT_20;
	public static final String TEXT_35;
	public static final String TEXT_6;
	public static final String TEXT_22;
	public static final String TEXT_16;
	public static final String TEXT_23;
	public static final String TEXT_31;
	public static final String TEXT_50;
	public static final String TEXT_25;
	public static final String TEXT_40;
	public static final String TEXT_38;
	public static final String TEXT_3;
	public static final String TEXT_44;
	public static final String TEXT_29;
	public static final String TEXT_0;
	public static final String TEXT_46;
	public static final String TEXT_48;

	private static boolean debugMode;
	private static int timeout;
	private static int retries;
	private static int level;
	private static boolean compressed;
	private static boolean encrypted;
	private static boolean secure;
	private static boolean cached;
	private static boolean async;
	private static boolean strict;
	private static boolean enabled;
	private static boolean verbose;
	private static boolean locked2;
	private static boolean shared;
	private static boolean hidden;
	private static boolean readOnly;
	private static boolean silent;
	private static boolean locked;
	private static String label;
	private static String name;
	private static String version;
	private static int maxSize;
	private static boolean active;

	/**
	 * Only its null-ness is ever checked, by getDisplayName and getVersion; its contents are never
	 * read here.
	 */
	private static String[] lookupTable;

	/**
	 * Has 52 entries, filled by the second static block. applySetting addresses setting names by
	 * fixed index, so reordering the table changes which name maps to which setter.
	 */
	private static final String[] decodedStrings;

	static {
		// level and maxSize default to 1 and enabled defaults to true; every other flag starts
		// false, numbers start at 0 and strings start null.
		properties = new Properties();

		debugMode = false;
		timeout = 0;
		retries = 0;
		level = 1;
		compressed = false;
		encrypted = false;
		secure = false;
		cached = false;
		async = false;
		strict = false;
		enabled = true;
		verbose = false;
		locked2 = false;
		shared = false;
		hidden = false;
		readOnly = false;
		silent = false;
		locked = false;
		label = null;
		name = null;
		version = null;
		maxSize = 1;
		active = false;
	}

	public static boolean isActive() {
		return active;
	}

	public static void setActive(boolean active) {
		Settings2.active = active;
	}

	/**
	 * Matching stops at the first name that is equal ignoring case, so each accepted name reaches
	 * exactly one setter. Boolean.valueOf yields true only for "true" in any case, so "yes", "1"
	 * or null become false. Integer.valueOf throws NumberFormatException for non-numeric or null
	 * text, and the pair is then not recorded.
	 */
	public static void applySetting(String paramName, String paramValue) throws Exception {
		try {
			if (decodedStrings[33].equalsIgnoreCase(paramName)) {
				setDebugMode(Boolean.valueOf(paramValue));
			} else if (decodedStrings[27].equalsIgnoreCase(paramName)) {
				setReserved(Boolean.valueOf(paramValue));
			} else if (decodedStrings[30].equalsIgnoreCase(paramName)) {
				setTimeout(Integer.valueOf(paramValue));
			} else if (decodedStrings[21].equalsIgnoreCase(paramName)) {
				setRetries(Integer.valueOf(paramValue));
			} else if (decodedStrings[2].equalsIgnoreCase(paramName)) {
				setLevel(Integer.valueOf(paramValue));
			} else if (decodedStrings[11].equalsIgnoreCase(paramName)) {
				setCompressed(Boolean.valueOf(paramValue));
			} else if (decodedStrings[12].equalsIgnoreCase(paramName)) {
				setEncrypted(Boolean.valueOf(paramValue));
			} else if (decodedStrings[51].equalsIgnoreCase(paramName)) {
				setSecure(Boolean.valueOf(paramValue));
			} else if (decodedStrings[19].equalsIgnoreCase(paramName)) {
				setCached(Boolean.valueOf(paramValue));
			} else if (decodedStrings[49].equalsIgnoreCase(paramName)) {
				setAsync(Boolean.valueOf(paramValue));
			} else if (decodedStrings[9].equalsIgnoreCase(paramName)) {
				setStrict(Boolean.valueOf(paramValue));
			} else if (decodedStrings[45].equalsIgnoreCase(paramName)) {
				setEnabled(Boolean.valueOf(paramValue));
			} else if (decodedStrings[7].equalsIgnoreCase(paramName)) {
				setVerbose(Boolean.valueOf(paramValue));
			} else if (decodedStrings[14].equalsIgnoreCase(paramName)) {
				setLocked(Boolean.valueOf(paramValue));
			} else if (decodedStrings[34].equalsIgnoreCase(paramName)) {
				setActive(Boolean.valueOf(paramValue));
			} else if (decodedStrings[10].equalsIgnoreCase(paramName)) {
				setShared(Boolean.valueOf(paramValue));
			} else if (decodedStrings[41].equalsIgnoreCase(paramName)) {
				setHidden(Boolean.valueOf(paramValue));
			} else if (decodedStrings[15].equalsIgnoreCase(paramName)) {
				setReadOnly(Boolean.valueOf(paramValue));
			} else if (decodedStrings[8].equalsIgnoreCase(paramName)) {
				setName(paramValue);
			} else if (decodedStrings[37].equalsIgnoreCase(paramName)) {
				setVersion(paramValue);
			} else if (decodedStrings[42].equalsIgnoreCase(paramName)) {
				setLabel(paramValue);
			} else if (decodedStrings[39].equalsIgnoreCase(paramName)) {
				setTrace(Boolean.valueOf(paramValue));
			} else if (decodedStrings[47].equalsIgnoreCase(paramName)) {
				setSilent(Boolean.valueOf(paramValue));
			} else if (decodedStrings[32].equalsIgnoreCase(paramName)) {
				setMaxSize(Integer.valueOf(paramValue));
			} else {
				// An unknown name throws before setProperty, so the Properties only ever gain
				// names that were recognised.
				throw new Exception(decodedStrings[36] + paramName);
			}

			// Runs after the setter, so a null value for a boolean setting first stores false and
			// then throws NullPointerException here, because Properties rejects null values.
			properties.setProperty(paramName, paramValue);

		} catch (Exception ex) {
			// Rethrows the same exception object, so callers see the original type, such as
			// NumberFormatException.
			throw ex;
		}
	}

	public static String getLabel() {
		return label;
	}

	public static void setLabel(String newLabel) {
		label = newLabel;
	}

	/**
	 * Returns the live shared instance rather than a copy, so changes made by a caller are seen by
	 * every later reader.
	 */
	public static Properties getProperties() {
		return properties;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	private static void setDebugMode(boolean debugMode) {
		Settings2.debugMode = debugMode;
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * Discards its argument; applySetting still records the pair in the Properties.
	 */
	private static void setReserved(boolean enabled) {
	}

	public static int getTimeout() {
		return timeout;
	}

	private static void setTimeout(int timeout) {
		Settings2.timeout = timeout;
	}

	public static int getRetries() {
		return retries;
	}

	private static void setRetries(int retries) {
		Settings2.retries = retries;
	}

	public static int getLevel() {
		return level;
	}

	private static void setLevel(int level) {
		Settings2.level = level;
	}

	public static boolean isCompressed() {
		return compressed;
	}

	private static void setCompressed(boolean compressed) {
		Settings2.compressed = compressed;
	}

	public static boolean isEncrypted() {
		return encrypted;
	}

	private static void setEncrypted(boolean encrypted) {
		Settings2.encrypted = encrypted;
	}

	public static boolean isSecure() {
		return secure;
	}

	private static void setSecure(boolean secure) {
		Settings2.secure = secure;
	}

	public static boolean isCached() {
		return cached;
	}

	private static void setCached(boolean cached) {
		Settings2.cached = cached;
	}

	public static boolean isAsync() {
		return async;
	}

	public static void setAsync(boolean async) {
		Settings2.async = async;
	}

	public static boolean isStrict() {
		return strict;
	}

	public static void setStrict(boolean strict) {
		Settings2.strict = strict;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		Settings2.enabled = enabled;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean verbose) {
		Settings2.verbose = verbose;
	}

	public static boolean isLocked() {
		return locked2;
	}

	public static void setLocked(boolean locked) {
		Settings2.locked2 = locked;
	}

	public static boolean isShared() {
		return shared;
	}

	public static void setShared(boolean shared) {
		Settings2.shared = shared;
	}

	public static boolean isHidden() {
		return hidden;
	}

	public static void setHidden(boolean hidden) {
		Settings2.hidden = hidden;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static void setReadOnly(boolean readOnly) {
		Settings2.readOnly = readOnly;
	}

	public static boolean isTrace() {
		return silent;
	}

	public static void setTrace(boolean silent) {
		Settings2.silent = silent;
	}

	public static boolean isSilent() {
		return locked;
	}

	public static void setSilent(boolean locked) {
		Settings2.locked = locked;
	}

	public static int getMaxSize() {
		return maxSize;
	}

	public static void setMaxSize(int maxSize) {
		Settings2.maxSize = maxSize;
	}

	/**
	 * With a table present, this returns decodedStrings[13] followed by the name only when name
	 * and version are both non-null, non-empty and shorter than 50 characters; otherwise it
	 * returns an empty string, for example while version is still null.
	 */
	public static String getDisplayName() {
		String[] table = getLookupTable();

		// without a lookup table the name is returned unchecked
		if (table == null) {
			return name;
		}

		if (name != null && version != null) {
			if (!name.isEmpty() && !version.isEmpty() && name.length() < 50 && version.length() < 50) {
				return decodedStrings[13] + name;
			}
		}

		return "";
	}

	/**
	 * A null value or one of 50 or more characters is ignored silently, and the previous name
	 * stays in place.
	 */
	public static void setName(String value) {
		if (value != null && value.length() < 50) {
			name = value;
		}
	}

	public static String getVersion() {
		String[] table = getLookupTable();

		// without a lookup table only the name is dereferenced, so a missing name throws here
		if (table == null) {
			name.isEmpty();
			return version;
		}

		// If either value is incomplete, the version comes from the package manifest's
		// Implementation-Version instead of the field.
		if ((name == null || version == null) || (name.isEmpty() || version.isEmpty())
			|| (name.length() >= 50 || version.length() >= 50)) {

			String value = null;

			try {
				// getPackage can return null, and getImplementationVersion returns null without a
				// manifest entry. The catch absorbs the resulting NullPointerException, and the
				// check below then supplies decodedStrings[4].
				value = Settings2.class.getPackage().getImplementationVersion();
			} catch (Exception ex) {
			}

			if (value == null || value.isEmpty()) {
				value = decodedStrings[4];
			}

			return value;
		}

		return version;
	}

	/**
	 * Uses the same 50-character limit as setName, so values stored through the setters always
	 * pass the length checks in the getters.
	 */
	public static void setVersion(String version) {
		if (version != null && version.length() < 50) {
			Settings2.version = version;
		}
	}

	public static void setLookupTable(String[] lookupTable) {
		Settings2.lookupTable = lookupTable;
	}

	public static String[] getLookupTable() {
		return lookupTable;
	}

	static {
		String[] s = new String[52];
		int idx = 0;
		String[] boxes = new String[2];

		// two encoded blocks; each holds chunks prefixed by their length
		String sum = "";
		int sumLength = sum.length();
		int chunkLength = 31;
		int pos = -1;
		int key = 30;
		boolean lastBlock = false;

		// Installs a non-null two-element array during class initialisation, so both getters take
		// their table-present branches unless setLookupTable(null) is called later.
		setLookupTable(boxes);

		while (true) {
			// Java evaluates the arguments left to right, so the chunk spans pos+1 up to
			// pos+1+chunkLength. On the first pass, with pos at -1 and chunkLength 31, that is
			// substring(0, 31), and pos becomes 0.
			String chunk = sum.substring(++pos, pos + chunkLength);

			char[] cArr = chunk.toCharArray();
			int i = 0;
			// Each character is XORed with key XOR one of seven constants, chosen by its index mod
			// 7. With key 30, index 8 gives 8 % 7 = 1, so the mask is 30 ^ 0x42 = 92.
			do {
				if (i % 7 == 0) {
					cArr[i] ^= (key ^ 0x0E);
				} else if (i % 7 == 1) {
					cArr[i] ^= (key ^ 0x42);
				} else if (i % 7 == 2) {
					cArr[i] ^= (key ^ 0x32);
				} else if (i % 7 == 3) {
					cArr[i] ^= (key ^ 0x2a);
				} else if (i % 7 == 4) {
					cArr[i] ^= (key ^ 0x05);
				} else if (i % 7 == 5) {
					cArr[i] ^= (key ^ 0x01);
				} else {
					cArr[i] ^= (key ^ 0x60);
				}
				i++;
			} while (i < cArr.length);

			// Interning makes each decoded entry the canonical instance, so identity comparison
			// with an equal literal elsewhere also holds.
			chunk = new String(cArr).intern();
			s[idx++] = chunk;

			// Moves pos onto the character after the chunk. In the first-pass example, 0 + 31 =
			// 31, and charAt(31) then supplies the length of the next chunk.
			pos += chunkLength;
			if (pos < sumLength) {
				chunkLength = sum.charAt(pos);
				continue;
			}

			// The first exhausted block resets the state for the second block, with chunk length
			// 26 and key 75. Exhausting that second block ends the loop.
			if (lastBlock) {
				break;
			}

			sum = "";
			sumLength = sum.length();
			chunkLength = 26;
			pos = -1;
			key = 75;
			lastBlock = true;
		}

		// Each static final field must be assigned exactly once in a static initializer, so every
		// TEXT_ constant gets its value here. Only 25 of the 52 decoded entries are exposed this
		// way.
		decodedStrings = s;
		TEXT_38 = s[38];
		TEXT_0 = s[0];
		TEXT_16 = s[16];
		TEXT_22 = s[22];
		TEXT_1 = s[1];
		TEXT_29 = s[29];
		TEXT_5 = s[5];
		TEXT_43 = s[43];
		TEXT_50 = s[50];
		TEXT_35 = s[35];
		TEXT_48 = s[48];
		TEXT_28 = s[28];
		TEXT_23 = s[23];
		TEXT_6 = s[6];
		TEXT_17 = s[17];
		TEXT_46 = s[46];
		TEXT_18 = s[18];
		TEXT_44 = s[44];
		TEXT_24 = s[24];
		TEXT_26 = s[26];
		TEXT_31 = s[31];
		TEXT_3 = s[3];
		TEXT_20 = s[20];
		TEXT_25 = s[25];
		TEXT_40 = s[40];
	}

}
