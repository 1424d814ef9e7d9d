/*
 * Holds process-wide settings in static fields that applySetting fills from key/value text pairs,
 * recording each accepted pair in a shared Properties object. The static initializer runs first.
 * It builds a 50-entry string table with decode, copies some entries into the public settingKey
 * constants and creates the Properties. applySetting matches keys against entries of that table.
 * getVersion and getVersionString pick among the primary and fallback values, the package manifest
 * and table entries, depending on whether a package array has been set. All state is static, so
 * every caller shares one copy.
 */
package pl.com.galmelix.settings;

import java.util.Objects;
import java.util.Properties;

import pl.com.galmelix.xml.XmlNodeBase;

public class Config 
{
	/**
	 * Created at the end of the static initializer. applySetting writes each accepted pair here,
	 * and getProperties returns this same object.
	 */
	private static Properties properties;

	/**
	 * Has no effect, since every field and method is static and an instance carries no state.
	 */
	public Config()
	{
	}

	/**
	 * Each constant is assigned in the static initializer from the table entry whose index its
	 * name carries; for example, settingKey22 holds strings[22].
	 */
	public final static String settingKey22;
	public final static String settingKey1;
	public final static String settingKey31;
	public final static String settingKey3;
	public final static String settingKey12;
	public final static String settingKey36;
	public final static String settingKey44;
	public final static String settingKey11;
	public final static String settingKey7;
	public final static String settingKey9;
	public final static String settingKey26;
	public final static String settingKey32;
	public final static String settingKey6;
	public final static String settingKey25;
	public final static String settingKey29;
	public final static String settingKey33;
	public final static String settingKey35;
	public final static String settingKey24;
	public final static String settingKey38;
	public final static String settingKey37;
	public final static String settingKey40;
	public final static String settingKey13;
	public final static String settingKey27;
	public final static String settingKey30;
	
	private static boolean debug = false;
	public static boolean isDebug()
	{
		return debug;
	}

	/**
	 * Private setters like this one are reached only through applySetting, so from outside the
	 * class these values change only by key.
	 */
	private static void setDebug(boolean value)
	{
		debug = value;
	}

	/**
	 * Returns true regardless of any state.
	 */
	public static boolean isAvailable()
	{
		return true;
	}
	
	/**
	 * applySetting calls this for its key, and the parsed value is dropped, yet the pair is still
	 * recorded in properties.
	 */
	@SuppressWarnings("unused")
	private static void setUnused(boolean value)
	{
	}

	private static int level = 0;
	public static int getLevel()
	{
		return level;
	}
	
	/**
	 * applySetting parses with Integer.valueOf, so a null or non-numeric value throws
	 * NumberFormatException first and level keeps its old value.
	 */
	private static void setLevel(int value)
	{
		level = value;
	}

	private static int count = 0;
	public static int getCount()
	{
		return count;
	}
	
	private static void setCount(int value)
	{
		count = value;
	}

	/**
	 * Starts at 1, whereas level and count start at 0.
	 */
	private static int mode = 1;
	public static int getMode()
	{
		return mode;
	}
	
	private static void setMode(int value)
	{
		mode = value;
	}

	private static boolean verbose = false;
	
	public static boolean isVerbose()
	{
		return verbose;
	}
	
	private static void setVerbose(boolean value)
	{
		verbose = value;
	}

	private static boolean strict = false;
	
	public static boolean isStrict()
	{
		return strict;
	}

	private static void setStrict(boolean value)
	{
		strict = value;
	}

	private static boolean trimmed = false;
	
	public static boolean isTrimmed()
	{
		return trimmed;
	}
	
	private static void setTrimmed(boolean value)
	{
		trimmed = value;
	}

	private static boolean logging = false;

	public static boolean isLogging()
	{
		return logging;
	}

	private static void setLogging(boolean value)
	{
		logging = value;
	}

	private static boolean cacheEnabled = false;

	public static boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	/**
	 * This and the following setters are public, so they can also be called directly, and a direct
	 * call does not update properties.
	 */
	public static void setCacheEnabled(boolean value)
	{
		cacheEnabled = value;
	}

