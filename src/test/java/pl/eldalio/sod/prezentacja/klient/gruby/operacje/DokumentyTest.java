package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;

/**
 * The jobs of the WN-D list and of its attachment list, on a WN-D with INF-D-P attachments:
 * copy, period change, renumbering, delete, index rebuild, the RTF report, correction.
 */
class DokumentyTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@BeforeEach
	void wniosekZDwomaZalacznikami() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 2, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak");
		k.nowyInfdp(2, "30010123455", "Adamski");
		assertEquals(3, k.pliki("robocze").size(), k.pliki("robocze").toString());
	}

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	private long ile(String prefiks) {
		return k.pliki("robocze").stream().filter(n -> n.startsWith(prefiks)).count();
	}

	@Test
	void kopiowanieWnioskuZZaznaczonymiZalacznikami() throws Exception {
		k.listaWnd("2025", 0);
		k.wybierz(0);
		k.kliknij("Kopiuj");
		k.kliknij("Odśwież");
		k.kliknij("<html>Zaznacz<br>wszystkie</html>");
		k.odpowiedzi.add("02-2025");
		k.kliknij("Kopiuj");
		// the attachments are copied under the new WN-D's id before its form opens
		k.czekajNa(() -> ile("infdp_") == 4);
		assertEquals(4, ile("infdp_"));
		assertEquals("02-2025", k.wartosc("daneInformacji/@okresSprawozdawczy"));
	}

	@Test
	void zmianaOkresuWnioskuPrzepisujeOkresZalacznikow() throws Exception {
		k.listaWnd("2025", 0);
		k.wybierz(0);
		k.kliknij("Edycja");
		k.kliknij("Edycja");
		k.ustaw("daneInformacji/@okresSprawozdawczy", "03-2025");
		k.ustaw("daneInformacji/@dataWypelnienia", "2025-04-10");
		k.kliknij("Zapisz");
		k.plik("robocze", "wnd6_");
		for (String n : k.pliki("robocze"))
			if (n.startsWith("infdp_"))
				assertTrue(k.plik("robocze", n).contains("okresSprawozdawczy=\"03-2025\""), n);
	}

	@Test
	void przenumerowanieZalacznikowPoPeseluIPoNazwisku() throws Exception {
		k.kliknij("Odśwież");
		assertTrue(k.wiersze().get(0).startsWith("1;INF-D-P;Z;Nowak"), k.wiersze().toString());
		k.kliknij("<html><center>Przenumeruj INF-D-P</center></html>");
		k.kliknij("posortuj po numerze PESEL");
		k.kliknij("Tak");
		k.czekajNa(() -> KlientTestowy.komponenty().stream().noneMatch(c -> c instanceof AbsProgressDialog));
		k.kliknij("Odśwież");
		List<String> wiersze = k.wiersze();
		assertTrue(wiersze.get(0).startsWith("1;INF-D-P;Z;Adamski") && wiersze.get(1).startsWith("2;INF-D-P;Z;Nowak"), wiersze.toString());
		k.kliknij("<html><center>Przenumeruj INF-D-P</center></html>");
		k.kliknij("posortuj po nazwisku");
		k.kliknij("Tak");
		k.czekajNa(() -> KlientTestowy.komponenty().stream().noneMatch(c -> c instanceof AbsProgressDialog));
		k.kliknij("Odśwież");
		assertTrue(k.wiersze().get(0).startsWith("1;INF-D-P;Z;Adamski"), k.wiersze().toString());
	}

	@Test
	void przenumerowaniePoNazwiskuZPolskaLitera() throws Exception {
		k.nowyInfdp(3, "85010112345", "Ćwik");
		k.kliknij("Odśwież");
		k.kliknij("<html><center>Przenumeruj INF-D-P</center></html>");
		k.kliknij("posortuj po numerze PESEL");
		k.kliknij("Tak");
		k.czekajNa(() -> KlientTestowy.komponenty().stream().noneMatch(c -> c instanceof AbsProgressDialog));
		k.kliknij("Odśwież");
		assertTrue(k.wiersze().get(2).startsWith("3;INF-D-P;Z;Ćwik"), k.wiersze().toString());
		k.kliknij("<html><center>Przenumeruj INF-D-P</center></html>");
		k.kliknij("posortuj po nazwisku");
		k.kliknij("Tak");
		k.czekajNa(() -> KlientTestowy.komponenty().stream().noneMatch(c -> c instanceof AbsProgressDialog));
		k.kliknij("Odśwież");
		assertTrue(k.wiersze().get(1).startsWith("2;INF-D-P;Z;Ćwik"), k.wiersze().toString());
	}

	@Test
	void usuniecieWnioskuUsuwaJegoZalaczniki() throws Exception {
		k.listaWnd("2025", 0);
		k.wybierz(0);
		k.kliknij("Usuń");
		k.czekajNa(() -> k.pliki("robocze").isEmpty());
		assertEquals("[]", k.pliki("robocze").toString());
		k.kliknij("Odśwież");
		assertEquals(0, k.wiersze().size());
	}

	@Test
	void przebudowanieIndeksuOdtwarzaListeZPlikow() throws Exception {
		assertTrue(new File(k.baza, "index.dat").delete());
		k.kliknij("Przebudowanie indeksu");
		k.listaWnd("2025", 0);
		assertEquals(1, k.wiersze().size(), k.ekran());
		assertTrue(k.wiersze().get(0).startsWith("01-2025;"), k.wiersze().toString());
	}

	@Test
	void raportInfdpWPlikuRtf() throws Exception {
		k.listaWnd("2025", 0);
		k.wybierz(0);
		k.kliknij("Raport INF-D-P");
		String rtf = k.plik("wydruki/raporty", "Raport_INF-D-P_01-2025_Z");
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("44051401359") && rtf.contains("30010123455"), rtf);
		assertFalse(rtf.contains("$"), rtf);
		assertTrue(rtf.contains("Dofinansowanie: 3450"), rtf);
	}
}
