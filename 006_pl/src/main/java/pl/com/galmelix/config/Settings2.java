/*
 * Keeps one process-wide set of options in static fields, so all callers share the same values and
 * no instance is needed. The static initializer first decodes a table of text constants, which
 * supply option names, messages and the public key fields, then sets the defaults. setOption maps
 * a case-insensitive option name to its setter and records the raw text in a Properties object. A
 * shared state number, set to 110 at load, switches describe, getVersion and computeExitCode onto
 * a separate path when it is 0.
 */
package pl.com.galmelix.config;

import java.util.Properties;

public class Settings2 {

	/* Private Fields */
	private static Properties properties; 
	private static boolean verbose; 
	private static int retryCount; 
	private static int timeout; 
	private static int level; 
	private static boolean compact; 
	private static boolean strict; 
	private static boolean secure; 
	private static boolean cached; 
	private static boolean logging; 
	private static boolean tracing; 
	private static boolean enabled; 
	private static boolean autoSave; 
	private static boolean debug; 
	private static boolean remote; 
	private static boolean readOnly; 
	private static String label; 
	private static String fallbackLabel; 
	private static boolean hidden; 
	private static boolean quiet; 
	/**
	 * Starts at 110 from the static initializer; only the value 0 is tested, by describe,
	 * getVersion and computeExitCode.
	 */
	private static int state; 
	/**
	 * Filled in order by the static initializer and read by fixed index elsewhere, so the decoded
	 * order must not change.
	 */
	private static final String[] strings = new String[44];

	public static final String key10, 
	key33, 
	key41, 
	key37, 
	key23, 
	key7, 
	key42, 
	key15, 
	key30, 
	key25, 
	key8, 
	key26, 
	key13, 
	key14, 
	key39, 
	key32, 
	key36, 
	key1, 
	key2, 
	key0, 
	key40; 

