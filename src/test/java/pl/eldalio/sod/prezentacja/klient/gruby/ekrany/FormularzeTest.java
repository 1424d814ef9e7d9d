package pl.eldalio.sod.prezentacja.klient.gruby.ekrany;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;

/**
 * New forms from the menus, on the layouts the version list names: filled, checked by the
 * form's own rules, recomputed live, saved to robocze/ and the index.
 */
class FormularzeTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@AfterEach
	void zamknij() throws Exception {
		if (k != null)
			k.zamknij();
	}

	@Test
	void wnioskWndZZalacznikiemInfdp() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.odpowiedzi.add("01-2025");
		k.kliknij("Nowy WN-D");
		k.ustaw("daneInformacji/@liczbaINFDP", "1");
		k.ustaw("daneInformacji/@dataWypelnienia", "2025-02-10");
		for (String poz : new String[] { "wOkresieOgolem", "biezacyOkresOgolem", "poprzedzajacyOkresOgolem" })
			k.ustaw("stanZatrudnienia/@" + poz, "10,000");
		for (String poz : new String[] { "wOkresieNiepelnosprawni", "biezacyOkresNiepelnosprawni", "poprzedzajacyOkresNiepelnosprawni" })
			k.ustaw("stanZatrudnienia/@" + poz, "3,000");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "T");
		k.ustaw("kartaPracodawcy/rachunekBankowy/@nrRachunku", "61109010140000071219812874");
		k.kliknij("Zapisz");
		String wnd = k.plik("robocze", "wnd6_");
		assertTrue(wnd.contains("idTypu=\"8\"") && wnd.contains("wersjaTypu=\"6\"") && wnd.contains("liczbaINFDP=\"1\""), wnd);

		k.kliknij("Załączniki");
		k.kliknij("Dodaj INF-D-P");
		k.ustaw("daneInformacji/@nrKolejny", "1");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@pesel", "44051401359");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@nazwisko", "Nowak");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@imie1", "Adam");
		k.ustaw("metrykaPracownika/zatrudnienie/@okresZatrOdDnia", "2020-01-01");
		k.ustaw("metrykaPracownika/infNiepelnospr/@normUmiarkowany", "1,000");
		k.ustaw("metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "T");
		k.ustaw("metrykaPracownika/zatrudnienie/@pracWykDzG", "N");
		k.ustaw("metrykaPracownika/zatrudnienie/@efektZachety", "T");
		k.ustaw("metrykaPracownika/zatrudnienie/@kosztyPlacy", "5000,00");
		// positions 51, 54 and 55 follow the working time and the costs as they are typed
		assertEquals("3750,00", k.wartosc("metrykaPracownika/zatrudnienie/@limitKosztowPlacy"));
		assertEquals("1725,00", k.wartosc("metrykaPracownika/zatrudnienie/@kwDofWyplata"));
		k.kliknij("Zapisz");
		String infdp = k.plik("robocze", "infdp_");
		assertTrue(infdp.contains("wersjaTypu=\"8\"") && infdp.contains("kwDofWyplata=\"1725,00\"") && infdp.contains("pesel=\"44051401359\""), infdp);
		k.kliknij("Odśwież");
		assertEquals(1, k.wiersze().size(), k.wiersze().toString());
		assertTrue(k.wiersze().get(0).contains("44051401359"), k.wiersze().toString());
	}
}
