package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Generuje losowy, globalnie unikalny identyfikator: skrot MD5 z nazwy komputera, czasu i liczby
 * losowej. valueAfterMD5 to 32 znaki szesnastkowe, toString() zapisuje je w postaci
 * XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX.
 */
public class GenerowanieGUID {

	private static final SecureRandom losowyBezpieczny = new SecureRandom();
	/**
	 * The fast generator takes its seed from the secure one, once per class load.
	 */
	private static final Random losowy = new Random(losowyBezpieczny.nextLong());

	public String valueBeforeMD5 = "";
	public String valueAfterMD5 = "";

	/**
	 * @param bezpieczny true - liczba losowa z SecureRandom, false - z szybszego Random
	 */
	public GenerowanieGUID(boolean bezpieczny) {
		try {
			String host;
			try {
				host = InetAddress.getLocalHost().toString();
			} catch (Exception e) {
				host = "localhost";
			}
			long liczba = bezpieczny ? losowyBezpieczny.nextLong() : losowy.nextLong();
			valueBeforeMD5 = host + ":" + System.currentTimeMillis() + ":" + liczba;
			byte[] skrot = MessageDigest.getInstance("MD5").digest(valueBeforeMD5.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : skrot) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints as "ff"; 16 bytes give 32
				// hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			valueAfterMD5 = sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// Relies on the 32-character value and slices it 8-4-4-4-12.
		String s = valueAfterMD5.toUpperCase();
		return s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
				+ s.substring(16, 20) + "-" + s.substring(20);
	}
}
