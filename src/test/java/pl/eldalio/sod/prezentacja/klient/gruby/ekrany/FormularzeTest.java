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
		// If uruchom threw, k stays null and there is nothing to close.
		if (k != null)
			k.zamknij();
	}

	@Test
	void wnioskWndZZalacznikiemInfdp() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		// Answers the period prompt that "Nowy WN-D" raises.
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
		// plik waits for the draft while the client writes it.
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
		// Typing costs of 5000,00 makes limitKosztowPlacy 3750,00, which is 75% of it.
		k.ustaw("metrykaPracownika/zatrudnienie/@kosztyPlacy", "5000,00");
		// positions 51, 54 and 55 follow the working time and the costs as they are typed
		assertEquals("3750,00", k.wartosc("metrykaPracownika/zatrudnienie/@limitKosztowPlacy"));
		assertEquals("1725,00", k.wartosc("metrykaPracownika/zatrudnienie/@kwDofWyplata"));
		k.kliknij("Zapisz");
		String infdp = k.plik("robocze", "infdp_");
		assertTrue(infdp.contains("wersjaTypu=\"8\"") && infdp.contains("kwDofWyplata=\"1725,00\"") && infdp.contains("pesel=\"44051401359\""), infdp);
		k.kliknij("Odśwież");
		// The attachment list shows the new INF-D-P only after "Odśwież".
		assertEquals(1, k.wiersze().size(), k.wiersze().toString());
		assertTrue(k.wiersze().get(0).contains("44051401359"), k.wiersze().toString());
	}

	@Test
	void wniosekWnuZZalacznikamiInfupIWnuCzesciII() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		// June 2008 falls in the second quarter, hence kwartal "2".
		k.odpowiedzi.add("06-2008");
		k.kliknij("Nowy WN-U");
		assertEquals("2", k.wartosc("daneInformacji/@kwartal"));
		k.ustaw("daneInformacji/@jestINFUP", "T");
		k.ustaw("daneInformacji/@liczbaINFUPGA", "1");
		k.ustaw("daneInformacji/@dataWypelnienia", "2008-07-10");
		k.kliknij("Zapisz");
		assertTrue(k.plik("robocze", "wnu_").contains("wersjaTypu=\"2\""));
		k.kliknij("Załączniki");
		k.kliknij("Dodaj INF-U-P");
		k.ustaw("daneInformacji/@nrKolejny", "1");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@pesel", "44051401359");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@nazwisko", "Nowak");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@imie1", "Adam");
		k.ustaw("metrykaPracownika/daneEwidencyjne/@plec", "M");
		k.ustaw("metrykaPracownika/infNiepelnospr/@normUmiarkowany", "30");
		k.ustaw("metrykaPracownika/zatrudnienieRef/@okresZatr", "30");
		k.ustaw("metrykaPracownika/zatrudnienieRef/@pracEmerytalne", "100,00");
		k.kliknij("Zapisz");
		assertTrue(k.plik("robocze", "infup_").contains("pracEmerytalne=\"100,00\""));
		// The caption is matched exactly, HTML markup included.
		k.kliknij("<html><center>Dodaj WNU część II</center></html>");
		assertEquals("Firma Testowa Sp. z o.o.", k.wartosc("kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
		k.kliknij("Zapisz");
		assertTrue(k.plik("robocze", "wnuii_").contains("idTypu=\"29\""));
	}

	@Test
	void informacjaRocznaInfdrNaTrzechStronach() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.odpowiedzi.add("2024");
		k.kliknij("Nowy INFD-R");
		k.ustaw("daneInformacjiK/@okresSprawozdawczy", "12-2024");
		k.ustaw("daneInformacjiK/@dataWypelnienia", "2025-01-10");
		k.ustaw("infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu", "100,00");
		k.kliknij("Dalej");
		// entering the second-to-last page copies the period of INF-D-Kz into INF-D-R
		assertEquals("12-2024", k.wartosc("daneInformacji/@okresSprawozdawczy"));
		k.ustaw("daneInformacji/@dataWypelnienia", "2025-01-10");
		k.kliknij("Dalej");
		k.kliknij("<html><center>Odłóż do edycji</center></html>");
		String infdr = k.plik("robocze", "infdr_");
		assertTrue(infdr.contains("czyINFDR=\"T\"") && infdr.contains("wersjaTypu=\"3\"") && infdr.contains("kosztyDodUrlopu=\"100,00\""), infdr);
	}

	@Test
	void zalacznikInfoppNaCzterechStronach() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		// The "T" statement on aid received is what makes the attachment list offer INF-OPP.
		k.nowyWnd("01-2025", 1, "2025-02-10", "T");
		k.kliknij("Załączniki");
		k.kliknij("Dodaj INF-OPP");
		// part E and the statement follow the WN-D's statements on aid
		assertEquals("T", k.wartosc("daneInformacji/@zalaczaCzescE"));
		k.ustaw("kartaPracodawcy/daneEwidencyjne/@dataUtworzenia", "2010-01-01");
		k.ustaw("kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", "Firma Testowa");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@formaPrawna", "2");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "0");
		k.kliknij("Dalej");
		for (String b : "1 2 3 4 5a 5b 5c 5d 5e 5f 5g 5h 5i 7".split(" "))
			k.ustaw("czescBv2/@b" + b, "N");
		k.ustaw("czescCv2/@c1", "N");
		for (String d : "1 2 3 4 5 6 7 8 8a".split(" "))
			k.ustaw("czescD/@d" + d, "N");
		for (String f : new String[] { "spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu",
				"spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu", "podlegaZbiorowemuPostepowaniuWZwiazkuZNiewyplacalnoscia",
				"nadalPodlegaRestrukturyzacji", "przekroczonyWskaznikKapitaluObcegoOrazPokryciaOdsetekDoEBITDA" })
			k.ustaw("czescF/@" + f, "N");
		for (String f : "opisPrzedsiewziecia lokalizacja cele etapy inneInformacje".split(" "))
			k.ustaw("czescB/@" + f, "opis");
		k.kliknij("Dalej");
		// with part E attached the aid list is the last page, and the form is saved from it
		k.kliknij("Zapisz");
		String infopp = k.plik("robocze", "infopp_");
		assertTrue(infopp.contains("idTypu=\"93\"") && infopp.contains("wersjaTypu=\"4\"") && infopp.contains("b7=\"N\""), infopp);
	}

	@Test
	void informacjaRocznaInfurNaTrzechStronach() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.odpowiedzi.add("2024");
		k.kliknij("Nowy INFU-R");
		k.ustaw("daneInformacjiK/@okresSprawozdawczy", "12-2024");
		k.ustaw("daneInformacjiK/@dataWypelnienia", "2025-01-10");
		k.kliknij("Dalej");
		k.ustaw("daneInformacji/@dataWypelnienia", "2025-01-10");
		k.kliknij("Dalej");
		k.kliknij("<html><center>Odłóż do edycji</center></html>");
		// INFU-R is saved under the infdr_ prefix as well and is told apart from INFD-R by
		// czyINFDR="N".
		String infur = k.plik("robocze", "infdr_");
		assertTrue(infur.contains("czyINFDR=\"N\"") && infur.contains("okresSprawozdawczy=\"12-2024\""), infur);
	}

	@Test
	void zalacznikInfoprDlaDzialalnosciRybackiej() throws Exception {
		// The employer's pkd is replaced through the override pairs before start.
		k = KlientTestowy.uruchom(katalog, "pkd", "0311Z");
		k.zaloguj();
		k.nowyWnd("01-2025", 1, "2025-02-10", "T");
		k.kliknij("Załączniki");
		k.kliknij("Dodaj INF-OPR");
		k.ustaw("kartaPracodawcy/daneEwidencyjne/@dataUtworzenia", "2010-01-01");
		k.ustaw("kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", "Firma Testowa");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@formaPrawna", "2");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "0");
		k.ustaw("czescBv2/@rDzInna", "T");
		k.ustaw("czescCv2/@c1", "N");
		k.kliknij("Dalej");
		k.kliknij("Zapisz");
		String infopr = k.plik("robocze", "infopr_");
		assertTrue(infopr.contains("idTypu=\"100\"") && infopr.contains("rDzInna=\"T\""), infopr);
	}

	@Test
	void informacjaInfdTylkoDlaOkresowDo2007ZZalacznikiemInfdz() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.kliknij("Nowy INF-D");
		k.ustaw("daneInformacji/@okresSprawozdawczy", "01-2008");
		k.ustaw("daneInformacji/@dataWypelnienia", "2008-02-10");
		k.ustaw("daneInformacji/@liczbaINFDP", "1");
		k.ustaw("daneInformacji/@liczbaINFDZ", "1");
		k.ustaw("daneInformacji/@imieNazwiskoOsobyPodpisujacej", "Jan Kowalski");
		k.kliknij("Zapisz");
		// Period 01-2008 is refused with a message and no file is written. 12-2007 is then
		// accepted.
		assertTrue(k.komunikaty.get(0).contains("Dla okresów od stycznia 2008 r. nie obowiązuje dokument INF-D."), k.komunikaty.toString());
		assertTrue(k.pliki("robocze").isEmpty());
		k.ustaw("daneInformacji/@okresSprawozdawczy", "12-2007");
		k.kliknij("Zapisz");
		String infd = k.plik("robocze", "infd_");
		assertTrue(infd.contains("idTypu=\"3\"") && infd.contains("okresSprawozdawczy=\"12-2007\""), infd);

		k.kliknij("Załączniki");
		k.kliknij("<html><center>Dodaj INF-D-Z</center></html>");
		// The INF-D-Z takes its period from its main INF-D.
		assertEquals("12-2007", k.wartosc("daneInformacji/@okresSprawozdawczy"));
		k.ustaw("daneInformacji/@nrKolejny", "1");
		k.ustaw("daneInformacji/@dataWypelnienia", "2008-02-10");
		k.ustaw("daneInformacji/@imieNazwiskoOsobyPodpisujacej", "Jan Kowalski");
		k.kliknij("Zapisz");
		String infdz = k.plik("robocze", "infdz_");
		// (?s) lets .* span line breaks. The INF-D-Z must point at this id through
		// idDokumentuGlownegoTemp.
		String idInfd = infd.replaceAll("(?s).*idDokumentuTemp=\"([^\"]+)\".*", "$1");
		assertTrue(infdz.contains("idTypu=\"4\"") && infdz.contains("nrKolejny=\"1\"")
				&& infdz.contains("idDokumentuGlownegoTemp=\"" + idInfd + "\""), infdz);
	}
}
