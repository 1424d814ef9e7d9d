/*
 * Supplies a password for a key or certificate to a PasswordContainer without asking anyone. A
 * password given to the constructor is used as it is; without one, an entry of the static string
 * table is chosen by the key store provider's kind and by the slot ID. The static block fills that
 * table once, when the class loads. A retry is refused with a PasswordException, because a fixed
 * value that failed once would be handed back again.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.jss.JssKeyStoreProvider;
import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * Obsługa hasła dla certyfikatu pobieranego z pliku P12 lub SmartCard.
 * Zakłada stałe hasło.
 */
public class FixedPasswordHandler implements IPasswordHandler {
	private char[] password = null;

	/**
	 * Four entries, filled by the static block in slot order 0, 1, 2, 3; index 2 is passed to
	 * MessageManager as a message key, and the others are handed out as passwords.
	 */
	private static final String[] strings;
	static {
		String[] table = new String[4];
		int slot = 0;
		String encoded = "";
		int next = -1;
		// The default case runs first because next starts at -1, then cases 0, 1 and 2 run; each
		// stores one decoded text and sets the next slot, and case 2 publishes the table and
		// leaves the loop.
		decoding: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int position = 0;
			// each character is masked with a five-value rolling key
			do {
				int mask;
				switch (position % 5) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 21;
					break;
				default:
					mask = 117;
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
				slot = 3;
				encoded = "";
				next = 2;
				continue decoding;
			case 2:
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

	/**
	 * A null argument throws NullPointerException from toCharArray; the array is kept for the
	 * handler's life and handed out on every call.
	 */
	public FixedPasswordHandler(String defaultPassword) {
		password = defaultPassword.toCharArray();
	}

	public FixedPasswordHandler() {
	}

	@Override
	public void getPassword(KeyCertInfo keyInfo,
			PasswordContainer passwordContainer, boolean isRetry)
					throws PasswordException {
		int flag = KeyCertInfo.mode;
		if (isRetry) {
			throw new PasswordException(MessageManager.getMessage(strings[2]), 3001);
		}

		// A constructor password takes priority over every table entry.
		if (this.password != null) {
			passwordContainer.setPasswordValidity(keyInfo, this.password, 100);
			return;
		}

		// slotKind starts as 1 for a JssKeyStoreProvider and 0 otherwise; when mode is 0, a JSS
		// provider receives strings[1] and the method ends.
		int slotKind = keyInfo.getPrivateProvider() instanceof JssKeyStoreProvider ? 1 : 0;
		if (flag == 0) {
			if (slotKind != 0) {
				passwordContainer.setPasswordValidity(keyInfo,
						strings[1].toCharArray(), 100);
				return;
			}

			long slotId = keyInfo.getSlotID();
			// For other providers slotKind becomes the sign of the slot ID, so ID 0 selects
			// strings[0] and a nonzero ID such as 5 or -2 falls through to strings[3].
			slotKind = slotId < 0L ? -1 : slotId == 0L ? 0 : 1;
		}

		if (slotKind == 0) {
			passwordContainer.setPasswordValidity(keyInfo,
					strings[0].toCharArray(), 100);
			// When mode is not 0, the call goes on and strings[3] is set right after strings[0].
			if (flag == 0) {
				return;
			}
		}

		passwordContainer.setPasswordValidity(keyInfo, strings[3].toCharArray(), 100);
	}

}
