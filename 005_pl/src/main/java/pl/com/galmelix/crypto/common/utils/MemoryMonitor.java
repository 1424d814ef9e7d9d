/*
 * Prints a snapshot of JVM heap figures in megabytes to standard output and keeps a running peak
 * of used heap across calls. The static block decodes the label table, resets the peak and turns
 * logging on. After that, setLoggingEnabled can make later logMemoryUsage calls do nothing. The
 * peak is one static field shared by every caller.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor {
	private static long peakMemoryMb;
	private static boolean loggingEnabled;

	public static void setLoggingEnabled(boolean enabled)
	{
		loggingEnabled = enabled;
	}
    private final static String[] messages;
    static {
    	String[] vals = new String[7];
    	// The first segment fills slots from 0 and returns the next free index, where the second
    	// segment continues.
    	int i = decodeStrings(vals, 0, "", '\r', 122);
    	decodeStrings(vals, i, "", '\u0018', 102);
        messages = vals;
        peakMemoryMb = 0L;
        loggingEnabled = true;
    }

	public static void logMemoryUsage()
	{
		if (loggingEnabled)
		{
			// Used heap is total minus free, truncated to whole megabytes by the integer
			// divisions; for example, 256 MB total and 100 MB free gives 156.
			long usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024;
			if (peakMemoryMb < usedMem)
				peakMemoryMb = usedMem;
			System.out.println(messages[3]);
			// Each figure queries Runtime again, so the printed free value can differ slightly
			// from the one behind usedMem.
			System.out.println(messages[4]+Runtime.getRuntime().totalMemory()/1024/1024);
			System.out.println(messages[6]+Runtime.getRuntime().maxMemory()/1024/1024);
			System.out.println(messages[1]+Runtime.getRuntime().freeMemory()/1024/1024);
			System.out.println(messages[0]+usedMem);
			System.out.println();
			// The peak only grows, and it only reflects calls made while logging was on.
			System.out.println(messages[5]+peakMemoryMb);
			System.out.println(messages[2]);
		}
	}

	// Decodes the length-prefixed, XOR-masked chunks of packed into target from index on; returns the next free index.
	private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key)
	{
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 4;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = packed.charAt(pos);
			} else {
				return index;
			}
		}
	}
}
