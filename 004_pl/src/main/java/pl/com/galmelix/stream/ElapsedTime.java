/*
 * Small timing helpers: formatElapsed turns the time since a given instant into seconds rendered
 * through the format string in elapsedFormat, and sleepMillis pauses the current thread.
 */
package pl.com.galmelix.stream;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public class ElapsedTime {

	public static String formatElapsed(Instant begin) {

		long elapsedMilis = Duration.between(begin, Instant.now()).toMillis();
		// Float division keeps the fraction, e.g. 1500 ms gives 1.5 seconds.
		float sec = elapsedMilis / 1000F;
		return String.format(elapsedFormat, sec);
	}

	public static void sleepMillis(long millis) {
		try {
			TimeUnit.MILLISECONDS.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up can still see the interruption; the
			// sleep just ends early.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Rebuilds a stored string by XORing each character with a key chosen by its position modulo
	 * 7, combined with a fixed value, and interns the result.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 49;
				break;
			case 4:
				key = 74;
				break;
			case 5:
				key = 86;
				break;
			default:
				key = 5;
				break;
			}
			chars[i] = (char) (chars[i] ^ (14 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String elapsedFormat = decode("");
}
