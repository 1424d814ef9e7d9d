package pl.eldalio.sod.prezentacja.klient.gruby.ekrany;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;

/** The attachment list of a WN-D: an INF-D-P's details, edit it, print it to a file, delete it. */
class ZalacznikiTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@BeforeEach
	void wniosekZZalacznikiem() throws Exception {
		// Each test starts from a WN-D with one saved INF-D-P, selected as row 0 of the attachment
		// list.
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 1, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak");
		// The new INF-D-P shows only after a refresh, and must show before row 0 can be selected.
		k.kliknij("Odśwież");
		k.wybierz(0);
	}

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void edycjaZalacznikaPrzeliczaIZapisuje() throws Exception {
		k.kliknij("Edycja");
		assertEquals("Nowak", k.wartosc("metrykaPracownika/daneEwidencyjne/@nazwisko"));
		k.ustaw("metrykaPracownika/zatrudnienie/@kosztyPlacy", "2000,00");
		// 1500,00 is 75% of 2000,00, the same rate as 3750,00 of 5000,00.
		assertEquals("1500,00", k.wartosc("metrykaPracownika/zatrudnienie/@limitKosztowPlacy"));
		k.kliknij("Zapisz");
		// Saving runs off the test thread, so the file is polled until the new cost is in it. A
		// read error counts as not yet saved.
		k.czekajNa(() -> {
			try {
				return k.plik("robocze", "infdp_").contains("kosztyPlacy=\"2000,00\"");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(k.plik("robocze", "infdp_").contains("limitKosztowPlacy=\"1500,00\""));
	}

	@Test
	void szczegolyZalacznikaBezEdycji() throws Exception {
		k.kliknij("Szczegóły");
		assertEquals("Nowak", k.wartosc("metrykaPracownika/daneEwidencyjne/@nazwisko"));
		// the preview: the plain fields are locked and nothing can be saved
		List<Component> l = KlientTestowy.komponenty();
		// String.valueOf lets fields with a null XPath pass the filter without throwing.
		assertTrue(l.stream().filter(c -> c instanceof IWartoscPola
				&& String.valueOf(((IWartoscPola) c).dajXpath()).endsWith("daneEwidencyjne/@nazwisko")).noneMatch(Component::isEnabled));
		assertTrue(l.stream().filter(c -> c instanceof AbstractButton && "Zapisz".equals(((AbstractButton) c).getText()))
				.noneMatch(Component::isEnabled));
	}

	@Test
	void wydrukZalacznikaDoPlikuPdf() throws Exception {
		k.kliknij("Drukuj do pliku");
		// The folder name typed here becomes wydruki/zalaczniki in the base directory.
		k.wpisz("zalaczniki");
		k.kliknij("OK");
		k.czekajNa(() -> k.komunikaty.stream().anyMatch(m -> m.contains("został utworzony dokument pdf")));
		// The file is named from the type, the period and the employee's PESEL.
		assertEquals("[INFDP_01-2025_44051401359.pdf]", k.pliki("wydruki/zalaczniki").toString());
		// The bytes are read as UTF-8 text; only the "%PDF" header is checked.
		assertTrue(k.plik("wydruki/zalaczniki", "INFDP_").startsWith("%PDF"));
	}

	@Test
	void usuniecieZalacznika() throws Exception {
		k.kliknij("Usuń");
		// Deleting the attachment leaves only the WN-D draft in robocze.
		k.czekajNa(() -> k.pliki("robocze").size() == 1);
		assertTrue(k.pliki("robocze").get(0).startsWith("wnd6_"), k.pliki("robocze").toString());
		k.kliknij("Odśwież");
		assertEquals(0, k.wiersze().size());
	}
}
