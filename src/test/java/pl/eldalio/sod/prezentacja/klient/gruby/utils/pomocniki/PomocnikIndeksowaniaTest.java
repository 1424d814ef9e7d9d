package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/** Save as draft: each document gets a 514-byte record in index.dat, found again by its id; send date and removal update it. */
class PomocnikIndeksowaniaTest {

	@TempDir
	File katalog;

	@AfterEach
	void zamknij() {
		PomocnikIndeksowania.destroy();
	}

	@Test
	void rekordIndeksuZapisanyOdczytanyIUsuniety() throws Exception {
		PomocnikIndeksowania.destroy();
		DaneGlobalne.BASE_DIR = katalog.getAbsolutePath() + File.separator;
		PomocnikIndeksowania indeks = PomocnikIndeksowania.dajInstancje();
		indeks.ustawIndeks(new DaneIndeksowe(5, "12-2007", "ZAL-1", "44051401359", 2, null, "GLOWNY-1", 8, "Nowak", null, "M", null));
		indeks.ustawIndeks(new DaneIndeksowe(3, "12-2007", "GLOWNY-1", null, 0, "2008-01-15", null, 1, null, null, null, null));
		assertEquals(2 * PomocnikIndeksowania.DLUGOSC_REKORDU, new File(katalog, "index.dat").length());

		DaneIndeksowe zal = indeks.dajDaneIndeksowe("ZAL-1");
		assertEquals(5, zal.dajTyp());
		assertEquals("12-2007", zal.dajOkresSpr());
		assertEquals("44051401359", zal.dajPesel());
		assertEquals("GLOWNY-1", zal.dajIdDokumentuNad());
		assertNull(zal.dajDateWyslania());
		assertEquals("2008-1-15", indeks.dajDaneIndeksowe("GLOWNY-1").dajDateWyslania());

		indeks.usunIndeks("ZAL-1");
		assertNull(indeks.dajDaneIndeksowe("ZAL-1"));
	}

	@Test
	void peseleZalacznikowMimoZalacznikaBezPeseluIBezDokumentuGlownego() throws Exception {
		PomocnikIndeksowania.destroy();
		DaneGlobalne.BASE_DIR = katalog.getAbsolutePath() + File.separator;
		PomocnikIndeksowania indeks = PomocnikIndeksowania.dajInstancje();
		indeks.ustawIndeks(new DaneIndeksowe(5, "12-2007", "ZAL-0", "44051401359", 1, null, null, 8, "Nowak", null, "M", null));
		indeks.ustawIndeks(new DaneIndeksowe(5, "12-2007", "ZAL-1", "44051401359", 2, null, "GLOWNY-1", 8, "Nowak", null, "M", null));
		indeks.ustawIndeks(new DaneIndeksowe(5, "12-2007", "ZAL-2", null, 3, null, "GLOWNY-1", 8, null, null, null, null));

		Hashtable pesele = indeks.dajZbiorPeselidlaIdDokumnetuGlownego("GLOWNY-1", "ZAL-3");
		assertEquals(1, pesele.size());
		assertEquals("2", pesele.get("44051401359"));
	}
}
