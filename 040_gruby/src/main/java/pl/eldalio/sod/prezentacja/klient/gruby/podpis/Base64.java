package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

/**
 * Kodowanie Base64 podpisow: encodeBytes lamie wynik co 76 znakow znakiem "\n" (wywolujacy
 * zamieniaja go na spacje), decode pomija znaki konca linii.
 */
public class Base64 {

	public static String encodeBytes(byte[] dane) {
		return java.util.Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(dane);
	}

	public static byte[] decode(String tekst) {
		return java.util.Base64.getMimeDecoder().decode(tekst);
	}
}
