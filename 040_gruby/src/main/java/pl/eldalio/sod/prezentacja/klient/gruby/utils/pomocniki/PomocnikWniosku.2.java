package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.WersjaGK;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.EBlednaOdpowiedzSOAP;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.WysylanieWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.KopiowanieWnioskowDoPodpisu;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.Ustawienia;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikWniosku {
	private static String dataNadania = null;

	/**
	 * Funkcja dokanuje procedury logowania pracodawcy na serwerze.
	 * 
	 * @param pytanie
	 *            String z żądaniem które ma zostać wysłane do serwera.
	 * @return Dokument z odpowiedzią serwera, jeżeli zalogowanie pracodawcy
	 *         się powiodło.
	 * @throws EBlednaOdpowiedzSOAP
	 *             Gdy nie można połączyć się z serwerem lub serwer zwrócił
	 *             błędy.
	 */
	private static Document wywolajSoapLogujPracodawce(String pytanie) throws EBlednaOdpowiedzSOAP {
		String odpowiedz = null;
		DaneGlobalne.dajLogBld().loguj("[logujPracodawce] pytanie=" + pytanie);
		try {
			odpowiedz = PomocnikSOAP.wyslijPytanie(DaneGlobalne.parametryKonf.dajParametr("serwer"),
					"logujPracodawce", pytanie);
		} catch (Exception e) {
			throw new EBlednaOdpowiedzSOAP(
					"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem."
							+ "\nW przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
		}
		DaneGlobalne.dajLogBld().loguj("[logujPracodawce] odpowiedz=" + odpowiedz);

		if (odpowiedz == null) {
			throw new EBlednaOdpowiedzSOAP(
					"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem."
							+ "\nW przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
		} else {
			NodeList nl = null;
			Document doc = null;
			try {
				DOMParser dp = new org.apache.xerces.parsers.DOMParser();
				// Odpowiedź serwera nie może dociągać zewnętrznych encji ani DTD
				dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dp.parse(new InputSource(new StringReader(odpowiedz)));

				doc = dp.getDocument();
				nl = XPathAPI.selectNodeList(doc, "/odpowiedz//bledy/blad");
			} catch (Exception e) {
				throw new EBlednaOdpowiedzSOAP(
						"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem."
								+ "\nW przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
			}
			if (nl == null) {
				throw new EBlednaOdpowiedzSOAP(
						"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem."
								+ "\nW przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
			} else {
				Vector bledy = new Vector();
				for (int i = 0; i < nl.getLength(); i++) {
					NamedNodeMap atrybuty = nl.item(i).getAttributes();
					int kodBledu = PomocnikDOM.dajInt(atrybuty, "kodBledu", 0);
					if (kodBledu != 0) {
						bledy.add(PomocnikDOM.dajString(atrybuty, "opisBledu",
								"Błąd o kodzie " + kodBledu));
					}
				}

				if (bledy.size() != 0) {
					String kom = "";
					for (int i = 0; i < bledy.size(); i++) {
						kom = kom + (String) bledy.get(i) + "\n";
					}
					throw new EBlednaOdpowiedzSOAP("Błędy wywołania metody:\n" + kom);
				}
			}
			return doc;
		}
	}
	

	/**
	 * Wysyła wniosek SOAPem na serwer. Podstawowa funkcja wysłania
	 * wniosku.
	 * 
	 * @param wniosek
	 *            Obiekt wniosku do wysłania.
	 * @param strony
	 *            Strony kontrolek z których składa się wniosek (strony z
	 *            wnioskiem).
	 * @param glowny
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 * @param zmienStan
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 * @param typPodpisu
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 */
	public static void WyslijWniosek(CLWniosekAbstrakcyjny wniosek, CLObszarPrzewijalny[] strony,
			boolean glowny, boolean zmienStan, String typPodpisu) {
		WyslijWniosek(wniosek, strony, glowny, zmienStan, typPodpisu, true);
	}


	/**
	 * Wysyła wniosek SOAPem na serwer. Podstawowa funkcja wysłania
	 * wniosku.
	 * 
	 * @param wniosek
	 *            Obiekt wniosku do wysłania.
	 * @param strony
	 *            Strony kontrolek z których składa się wniosek (strony z
	 *            wnioskiem).
	 * @param glowny
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 * @param zmienStan
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 * @param typPodpisu
	 *            Jest parametrem przekazywanym do WysylanieWniosku().
	 * @param pobracCertyfikaty Jest parametrem przekazywanym do podpiszCertyfikatemKwalifikowanym().
	 */
	public static void WyslijWniosek(CLWniosekAbstrakcyjny wniosek, CLObszarPrzewijalny[] strony, boolean glowny, 
			boolean zmienStan, String typPodpisu, boolean pobracCertyfikaty) {
		
		if ("KX".equals(typPodpisu) && !podpiszCertyfikatemKwalifikowanym(wniosek, pobracCertyfikaty)) {
			wniosek.zapiszWniosek(false);
			KopiowanieWnioskowDoPodpisu.wyczyscKatalogPodpis();
			return;
		}
		
		String sposobTransmisji = "W";
		
		String pytanie = PomocnikWniosku.przygotujPytanie();
		if(pytanie == null) {
			return;
		}
		Document odpowiedz = null;
		try {
			odpowiedz = wywolajSoapLogujPracodawce(pytanie);
			if("".equals(sposobTransmisji)) {
				sposobTransmisji = "W";
			}
			dataNadania = dajDateSerwera(odpowiedz);
		} catch(EBlednaOdpowiedzSOAP e) {
			wniosek.zapiszWniosek(false);
			DaneGlobalne.dajKomDlg().pokaz(e.getMessage() + "\nPlik został zapisany na dysku.",
					1, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage() + "\nPlik został zapisany na dysku.", 0, e);
			return;
		}
		
		DaneGlobalne.bilet = PomocnikWniosku.dajBilet(odpowiedz);
		DaneGlobalne.idPracodawcy = PomocnikWniosku.dajIdPracodawcy(odpowiedz);
		DaneGlobalne.idOddzialu = PomocnikWniosku.dajIdOddzialu(odpowiedz);
		DaneGlobalne.dataSerwera = PomocnikWniosku.dajDateSerwera(odpowiedz);
		
		new WysylanieWniosku(DaneGlobalne.ramkaAppleta,wniosek,strony,glowny,zmienStan,sposobTransmisji,typPodpisu);
		if ("KX".equals(typPodpisu)) {
			KopiowanieWnioskowDoPodpisu.wyczyscKatalogPodpis();	
		}
	}
	
	/**
	 * Funkcja zwraca liczby załączników do danego wniosku.
	 * 
	 * @param idWniosku Identyfikator wniosku którego załączniki mają
	 *            zostać zliczone.
	 * @return Tablica o 10 pozycjach, gdzie każda pozycja zawiera liczbę
	 *         załączników dla konkretnego typu załącznika.
	 */
	public static int[] ileZalacznikow(final String idWniosku) {
		// Załączniki i ich indeksowanie w tabeli wynik.
		// 0 -> INFDP
		// 1 -> INFDZ
		// 2 -> INFUP
		// 3 -> INFUZ
		// 4 -> INFUA
		// 5 -> INFUG
		// 6 -> INFOPP
		// 7, 8 -> nie używane.
		// 9 -> INFOPR

		final int[] wynik = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		if (idWniosku == null) {
			return wynik;
		}

		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			public boolean znajdzPlik(DaneIndeksowe di) {

				if (di != null && idWniosku != null) {
					if (idWniosku.equals(di.dajIdDokumentuNad())) {
						if (WniosekINFDP.CzyToTenTyp(di.dajTyp())) {
							wynik[0]++;
						} else if (WniosekINFDZ.CzyToTenTyp(di.dajTyp())) {
							wynik[1]++;
						} else if (WniosekINFUP.CzyToTenTyp(di.dajTyp())) {
							wynik[2]++;
						} else if (WniosekINFUZ.CzyToTenTyp(di.dajTyp())) {
							wynik[3]++;
						} else if (WniosekINFUA.CzyToTenTyp(di.dajTyp())) {
							wynik[4]++;
						} else if (WniosekINFUG.CzyToTenTyp(di.dajTyp())) {
							wynik[5]++;
						} else if (WniosekINFOPP.CzyToTenTyp(di.dajTyp())) {
							wynik[6]++;
                        } else if (WniosekINFOPR.CzyToTenTyp(di.dajTyp())) {
                            wynik[9]++;
						}
					}
				}
				return true;
			}
		});
		return wynik;
	}

	/**
	 * Funkcja wstawia obiekt na podane miejsce w dokumencie lub ustawia
	 * już istniejący (nie zmienia go jeżeli ma taką samą wartość). Jeżeli
	 * wartosc jest nullem nie następuje nic (patrz utworzObiekt(),
	 * ustawWartosc()).
	 * 
	 * @param doc
	 *            Dokument do którego ma być wstawiony/ustawiony obiekt.
	 * @param xpath
	 *            Ścieżka XPath określająca miejsce w dokumencie.
	 * @param wartosc
	 *            Wartość tekstowa do wstawienia/ustawienia.
	 */
	public static void utworzLubUstaw(Document doc, String xpath, String wartosc) {
		if (wartosc == null || doc == null || xpath == null || "".equals(xpath)) {
			return;
		}
		String wyn = PomocnikDOM.dajWartosc(doc, xpath);
		if (wyn == null) {
			utworzObiekt(doc, xpath, wartosc);
		} else if (!wyn.equals(wartosc)) {
			PomocnikDOM.ustawWartosc(doc, xpath, wartosc);
		}
	}
	
	/**
	 * Zwraca bilet uzyskany z serwera.
	 * 
	 * @param doc Odpowiedź od serwera na żądanie logowania.
	 * @return Bilet przydzielony pracodawcy, lub null w przypadku braku biletu
	 *         bądź błędnej/nieudanej operacji.
	 */
	private static String dajBilet(Document doc) {
		if (doc == null) {
			return null;
		}
		return PomocnikDOM.dajWartosc(doc,
				"/odpowiedz/dane/pracodawca/@bilet");
	}

	/**
	 * Zwraca identyfikator pracodawcy zwrócony przez serwer.
	 * 
	 * @param doc Odpowiedź od serwera na żądanie logowania.
	 * @return Identyfikator pracodawcy, lub null w przypadku niepowodzenia
	 *         operacji.
	 */
	private static String dajIdPracodawcy(Document doc) {
		if (doc == null) {
			return null;
		}
		return PomocnikDOM.dajWartosc(doc,
				"/odpowiedz/dane/pracodawca/@idPracodawcy");
	}

	/**
	 * Zwraca identyfikator filii (oddzialu) zwrócony przez serwer.
	 * 
	 * @param doc Odpowiedź od serwera na żądanie logowania.
	 * @return Identyfikator oddzialu, lub null w przypadku niepowodzenia
	 *         operacji.
	 */
	private static String dajIdOddzialu(Document doc) {
		if (doc == null) {
			return null;
		}
		return PomocnikDOM.dajWartosc(doc,
				"/odpowiedz/dane/pracodawca/@idOddzialu");
	}

	/**
	 * Zwraca DATETIME który podał serwer w odpowiedzi na żądanie
	 * logowania.
	 * 
	 * @param doc
	 *            Odpowiedź serwera.
	 * @return Wartość daty systemowej serwera lub pusty ciąg znaków.
	 */
	private static String dajDateSerwera(Document doc) {
		if (doc == null) {
			return "";
		}
		return PomocnikDOM.dajWartosc(doc,
				"/odpowiedz/dane/pracodawca/@dataSerwera");
	}

	/**
	 * Przygotowuje żądanie SOAP logowania pracodawcy do serwera.
	 * 
	 * @return Obiekt żądania logowania w postaci XML lub null w przypadku
	 *         nieudanej operacji.
	 */
	public static String przygotujPytanie() {
		HtParametry parametry = new HtParametry() {
			protected void inicjalizacja() {
			}
		};
		InputStream is = DaneGlobalne.formularzGlowny.getClass()
				.getResourceAsStream("/logujPracodawceRequest.xml");
		DOMParser parser = new DOMParser();
		try {
			parser.parse(new InputSource(is));
			Document doc = parser.getDocument();
			PomocnikDOM.ustawWartosc(doc, "/pytanie/@login",
					DaneGlobalne.nazwaLogowania);
			PomocnikDOM.ustawWartosc(doc, "/pytanie/@sn",
					DaneGlobalne.sn);
			
			PomocnikDOM.ustawWartosc(doc, "/pytanie/@wersja", WersjaGK.dajWersjeLokalna());

			// Hasło to podpis numeru seryjnego (Base64) zapisany szesnastkowo
			Base64 base64 = new Base64();
			String snb64 = base64.encodeToString(DaneGlobalne.sn.getBytes());
			String snb64spc = snb64.replaceAll(System.getProperty("line.separator", "\n"), " ");
			
			PodpisWiadomosci pw = new PodpisWiadomosci();
			String podpisB64spc = pw.podpisz("P", snb64spc, DaneGlobalne.haslo, "PFRONCERT", null, null);
			String podpisB64 = podpisB64spc.replaceAll(" ", System.getProperty("line.separator", "\n"));
			
			String podpisHEX = Ustawienia.bytesToHexStr(base64.decode(podpisB64));
			
			Node haslo = PomocnikXPath.dajWezel(doc,  "/pytanie/@haslo");
			haslo.setNodeValue(podpisHEX);
			
			Node kanal = PomocnikXPath.dajWezel(doc,  "/pytanie/@kanal");
			kanal.setNodeValue((String) parametry.get("/wniosek/pytanie/@kanal"));
			
			OutputFormat format = new OutputFormat(doc, "UTF-8", false);
			XMLSerializer xs = new XMLSerializer(format);
			StringWriter sw = new StringWriter();
			xs.setOutputCharStream(sw);
			xs.serialize(doc);
			sw.close();
			return sw.toString();
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("przygotujPytanie()", 1, e);
		}
		return null;
	}

	/**
	 * Procedura wypełnia pola kontrolek danymi konfiguracyjnymi oraz
	 * imieniem i nazwiskiem osoby podpisującej.
	 */
	public static void wypelnijDanymiKonfiguracyjnymi() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			Map<String, String> par = DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych();

			public void wywolaj(IWolacz iw) {
				if (par == null) {
					return;
				}
				if (iw instanceof IWartoscPola) {
					IWartoscPola iww = (IWartoscPola) iw;
					String atrybut = (String) par.get(iww.dajXpath());
					if (atrybut != null) {
						iww.ustawWartosc(DaneGlobalne.parametryPrac.dajParametr(atrybut));
					}
					
					if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej".equals(iww.dajXpath())) {
						iww.ustawWartosc(new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
					}

					if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej".equals(iww.dajXpath())) {
						iww.ustawWartosc(new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
					}
				}
			}
		}, DaneGlobalne.cc.strony);
	}
	
	public static File dajPlik(String plik) {
		return new File(dajKatalogRoboczy().getAbsolutePath() + "\\" + plik);
	}


	public static Document wersjaInfdz2na1(Document dokument) {
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", "");
		
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}

	public static Document wersjaInfdz1na2(Document dokument) {
		PomocnikWniosku
				.utworzObiekt(dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy",
						"");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", "");

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}

	public static Document wersjaInfdp2na1(Document dokument) {
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny");

		PomocnikWniosku.utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia", "");

		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas", "2");

		PomocnikWniosku.utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne", "0,00");
		PomocnikWniosku.utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS", "0,00");
		PomocnikWniosku.utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		PomocnikWniosku.utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");

		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");

		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}
}