	private static boolean active = false;

	public static boolean isActive()
	{
		return active;
	}

	public static void setActive(boolean value)
	{
		active = value;
	}

	private static boolean autoSave = true;

	public static boolean isAutoSave()
	{
		return autoSave;
	}

	public static void setAutoSave(boolean value)
	{
		autoSave = value;
	}

	private static boolean locked = false;

	public static boolean isLocked()
	{
		return locked;
	}

	public static void setLocked(boolean value)
	{
		locked = value;
	}

	private static boolean extended = false;

	public static boolean isExtended()
	{
		return extended;
	}

	public static void setExtended(boolean value)
	{
		extended = value;
	}
	
	private static boolean listing = false;
	
	public static boolean isListing()
	{
		return listing;
	}

	public static void setListing(boolean value)
	{
		listing = value;
	}

	private static boolean compact = false;
	
	public static boolean isCompact()
	{
		return compact;
	}
	
	public static void setCompact(boolean value)
	{
		compact = value;
	}

	private static boolean secure = false;
	
	public static boolean isSecure()
	{
		return secure;
	}
	
	public static void setSecure(boolean value)
	{
		secure = value;
	}

	/**
	 * Changed only through setPrimaryVersion and setFallbackVersion, which ignore null and strings
	 * of 50 or more characters.
	 */
	private static String primaryVersion = null;
	private static String fallbackVersion = null;

	private static boolean tracing = false;

	public static boolean isTracing()
	{
		return tracing;
	}

	public static void setTracing(boolean value)
	{
		tracing = value;
	}

	public static String getVersionString()
	{
		// Once packages is non-null, primaryVersion is returned as it stands, even if it is null.
		XmlNodeBase[] xpackages = Config.getPackages();

		if (xpackages != null)
		{
			return Config.primaryVersion;
		}

		// True only if both versions are non-empty and shorter than 50 characters. For example,
		// primary "2.1" with fallback "2.1.7" returns strings[34] + "2.1", while a missing
		// fallback gives "".
		if ((Config.primaryVersion != null) && (Config.fallbackVersion != null)
			&& !Config.primaryVersion.isEmpty() && !Config.fallbackVersion.isEmpty()
			&& (Config.primaryVersion.length() < 50) && (Config.fallbackVersion.length() < 50))
		{
			return strings[34] + Config.primaryVersion;
		}

		return "";
	}

	public static void setPrimaryVersion(String value)
	{
		if ((value != null) && (value.length() < 50))
		{
			primaryVersion = value;
		}
	}

	public static String getVersion()
	{
		XmlNodeBase[] xpackages = Config.getPackages();

		if (xpackages != null)
		{
			// the primary version has to be set on this path as well
			Objects.requireNonNull(Config.primaryVersion);
			return Config.fallbackVersion;
		}

		// Same test as in getVersionString; when it passes, fallbackVersion is returned ahead of
		// the manifest value.
		if ((Config.primaryVersion != null) && (Config.fallbackVersion != null)
			&& !Config.primaryVersion.isEmpty() && !Config.fallbackVersion.isEmpty()
			&& (Config.primaryVersion.length() < 50) && (Config.fallbackVersion.length() < 50))
		{
			return Config.fallbackVersion;
		}

		String possibleResult = null;

		try
		{
			// getPackage can return null, and the resulting NullPointerException, like any
			// exception here, is caught so the method falls through to the next source.
			possibleResult = Config.class.getPackage().getImplementationVersion();
		}
		catch (Exception ignored)
		{
		}

		// An empty manifest value counts as missing, and table entry 39 is returned instead.
		if ((possibleResult != null) && !possibleResult.isEmpty())
		{
			return possibleResult;
		}

		return strings[39];
	}

	public static void setFallbackVersion(String value)
	{
		if ((value != null) && (value.length() < 50))
		{
			fallbackVersion = value;
		}
	}

	private static boolean ready = false;

