/*
 * Gives the same table password on every request and counts the calls on this instance. Each call
 * prints the retry flag to standard output, passes strings[2] to the container exactly once and
 * then checks the count. The check compares the count to exactly 3. On the third call it throws a
 * PasswordException after the password has already been handed over. The static block must fill
 * the table before any call, which class loading ensures.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class LimitedPasswordHandler implements IPasswordHandler {
	/**
	 * Package-private. It is incremented once per key or certificate request and never reset.
	 */
	int attemptCount = 0;

	/**
	 * Three entries in slot order 0, 1, 2: a message key (0), a prefix printed before the retry
	 * flag (1), and the password handed out (2).
	 */
	private static final String[] strings;
	static {
		String[] table = new String[3];
		int slot = 0;
		String encoded = "";
		int next = -1;
		// The same chain as in the other handlers, shortened: the default case fills slot 0, case
		// 0 fills slot 1, and case 1 fills slot 2 and publishes the table.
		decoding: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int position = 0;
			// each character is masked with a five-value rolling key
			do {
				int mask;
				switch (position % 5) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 79;
					break;
				default:
					mask = 10;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
				position++;
			} while (position < chars.length);

			String value = new String(chars).intern();
			switch (current) {
			case 0:
				table[slot] = value;
				slot = 2;
				encoded = "";
				next = 1;
				continue decoding;
			case 1:
				table[slot] = value;
				strings = table;
				break decoding;
			default:
				table[slot] = value;
				slot = 1;
				encoded = "";
				next = 0;
				continue decoding;
			}
		}
	}

	@Override
	public void getPassword(KeyCertInfo keyInfo,
			PasswordContainer passwordContainer, boolean isRetry)
					throws PasswordException {
		int flag = KeyCertInfo.getStateCode();
		this.attemptCount++;
		System.out.println(strings[1] + isRetry);
		// Whatever the mode or slot ID, exactly one setPasswordValidity call with strings[2] runs;
		// the labelled break only skips the later branches.
		supply: {
			if (flag == 0) {
				if (keyInfo.getSlotID() != 0L) {
					passwordContainer.setPasswordValidity(keyInfo,
							strings[2].toCharArray(), 100);
					break supply;
				}

				passwordContainer.setPasswordValidity(keyInfo,
						strings[2].toCharArray(), 100);
			}

			if (flag != 0) {
				passwordContainer.setPasswordValidity(keyInfo,
						strings[2].toCharArray(), 100);
			}
		}

		// Because the test is for equality, a fourth call (count 4) does not throw again.
		if (this.attemptCount == 3) {
			throw new PasswordException(MessageManager.getMessage(strings[0]),
					3001);
		}
	}

	// the handler interface built is the later one (011's); as its other handlers, this one has no
	// password for a token and no limit to set
	@Override
	public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean isRetry)
			throws PasswordException {
	}

	/**
	 * Ignored, so the limit of three used in getPassword cannot be changed here.
	 */
	@Override
	public void setMaxPasswordCount(int count) {
	}
}
