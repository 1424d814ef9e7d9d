package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.AppletGrubegoKlienta;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.SkladnicaTestowa;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.KatalogBazowyTestowy;
import stubs.gruby.SerwerSOAP;

/**
 * Send with the vendor signature: logujPracodawce with the signed serial, then wyslijWniosek
 * with a "PX" signed document; the server refuses a request without a valid ticket.
 */
class WysylanieSOAPTest {

	@TempDir
	File katalog;

	@Test
	void logowanieIWyslanieDokumentuPodpisanegoPX() throws Exception {
		SkladnicaTestowa skladnica = new SkladnicaTestowa(katalog, "tajne123");
		File dane = new File(katalog, "serwer");
		new File(dane, "pracodawcy").mkdirs();
		// The employer's certificate file is named after the login 12A3456B7 that is used for
		// nazwaLogowania and in the request.
		Files.write(new File(dane, "pracodawcy/12A3456B7.cer").toPath(), skladnica.certyfikat.getEncoded());
		SerwerSOAP serwer = new SerwerSOAP(dane);
		// 0 asks for any free port; port() reads back the one chosen.
		serwer.start(0);
		try {
			String adres = "http://localhost:" + serwer.port() + "/soap";
			// The anonymous subclass creates the directory before utworz writes parametry.xml into
			// it.
			KatalogBazowyTestowy.utworz(new File(katalog, "baza") {{ mkdirs(); }}, adres, "bezProxy", "T");
			DaneGlobalne.formularzGlowny = new AppletGrubegoKlienta();
			PodpisWiadomosci pw = new PodpisWiadomosci();
			DaneGlobalne.nazwaLogowania = "12A3456B7";
			// The certificate's serial is lowercased before it goes into the logujPracodawce
			// request.
			DaneGlobalne.sn = pw.dajSN("PFRONCERT", null).toLowerCase();
			DaneGlobalne.haslo = "tajne123";

			Document login = PomocnikWniosku.stworzDOM(PomocnikSOAP.wyslijPytanie(adres, "logujPracodawce", PomocnikWniosku.przygotujPytanie()));
			assertEquals("0", PomocnikDOM.dajWartosc(login, "/odpowiedz/bledy/blad/@kodBledu"));
			// This ticket goes into the bilet attribute of every later request.
			String bilet = PomocnikDOM.dajWartosc(login, "/odpowiedz/dane/pracodawca/@bilet");

			String tresc = "<tresc><daneInformacji okresSprawozdawczy=\"12-2007\"/></tresc>";
			// The PX signature covers the Base64 of the UTF-8 bytes of tresc, so the request must
			// carry tresc exactly as signed. T1 matches idDokumentuTemp.
			String podpis = pw.podpisz("PX", Base64.getEncoder().encodeToString(tresc.getBytes(StandardCharsets.UTF_8)),
					"tajne123", "PFRONCERT", null, "T1");
			// %s takes the ticket, so the same request can be sent with a good ticket and a bad
			// one.
			String pytanie = "<pytanie bilet=\"%s\" login=\"12A3456B7\" sposobTransmisji=\"W\"><parametry><dokument idTypu=\"3\" idDokumentuTemp=\"T1\">"
					+ tresc + "<podpisy><podpis podpis=\"" + podpis + "\" idPodpisujacego=\"12A3456B7\" typPodpisu=\"PX\"/></podpisy></dokument></parametry></pytanie>";

			Document wynik = PomocnikWniosku.stworzDOM(PomocnikWniosku.wywolajSoapWyslijWniosek(String.format(pytanie, bilet)));
			assertEquals("0", PomocnikDOM.dajWartosc(wynik, "/odpowiedz/bledy/blad/@kodBledu"));
			// The server stores the document as odebrane/login/idTypu_idDokumentuTemp.xml, here
			// 12A3456B7/3_T1.xml.
			assertTrue(new File(dane, "odebrane/12A3456B7/3_T1.xml").exists());

			Document odmowa = PomocnikWniosku.stworzDOM(PomocnikWniosku.wywolajSoapWyslijWniosek(String.format(pytanie, "zly-bilet")));
			// This is the same signed request with an unknown ticket, and it is refused with code
			// 20 instead of 0.
			assertEquals("20", PomocnikDOM.dajWartosc(odmowa, "/odpowiedz/bledy/blad/@kodBledu"));
		} finally {
			// The server is stopped in finally so its port is released even when an assertion
			// fails.
			serwer.stop();
		}
	}
}
