package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;

/**
 * Import from import/: a WN-D file and its INF-D-P (matched by prefix), each checked against
 * its schema and the form's rules; an attachment failing the rules is reported, nothing is saved.
 */
class ImportTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@BeforeEach
	void plikiDoImportu() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 1, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak");
		File imp = new File(k.baza, "import");
		imp.mkdirs();
		for (String n : k.pliki("robocze"))
			Files.move(new File(k.baza, "robocze/" + n).toPath(), new File(imp, n.startsWith("wnd6_") ? "wnd6_1.xml" : "infdp8_1_1.xml").toPath());
		// the import asks for one of the WN-D's statements on aid
		File wnd = new File(imp, "wnd6_1.xml");
		String xml = new String(Files.readAllBytes(wnd.toPath()), StandardCharsets.UTF_8);
		Files.write(wnd.toPath(), xml.replace("zalaczaInfoONieotrzymanejPomocy=\"N\"", "zalaczaInfoONieotrzymanejPomocy=\"T\"").getBytes(StandardCharsets.UTF_8));
		// Rebuilt after the move, so the index no longer lists the moved files.
		new File(k.baza, "index.dat").delete();
		k.kliknij("Przebudowanie indeksu");
	}

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	private void importuj() throws Exception {
		k.kliknij("Import z pliku");
		k.zaznaczWszystkie();
		k.kliknij("OK");
	}

	@Test
	void importWnioskuZZalacznikiem() throws Exception {
		importuj();
		k.czekajNa(() -> k.pliki("robocze").size() == 2);
		assertEquals(2, k.pliki("robocze").size(), k.ekran());
		// Files that were imported are taken out of import/.
		assertEquals("[]", k.pliki("import").toString());
		assertTrue(k.komunikaty.contains("Import plików;\nZaimportowano 2 plików."), k.komunikaty.toString());
		String infdp = k.plik("robocze", "infdp_");
		String wnd = k.plik("robocze", "wnd6_");
		// (?s) lets ".*" cross line ends. The greedy leading ".*" captures the last
		// idDokumentuTemp in the file, e.g. idDokumentuTemp="abc" gives "abc".
		String idWnd = wnd.replaceAll("(?s).*idDokumentuTemp=\"([^\"]*)\".*", "$1");
		assertTrue(infdp.contains("idDokumentuGlownegoTemp=\"" + idWnd + "\""), infdp);
	}

	@Test
	void zalacznikNiezgodnyZRegulamiFormularzaOdrzucony() throws Exception {
		File zal = new File(k.baza, "import/infdp8_1_1.xml");
		String xml = new String(Files.readAllBytes(zal.toPath()), StandardCharsets.UTF_8);
		// Removing the attribute breaks a form rule, not the file's well-formedness.
		Files.write(zal.toPath(), xml.replace("wojewodztwo=\"14\"", "").getBytes(StandardCharsets.UTF_8));
		importuj();
		k.czekajNa(() -> k.ekran().contains("@wojewodztwo"));
		assertTrue(k.ekran().contains("Brak wartości atrybutu, xpath=/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo"), k.ekran());
		assertEquals("[]", k.pliki("robocze").toString());
		// Both files stay in import/: the valid WN-D is not saved either.
		assertEquals(2, k.pliki("import").size());
	}
}
