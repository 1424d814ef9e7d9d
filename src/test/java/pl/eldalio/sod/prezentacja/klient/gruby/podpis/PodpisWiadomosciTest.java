package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Login: the keystore password unlocks the key that signs the certificate's serial number. */
class PodpisWiadomosciTest {

	@TempDir
	File katalog;

	@Test
	void logowanieHaslemKluczaPodpisujeNumerSeryjny() throws Exception {
		SkladnicaTestowa skladnica = new SkladnicaTestowa(katalog, "tajne123");
		PodpisWiadomosci pw = new PodpisWiadomosci();
		// BigInteger.toString(16) gives lowercase hex without a sign or leading zeros.
		String sn = pw.dajSN("PFRONCERT", null);
		assertEquals(skladnica.certyfikat.getSerialNumber().toString(16), sn);

		String podpis = pw.podpiszSN("tajne123", "PFRONCERT");
		Signature weryfikacja = Signature.getInstance(skladnica.certyfikat.getSigAlgName());
		weryfikacja.initVerify(skladnica.certyfikat);
		// Verified over the UTF-8 bytes of the lowercase hex serial.
		weryfikacja.update(sn.toLowerCase().getBytes(StandardCharsets.UTF_8));
		assertTrue(weryfikacja.verify(Ustawienia.decodeHex(podpis.toCharArray())));

		// A wrong key password yields "BLAD" instead of an exception.
		assertEquals("BLAD", pw.podpiszSN("zle-haslo", "PFRONCERT"));
	}
}
