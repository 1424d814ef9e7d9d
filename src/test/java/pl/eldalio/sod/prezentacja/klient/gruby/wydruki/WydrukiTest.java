package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;

/** Print to file from the WN-D list: the WN-D and its attachments, each through its XSL template and FOP, in one PDF. */
class WydrukiTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void wydrukWnioskuZZalacznikamiDoPlikuPdf() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 2, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak");
		k.nowyInfdp(2, "30010123455", "Adamski");
		k.listaWnd("2025", 0);
		k.wybierz(0);
		k.kliknij("Drukuj do pliku");
		k.wpisz("wnd");
		k.kliknij("OK");
		k.czekajNa(() -> k.komunikaty.stream().anyMatch(m -> m.contains("został utworzony dokument pdf")));
		assertEquals("[WND_01-2025.pdf]", k.pliki("wydruki/wnd").toString());
		byte[] pdf = Files.readAllBytes(new File(k.baza, "wydruki/wnd/WND_01-2025.pdf").toPath());
		String tekst = new String(pdf, "ISO-8859-1");
		assertTrue(tekst.startsWith("%PDF"));
		// the WN-D's pages, then a page for each INF-D-P
		assertTrue(tekst.split("/Type /Page\\b", -1).length - 1 >= 3, tekst.length() + " bytes");
	}

	@Test
	void wydrukBezPlikuZalacznikaKonczySieKomunikatemOBledzie() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 2, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak");
		k.nowyInfdp(2, "30010123455", "Adamski");
		k.listaWnd("2025", 0);
		k.wybierz(0);
		// one INF-D-P's file is gone from the disk after the list was read
		String infdp = k.pliki("robocze").stream().filter(n -> n.startsWith("infdp")).findFirst().get();
		assertTrue(new File(k.baza, "robocze/" + infdp).delete());
		k.kliknij("Drukuj do pliku");
		k.wpisz("wnd");
		k.kliknij("OK");
		k.czekajNa(() -> k.komunikaty.stream().anyMatch(m -> m.startsWith("Wystąpił błąd") || m.contains("został utworzony dokument pdf")));
		assertTrue(k.komunikaty.stream().anyMatch(m -> m.startsWith("Wystąpił błąd")), k.komunikaty.toString());
		assertFalse(k.komunikaty.stream().anyMatch(m -> m.contains("został utworzony dokument pdf")), k.komunikaty.toString());
	}
}