	public static void setReady(boolean value)
	{
		ready = value;
	}

	public static boolean isReady()
	{
		return ready;
	}

	private static boolean verified = false;

	public static void setVerified(boolean value)
	{
		verified = value;
	}

	public static boolean isVerified()
	{
		return verified;
	}

	/**
	 * Its nullness decides which path both version methods take. The setter stores, and the getter
	 * returns, the caller's array reference itself.
	 */
	private static XmlNodeBase[] packages = null;

	public static void setPackages(XmlNodeBase[] value)
	{
		packages = value;
	}

	public static XmlNodeBase[] getPackages()
	{
		return packages;
	}

	private static String message = null;

	public static String getMessage()
	{
		return message;
	}

	public static void setMessage(String value)
	{
		message = value;
	}

	/**
	 * Applies a setting and records it in the properties.
	 * @param key to be used to store a setting
	 * @param value to be used to store a setting
	 * @throws Exception if the key is not supported or the value cannot be parsed
	 */
	public static void applySetting(String key, String value) throws Exception
	{
		try
		{
			// Keys are compared case-insensitively in this order, and the first match wins.
			// Boolean.valueOf yields true only for "true" in any case, and any other value, null
			// included, gives false without error.
			if (strings[16].equalsIgnoreCase(key))
			{
				setDebug(Boolean.valueOf(value));
			}
			else if (strings[5].equalsIgnoreCase(key))
			{
				setUnused(Boolean.valueOf(value));
			}
			else if (strings[28].equalsIgnoreCase(key))
			{
				setLevel(Integer.valueOf(value));
			}
			else if (strings[17].equalsIgnoreCase(key))
			{
				setCount(Integer.valueOf(value));
			}
			else if (strings[23].equalsIgnoreCase(key))
			{
				setMode(Integer.valueOf(value));
			}
			else if (strings[45].equalsIgnoreCase(key))
			{
				setVerbose(Boolean.valueOf(value));
			}
			else if (strings[47].equalsIgnoreCase(key))
			{
				setStrict(Boolean.valueOf(value));
			}
			else if (strings[41].equalsIgnoreCase(key))
			{
				setTrimmed(Boolean.valueOf(value));
			}
			else if (strings[49].equalsIgnoreCase(key))
			{
				setLogging(Boolean.valueOf(value));
			}
			else if (strings[48].equalsIgnoreCase(key))
			{
				setCacheEnabled(Boolean.valueOf(value));
			}
			else if (strings[8].equalsIgnoreCase(key))
			{
				setActive(Boolean.valueOf(value));
			}
			else if (strings[42].equalsIgnoreCase(key))
			{
				setAutoSave(Boolean.valueOf(value));
			}
			else if (strings[19].equalsIgnoreCase(key))
			{
				setLocked(Boolean.valueOf(value));
			}
			else if (strings[46].equalsIgnoreCase(key))
			{
				setExtended(Boolean.valueOf(value));
			}
			else if (strings[10].equalsIgnoreCase(key))
			{
				setTracing(Boolean.valueOf(value));
			}
			else if (strings[18].equalsIgnoreCase(key))
			{
				setListing(Boolean.valueOf(value));
			}
			else if (strings[14].equalsIgnoreCase(key))
			{
				setCompact(Boolean.valueOf(value));
			}
			else if (strings[4].equalsIgnoreCase(key))
			{
				setSecure(Boolean.valueOf(value));
			}
			else if (strings[20].equalsIgnoreCase(key))
			{
				// The version setters may silently ignore the value, for example one of 50 or more
				// characters, yet the pair is still recorded below.
				setPrimaryVersion(value);
			}
			else if (strings[2].equalsIgnoreCase(key))
			{
				setFallbackVersion(value);
			}
			else if (strings[15].equalsIgnoreCase(key))
			{
				// A null value sets message to null, and then setProperty below throws
				// NullPointerException, so message changes while properties does not.
				setMessage(value);
			}
			else if (strings[21].equalsIgnoreCase(key))
			{
				setReady(Boolean.valueOf(value));
			}
			else if (strings[0].equalsIgnoreCase(key))
			{
				setVerified(Boolean.valueOf(value));
			}
			else
			{
				// An unmatched key, null included, throws with table entry 43 followed by the key,
				// and properties is left unchanged.
				throw new Exception(strings[43] + key);
			}

			// Reached only after a branch has completed, so rejected keys and unparsable numbers
			// never reach properties.
			Config.properties.setProperty(key, value);
		}
		catch (Exception e)
		{
			// Rethrows the original exception unchanged, so callers see its own type and message.
			throw e;
		}
	}

