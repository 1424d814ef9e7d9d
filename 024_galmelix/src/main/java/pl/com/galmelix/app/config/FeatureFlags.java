/*
 * Holds process-wide option values in static fields and exposes them through static getters and
 * setters. The static initializer runs first: it builds the string table that supplies both the
 * public KEY constants and the option names, then sets the defaults. setOption matches a name
 * case-insensitively against that table, parses the text with Boolean.valueOf or Integer.valueOf,
 * and calls the matching setter. It then records the raw pair in the shared Properties.
 * getDisplayText and getVersionString pick their branch by whether dataAd is non-null and whether
 * texts V and W are both usable.
 */
package pl.com.galmelix.app.config;

import java.util.Objects;
import java.util.Properties;

/**
 * Container for feature flags and options.
 * 
 * Options are set by key through setOption and recorded in the properties.
 */
public class FeatureFlags {

	/**
	 * Has 56 slots, filled by two decodeBlock calls. The second call starts at the index the first
	 * one returns, so the two blocks sit back to back. setOption, the KEY constants and the text
	 * getters all read entries by fixed position, so reordering the blocks shifts every lookup.
	 */
	private static final String[] strings;
	public static final String KEY_A;
	public static final String KEY_BB;
	public static final String KEY_CC;
	public static final String KEY_B;
	public static final String KEY_C;
	public static final String KEY_D;
	public static final String KEY_E;
	public static final String KEY_F;
	public static final String KEY_G;
	public static final String KEY_H;
	public static final String KEY_I;
	public static final String KEY_J;
	public static final String KEY_K;
	public static final String KEY_L;
	public static final String KEY_M;
	public static final String KEY_N;
	public static final String KEY_O;
	public static final String KEY_P;
	public static final String KEY_Q;
	public static final String KEY_R;
	public static final String KEY_S;
	public static final String KEY_T;
	public static final String KEY_U;
	public static final String KEY_V;
	public static final String KEY_W;
	public static final String KEY_X;
	public static final String KEY_Y;
	public static final String KEY_Z;
	/**
	 * The same instance is returned by getProperties, so callers see each pair that setOption
	 * records, and their own edits land here too.
	 */
	private static Properties properties;
	private static boolean flagD;
	private static int countE;
	private static int countF;
	private static int countG;
	private static boolean flagH;
	private static boolean flagI;
	private static boolean flagJ;
	private static boolean flagK;
	private static boolean flagL;
	private static boolean flagM;
	private static boolean flagN;
	private static boolean flagO;
	private static boolean flagP;
	private static boolean flagQ;
	private static boolean flagR;
	private static String textS;
	private static boolean flagT;
	private static boolean flagU;
	private static String textV;
	private static String textW;
	private static int numX;
	private static int numY;
	private static String textZ;
	private static String textAa;
	private static boolean flagAb;
	private static boolean flagAc;
	/**
	 * Only the null or non-null state of this array is tested; its contents are never read here.
	 */
	private static int[] dataAd;

	static {
		// Makes dataAd non-null before any getter can run, so by default both text getters take
		// their validating branch.
		setDataAd(new int[4]);
		String[] decoded = new String[56];
		// The returned count is the next free slot, which becomes the starting index for the
		// second block.
		int count = decodeBlock("", 24, 50, decoded, 0);
		decodeBlock("", 20, 7, decoded, count);
		strings = decoded;
		KEY_B = strings[14];
		KEY_T = strings[33];
		KEY_N = strings[30];
		KEY_BB = strings[48];
		KEY_S = strings[35];
		KEY_V = strings[23];
		KEY_W = strings[26];
		KEY_J = strings[7];
		KEY_Z = strings[22];
		KEY_M = strings[1];
		KEY_C = strings[51];
		KEY_K = strings[34];
		KEY_X = strings[13];
		KEY_A = strings[24];
		KEY_CC = strings[37];
		KEY_D = strings[4];
		KEY_G = strings[36];
		KEY_P = strings[18];
		KEY_L = strings[44];
		KEY_F = strings[47];
		KEY_I = strings[25];
		KEY_E = strings[0];
		KEY_O = strings[43];
		KEY_U = strings[45];
		KEY_Q = strings[21];
		KEY_Y = strings[28];
		KEY_H = strings[17];
		KEY_R = strings[49];
		// countG, flagN and numX start non-default (1, true, 1); every other flag starts false,
		// zero or null.
		properties = new Properties();
		flagD = false;
		countE = 0;
		countF = 0;
		countG = 1;
		flagH = false;
		flagI = false;
		flagJ = false;
		flagK = false;
		flagL = false;
		flagM = false;
		flagN = true;
		flagO = false;
		flagP = false;
		flagQ = false;
		flagR = false;
		textS = null;
		flagT = false;
		flagU = false;
		textV = null;
		textW = null;
		numX = 1;
		numY = 0;
		textZ = null;
		textAa = null;
		flagAb = false;
		flagAc = false;
	}

