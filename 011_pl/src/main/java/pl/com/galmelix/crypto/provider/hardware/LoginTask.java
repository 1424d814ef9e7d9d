package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class LoginTask implements Runnable {
	private int slot;
	private char[] pin;
	private KeyCertInfo info;
	private int mode;
	private byte[] secret;
	private Pkcs11TokenManager session;
	private boolean success = false;

	private static final String messages[];

	// XOR-decoded string constants from two sources; each chunk's length is stored before it
	static {
		String[] ss = new String[4];
		int n = 0;
		String enc[] = new String[] { "", "" };
		char[] firstChunk = new char[] { '\u000f', ')' };
		int[] seeds = new int[] { 0x39, 0x15 };
		for (int part = 0; part < enc.length; part++) {
			String s = enc[part];
			int len = s.length();
			char chunk = firstChunk[part];
			int seed = seeds[part];
			int pos = -1;
			while (true) {
				pos++;
				char[] buf = s.substring(pos, pos + chunk).toCharArray();
				for (int i = 0; i < buf.length; i++) {
					buf[i] ^= seed ^ (i % 7 == 0 ? 0x24 : i % 7 == 1 ? 0x71 : i % 7 == 2 ? 0x7a : i % 7 == 3 ? 0x45 : i % 7 == 4 ? 0x34 : i % 7 == 5 ? 0x30
							: 0x70);
				}
				ss[n++] = new String(buf).intern();
				pos += chunk;
				if (pos < len) {
					chunk = s.charAt(pos);
				} else {
					break;
				}
			}
		}
		messages = ss;
	}

	public LoginTask(int slot, Pkcs11TokenManager session, KeyCertInfo info, char[] pin, int mode, byte[] secret) {
		this.slot = slot;
		this.session = session;
		this.info = info;
		this.pin = pin;
		this.mode = mode;
		this.secret = secret;

	}

	@Override
	public void run() {
		System.out.printf(messages[1], slot);
		long slotSession = -1;
		try {
			slotSession = session.openSession(info.getSlotID());

			System.out.printf(messages[2], slot, info.getSlotID(), slotSession);
			session.login(slotSession, pin);
			System.out.printf(messages[3], slot);
			success = true;
		} catch (Exception e) {
			System.out.printf(messages[0], slot);
			e.printStackTrace();
		} finally {
			if (success)
				try {
					session.logout(slotSession);
				} catch (PKCS11Exception e) {
					e.printStackTrace();
				}
			if (slotSession >= 0)
				session.closeSession(slotSession);

		}

	}
}