	public static Properties getProperties()
	{
		return properties;
	}

	private static final String[] strings;

	/**
	 * Decodes one chunk of the encoded string table; the first character is
	 * decoded before the length is checked.
	 */
	private static String decode(String chunk, int key)
	{
		// Each character is XORed with key ^ mask, where mask cycles through seven fixed values by
		// index modulo 7. For example, index 8 gives 8 % 7 = 1, so mask 0x61 is used. Since XOR
		// undoes itself, decoding the result again with the same key restores the input.
		char[] charArray = chunk.toCharArray();
		int index = 0;

		do
		{
			int mask;

			switch (index % 7)
			{
				case 0:
					mask = 0x09;
					break;
				case 1:
					mask = 0x61;
					break;
				case 2:
					mask = 0x47;
					break;
				case 3:
					mask = 0x3D;
					break;
				case 4:
					mask = 0x02;
					break;
				case 5:
					mask = 0x52;
					break;
				default:
					mask = 0x11;
					break;
			}

			charArray[index] = (char)(charArray[index] ^ (key ^ mask));
			index++;
		}
		while (index < charArray.length);

		// Interning makes equal results share one String instance.
		return new String(charArray).intern();
	}

	static
	{
		// Filled in decoding order by counter, so holding more than 50 chunks would overflow the
		// array.
		String[] strs = new String[50];

		int counter = 0;

		String encoded = "";
		int encodedLength = encoded.length();

		Config.setPackages(null);

		// each chunk is preceded by its length; the first block uses key 2, the second key 23
		int key = 2;
		// The first chunk's length is set here. After each chunk, the character at the next
		// position gives the following length, and the increment at the top of the loop skips that
		// character. For example, starting with length 31 at position -1, the loop reads 0..31,
		// then the character at index 31 gives length L, and the next chunk is read from 32 to
		// 32+L.
		char length = (char)31;
		int position = -1;
		boolean secondBlock = false;

		while (true)
		{
			position++;
			String str = encoded.substring(position, position + length);

			strs[counter++] = decode(str, key);

			position += length;
			if (position < encodedLength)
			{
				length = encoded.charAt(position);
				continue;
			}

			// When the first block ends, the loop restarts on the second block with key 23 and
			// initial length 38, and it exits once that block is also used up.
			if (secondBlock)
			{
				break;
			}

			secondBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			key = 23;
			length = (char)38;
			position = -1;
		}

		// Must be assigned before the constants below, which read from it.
		strings = strs;

		settingKey3 = strings[3];
		settingKey40 = strings[40];
		settingKey9 = strings[9];
		settingKey37 = strings[37];
		settingKey25 = strings[25];
		settingKey27 = strings[27];
		settingKey22 = strings[22];
		settingKey33 = strings[33];
		settingKey7 = strings[7];
		settingKey24 = strings[24];
		settingKey32 = strings[32];
		settingKey30 = strings[30];
		settingKey13 = strings[13];
		settingKey12 = strings[12];
		settingKey26 = strings[26];
		settingKey11 = strings[11];
		settingKey35 = strings[35];
		settingKey38 = strings[38];
		settingKey1 = strings[1];
		settingKey36 = strings[36];
		settingKey6 = strings[6];
		settingKey31 = strings[31];
		settingKey29 = strings[29];
		settingKey44 = strings[44];

		// Created last in the initializer, so properties is non-null by the time code outside the
		// class can call applySetting.
		properties = new Properties();
	}

}
