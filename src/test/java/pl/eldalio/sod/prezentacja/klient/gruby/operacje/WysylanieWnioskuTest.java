package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.ILogBledow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDatyFiltr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WyborDokumentuNad;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * A WN-D with its INF-D-P sent with the vendor signature to the SOAP stand-in; then the jobs of a
 * sent document: a correction carrying the chosen attachments, a correction imported for the sent WN-D chosen,
 * Status OnLine; a server error shown.
 */
class WysylanieWnioskuTest {

	@TempDir
	File katalog;

	KlientTestowy k;

	@BeforeEach
	void wyslanyWniosek() throws Exception {
		k = KlientTestowy.uruchom(katalog);
		k.zaloguj();
		k.nowyWnd("01-2025", 1, "2025-02-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak", "N");
		k.kliknij("Powrót");
		k.kliknij("<html><center>Wyślij z podpisem PFRON</center></html>");
		k.czekajNa(() -> k.pliki("wyslane/01-2025").size() == 2);
		assertEquals(2, k.pliki("wyslane/01-2025").size(), k.ekran());
		assertEquals(2, new File(k.daneSerwera, "odebrane/" + KlientTestowy.LOGIN).list().length);
		assertTrue(k.plik("wyslane/01-2025", "wnd6_").contains("typPodpisu=\"PX\""));
	}

	@AfterEach
	void zamknij() throws Exception {
		k.zamknij();
	}

	@Test
	void korektaZeSkopiowanymZalacznikiem() throws Exception {
		k.listaWnd("2025", 1);
		k.wybierz(0);
		k.kliknij("Utwórz korektę");
		k.kliknij("Odśwież");
		k.kliknij("<html>Zaznacz<br>wszystkie</html>");
		k.kliknij("<html>Kopiuj do<br>&nbsp;&nbsp;korekty</html>");
		k.czekajNa(() -> k.pliki("robocze").size() == 1);
		String infdp = k.plik("robocze", "infdp_");
		assertTrue(infdp.contains("rodzajInformacji=\"K\"") && infdp.contains("pesel=\"44051401359\""), infdp);
		assertEquals("K", k.wartosc("daneInformacji/@rodzajInformacji"));
	}

	@Test
	void bladSerweraPokazanyAWniosekZostajeWRoboczych() throws Exception {
		new File(k.daneSerwera, "pracodawcy/" + KlientTestowy.LOGIN + ".cer").delete();
		k.nowyWnd("02-2025", 1, "2025-03-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak", "N");
		k.kliknij("Powrót");
		k.kliknij("<html><center>Wyślij z podpisem PFRON</center></html>");
		k.czekajNa(() -> k.komunikaty.stream().anyMatch(m -> m.contains("Nieznany login")));
		assertTrue(k.komunikaty.contains("Błędy wywołania metody:\nNieznany login " + KlientTestowy.LOGIN + "\n\nPlik został zapisany na dysku."),
				k.komunikaty.toString());
		assertTrue(k.plik("robocze", "wnd6_").contains("okresSprawozdawczy=\"02-2025\""));
		assertEquals(2, k.pliki("wyslane/01-2025").size());
	}

	@Test
	void wyslanyDokumentNiesieSkroconaNazwePracodawcy() throws Exception {
		DaneGlobalne.parametryPrac.ustawParametr("nonProfit", "N");
		k.nowyWnd("02-2025", 1, "2025-03-10");
		k.kliknij("Załączniki");
		k.nowyInfdp(1, "44051401359", "Nowak", "N");
		k.kliknij("Powrót");
		k.kliknij("<html><center>Wyślij z podpisem PFRON</center></html>");
		k.czekajNa(() -> k.pliki("wyslane/02-2025").size() == 2);
		for (File f : new File(k.daneSerwera, "odebrane/" + KlientTestowy.LOGIN).listFiles()) {
			String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			assertTrue(xml.contains("nazwaPracodawcy=\"Firma Testowa\""), xml);
		}
	}

