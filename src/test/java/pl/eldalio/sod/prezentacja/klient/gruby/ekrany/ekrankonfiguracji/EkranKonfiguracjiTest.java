package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekrankonfiguracji;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * The employer screen: while the employer data lacks the NIP no new document can be started;
 * filled in on the screen and saved to danePracodawcy.xml, the forms open with it.
 */
class EkranKonfiguracjiTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void uzupelnienieDanychPracodawcyPozwalaTworzycDokumenty() throws Exception {
		// Starts with the employer's "nip" parameter emptied, so the first "Nowy WN-D" below is
		// refused with the missing-data message.
		k = KlientTestowy.uruchom(katalog, "nip", "");
		k.zaloguj();
		k.kliknij("Nowy WN-D");
		assertTrue(k.komunikaty.contains("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji"), k.komunikaty.toString());

		k.kliknij("Ekran konfiguracji");
		assertEquals("12345678500000", k.wartosc("regon"));
		k.ustaw("nip", "5260250274");
		k.kliknij("Zapisz");
		// Waits until the saved NIP has reached the global employer parameters before
		// danePracodawcy.xml is read.
		k.czekajNa(() -> "5260250274".equals(DaneGlobalne.parametryPrac.dajParametr("nip")));
		assertTrue(k.plik("", "danePracodawcy.xml").contains("name=\"nip\" value=\"5260250274\""));

		// Queued before the click, so the period prompt of the new WN-D finds its answer.
		k.odpowiedzi.add("01-2025");
		k.kliknij("Nowy WN-D");
		assertEquals("5260250274", k.wartosc("kartaPracodawcy/daneEwidencyjne/@nip"));
	}
}
