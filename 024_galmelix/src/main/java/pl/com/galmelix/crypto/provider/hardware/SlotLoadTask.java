/*
 * Runnable that checks one token slot: it opens a session on the slot ID from KeyCertInfo, logs in
 * with the PIN, records success in loaded, and in finally logs out and closes the session again.
 * Progress and failure are printed to standard output with format strings from the static messages
 * array, each tagged with slotIndex. keyIndex and payload are stored but run does not read them.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class SlotLoadTask implements Runnable {
	private int slotIndex;
	private Pkcs11TokenManager session;
	private KeyCertInfo keyInfo;
	private char[] pin;
	private int keyIndex;
	private byte[] payload;
	/**
	 * Set to true only after login succeeds and never reset, so it tells whether a logout is
	 * needed.
	 */
	private boolean loaded = false;
	private static final String[] messages;

	public SlotLoadTask(int slotIndex, Pkcs11TokenManager session, KeyCertInfo keyInfo, char[] pin, int keyIndex, byte[] payload) {
		this.slotIndex = slotIndex;
		this.session = session;
		this.keyInfo = keyInfo;
		this.pin = pin;
		this.keyIndex = keyIndex;
		this.payload = payload;
	}

	@Override
	public void run() {
		int[] flags = Pkcs11TokenManager.getFlags();
		System.out.printf(messages[2], this.slotIndex);
		// -1 means no session is open; openSession replaces it only when it returns.
		long hSession = -1L;

		try {
			hSession = this.session.openSession(this.keyInfo.getSlotID());
			// messages[3] takes three arguments: slot index, slot ID and session handle.
			System.out.printf(messages[3], this.slotIndex, this.keyInfo.getSlotID(), hSession);
			this.session.login(hSession, this.pin);
			System.out.printf(messages[0], this.slotIndex);
			this.loaded = true;
		} catch (Exception e) {
			System.out.printf(messages[1], this.slotIndex);
			e.printStackTrace();
		} finally {
			// Logout follows only a successful login; a logout error is printed and does not stop
			// the close below.
			if (flags != null && this.loaded) {
				try {
					this.session.logout(hSession);
				} catch (PKCS11Exception e) {
					e.printStackTrace();
				}
			}

			// closeSession still runs when login failed, as long as openSession returned a handle.
			if (flags == null || hSession >= 0L) {
				this.session.closeSession(hSession);
			}
		}
	}

	static {
		// splits two packed strings into length-prefixed parts and XOR-decodes each part
		String[] values = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first source uses part length 28 and mask 109; the second, switched in below, starts
		// at length 19 with mask 26, and together they fill the four messages slots.
		char partLength = '\u001c';
		int pos = -1;
		int mask = 109;
		boolean secondPart = false;

		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int k = 0;

			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 102;
						break;
					case 1:
						key = 67;
						break;
					case 2:
						key = 2;
						break;
					case 3:
						key = 19;
						break;
					case 4:
						key = 44;
						break;
					case 5:
						key = 120;
						break;
					default:
						key = 103;
				}

				// For k = 0 with mask 109 the char is XOR-ed with 109 ^ 102 = 11.
				chars[k] = (char) (chars[k] ^ (mask ^ key));
				++k;
			} while (k < chars.length);

			values[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
			} else if (!secondPart) {
				packed = "";
				packedLength = packed.length();
				partLength = '\u0013';
				pos = -1;
				mask = 26;
				secondPart = true;
			} else {
				break;
			}
		}

		messages = values;
	}
}
