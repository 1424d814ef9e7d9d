/*
 * Decides whether a PKCS#11 failure is worth retrying: it logs each error code, and for two
 * specific codes it reinitializes the log, spends one of five retries and returns true after a 500
 * ms pause; the fifth such error throws ProviderException instead, so at most four calls return
 * true.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class PkcsErrorHandler {
	final TokenLog log;
	private int retries;
	private static final String m0, m1, m2;

	// XOR-decoded string constants; each chunk's length is stored before it
	static {
		String[] ss = new String[3];
		int n = 0;
		String enc = "";
		int len = enc.length();
		char chunk = '!';
		int seed = 0x1e;
		int pos = -1;
		// Each pass XORs one chunk with the seed and a key chosen by index mod 7, then reads the
		// next chunk's length from the character right after it.
		while (true) {
			pos++;
			char[] buf = enc.substring(pos, pos + chunk).toCharArray();
			for (int i = 0; i < buf.length; i++) {
				buf[i] ^= seed ^ (i % 7 == 0 ? 0x53 : i % 7 == 1 ? 0x47 : i % 7 == 2 ? 0x5d : i % 7 == 3 ? 0x6f : i % 7 == 4 ? 0x6e : i % 7 == 5 ? 0x3d
						: 0x3f);
			}
			ss[n++] = new String(buf).intern();
			pos += chunk;
			if (pos < len) {
				chunk = enc.charAt(pos);
			} else {
				break;
			}
		}
		m0 = ss[0];
		m1 = ss[1];
		m2 = ss[2];
	}

	protected PkcsErrorHandler(TokenLog tlog) {
		log = tlog;
		retries = 5;
	}

	/**
	 * Обрабатывает произошедшую ошибку.
	 * 
	 * @param e
	 *            Исключение
	 * @return true в случае если обработка произошла, и надо повторить операцию
	 * @throws ProviderException
	 */
	protected boolean handleError(PKCS11Exception e) throws ProviderException {
		long err = e.getErrorCode();
		String code = m0 + err;
		log.write(code);
		if (err != 0x80000384L && err != 0x190L) {
			return false;
		}

		log.write(String.format(m1, err));
		// The logged attempt number is 5 - retries + 1, so it runs 1, 2, 3 and onward as retries
		// falls from 5.
		log.write(m2 + (5 - retries + 1));
		try {
			log.reinitialize(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		retries--;
		if (retries <= 0)
			throw new ProviderException(e);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		return true;
	}
}
