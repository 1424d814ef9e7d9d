package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Form fields keep the value they are given. */
class KontrolkiTest {

	@Test
	void nipZKreskamiZostajeWPolu() {
		CLPoleNIP nip = new CLPoleNIP();
		nip.ustawWartosc("123-456-78-90");
		assertEquals("1234567890", nip.dajWartosc());
		assertTrue(nip.waliduj());
	}

	@Test
	void pracaZaczynajacaSieOdPrzecinkaZachowujeUlamek() {
		CLPraca praca = new CLPraca();
		praca.ustawWartosc(",5");
		assertEquals("0,5", praca.dajWartosc());
		assertTrue(praca.waliduj());
	}
}
