/*
 * Prints JVM heap figures in megabytes to standard output unless setEnabled turned it off. It
 * keeps the highest used-heap value seen over all calls in a static field. The labels printed
 * before each figure come from decodedStrings, which the static initializer fills once.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor {

	private static boolean enabled = true;
	/**
	 * Peak used heap in MB across calls. It only ever grows.
	 */
	private static long maxHeapSize = 0;

	public static void setEnabled(boolean enabled) {
		MemoryMonitor.enabled = enabled;
	}

	public static void printMemoryUsage() {
		int state = EngineException.checkState();
		if (enabled) {
			// Used heap is the reserved heap minus its free part. Integer division truncates, so
			// 1.9 MB prints as 1.
			long usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;

			if (state != 0) {
				if (maxHeapSize < usedMem) {
					maxHeapSize = usedMem;
				}

				System.out.println(decodedStrings[6]);
				System.out.println(decodedStrings[4] + (Runtime.getRuntime().totalMemory() / 1024 / 1024));
				System.out.println(decodedStrings[2] + (Runtime.getRuntime().maxMemory() / 1024 / 1024));
				System.out.println(decodedStrings[0] + (Runtime.getRuntime().freeMemory() / 1024 / 1024));
				System.out.println(decodedStrings[3] + usedMem);
				System.out.println();

				System.out.println(decodedStrings[5] + maxHeapSize);
			}
			System.out.println(decodedStrings[1]);
		}
	}

	private static final String[] decodedStrings;
	static {
		String[] strings = new String[7];
		int count = decrypt("", '\r', 103, strings, 0);
		decrypt("", '\u0018', 1, strings, count);
		decodedStrings = strings;
	}

	// The packed text holds length-prefixed chunks; the length of the first chunk is passed in.
	private static int decrypt(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// Same XOR scheme as in ImageUtils, with a different seven-value cycle, so each
				// packed source decodes only with its own class's method.
				chars[i] ^= key ^ (i % 7 == 0 ? 0x6b : i % 7 == 1 ? 0x5 : i % 7 == 2 ? 0x69 : i % 7 == 3 ? 0x67 : i % 7 == 4 ? 0x6f : i % 7 == 5 ? 0x12
						: 0x57);
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// Reads the next chunk's length from the char that follows the current chunk.
			length = packed.charAt(pos);
			pos++;
		}
	}
}
