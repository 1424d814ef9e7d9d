package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.ILogBledow;

/**
 * A WN-D with its INF-D-P sent with the vendor signature to the SOAP stand-in; then the jobs of a
 * sent document: a correction carrying the chosen attachments, Status OnLine; a server error shown.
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
