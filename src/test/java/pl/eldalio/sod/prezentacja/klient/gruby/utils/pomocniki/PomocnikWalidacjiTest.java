package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Page validation rules behind "Dalej"/"Zapisz": NIP, REGON and PESEL check digits, PESEL against sex. */
class PomocnikWalidacjiTest {

	@Test
	void sumyKontrolneNipRegonPesel() {
		// Each pair differs only in the last digit, so the second number of each pair must fail
		// its check.
		assertTrue(PomocnikWalidacji.walidujSumeKontrolnaNIP("5260250274"));
		assertFalse(PomocnikWalidacji.walidujSumeKontrolnaNIP("5260250275"));
		assertTrue(PomocnikWalidacji.walidujREGON("123456785"));
		assertFalse(PomocnikWalidacji.walidujREGON("123456786"));
		assertTrue(PomocnikWalidacji.walidujSumeKontrolnaPESEL("44051401359"));
		assertFalse(PomocnikWalidacji.walidujSumeKontrolnaPESEL("44051401358"));
		// In this PESEL the digit that marks sex is odd, which means a man, so M passes and K
		// fails.
		assertTrue(PomocnikWalidacji.walidujPESELPlec("44051401359", "M"));
		assertFalse(PomocnikWalidacji.walidujPESELPlec("44051401359", "K"));
	}
}