	@Test
	void importKorektyZWyboremDokumentuKorygowanego() throws Exception {
		k.listaWnd("2025", 1);
		k.wybierz(0);
		k.kliknij("Utwórz korektę");
		k.kliknij("Odśwież");
		k.kliknij("<html>Zaznacz<br>wszystkie</html>");
		k.kliknij("<html>Kopiuj do<br>&nbsp;&nbsp;korekty</html>");
		k.czekajNa(() -> k.pliki("robocze").size() == 1);
		// the correction form is filled anew
		k.ustaw("daneInformacji/@liczbaINFDP", "1");
		for (String poz : new String[] { "wOkresieOgolem", "biezacyOkresOgolem", "poprzedzajacyOkresOgolem" })
			k.ustaw("stanZatrudnienia/@" + poz, "10,000");
		for (String poz : new String[] { "wOkresieNiepelnosprawni", "biezacyOkresNiepelnosprawni", "poprzedzajacyOkresNiepelnosprawni" })
			k.ustaw("stanZatrudnienia/@" + poz, "4,000");
		k.ustaw("kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP", "T");
		k.ustaw("kartaPracodawcy/rachunekBankowy/@nrRachunku", "61109010140000071219812874");
		// the import asks for one of the statements on aid
		k.ustaw("oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "T");
		k.kliknij("Zapisz");
		k.czekajNa(() -> k.pliki("robocze").size() == 2);
		assertEquals(2, k.pliki("robocze").size(), k.ekran());
		File imp = new File(k.baza, "import");
		imp.mkdirs();
		for (String n : k.pliki("robocze"))
			Files.move(new File(k.baza, "robocze/" + n).toPath(), new File(imp, n.startsWith("wnd6_") ? "wnd6_1.xml" : "infdp8_1_1.xml").toPath());
		k.kliknij("Przebudowanie indeksu");
		k.kliknij("Import z pliku");
		k.zaznaczWszystkie();
		k.kliknij("OK");
		// the correction asks which sent WN-D it corrects
		k.czekajNa(() -> KlientTestowy.komponenty().stream().anyMatch(c -> c instanceof WyborDokumentuNad));
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof JList && SwingUtilities.getAncestorOfClass(WyborDokumentuNad.class, c) != null)
					((JList<?>) c).setSelectedIndex(0);
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())
						&& SwingUtilities.getAncestorOfClass(WyborDokumentuNad.class, c) != null)
					((AbstractButton) c).doClick();
		});
		k.czekajNa(() -> k.pliki("robocze").size() == 2);
		String wyslany = k.plik("wyslane/01-2025", "wnd6_");
		String idWyslanego = wyslany.replaceAll("(?s).*idDokumentuTemp=\"([^\"]*)\".*", "$1");
		String korekta = k.plik("robocze", "wnd6_");
		assertTrue(korekta.contains("idTypu=\"9\"") && korekta.contains("idDokumentuGlownegoTemp=\"" + idWyslanego + "\""), korekta);
	}

	@Test
	void listaWyslanychZDataOdBezDatyDo() throws Exception {
		k.listaWnd("2025", 1);
		assertEquals(1, k.wiersze().size(), k.ekran());
		// sent from tomorrow on, with no end date: the WN-D sent today is left out
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : KlientTestowy.komponenty())
				if (c instanceof CLWyborDatyFiltr && c.isShowing())
					((CLWyborDatyFiltr) c).ustawWartosc(((CLWyborDatyFiltr) c).dajWartosc().endsWith("-01-01") ? LocalDate.now().plusDays(1).toString() : "");
		});
		k.kliknij("Odśwież");
		assertEquals(0, k.wiersze().size(), k.ekran());
	}

	@Test
	void statusOnLineOtwieraPortalZTypemIOkresem() throws Exception {
		List<String> log = new ArrayList<String>();
		Logger.getLogger(ILogBledow.class.getName()).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				log.add(String.valueOf(e.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		k.listaWnd("2025", 1);
		k.wybierz(0);
		k.kliknij("Status OnLine");
		String adres = "http://localhost:" + k.serwer.port() + "/LogujPracodawce.html?tryb=1&idTypu=8&okres=01-2025";
		assertTrue(log.contains(adres), log.toString());
	}
}
