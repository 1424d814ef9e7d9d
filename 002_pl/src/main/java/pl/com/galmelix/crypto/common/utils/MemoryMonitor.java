package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor {


	private static long peakUsedMb;

	private static boolean enabled;

	private static final String labels[];

	static {
		final String[] decoded = new String[7];
		final int count = unpack("", '\u000e', 2, decoded, 0);
		unpack("", '\u000f', 113, decoded, count);
		labels = decoded;
		peakUsedMb = 0L;
		enabled = true;
	}

	/**
	 * sets to true to enable memory monitoring and to false to disable memory monitoring.
	 *
	 * @param enabled whether memory monitoring is enabled
	 */
	public static void setEnabled(boolean enabled) {
		MemoryMonitor.enabled = enabled;
	}

	/**
	 * Log the Memory information of the Java VM.
	 */
	public static void logMemory() {
		int mode = EngineException.getMode();
		if (enabled) {
			long usedMb =
					(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024L * 1024L);
			if (mode != 0) {
				if (peakUsedMb < usedMb)
					peakUsedMb = usedMb;
				System.out.println(labels[5]);

				System.out.println(labels[0] + (Runtime.getRuntime().totalMemory() / (1024L * 1024L)));
				System.out.println(labels[3] + (Runtime.getRuntime().maxMemory() / (1024L * 1024L)));
				System.out.println(labels[2] + (Runtime.getRuntime().freeMemory() / (1024L * 1024L)));
				System.out.println(labels[6] + usedMb);
				System.out.println();
				System.out.println(labels[1] + peakUsedMb);
			}
			System.out.println(labels[4]);
		}
	}

	/**
	 * Splits a packed string into chunks, each preceded by its length, and decodes them into the target.
	 */
	private static int unpack(final String packed, final char firstLength, final int key,
			final String[] target, int count) {
		int chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			target[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	private static String decode(final String chunk, final int key) {
		final int[] mask = {112, 99, 45, 42, 120, 63, 40};
		final char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
