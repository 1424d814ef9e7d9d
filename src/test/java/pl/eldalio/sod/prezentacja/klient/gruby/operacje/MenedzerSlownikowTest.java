package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.KatalogBazowyTestowy;
import stubs.gruby.SerwerSOAP;

/** Start-up: a newer dictionary version from dajSlowniki is merged into BASE_DIR/slowniki. */
class MenedzerSlownikowTest {

	@TempDir
	File katalog;

	/**
	 * Writes a dictionary "kodyWojewodztw" with a single version, numbered wersja, holding the
	 * given entry.
	 */
	private static void zapisz(File plik, String wersja, String pozycja) throws Exception {
		plik.getParentFile().mkdirs();
		Files.write(plik.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><slownik nazwa=\"kodyWojewodztw\"><wersja nrWersji=\""
				+ wersja + "\">" + pozycja + "</wersja></slownik>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void nowszaWersjaSlownikaZSerweraDopisanaDoLokalnego() throws Exception {
		File dane = new File(katalog, "serwer");
		File baza = new File(katalog, "baza");
		// The server has version 2 and the client has version 1, both with entry 14 but different
		// values, so a merge shows as both versions in one file.
		zapisz(new File(dane, "slowniki/kodyWojewodztw.xml"), "2", "<pozycja id=\"14\" wartosc=\"mazowieckie (nowe)\"/>");
		zapisz(new File(baza, "slowniki/kodyWojewodztw.xml"), "1", "<pozycja id=\"14\" wartosc=\"mazowieckie\"/>");
		SerwerSOAP serwer = new SerwerSOAP(dane);
		// Port 0 asks for any free port; the actual one is read with port().
		serwer.start(0);
		try {
			KatalogBazowyTestowy.utworz(baza, "http://localhost:" + serwer.port() + "/soap", "bezProxy", "T");
			MenedzerSlownikow.pobierzSlowniki();
		} finally {
			// Stopped even when the download fails, so the port is freed.
			serwer.stop();
		}
		String lokalny = new String(Files.readAllBytes(new File(baza, "slowniki/kodyWojewodztw.xml").toPath()), StandardCharsets.UTF_8);
		// Both version numbers present means the new version was appended, not written over the
		// old one.
		assertTrue(lokalny.contains("nrWersji=\"1\"") && lokalny.contains("nrWersji=\"2\"") && lokalny.contains("mazowieckie (nowe)"), lokalny);
	}
}
