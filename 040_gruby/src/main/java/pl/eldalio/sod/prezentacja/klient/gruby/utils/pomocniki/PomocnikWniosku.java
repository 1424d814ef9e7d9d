package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IDaneGotowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelPomocInfopdm;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelPomocInfopdr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelPomocInfopr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.EBlednaOdpowiedzSOAP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class PomocnikWniosku {
    private static final String PODPIS_KATALOG = "podpis";
	private static final String WYSLANE_KATALOG = "wyslane";
	private static final String ROBOCZE_KATALOG = "robocze";
	private static final String IMPORT_KATALOG = "import";
	private static final String WYDRUKI_KATALOG = "wydruki";
	private static final String SLOWNIKI_KATALOG = "slowniki";

	private static String dataNadania = null;

	public static String dajDateNadania() {
		if (dataNadania != null)
			return dataNadania;

		return "";
	}

	/**
	 * Sprawdza poprawnosc daty zapisanej w celu ustalenia okresu sprawozdawczego
	 * (miesiac-rok).
	 */
	public static boolean czyPoprawnaData(String data) {
		if (data != null && data.matches("([0]{1}[1-9]{1}-[2]{1}[0]{1}[0-9]{2})|([1]{1}[0-2]{1}-[2]{1}[0]{1}[0-9]{2})")) {
			return true;
		} else {
			DaneGlobalne.dajKomDlg().pokaz("Nieprawidłowy okres sprawozdawczy.",
					0, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy okres sprawozdawczy.", 0, null);
			return false;
		}
	}

	/**
	 * Sprawdza poprawnosc kwartalu i roku zapisanego w celu ustalenia okresu
	 * sprawozdawczego.
	 */
	public static boolean czyPoprawnyKwartal(String data) {
		if (data != null && data.matches("[1-4]{1}-[2]{1}[0]{1}[0-9]{2}")) {
			return true;
		} else {
			DaneGlobalne.dajKomDlg().pokaz("Nieprawidłowy okres sprawozdawczy.",
					0, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy okres sprawozdawczy.", 0, null);
			return false;
		}
	}

	public static void utworzObiekt(Document doc, String xPath, String wartosc) {
		if (xPath == null || doc == null || wartosc == null) {
			DaneGlobalne.dajLogBld().dodajBlad("UtworzObiekt - atgumenty == null", 1, null);
			return;
		}

		StringTokenizer st = new StringTokenizer(xPath, "/");
		Node wezel = doc;
		Node wezelPoprzedni;

		while (st.hasMoreTokens()) {
			String nazwaWezla = st.nextToken();

			if ("".equals(nazwaWezla)) {
				nazwaWezla = "/";
			}

			try {
				wezelPoprzedni = wezel;

				int poz = nazwaWezla.indexOf('[');

				if (poz > -1) {
					String nazwa = nazwaWezla.substring(0, poz);
					String indeks = nazwaWezla.substring(poz + 1);

					indeks = indeks.substring(0, indeks.length() - 1);

					int idx = Integer.parseInt(indeks);

					if (XPathAPI.selectNodeList(wezelPoprzedni, nazwa).getLength() >= idx) {
						wezel = XPathAPI.selectNodeList(wezelPoprzedni, nazwa).item(idx - 1);
					} else {
						wezel = null;
					}
				} else {
					wezel = XPathAPI.selectSingleNode(wezelPoprzedni, nazwaWezla);
				}

				if (wezel == null) {
					if (nazwaWezla.charAt(0) == '@') {
						wezel = doc.createAttribute(nazwaWezla.substring(1));
						wezelPoprzedni.getAttributes().setNamedItem(wezel);
					} else {
						if (poz > -1) {
							String nazwa = nazwaWezla.substring(0, poz);
							String indeks = nazwaWezla.substring(poz + 1);

							indeks = indeks.substring(0, indeks.length() - 1);

							int idx = Integer.parseInt(indeks);

							for (int i = 0; i < idx; i++) {
								if (XPathAPI.selectNodeList(wezelPoprzedni, nazwa).getLength() <= i) {
									wezelPoprzedni.appendChild(doc.createElement(nazwa));
								}
							}

							wezel = XPathAPI.selectNodeList(wezelPoprzedni, nazwa).item(idx - 1);

							if (wezel == null) {
								throw new Exception("Blad w procedurze tworzenia DOM: " + nazwaWezla);
							}
						} else {
							wezel = doc.createElement(nazwaWezla);
							wezelPoprzedni.appendChild(wezel);
						}
					}
				}
			} catch (Exception e) {
				DaneGlobalne.dajLogBld().dodajBlad("utworzObiekt()", 1, e);
				return;
			}
		}

		if (wezel.getNodeType() == Node.ATTRIBUTE_NODE) {
			wezel.setNodeValue(wartosc);
		} else {
			st = new StringTokenizer(wartosc, "\n");

			while (st.hasMoreTokens()) {
				wezel.appendChild(doc.createTextNode(st.nextToken()));
			}
		}
	}

	public static Document stworzDOM(CLObszarPrzewijalny[] strony) {
		Document doc;
		try {
			doc = (new DocumentBuilderFactoryImpl()).newDocumentBuilder().newDocument();

			przechodzenieKontrolek(new IPrzechodzenie() {
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola)) {
						return;
					}

					IWartoscPola iww = (IWartoscPola) iw;

					utworzObiekt(doc, iww.dajXpath(), iww.dajWartosc());
				}
			}, strony);
		} catch (ParserConfigurationException e) {
			DaneGlobalne.dajLogBld().dodajBlad("stworzDOM()", 1, e);
			return null;
		}

		return doc;
	}

	public static String stworzXML(Element wniosek) {
		OutputFormat format = new OutputFormat(wniosek.getOwnerDocument(), "UTF-8", false);
		XMLSerializer xs = new XMLSerializer(format);
		StringWriter sw = new StringWriter();

		xs.setOutputCharStream(sw);

		try {
			xs.serialize(wniosek);

			sw.close();
		} catch (IOException e) {
			DaneGlobalne.dajLogBld().dodajBlad("stworzXML()", 1, e);
		}

		try {
			return new String(sw.getBuffer().toString());
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("stworzXML()", 1, e);
			return null;
		}
	}

	public static void wczytajDane(Document doc, CLObszarPrzewijalny[] strony) {
		przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				final IWalidacjaCheckBoxa[] walid = new IWalidacjaCheckBoxa[1];

				walid[0] = null;

				if (!(iw instanceof IWartoscPola)) {
					return;
				}

				IWartoscPola iww = (IWartoscPola) iw;
				try {
					String xpa = iww.dajXpath();
					Node n = PomocnikXPath.dajWezel(doc, xpa);

					String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
					
					// Pole wielkoscPracodawcy nie jest wypelniane dla wniosku INFOPP
					if (n != null && !(String.valueOf(WniosekINFOPP.dajTypWniosku()).equals(idTypu) && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy".equals(xpa))) {
						if (n.getNodeType() == Node.ELEMENT_NODE) {
							iww.ustawWartosc(n.getFirstChild().getNodeValue());
						} else {
							iww.ustawWartosc(n.getNodeValue());
						}
					}
				} catch (Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad("wywolaj()", 1, e);
				}

				if (walid[0] != null) {
					walid[0].walidujCheckBoxa();
				}
			}
		}, strony);

		DaneGlobalne.biezacyWniosek.ustawDOM(doc);
	}

	public static DaneDodatkowe wczytajDane(String filename, CLObszarPrzewijalny[] strony) throws ENiewaznyIndeks {
		try {
			File file = new File(filename);

			DaneGlobalne.dajLogBld().loguj("wczytajDane() plik=" + file.getAbsolutePath());

			FileInputStream fis = new FileInputStream(filename);
			DOMParser dp = new DOMParser();
			dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dp.parse(new InputSource(fis));
			wczytajDane(dp.getDocument(), strony);
			return dajDaneDodatkowe(dp.getDocument());
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("wczytajDane()", 1, e);
			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - wczytaj dane",
					0, e);
			throw new ENiewaznyIndeks("Nie znaleziono pliku na dysku.\nNależy wykonać przebudowanie indeksu.");
		}
	}

	public static DaneDodatkowe wczytajDane(String filename, CLObszarPrzewijalny[] strony, IDaneGotowe callback) throws ENiewaznyIndeks {
		try {
			FileInputStream fis = new FileInputStream(filename);
			DOMParser dp = new DOMParser();
			dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dp.parse(new InputSource(fis));
			Document doc = dp.getDocument();
			if (callback != null) {
				callback.daneGotowe(doc);
			}
			wczytajDane(doc, strony);
			return dajDaneDodatkowe(dp.getDocument());
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("wczytajDane()", 1, null);
			DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - wczytaj dane",
					0, e);
			throw new ENiewaznyIndeks("Nie znaleziono pliku na dysku.\nNależy wykonać przebudowanie indeksu.");
		}
	}

	public static DaneDodatkowe dajDaneDodatkowe(Document document) {
		DaneDodatkowe dd = new DaneDodatkowe();
		for (int i = 0; i < DaneDodatkowe.elementy.length; i++) {
			String xpath = DaneDodatkowe.elementy[i];
			String wartosc = PomocnikDOM.dajWartosc(document, xpath);
			if (wartosc != null) {
				dd.put(xpath, wartosc);
			}
		}
		return dd;
	}
	
	public static void przechodzenieKontrolek(IPrzechodzenie doWywolania, CLObszarPrzewijalny strona) {									
		if (doWywolania == null || strona == null) {
			return;
		}		
		Component[] panele = strona.getComponents();
		for (int nrPanela = 0; nrPanela < panele.length; nrPanela++) {												
			if (panele[nrPanela] instanceof JPanel) {				
				Component[] sekcje = ((JPanel) panele[nrPanela]).getComponents();
				for (int nrSekcji = 0; nrSekcji < sekcje.length; nrSekcji++) {							
					if (sekcje[nrSekcji] instanceof JPanel) {						
						Component[] kontrolki = ((JPanel) sekcje[nrSekcji]).getComponents();
						for (int nrKontrolki = 0; nrKontrolki < kontrolki.length; nrKontrolki++) {
							if (kontrolki[nrKontrolki] instanceof IWartoscPola) {								
								IWartoscPola iw = (IWartoscPola) kontrolki[nrKontrolki];
								doWywolania.wywolaj(iw);
							}
							if (kontrolki[nrKontrolki] instanceof CLPanel) {
								Component[] iwTab = ((CLPanel) kontrolki[nrKontrolki]).dajKomponenty();
								for (int nr = 0; nr < iwTab.length; nr++) {
									doWywolania.wywolaj((IWartoscPola) iwTab[nr]);
								}
							}
							if (kontrolki[nrKontrolki] instanceof CLPanel2) {
								Component[] iwTab = ((CLPanel2) kontrolki[nrKontrolki]).dajKomponenty();
								for (int nr = 0; nr < iwTab.length; nr++) {
									doWywolania.wywolaj((IWartoscPola) iwTab[nr]);
								}
							}
							if (kontrolki[nrKontrolki] instanceof CLPanelPomocInfopdr) {
								Component[] iwTab = ((CLPanelPomocInfopdr) kontrolki[nrKontrolki]).dajKomponenty();
								for (int nr = 0; nr < iwTab.length; nr++) {
									doWywolania.wywolaj((IWartoscPola) iwTab[nr]);
								}
							}
							if (kontrolki[nrKontrolki] instanceof CLPanelPomocInfopdm) {
								Component[] iwTab = ((CLPanelPomocInfopdm) kontrolki[nrKontrolki]).dajKomponenty();
								for (int nr = 0; nr < iwTab.length; nr++) {
									doWywolania.wywolaj((IWartoscPola) iwTab[nr]);
								}
							}
							if (kontrolki[nrKontrolki] instanceof CLPanelPomocInfopr) {
								Component[] iwTab = ((CLPanelPomocInfopr) kontrolki[nrKontrolki]).dajKomponenty();
								for (int nr = 0; nr < iwTab.length; nr++) {
									doWywolania.wywolaj((IWartoscPola) iwTab[nr]);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public static void przechodzenieKontrolekWal (IPrzechodzenie doWywolania, CLObszarPrzewijalny strona) {
				
		if (doWywolania == null || strona == null)
			return;
		
		Component[] panele = strona.getComponents();
		
		for (int nrPanela = 0; nrPanela < panele.length; nrPanela++) {
					
			if (panele[nrPanela] instanceof JPanel == false)
				continue;
			
			Component[] sekcje = ((JPanel) panele[nrPanela]).getComponents();
			
			for (int nrSekcji = 0; nrSekcji < sekcje.length; nrSekcji++) {
				
				if (sekcje[nrSekcji] instanceof JPanel == false)
					continue;
				
				Component[] kontrolki = ((JPanel) sekcje[nrSekcji]).getComponents();
				
				for (int nrKontrolki = 0; nrKontrolki < kontrolki.length; nrKontrolki++) {
					
					if (kontrolki[nrKontrolki] instanceof IWalidacja) {
						
						IWalidacja iw = (IWalidacja) kontrolki[nrKontrolki];
						
						doWywolania.wywolaj(iw);
					}

				}
			}
		}
	}

	public static void przechodzenieKontrolek(IPrzechodzenie doWywolania, CLObszarPrzewijalny[] strony) {
		if (doWywolania == null || strony == null) {
			return;
		}

		for (int i = 0; i < strony.length; i++) {
			przechodzenieKontrolek(doWywolania, strony[i]);
		}
	}
	
	public static void przechodzenieKontrolekWal (IPrzechodzenie doWywolania, CLObszarPrzewijalny[] strony) {
			
		if (doWywolania == null || strony == null)
			return;
		
		for (int i = 0; i< strony.length; i++) {
			
			przechodzenieKontrolekWal(doWywolania, strony[i]);
		}
	}

	public static String wywolajSoapWyslijWniosek(String pytanie)
			throws EBlednaOdpowiedzSOAP {
		String odpowiedz = null;
		try {
		DaneGlobalne.dajLogBld().loguj("[wyslijWniosek] pytanie=" + pytanie);
			odpowiedz = PomocnikSOAP.wyslijPytanie(DaneGlobalne.parametryKonf.dajParametr("serwer"),
					"wyslijWniosek", pytanie);
		DaneGlobalne.dajLogBld().loguj("[wyslijWniosek] pytanie=" + pytanie);
			if (odpowiedz == null) {
				throw new EBlednaOdpowiedzSOAP(
						"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem.\n"
								+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
			}
			return odpowiedz;
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 2, null);
			throw new EBlednaOdpowiedzSOAP(
					"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem.\n"
							+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
		}

	}
	
	public static String wywolajSoapWyslijWniosekZip(String pytanie, JProgressBar progress)
			throws EBlednaOdpowiedzSOAP {
		String odpowiedz = null;
		try {
			odpowiedz = PomocnikZIP.wyslijPaczkeZip(DaneGlobalne.parametryKonf.dajParametr("serwer"),
					"wyslijWniosek", pytanie, progress);
			if (odpowiedz == null) {
				throw new EBlednaOdpowiedzSOAP(
						"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem.\n"
								+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
			}
			return odpowiedz;
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(), 2, null);
			throw new EBlednaOdpowiedzSOAP(
					"Nie można połączyć się z serwerem. Sprawdź połączenie z Internetem.\n"
							+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n");
		}

	}

	public static Document stworzDOM(String xml) {
		StringReader reader = new StringReader(xml);
		DOMParser parser = new DOMParser();
		Document doc = null;
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(reader));
			doc = parser.getDocument();
		} catch (Exception e) {
		}

		return doc;
	}

}
