/*
 * Prints JVM heap figures in megabytes to standard output and keeps the highest used figure seen
 * so far in a static field shared by all calls. setEnabled(false) makes printMemoryUsage print
 * nothing. The labels come from a table that the static initializer decodes when the class loads.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor {
	/**
	 * Only grows: printMemoryUsage raises it when the flags array is non-null and current usage
	 * exceeds it.
	 */
	private static long peakMemory=0;
	private static boolean enabled=true;

	public static void setEnabled(boolean isEnabled){
		enabled=isEnabled;
	}

	public static void printMemoryUsage(){
		final int[] flags = Options.getFlags();
		if(enabled) {
			// Used memory is total minus free, divided by 1024 twice with integer division; for
			// example 10,485,760 bytes gives 10 and 1,572,864 gives 1.
			long usedMem = Runtime.getRuntime().totalMemory();
			usedMem-=Runtime.getRuntime().freeMemory();
			usedMem/= 1024;
			usedMem/= 1024;
			// With a null flags array the figures and the peak update are skipped, and only the
			// closing line prints.
			if (flags != null) {
				if (peakMemory<usedMem) peakMemory = usedMem;
				System.out.println(strings[5]);
				// The runtime figures are read again here, so these lines can differ slightly from
				// usedMem.
				System.out.println(strings[1] + Runtime.getRuntime().totalMemory() / 1024 / 1024);
				System.out.println(strings[0] + Runtime.getRuntime().maxMemory() / 1024 / 1024);
				System.out.println(strings[2] + Runtime.getRuntime().freeMemory() / 1024 / 1024);
				System.out.println(strings[4] + usedMem);
				System.out.println();
				System.out.println(strings[3] + peakMemory);
			}
			System.out.println(strings[6]);
		}
	}



	private static final String[] strings;

	// Decodes the packed string table used by this class.
	static {
		// Seven slots: the first segment uses key base 77 with a first chunk length of 12, and the
		// second uses base 50 with a first length of 15.
		final String[] originalStrings = new String[7];
		int i = 0;
		String encrypted_string = "";
		int byte_count = encrypted_string.length();
		char single_byte = 12;
		int byte_index = -1;
		int n = 77;
		boolean second_part = false;
		while (true) {
			byte_index++;
			final char[] decrypted_array = encrypted_string.substring(byte_index,
					byte_index + single_byte).toCharArray();
			int y = 0;
			do {
				final int mask;
				switch (y % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 20;
					break;
				}
				// With n = 77, position 0 uses the key 77 ^ 81 = 28.
				decrypted_array[y] = (char) (decrypted_array[y] ^ (n ^ mask));
				y++;
			} while (y < decrypted_array.length);
			originalStrings[i++] = new String(decrypted_array).intern();
			if ((byte_index += single_byte) < byte_count) {
				single_byte = encrypted_string.charAt(byte_index);
				continue;
			}
			if (second_part) {
				break;
			}
			encrypted_string = "";
			byte_count = encrypted_string.length();
			single_byte = 15;
			byte_index = -1;
			n = 50;
			second_part = true;
		}
		strings = originalStrings;
	}
	}
