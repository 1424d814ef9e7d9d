/*
 * Decides whether a failed token call should be retried, logging each attempt through the callback
 * and pausing between tries; one handler allows at most four retries before it gives up with a
 * ProviderException.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class RetryHandler {
	/**
	 * Counts down from five; only handleError changes it.
	 */
	private int retries;
	final ProviderCallback callback;
	private static final String[] messages;

	protected RetryHandler(ProviderCallback callback) {
		this.callback = callback;
		this.retries = 5;
	}

	/**
	 * Returns false to stop retrying, or true after a 500 ms pause to retry. When loadStrings
	 * returns null, only error codes 2147484548 and 400 are retried, and the callback is set
	 * active first; any other code returns false without using up a try. Example: the first four
	 * retryable errors return true as retries falls from 5 to 1, and the fifth throws.
	 */
	protected boolean handleError(PKCS11Exception e) throws ProviderException {
		String[] strings = HardwareProvider2.loadStrings();
		long errorCode = e.getErrorCode();

		this.callback.log(messages[1] + errorCode);

		if (strings == null) {
			if (errorCode == 2147484548L || errorCode == 400L) {
				this.callback.log(String.format(messages[2], new Object[] {
						Long.valueOf(errorCode) }));
				// The attempt number is 1 on the first call, since retries is still 5 at this
				// point.
				this.callback.log(messages[0] + (6 - this.retries));
				try {
					this.callback.setActive(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				return false;
			}
		}
		this.retries -= 1;
		if (this.retries <= 0) {
			throw new ProviderException(e);
		}
		try {
			Thread.sleep(500L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return true;
	}

	// Unmasks one stored string: each char is xored with the key and a 7-entry table.
	private static String unmask(char[] chars) {
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 120;
				break;
			case 1:
				mask = 13;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 122;
				break;
			case 4:
				mask = 10;
				break;
			case 5:
				mask = 12;
				break;
			default:
				mask = 58;
				break;
			}
			chars[i] = (char) (chars[i] ^ (52 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	// The packed constant holds the segments one after another, each following one preceded by its length char.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int chunk = '5';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = unmask(packed.substring(pos, pos + chunk).toCharArray());
			if ((pos += chunk) >= length) {
				break;
			}
			chunk = packed.charAt(pos);
		}
		messages = decoded;
	}

}
