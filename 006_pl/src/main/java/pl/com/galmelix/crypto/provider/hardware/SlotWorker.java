package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class SlotWorker implements Runnable {
	private int slotIndex;
	private SlotProvider sessions;
	private KeyCertInfo keyCertInfo;
	private char[] pin;
	private int attempts;
	private byte[] wrappedKey;
	private boolean opened = false;
	private static final String[] messages;

	// Two packed constants, each unmasked with its own key.
	static {
		String[] decoded = new String[4];
		int count = unpack("", '\u000f', 81, decoded, 0);
		unpack("", '\u0013', 62, decoded, count);
		messages = decoded;
	}

	public SlotWorker(int slotIndex, SlotProvider sessions, KeyCertInfo keyCertInfo, char[] pin,
			int attempts, byte[] wrappedKey) {
		this.slotIndex = slotIndex;
		this.sessions = sessions;
		this.keyCertInfo = keyCertInfo;
		this.pin = pin;
		this.attempts = attempts;
		this.wrappedKey = wrappedKey;
	}

	@Override
	public void run() {
		String[] strings = HardwareProvider2.loadStrings();
		System.out.printf(messages[2], new Object[] { Integer.valueOf(this.slotIndex) });
		long session = -1L;
		try {
			session = this.sessions.openSlot(this.keyCertInfo.getSlotID());

			System.out.printf(messages[3], new Object[] { Integer.valueOf(this.slotIndex),
					Long.valueOf(this.keyCertInfo.getSlotID()), Long.valueOf(session) });

			this.sessions.login(session, this.pin);
			System.out.printf(messages[1], new Object[] { Integer.valueOf(this.slotIndex) });
			this.opened = true;
		} catch (Exception e) {
			System.out.printf(messages[0], new Object[] { Integer.valueOf(this.slotIndex) });
			e.printStackTrace();
		} finally {
			if (strings == null) {
				if (this.opened) {
					try {
						this.sessions.closeSession(session);
					} catch (PKCS11Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (strings != null || session >= 0L)
				try {
					this.sessions.closeSlot(session);
				} catch (PKCS11Exception e) {
					throw sneakyThrow(e);
				}
		}
	}

	// Splits a packed constant into segments; each segment after the first is preceded by its length char.
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = packed.length();
		int chunk = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			out[count++] = unmask(packed.substring(pos, pos + chunk).toCharArray(), key);
			if ((pos += chunk) >= length) {
				return count;
			}
			chunk = packed.charAt(pos);
		}
	}

	// Unmasks one segment: each char is xored with the key and a 7-entry table.
	private static String unmask(char[] chars, int key) {
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 78;
				break;
			case 1:
				mask = 13;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 54;
				break;
			case 4:
				mask = 126;
				break;
			case 5:
				mask = 75;
				break;
			default:
				mask = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	// Lets a checked exception leave run() unchanged.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