	/**
	 * Decodes length-prefixed chunks of the encoded text into target, starting at index.
	 * The first chunk's length is given, every further chunk is preceded by its length char.
	 * Returns the next free index.
	 */
	private static int decodeBlock(String encoded, int firstLength, int key, String[] target, int index) {
		// Walks the encoded text in chunks, producing one table entry per chunk, and stops once
		// the position reaches the end of the text.
		int length = encoded.length();
		int chunkLength = firstLength;
		int pos = 0;
		while (true) {
			// The first chunk's length comes from the caller. Every later length is taken from the
			// single char just before that chunk.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask repeats every seven characters within a chunk, so positions 1 and 8 use
				// the same mask (74). The index restarts at 0 for each chunk.
				switch (i % 7) {
				case 0: {
					mask = 127;
					break;
				}
				case 1: {
					mask = 74;
					break;
				}
				case 2: {
					mask = 67;
					break;
				}
				case 3: {
					mask = 19;
					break;
				}
				case 4: {
					mask = 111;
					break;
				}
				case 5: {
					mask = 127;
					break;
				}
				default: {
					mask = 122;
				}
				}
				// Each char is XORed with the block key combined with the position mask.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// The entry is interned into the JVM string pool, and index advances so the next chunk
			// fills the following slot.
			target[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return index;
			}
			// The length is the char's numeric value, so a single chunk can be up to 65535
			// characters long.
			chunkLength = encoded.charAt(pos);
			pos++;
		}
	}

	public static boolean isFlagAc() {
		return flagAc;
	}


	public static void setFlagAc(boolean newVal) {
		flagAc = newVal;
	}


