/*
 * Keeps process-wide settings in static fields and exposes them through static getters and
 * setters. Text settings arrive through setSetting. It matches a key case-insensitively against a
 * string table, parses the value as a boolean or int, passes it to the matching setter, then
 * records the raw pair in a shared Properties object. The static initializer builds the table and
 * the public key constants once by XORing packed character blocks into strings, then sets each
 * field's default. The class also holds a shared NodeBase array.
 */
package pl.com.galmelix.settings;

import java.util.Properties;

import pl.com.galmelix.xml.NodeBase;

public class Config
{
	/**
	 * Holds the raw text of every setting accepted by setSetting; values changed through the
	 * public setters are not recorded here, so it can disagree with the fields.
	 */
	private static Properties properties;
	private static boolean running;
	private static int state;
	private static int offset;
	private static int scale;
	private static boolean verbose;
	private static boolean cacheEnabled;
	private static boolean strict;
	private static boolean compact;
	private static boolean trace;
	private static boolean secure;
	private static boolean enabled;
	private static boolean logging;
	private static boolean sorted;
	private static boolean ready;
	/**
	 * Installed by the static initializer with five empty slots; getEntries returns this same
	 * reference, so all callers see each other's writes.
	 */
	private static NodeBase[] entries;
	/**
	 * Filled by the static initializer; setSetting compares keys against fixed slots, and slot 6
	 * prefixes the unknown-key error message.
	 */
	private static final String[] table;
	public static final String keyB;
	public static final String keyC;
	public static final String keyD;
	public static final String keyE;
	public static final String keyF;
	public static final String keyG;
	public static final String keyH;
	public static final String keyI;
	public static final String keyJ;
	public static final String keyK;
	public static final String keyL;
	public static final String keyM;
	public static final String keyN;
	public static final String keyO;
	public static final String keyP;
	public static final String keyQ;
	
	public static boolean isReady()
	{
		return ready;
	}
	
	public static void setReady(boolean ready)
	{
		Config.ready = ready;
	}
	
	/**
	 * Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or null turns
	 * a flag off. A non-numeric value for an int setting throws NumberFormatException, and an
	 * unknown key throws an Exception. In both cases properties is left unchanged.
	 */
	public static void setSetting(String key, String value) throws Exception
	{
		try
		{
			if (table[3].equalsIgnoreCase(key))
				setRunning(Boolean.valueOf(value));
			else if (table[15].equalsIgnoreCase(key))
				setLegacyFlag(Boolean.valueOf(value));
			else if (table[23].equalsIgnoreCase(key))
				setState(Integer.valueOf(value));
			else if (table[18].equalsIgnoreCase(key))
				setOffset(Integer.valueOf(value));
			else if (table[30].equalsIgnoreCase(key))
				setScale(Integer.valueOf(value));
			else if (table[21].equalsIgnoreCase(key))
				setVerbose(Boolean.valueOf(value));
			else if (table[11].equalsIgnoreCase(key))
				setCacheEnabled(Boolean.valueOf(value));
			else if (table[9].equalsIgnoreCase(key))
				setStrict(Boolean.valueOf(value));
			else if (table[22].equalsIgnoreCase(key))
				setCompact(Boolean.valueOf(value));
			else if (table[8].equalsIgnoreCase(key))
				setTrace(Boolean.valueOf(value));
			else if (table[0].equalsIgnoreCase(key))
				setSecure(Boolean.valueOf(value));
			else if (table[29].equalsIgnoreCase(key))
				setEnabled(Boolean.valueOf(value));
			else if (table[13].equalsIgnoreCase(key))
				setLogging(Boolean.valueOf(value));
			else if (table[10].equalsIgnoreCase(key))
				setReady(Boolean.valueOf(value));
			else if (table[20].equalsIgnoreCase(key))
				setSorted(Boolean.valueOf(value));
			else
				throw new Exception(table[6] + key);
			// Reached only after a setter ran, so properties never gains a key that failed to
			// parse or match.
			properties.setProperty(key, value);
		}
		catch (Exception e)
		{
			// Rethrows the same exception, so callers get the parse or unknown-key failure
			// unchanged.
			throw e;
		}
	}
	
	public static Properties getProperties()
	{
		return properties;
	}
	
	public static boolean isRunning()
	{
		return running;
	}
	
	private static void setRunning(boolean running)
	{
		Config.running = running;
	}
	
	public static boolean isAvailable()
	{
		return true;
	}
	
	private static void setLegacyFlag(boolean enabled)
	{
		// Accepted but ignored
	}
	