	static 
	{
		// count is the next free slot in strings and keeps running across both blocks, so the
		// second block's entries follow the first's.
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setState(110);
		char partLength = '\u0018';
		// position starts at -1 so that ++position inside substring lands on index 0; with
		// partLength 24 the part is indices 0 to 23, then position becomes 24, where the next
		// part's length is read.
		int position = -1;
		int key = 97;
		boolean secondBlock = false;
		// each part is stored XOR-encoded; its length precedes it in the data
		while (true)
		{
			String part = data.substring(++position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask repeats every seven characters and each character is XORed with key ^
				// mask; for key 97 at index 8, 8 % 7 is 1, mask 38, so the XOR value is 71.
				switch (index % 7)
				{
				case 0: 
					mask = 101;
					break;
				case 1: 
					mask = 38;
					break;
				case 2: 
					mask = 74;
					break;
				case 3: 
					mask = 52;
					break;
				case 4: 
					mask = 79;
					break;
				case 5: 
					mask = 91;
					break;
				default: 
					mask = 44;
					break;
				}
				chars[index] = ((char) (chars[index] ^ (key ^ mask)));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			// Once the first block is used up, the loop restarts once with the second block,
			// initial length 23 and key 9; secondBlock ends it after that block.
			if (secondBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0017';
			position = -1;
			key = 9;
			secondBlock = true;
		}
		// The final key fields can only be assigned after the loop has filled strings, since the
		// array holds nulls before it.
		key10 = strings[10];
		key33 = strings[33];
		key41 = strings[41];
		key37 = strings[37];
		key23 = strings[23];
		key7 = strings[7];
		key42 = strings[42];
		key15 = strings[15];
		key30 = strings[30];
		key25 = strings[25];
		key8 = strings[8];
		key26 = strings[26];
		key13 = strings[13];
		key14 = strings[14];
		key39 = strings[39];
		key32 = strings[32];
		key36 = strings[36];
		key1 = strings[1];
		key2 = strings[2];
		key0 = strings[0];
		key40 = strings[40];

		properties = new Properties();
		verbose = false;
		retryCount = 0;
		timeout = 0;
		level = 1; 
		compact = false; 
		strict = false; 
		secure = false; 
		cached = false; 
		logging = false; 
		tracing = false; 

		enabled = true; 
		autoSave = true; 
		debug = false; 
		remote = false; 
		readOnly = false; 
		label = null; 
		fallbackLabel = null; 
		hidden = false; 
		quiet = false; 
	}

	public Settings2() { 
	}

	public static boolean isQuiet() {
		return quiet;
	}

	public static void setQuiet(boolean quiet) {
		Settings2.quiet = quiet;
	}

	/**
	 * Calls the setter of the first name that equals key ignoring case, then stores key and value
	 * unchanged. Boolean options become true only for "true" in any case. A non-numeric value for
	 * an integer option throws NumberFormatException before anything is stored. A null value
	 * reaches Properties.setProperty, which throws NullPointerException after the setter ran. An
	 * unknown key throws an Exception whose message is strings[27] followed by the key.
	 */
	public static void setOption(String key, String value) throws Exception {
		if (strings[21].equalsIgnoreCase(key)) {
			setVerbose(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[3].equalsIgnoreCase(key)) {
			setLegacy(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[9].equalsIgnoreCase(key)) {
			setRetryCount(Integer.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[6].equalsIgnoreCase(key)) {
			setTimeout(Integer.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[31].equalsIgnoreCase(key)) {
			setLevel(Integer.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[19].equalsIgnoreCase(key)) {
			setCompact(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[29].equalsIgnoreCase(key)) {
			setStrict(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[16].equalsIgnoreCase(key)) {
			setSecure(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[11].equalsIgnoreCase(key)) {
			setCached(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[35].equalsIgnoreCase(key)) {
			setLogging(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[24].equalsIgnoreCase(key)) {
			setTracing(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[22].equalsIgnoreCase(key)) {
			setEnabled(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[4].equalsIgnoreCase(key)) {
			setAutoSave(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[38].equalsIgnoreCase(key)) {
			setReadOnly(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[18].equalsIgnoreCase(key)) {
			setQuiet(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[43].equalsIgnoreCase(key)) {
			setHidden(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[12].equalsIgnoreCase(key)) {
			setDebug(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[17].equalsIgnoreCase(key)) {
			setRemote(Boolean.valueOf(value));
			properties.setProperty(key, value);
			return;
		}

		if (strings[5].equalsIgnoreCase(key)) {
			setLabel(value);
			properties.setProperty(key, value);
			return;
		}

		if (strings[34].equalsIgnoreCase(key)) {
			setFallbackLabel(value);
			properties.setProperty(key, value);
			return;
		}

		throw new Exception(strings[27] + key);
	}

	/**
	 * Returns the shared object itself, so a caller's changes are seen by every later reader.
	 */
	public static Properties getProperties() {
		return properties;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	private static void setVerbose(boolean verbose) {
		Settings2.verbose = verbose;
	}

	public static boolean isSupported() {
		return true;
	}


	private static void setLegacy(boolean compatible) {
	}

	public static int getRetryCount() {
		return retryCount;
	}

	private static void setRetryCount(int count) {
		Settings2.retryCount = count;
	}

	public static int getTimeout() {
		return timeout;
	}

	private static void setTimeout(int timeout) {
		Settings2.timeout = timeout;
	}

	public static int getLevel() {
		return level;
	}

	private static void setLevel(int level) {
		Settings2.level = level;
	}

	public static boolean isCompact() {
		return compact;
	}

	private static void setCompact(boolean compact) {
		Settings2.compact = compact;
	}

	public static boolean isStrict() {
		return strict;
	}

	private static void setStrict(boolean strict) {
		Settings2.strict = strict;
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

	public static boolean isLogging() {
		return logging;
	}

	/**
	 * Public setters like this one change the flag without touching properties, so properties can
	 * then disagree with the field.
	 */
	public static void setLogging(boolean logging) {
		Settings2.logging = logging;
	}

	public static boolean isTracing() {
		return tracing;
	}

	public static void setTracing(boolean traced) {
		Settings2.tracing = traced;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		Settings2.enabled = enabled;
	}

	public static boolean isAutoSave() {
		return autoSave;
	}

	public static void setAutoSave(boolean autoSave) {
		Settings2.autoSave = autoSave;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	public static void setReadOnly(boolean readOnly) {
		Settings2.readOnly = readOnly;
	}

	public static boolean isHidden() {
		return hidden;
	}

	public static void setHidden(boolean hidden) {
		Settings2.hidden = hidden;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		Settings2.debug = debug;
	}

	public static boolean isRemote() {
		return remote;
	}

	public static void setRemote(boolean enabled) {
		Settings2.remote = enabled;
	}

	/**
	 * With state 0 the label is returned as it is, possibly null. Otherwise, with label "abc" and
	 * fallbackLabel "x", both non-empty and under 50 characters, the result is strings[20] +
	 * "abc"; if either is unset the result is an empty string.
	 */
	public static String describe() {
		String description = "";
		int currentState = getState();
		if (currentState == 0) {
			return label;
		}
		if (label != null && fallbackLabel != null
				&& !label.isEmpty() && !fallbackLabel.isEmpty()
				&& label.length() < 50 && fallbackLabel.length() < 50) {
			description = strings[20] + label;
		}

		return description;
	}

	/**
	 * Ignores null and text of 50 or more characters, keeping the previous label, so the stored
	 * label is always null or shorter than 50.
	 */
	public static void setLabel(String label) {
		if (label != null && label.length() < 50) {
			Settings2.label = label;
		}
	}

	/**
	 * Returns fallbackLabel when state is 0 or when both labels are non-empty and under 50
	 * characters; otherwise it uses the package's implementation version, or strings[28] when that
	 * is null or empty.
	 */
	public static String getVersion() {
		String packageVersion = null;
		int currentState = getState();

		if (currentState == 0) {
			// fails with a NullPointerException when no label is set
			label.isEmpty();
			return fallbackLabel;
		}
		if (label != null && fallbackLabel != null
				&& !label.isEmpty() && !fallbackLabel.isEmpty()
				&& label.length() < 50 && fallbackLabel.length() < 50) {
			return fallbackLabel;
		}

		// getPackage can return null, and the exception from calling on it is caught here, leaving
		// packageVersion null.
		try {
			packageVersion = Settings2.class.getPackage().getImplementationVersion();
		} catch (Exception e) {
			// no package information; the default version is used
		}
		if ((packageVersion == null) || packageVersion.isEmpty()) {
			return strings[28]; 
		}

		return packageVersion;
	}

	/**
	 * Same rule as setLabel: null or text of 50 or more characters leaves fallbackLabel unchanged.
	 */
	public static void setFallbackLabel(String fallBackLabel) {
		if (fallBackLabel != null && fallBackLabel.length() < 50) {
			Settings2.fallbackLabel = fallBackLabel;
		}
	}


	public static void setState(int newState) {
		state = newState;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Gives 21 only while state is 0, so with the 110 set at load it returns 0 until setState(0)
	 * is called.
	 */
	public static int computeExitCode() {
		if (getState() == 0) {
			return 21;
		}
		return 0;
	}
}