	/**
	 * Sets new option value for feature flag and records it in the properties.
	 * 
	 * Throws an exception for an unknown option name.
	 */
	public static void setOption(String name, String value) throws Exception {
		// A null name matches no branch, because equalsIgnoreCase(null) is false, and it ends in
		// the exception below. Boolean.valueOf yields true only for "true" in any case; any other
		// text or null gives false. A non-numeric integer value throws NumberFormatException from
		// Integer.valueOf, so nothing is stored or recorded.
		if (strings[42].equalsIgnoreCase(name)) {
			setFlagD(Boolean.valueOf(value));
		} else if (strings[54].equalsIgnoreCase(name)) {
			ignoreFlag(Boolean.valueOf(value));
		} else if (strings[38].equalsIgnoreCase(name)) {
			setCountE(Integer.valueOf(value));
		} else if (strings[15].equalsIgnoreCase(name)) {
			setCountF(Integer.valueOf(value));
		} else if (strings[55].equalsIgnoreCase(name)) {
			setCountG(Integer.valueOf(value));
		} else if (strings[6].equalsIgnoreCase(name)) {
			setFlagH(Boolean.valueOf(value));
		} else if (strings[32].equalsIgnoreCase(name)) {
			setFlagI(Boolean.valueOf(value));
		} else if (strings[8].equalsIgnoreCase(name)) {
			setFlagJ(Boolean.valueOf(value));
		} else if (strings[11].equalsIgnoreCase(name)) {
			setFlagK(Boolean.valueOf(value));
		} else if (strings[29].equalsIgnoreCase(name)) {
			setFlagL(Boolean.valueOf(value));
		} else if (strings[40].equalsIgnoreCase(name)) {
			setFlagM(Boolean.valueOf(value));
		} else if (strings[2].equalsIgnoreCase(name)) {
			setFlagN(Boolean.valueOf(value));
		} else if (strings[39].equalsIgnoreCase(name)) {
			setFlagO(Boolean.valueOf(value));
		} else if (strings[31].equalsIgnoreCase(name)) {
			setFlagU(Boolean.valueOf(value));
		} else if (strings[9].equalsIgnoreCase(name)) {
			setFlagAc(Boolean.valueOf(value));
		} else if (strings[19].equalsIgnoreCase(name)) {
			setFlagAb(Boolean.valueOf(value));
		} else if (strings[41].equalsIgnoreCase(name)) {
			setFlagP(Boolean.valueOf(value));
		} else if (strings[46].equalsIgnoreCase(name)) {
			setFlagQ(Boolean.valueOf(value));
		} else if (strings[5].equalsIgnoreCase(name)) {
			setTextV(value);
		} else if (strings[10].equalsIgnoreCase(name)) {
			setTextW(value);
		} else if (strings[16].equalsIgnoreCase(name)) {
			setTextS(value);
		} else if (strings[27].equalsIgnoreCase(name)) {
			setFlagR(Boolean.valueOf(value));
		} else if (strings[20].equalsIgnoreCase(name)) {
			setFlagT(Boolean.valueOf(value));
		} else if (strings[3].equalsIgnoreCase(name)) {
			setNumX(Integer.valueOf(value));
		} else if (strings[12].equalsIgnoreCase(name)) {
			setNumY(Integer.valueOf(value));
		} else {
			// The message is a table entry followed by the unmatched name.
			throw new Exception(strings[50] + name);
		}

		// Reached only when a branch returned normally. The pair is recorded even when the setter
		// dropped the value, as for ignoreFlag or a text of 50 or more characters. Properties
		// rejects a null value, so a null text value throws here after the setter returned.
		properties.setProperty(name, value);
	}

	/**
	 * Gets text option S.
	 */
	public static String getTextS() {

		return textS;
	}

	public static void setTextS(String textS) {
		FeatureFlags.textS = textS;
	}


	/**
	 * Gets properties.
	 */
	public static Properties getProperties() {

		return properties;
	}

	/**
	 * Gets feature flag D.
	 */
	public static boolean isFlagD() {
		return flagD;
	}

	/**
	 * Sets feature flag D.
	 */
	private static void setFlagD(boolean newVal) {
		flagD = newVal;
	}

	/**
	 * Always reports feature flags as available.
	 */
	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Accepts the option value and ignores it.
	 */
	private static void ignoreFlag(boolean desiredValue) {
	}

	public static int getCountE() {
		return countE;
	}

	private static void setCountE(int newVal) {
		countE = newVal;
	}

	public static int getCountF() {
		return countF;

	}

	private static void setCountF(int newVal) {
		countF = newVal;
	}

	public static int getCountG() {
		return countG;
	}

	private static void setCountG(int newVal) {
		countG = newVal;
	}

	public static boolean isFlagH() {
		return flagH;
	}

	private static void setFlagH(boolean newVal) {
		flagH = newVal;
	}

	public static boolean isFlagI() {
		return flagI;
	}

	private static void setFlagI(boolean newVal) {
		flagI = newVal;
	}

	public static boolean isFlagJ() {
		return flagJ;
	}

	private static void setFlagJ(boolean newVal) {
		flagJ = newVal;
	}

	public static boolean isFlagK() {
		return flagK;
	}

	private static void setFlagK(boolean newVal) {
		flagK = newVal;
	}

	public static boolean isFlagL() {
		return flagL;
	}

	public static void setFlagL(boolean newVal) {
		flagL = newVal;
	}

	public static boolean isFlagM() {
		return flagM;
	}

	public static void setFlagM(boolean newVal) {
		flagM = newVal;
	}

	public static boolean isFlagN() {
		return flagN;
	}

	public static void setFlagN(boolean newVal) {
		flagN = newVal;
	}

	public static boolean isFlagO() {
		return flagO;
	}