	public static int getState()
	{
		return state;
	}
	
	private static void setState(int value)
	{
		state = value;
	}
	
	public static int getOffset()
	{
		return offset;
	}
	
	private static void setOffset(int value)
	{
		offset = value;
	}
	
	public static int getScale()
	{
		return scale;
	}
	
	private static void setScale(int value)
	{
		scale = value;
	}
	
	public static boolean isVerbose()
	{
		return verbose;
	}
	
	private static void setVerbose(boolean verbose)
	{
		Config.verbose = verbose;
	}
	
	public static boolean isCacheEnabled()
	{
		return cacheEnabled;
	}
	
	private static void setCacheEnabled(boolean cacheEnabled)
	{
		Config.cacheEnabled = cacheEnabled;
	}
	
	public static boolean isStrict()
	{
		return strict;
	}
	
	private static void setStrict(boolean strict)
	{
		Config.strict = strict;
	}
	
	public static boolean isCompact()
	{
		return compact;
	}
	
	private static void setCompact(boolean compact)
	{
		Config.compact = compact;
	}
	
	public static boolean isTrace()
	{
		return trace;
	}
	
	/**
	 * This setter, the four after it and setReady are public, so code can change these flags
	 * without setSetting, and the change then stays out of properties.
	 */
	public static void setTrace(boolean trace)
	{
		Config.trace = trace;
	}
	
	public static boolean isSecure()
	{
		return secure;
	}
	
	public static void setSecure(boolean secure)
	{
		Config.secure = secure;
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	public static void setEnabled(boolean enabled)
	{
		Config.enabled = enabled;
	}
	
	public static boolean isLogging()
	{
		return logging;
	}
	
	public static void setLogging(boolean logging)
	{
		Config.logging = logging;
	}
	
	public static boolean isSorted()
	{
		return sorted;
	}
	
	public static void setSorted(boolean sorted)
	{
		Config.sorted = sorted;
	}
	
	public static void setEntries(NodeBase[] entries)
	{
		Config.entries = entries;
	}
	
	public static NodeBase[] getEntries()
	{
		return entries;
	}

	private static Exception passThrough(Exception e)
	{
		return e;
	}

	static
	{
		// Thirty-two slots for built strings and five empty node slots that become the shared
		// entries array.
		String[] strings = new String[32];
		NodeBase[] nodes = new NodeBase[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first string in a block; each later length is read from the character just
		// before its string.
		char partLength = '\u0018';
		// Starts at -1 because the loop advances position before reading each string, which steps
		// over the length character that comes before every string after the first.
		int position = -1;
		setEntries(nodes);
		// XOR key for the first block; the second block switches to 115.
		int key = 22;
		boolean secondPart = false;
		// Decodes the string table from two packed data blocks
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles through seven constants by character index, so index 7 reuses
				// the mask of index 0 and index 8 the mask of index 1; each char is XORed with key
				// ^ mask.
				switch (index % 7)
				{
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 7;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interned so that equal table strings share one instance.
			strings[count++] = new String(chars).intern();
			// Skips past the string just read; if data remains, the char there is the next length,
			// and the position++ at the loop top steps over it.
			if ((position += partLength) < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			// After the second block ends, the table is complete. Otherwise position and length
			// are reset, and the second block loads with its own key.
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			partLength = '\u0018';
			position = -1;
			key = 115;
			secondPart = true;
		}
		// Must be set before the key constants below, which read their values from it.
		table = strings;
		keyH = Config.table[1];
		keyC = Config.table[25];
		keyF = Config.table[17];
		keyD = Config.table[24];
		keyJ = Config.table[4];
		keyK = Config.table[27];
		keyL = Config.table[31];
		keyI = Config.table[19];
		keyB = Config.table[16];
		keyG = Config.table[14];
		keyQ = Config.table[5];
		keyM = Config.table[12];
		keyE = Config.table[28];
		keyP = Config.table[2];
		keyN = Config.table[7];
		keyO = Config.table[26];
		// Defaults: scale starts at 1 and enabled at true, the other flags are false, and state
		// and offset are 0.
		Config.properties = new Properties();
		Config.running = false;
		Config.state = 0;
		Config.offset = 0;
		Config.scale = 1;
		Config.verbose = false;
		Config.cacheEnabled = false;
		Config.strict = false;
		Config.compact = false;
		Config.trace = false;
		Config.secure = false;
		Config.enabled = true;
		Config.logging = false;
		Config.sorted = false;
		Config.ready = false;
	}
}