	public static void setFlagO(boolean newVal) {
		flagO = newVal;
	}

	public static boolean isFlagU() {
		return flagU;
	}

	public static void setFlagU(boolean newVal) {
		flagU = newVal;
	}

	public static boolean isFlagAb() {
		return flagAb;
	}

	public static void setFlagAb(boolean newVal) {
		flagAb = newVal;
	}

	public static boolean isFlagP() {
		return flagP;
	}

	public static void setFlagP(boolean newVal) {
		flagP = newVal;
	}

	public static boolean isFlagQ() {
		return flagQ;
	}

	public static void setFlagQ(boolean newVal) {
		flagQ = newVal;
	}

	/**
	 * Returns the prefixed text V when both V and W are set, non-empty and shorter than 50,
	 * otherwise an empty string. Without the data array text V is returned as is.
	 */
	public static String getDisplayText() {
		// With dataAd null, textV is returned without checks and can be null.
		if (getDataAd() == null) {
			return textV;
		}

		// The setters already keep V and W non-null and under 50 characters once set, but not
		// non-empty. For example, V "abc" with W "" fails this test and yields "".
		if (textV != null && textW != null && !textV.isEmpty() && !textW.isEmpty()
				&& textV.length() < 50 && textW.length() < 50) {

			// Prepends a fixed table entry to V; W only gates this branch and is not part of the
			// result.
			return strings[52] + textV;
		} else {
			return "";
		}
	}

	public static void setTextV(String aS) {
		// A null or over-long value is dropped silently, and the previous textV stays.
		if (aS != null && aS.length() < 50)
			textV = aS;
	}

	/**
	 * Returns text W when both V and W are set, non-empty and shorter than 50,
	 * else the package implementation version, else a default.
	 */
	public static String getVersionString() {
		if (getDataAd() == null) {
			// Throws NullPointerException when V is unset, even though only W is returned.
			Objects.requireNonNull(textV);
			return textW;
		}

		if (textV != null && textW != null && !textV.isEmpty() && !textW.isEmpty()
				&& textV.length() < 50 && textW.length() < 50) {
			// This condition mirrors getDisplayText, so both getters switch to their fallback for
			// the same V and W values.
			return textW;
		} else {
			String version = null;
			try {
				// Reads the implementation version from the package manifest. Any exception during
				// the lookup, such as a null package, is swallowed and leaves version null.
				version = FeatureFlags.class.getPackage().getImplementationVersion();
			} catch (Exception e) {
				// IGNORE
			}

			// A null or empty version falls through to a fixed table entry as the last default.
			if (version != null && !version.isEmpty()) {
				return version;
			} else {
				return strings[53];
			}
		}
	}

	public static void setTextW(String aT) {
		// Like setTextV, this keeps textW under 50 characters and leaves it unchanged on null.
		if (aT != null && aT.length() < 50) {
			textW = aT;
		}
	}

	public static void setFlagR(boolean newVal) {
		flagR = newVal;
	}

	public static boolean isFlagR() {
		return flagR;
	}

	public static void setFlagT(boolean newVal) {
		flagT = newVal;
	}

	public static boolean isFlagT() {
		return flagT;
	}

	public static int getNumX() {
		return numX;
	}

	/**
	 * Takes any int without range checks; setOption reaches it through Integer.valueOf.
	 */
	public static void setNumX(int numX) {
		FeatureFlags.numX = numX;
	}

	public static int getNumY() {
		return numY;
	}

	public static void setNumY(int numY) {
		FeatureFlags.numY = numY;
	}

	public static String getTextZ() {
		return textZ;
	}

	public static void setTextZ(String textZ) {
		FeatureFlags.textZ = textZ;
	}

	public static String getTextAa() {
		return textAa;
	}

	public static void setTextAa(String textAa) {
		FeatureFlags.textAa = textAa;
	}

	/**
	 * Stores the caller's array reference. Passing null switches both text getters to their
	 * unchecked branch.
	 */
	public static void setDataAd(int[] dataAd) {
		FeatureFlags.dataAd = dataAd;
	}

	public static int[] getDataAd() {
		return dataAd;
	}
}
