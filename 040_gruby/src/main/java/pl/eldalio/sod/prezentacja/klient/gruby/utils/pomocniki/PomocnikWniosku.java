/*
 * Static helpers for applications edited in the Swing client. They copy values between form
 * controls and a DOM document, matching each control by its own XPath. They also read application
 * files, log the employer in, send applications over SOAP, query the attachment index and migrate
 * documents between type versions. przechodzenieKontrolek walks pages, panels, sections and fields
 * and calls a callback for each field; stworzDOM, wczytajDane, ustawWartosci and
 * wypelnijDanymiKonfiguracyjnymi rely on it. Sending stores session data in DaneGlobalne and in
 * dataNadania, and logs in before WysylanieWniosku is created.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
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
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;
import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.WersjaGK;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.WysylanieWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.KopiowanieWnioskowDoPodpisu;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.Ustawienia;
import java.util.Hashtable;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow2;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ZmianaOkresuSpr;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ZmianaOkresuSprWnu;
import java.math.BigDecimal;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import javax.xml.parsers.DocumentBuilderFactory;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.ObslugaPodpisuKwalifikowanego;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.PodpisywanieWnioskowException;


/**
 * All members are static and the class holds no instance state. The only mutable static field is
 * dataNadania, so helpers share state only through it and through DaneGlobalne.
 */
public class PomocnikWniosku {
    /**
     * Subdirectory names under DaneGlobalne.BASE_DIR. The dajKatalog methods below build the same
     * names from string literals, so renaming a directory means changing both places.
     */
    private static final String PODPIS_KATALOG = "podpis";
	private static final String WYSLANE_KATALOG = "wyslane";
	private static final String ROBOCZE_KATALOG = "robocze";
	private static final String IMPORT_KATALOG = "import";
	private static final String WYDRUKI_KATALOG = "wydruki";
	private static final String SLOWNIKI_KATALOG = "slowniki";

	/**
	 * Server date taken from the last successful login in WyslijWniosek. It stays null until a
	 * login succeeds, and later logins overwrite it.
	 */
	private static String dataNadania = null;

	public static String dajDateNadania() {
		// Maps the unset state to an empty string, so callers get either the last server date or
		// "" and never null.
		if (dataNadania != null)
			return dataNadania;

		return "";
	}

	/**
	 * Sprawdza poprawnosc daty zapisanej w celu ustalenia okresu sprawozdawczego
	 * (miesiac-rok).
	 */
	public static boolean czyPoprawnaData(String data) {
		// Accepts month-year periods MM-20YY with MM from 01 to 12; the first alternative covers
		// 01–09 and the second 10–12. "07-2019" and "12-2030" match, while "7-2019", "13-2019" and
		// "07-1999" do not. A null or rejected value shows an error dialog over the main form and
		// logs the same text before returning false, so callers only need to act on the boolean.
		if (data != null && data.matches("([0]{1}[1-9]{1}-[2]{1}[0]{1}[0-9]{2})|([1]{1}[0-2]{1}-[2]{1}[0]{1}[0-9]{2})")) {
			return true;
		} else {
			DaneGlobalne.dajKomDlg().pokaz("Nieprawidłowy okres sprawozdawczy.",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy okres sprawozdawczy.", 0, null);
			return false;
		}
	}

	/**
	 * Sprawdza poprawnosc kwartalu i roku zapisanego w celu ustalenia okresu
	 * sprawozdawczego.
	 */
	public static boolean czyPoprawnyKwartal(String data) {
		// Accepts quarter-year periods Q-20YY with Q from 1 to 4, such as "3-2021"; "5-2021" and
		// "03-2021" are rejected. As in czyPoprawnaData, a rejected or null value both shows the
		// dialog and writes the error log.
		if (data != null && data.matches("[1-4]{1}-[2]{1}[0]{1}[0-9]{2}")) {
			return true;
		} else {
			DaneGlobalne.dajKomDlg().pokaz("Nieprawidłowy okres sprawozdawczy.",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy okres sprawozdawczy.", 0, null);
			return false;
		}
	}

	public static void utworzObiekt(Document doc, String xPath, String wartosc) {
		if (xPath == null || doc == null || wartosc == null) {
			DaneGlobalne.dajLogBld().dodajBlad("UtworzObiekt - atgumenty == null", 1, null);
			return;
		}

		// StringTokenizer drops empty tokens, so the leading slash produces no step, and "/a//b"
		// is handled as "/a/b".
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

				// A bracketed step such as pozycja[3] is split into the element name and a 1-based
				// index; the inner substring drops the closing bracket. A non-numeric index throws
				// and is logged by the catch below.
				int poz = nazwaWezla.indexOf('[');

				if (poz > -1) {
					String nazwa = nazwaWezla.substring(0, poz);
					String indeks = nazwaWezla.substring(poz + 1);

					indeks = indeks.substring(0, indeks.length() - 1);

					int idx = Integer.parseInt(indeks);

					// The idx-th match is taken only when at least idx siblings with that name
					// exist. Otherwise wezel becomes null and the creation branch below pads the
					// list.
					if (XPathAPI.selectNodeList(wezelPoprzedni, nazwa).getLength() >= idx) {
						wezel = XPathAPI.selectNodeList(wezelPoprzedni, nazwa).item(idx - 1);
					} else {
						wezel = null;
					}
				} else {
					wezel = XPathAPI.selectSingleNode(wezelPoprzedni, nazwaWezla);
				}

				if (wezel == null) {
					// A missing step starting with @ becomes an attribute of the previous node.
					// This needs the previous node to be an element, because a DOM Document has no
					// attribute map.
					if (nazwaWezla.charAt(0) == '@') {
						wezel = doc.createAttribute(nazwaWezla.substring(1));
						wezelPoprzedni.getAttributes().setNamedItem(wezel);
					} else {
						if (poz > -1) {
							String nazwa = nazwaWezla.substring(0, poz);
							String indeks = nazwaWezla.substring(poz + 1);

							indeks = indeks.substring(0, indeks.length() - 1);

							int idx = Integer.parseInt(indeks);

							// Appends empty elements until idx of them exist. Example: one
							// existing pozycja and step pozycja[3]. i=0 sees 1 > 0 and skips; i=1
							// sees 1 ≤ 1 and appends; i=2 sees 2 ≤ 2 and appends. That leaves
							// three, and item(2) is the third.
							for (int i = 0; i < idx; i++) {
								if (XPathAPI.selectNodeList(wezelPoprzedni, nazwa).getLength() <= i) {
									wezelPoprzedni.appendChild(doc.createElement(nazwa));
								}
							}

							wezel = XPathAPI.selectNodeList(wezelPoprzedni, nazwa).item(idx - 1);

							// A null here means padding did not produce an idx-th node, as happens
							// for index 0, where the loop never runs and item(-1) is null. The
							// thrown exception is logged by the catch below.
							if (wezel == null) {
								throw new Exception("Blad w procedurze tworzenia DOM: " + nazwaWezla);
							}
						} else {
							// An unindexed missing step becomes a new element appended after the
							// previous node's existing children.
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

		// The last node reached is the target. An attribute has its value replaced; an element
		// receives the value as text instead.
		if (wezel.getNodeType() == Node.ATTRIBUTE_NODE) {
			wezel.setNodeValue(wartosc);
		} else {
			// Each non-empty line of the value becomes its own appended text node, and existing
			// text is not removed, so writing twice to the same element adds text. An empty value
			// adds nothing and leaves a bare element.
			st = new StringTokenizer(wartosc, "\n");

			while (st.hasMoreTokens()) {
				wezel.appendChild(doc.createTextNode(st.nextToken()));
			}
		}
	}

	/**
	 * Builds a new document from the form. Each IWartoscPola field reached by
	 * przechodzenieKontrolek writes its current value at its own XPath through utworzObiekt.
	 * Fields sharing a path prefix share the same elements, and element order follows traversal
	 * order. Returns null only when the Xerces document builder cannot be configured.
	 */
	public static Document stworzDOM(CLObszarPrzewijalny[] strony) {
		Document doc;
		try {
			doc = (new DocumentBuilderFactoryImpl()).newDocumentBuilder().newDocument();

			// The callback ignores components that are not fields, so validation-only controls
			// passed by the traversal have no effect on the document.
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

	/**
	 * Serializes one element to a UTF-8 string with indenting switched off, so the element itself
	 * comes out on one line after any declaration line; dajTresc depends on this. An IOException
	 * is logged and the text written so far is still returned.
	 */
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

	/**
	 * Fills the controls from a loaded document. Each IWartoscPola field looks up the node at its
	 * XPath; when found, it takes the first child's text for an element or the value for an
	 * attribute. Fields whose node is missing keep their current value. Afterwards the document
	 * becomes the DOM of DaneGlobalne.biezacyWniosek, so a current application must already be
	 * set.
	 */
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

					// The document type is read for every field because the INFOPP exception below
					// is decided per field. It is compared as text with the numeric type from
					// WniosekINFOPP.
					String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
					
					// Pole wielkoscPracodawcy nie jest wypelniane dla wniosku INFOPP
					if (n != null && !(String.valueOf(WniosekINFOPP.dajTypWniosku()).equals(idTypu) && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy".equals(xpa))) {
						// Elements carry their value as the first child text node, the form
						// utworzObiekt writes; attributes carry it directly. An exception while
						// reading one field is logged, and the traversal continues with the next.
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

		// Registering the document only after all fields are filled means the current application
		// never holds a DOM that its controls do not yet reflect.
		DaneGlobalne.biezacyWniosek.ustawDOM(doc);
	}

	/**
	 * Opens the file and parses it with external general and parameter entities switched off. It
	 * then fills the pages through wczytajDane(Document, ...) and returns the extra values listed
	 * in DaneDodatkowe. Any failure — a missing file, bad XML or an error while filling — is
	 * logged twice and reported as ENiewaznyIndeks with a request to rebuild the index.
	 */
	public static DaneDodatkowe wczytajDane(String filename, CLObszarPrzewijalny[] strony) throws ENiewaznyIndeks {
		try {
			File file = new File(filename);

			DaneGlobalne.dajLogBld().loguj("wczytajDane() plik=" + file.getAbsolutePath());

			FileInputStream fis = new FileInputStream(filename);
			DOMParser dp = new DOMParser();
			// Both external-entity features are set before parsing, so entity references to
			// outside resources are not resolved while reading the file.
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

	/**
	 * Same as the two-argument loader, but passes the parsed document to the callback before the
	 * controls are filled. Changes the callback makes to that document are therefore what the
	 * controls then show. A null callback is skipped. Failures map to the same ENiewaznyIndeks,
	 * this time without the cause in the first log entry.
	 */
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

	/**
	 * Collects the extra values keyed by XPath. Each path in DaneDodatkowe.elementy is looked up,
	 * and a value is stored only when PomocnikDOM returns one. Absent attributes are therefore
	 * missing from the map rather than stored as null.
	 */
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
	
	/**
	 * Visits one page at a fixed depth: JPanel children of the page are panels, their JPanel
	 * children are sections, and the sections' children are controls. A control implementing
	 * IWartoscPola goes to the callback. The five composite panel types expose inner fields
	 * through dajKomponenty instead, each cast to IWartoscPola, so they must hold only such
	 * fields. Components nested at other depths are not visited. A null callback or page does
	 * nothing.
	 */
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
							// The five composite checks are independent ifs, so a component of one
							// of these types has all of its inner fields passed to the callback in
							// the order dajKomponenty returns them.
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
	
	/**
	 * Validation counterpart of przechodzenieKontrolek. It uses the same page → panel → section →
	 * control walk but passes controls implementing IWalidacja, and it does not descend into the
	 * composite panel types.
	 */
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

	/**
	 * Runs the single-page walk on each page in array order. A null array does nothing, and the
	 * single-page method skips null entries.
	 */
	public static void przechodzenieKontrolek(IPrzechodzenie doWywolania, CLObszarPrzewijalny[] strony) {
		if (doWywolania == null || strony == null) {
			return;
		}

		for (int i = 0; i < strony.length; i++) {
			przechodzenieKontrolek(doWywolania, strony[i]);
		}
	}
	
	/**
	 * Array form of the validation walk; null pages are skipped by the single-page method.
	 */
	public static void przechodzenieKontrolekWal (IPrzechodzenie doWywolania, CLObszarPrzewijalny[] strony) {
			
		if (doWywolania == null || strony == null)
			return;
		
		for (int i = 0; i< strony.length; i++) {
			
			przechodzenieKontrolekWal(doWywolania, strony[i]);
		}
	}

	/**
	 * Sends a prepared request to the configured "serwer" with operation wyslijWniosek and returns
	 * the raw response text. A null response throws inside the try; the generic catch then logs
	 * its message at level 2 and throws a new EBlednaOdpowiedzSOAP with the same connection text.
	 * Callers therefore get one message both for no response and for any transport exception.
	 */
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
	
	/**
	 * Zip variant: PomocnikZIP sends the request to the same server and operation and reports
	 * progress on the given bar. A null response and any exception both end as
	 * EBlednaOdpowiedzSOAP, as in wywolajSoapWyslijWniosek, but the request is not logged.
	 */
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

	/**
	 * Parses an XML string with external entities disabled. Any parse error is swallowed and doc
	 * stays null, so callers must check the result before use.
	 */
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
		// Sends the login request and turns every failure into EBlednaOdpowiedzSOAP. Failures
		// include an exception during sending, a null reply, unparsable XML, or error entries in
		// the reply. The reply is parsed with external entities and external DTD loading switched
		// off. Only a reply without non-zero error codes is returned as a document, which
		// WyslijWniosek then reads for the ticket and ids.
		String odpowiedz = null;
		DaneGlobalne.dajLogBld().loguj("[logujPracodawce] wysylanie pytania");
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
				// The // step accepts a bledy element at any depth under odpowiedz, so errors
				// nested inside other reply elements are found too.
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
					// Code 0 means no error, and a missing kodBledu also reads as 0, so such blad
					// entries are ignored. A missing opisBledu falls back to a text with the code.
					int kodBledu = PomocnikDOM.dajInt(atrybuty, "kodBledu", 0);
					if (kodBledu != 0) {
						bledy.add(PomocnikDOM.dajString(atrybuty, "opisBledu",
								"Błąd o kodzie " + kodBledu));
					}
				}

				if (bledy.size() != 0) {
					String kom = "";
					// Messages are joined one per line. Example: codes 0 and 17, where 17 has no
					// opisBledu, give "Błędy wywołania metody:\nBłąd o kodzie 17\n".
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
		// Keeps the older five-argument signature working by passing true for pobracCertyfikaty.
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
		
		// Flow: for qualified signatures ("KX") sign first, then build the login request, log in,
		// store session data in DaneGlobalne and create WysylanieWniosku. A signing failure saves
		// the application with zapiszWniosek(false) and empties the podpis directory. A login
		// failure also saves it and tells the user the file was written. If przygotujPytanie
		// returns null, the method returns without saving.
		if ("KX".equals(typPodpisu) && !podpiszCertyfikatemKwalifikowanym(wniosek, pobracCertyfikaty)) {
			wniosek.zapiszWniosek(false);
			KopiowanieWnioskowDoPodpisu.wyczyscKatalogPodpis();
			return;
		}
		
		// Transmission mode handed to WysylanieWniosku; it is "W" on this path.
		String sposobTransmisji = "W";
		
		String pytanie = PomocnikWniosku.przygotujPytanie();
		// A null request means przygotujPytanie has already logged its failure; nothing is shown
		// to the user or saved here.
		if(pytanie == null) {
			return;
		}
		Document odpowiedz = null;
		try {
			odpowiedz = wywolajSoapLogujPracodawce(pytanie);
			if("".equals(sposobTransmisji)) {
				sposobTransmisji = "W";
			}
			// The server date from a successful login also becomes dataNadania, which
			// dajDateNadania reports later.
			dataNadania = dajDateSerwera(odpowiedz);
		} catch(EBlednaOdpowiedzSOAP e) {
			wniosek.zapiszWniosek(false);
			DaneGlobalne.dajKomDlg().pokaz(e.getMessage() + "\nPlik został zapisany na dysku.",
					KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage() + "\nPlik został zapisany na dysku.", 0, e);
			return;
		}
		
		// Session values from the login reply are stored globally for later requests. A missing
		// attribute leaves null in DaneGlobalne, and dataSerwera is read again from the same
		// reply.
		DaneGlobalne.bilet = PomocnikWniosku.dajBilet(odpowiedz);
		DaneGlobalne.idPracodawcy = PomocnikWniosku.dajIdPracodawcy(odpowiedz);
		DaneGlobalne.idOddzialu = PomocnikWniosku.dajIdOddzialu(odpowiedz);
		DaneGlobalne.dataSerwera = PomocnikWniosku.dajDateSerwera(odpowiedz);
		
		// WysylanieWniosku is created for its side effect over the applet frame. For "KX" the
		// signed copies in the podpis directory are removed only after it returns.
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

		// A null id returns all zeros without scanning the index.
		if (idWniosku == null) {
			return wynik;
		}

		// Scans every index entry, because the visitor always returns true, and counts entries
		// whose parent id equals idWniosku. Each entry goes to the slot of the first type check it
		// passes; entries of other types are ignored. Example: two INFDP and one INFOPR attachment
		// give wynik[0]=2 and wynik[9]=1, with slots 7 and 8 left at 0.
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
		// Ensures the node at xpath holds wartosc. A missing node is created through utworzObiekt,
		// a different value is overwritten, and an equal value is left alone. A null value, null
		// document, or null or empty path does nothing. Passing a value read back as null from
		// PomocnikDOM.dajWartosc therefore leaves the document unchanged, which the
		// okresZatrOdDnia rewrites in the migrations rely on.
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
		// Unlike the other login-reply readers, a null reply gives an empty string, matching
		// dajDateNadania's empty default; a missing attribute still gives whatever PomocnikDOM
		// returns.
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
		// The anonymous subclass leaves the inicjalizacja hook empty. The channel written below is
		// read from this instance under the key /wniosek/pytanie/@kanal.
		HtParametry parametry = new HtParametry() {
			protected void inicjalizacja() {
			}
		};
		// The request template is a classpath resource found through the main form's class. Login,
		// serial number and local version are written into it. The password and channel are set on
		// existing attribute nodes, so the template must already contain @haslo and @kanal, or the
		// null node throws and the method returns null.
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
			// podpisz is called with type "P", the user's password and a fixed alias. If it
			// throws, the catch below logs the failure and the method returns null, which stops
			// WyslijWniosek.
			String podpisB64spc = pw.podpisz("P", snb64spc, DaneGlobalne.haslo, "PFRONCERT", null, null);
			String podpisB64 = podpisB64spc.replaceAll(" ", System.getProperty("line.separator", "\n"));
			
			String podpisHEX = Ustawienia.bytesToHexStr(base64.decode(podpisB64));
			
			// dajWezel returns the attribute node itself, so setNodeValue replaces its template
			// value in place.
			Node haslo = PomocnikXPath.dajWezel(doc,  "/pytanie/@haslo");
			haslo.setNodeValue(podpisHEX);
			
			Node kanal = PomocnikXPath.dajWezel(doc,  "/pytanie/@kanal");
			kanal.setNodeValue((String) parametry.get("/wniosek/pytanie/@kanal"));
			
			// Serialized as UTF-8 without indenting. Any exception in the steps above is logged
			// and makes the method return null.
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
		// Fills configuration-backed fields on the pages of DaneGlobalne.cc. The current
		// application's map links a field XPath to a parameter name in DaneGlobalne.parametryPrac.
		// Two fixed paths for the signing person's name are filled from the signature certificate
		// instead. The map is fetched once, when the visitor is created. If it is null, no field
		// is touched, not even the name fields.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			Map<String, String> par = DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych();

			public void wywolaj(IWolacz iw) {
				if (par == null) {
					return;
				}
				if (iw instanceof IWartoscPola) {
					IWartoscPola iww = (IWartoscPola) iw;
					// Lookup is by the field's XPath. A field without a map entry keeps its value
					// unless it is one of the signer-name paths checked below.
					String atrybut = par.get(iww.dajXpath());
					if (atrybut != null) {
						iww.ustawWartosc(DaneGlobalne.parametryPrac.dajParametr(atrybut));
					}
					
					// The signer's name is read through PodpisWiadomosci for both daneInformacji
					// and daneInformacjiK. It overrides any value the map step set for the same
					// field.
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
	
	/**
	 * Builds a path under the working directory. dajKatalogRoboczy creates that directory if
	 * needed, but the file itself is not created.
	 */
	public static File dajPlik(String plik) {
		return new File(dajKatalogRoboczy().getAbsolutePath() + "/" + plik);
	}


	/**
	 * INFDZ 2→1: drops formaPrawnaPrzedsiebiorcy, sets wersjaTypu to 1 and clears formaWlasnosci.
	 * It then removes the old slowniki children of tresc before CLWniosekAbstrakcyjny attaches
	 * dictionaries again.
	 */
	public static Document wersjaInfdz2na1(Document dokument) {
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", "");
		
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}

	/**
	 * INFDZ 1→2: creates formaPrawnaPrzedsiebiorcy with an empty value through utworzObiekt, which
	 * on an existing attribute just sets it to empty. It then sets wersjaTypu 2, clears
	 * formaWlasnosci and refreshes the dictionaries.
	 */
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

	/**
	 * INFDP 2→1: removes the version-2 reduction and normS attributes and creates the version-1
	 * attributes with zero amounts. It sets zatrNaCzas to 2, zeroes the computed amounts and
	 * refreshes the dictionaries. kwPomnInne and kwPomnSkladkiZUS are created and then set again,
	 * so they end at 0,00 whether or not they existed.
	 */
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

   
   /**
    * INFDP 1→2: merges the two version-1 reductions into one pomniejszenia and copies norm*
    * headcounts into normS*. It then zeroes chron* and norm*, defaults rozwStosPracy, sets version
    * 2, and recomputes the four amounts with PomocnikAlgorytmow2 from values read back out of the
    * updated document. Order matters: the old reductions are read before their attributes are
    * removed, and normS* is copied before norm* is zeroed.
    */
   public static Document wersjaInfdp1na2( Document dokument )
   {
      
      //usuniecie atrybutu w 'zatrudnienie'
      PomocnikDOM.usunWezel( dokument, 
                             "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia" );

      
      //**********utworzenie nowych wartosci pomniejszen**********
      //odczyt starych atrybutow
      double pomniejszeniaZUS = PomocnikDOM.dajDouble( dokument
                                                   , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS"
                                                   , 0.0 );
      
      // Missing reduction attributes read as 0.0, so a document lacking one of them still
      // converts.
      double pomniejszeniaInne = PomocnikDOM.dajDouble( dokument
                                                    , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne"
                                                    , 0.0 );

      //suma pomniejszen (po ich zaokragleniu)
      double pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszeniaZUS ) + PomocnikAlgorytmow.zaokraglij( pomniejszeniaInne );
      
      // Each part is rounded before adding, and the sum is rounded again, so the stored total is
      // the rounded sum of rounded parts.
      pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszenia );
      
      //usuniecie starych atrybutow
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne" );
      
      //utworzenie atrybutu z wartoscia pomniejszenia
      String s_pomn = PomocnikAlgorytmow.dajString( pomniejszenia );
      // A three-character string such as "5,5" gets a trailing zero and becomes "5,50"; strings of
      // other lengths are used as dajString returns them.
      if ( s_pomn.length()==3 ) s_pomn = s_pomn + "0";
      // utworzObiekt sets the attribute whether or not it already exists, so an earlier
      // pomniejszenia value is replaced.
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", s_pomn );
      
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00" );
      
      
      
      
      
      
      //********** dodanie atrybutow *******************************************
      
      //normS()x przyjmuje wartosc norm()x, a chron()x 0.0
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" ) );
      
      // As with normSZnaczny above, a missing source norm attribute gives null, which utworzObiekt
      // logs and skips, so the matching normS attribute is not created.
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" ) );

      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" ) );

      
      // chron* and then norm* are set to 0,000 in three-decimal form, only after normS* has taken
      // the old norm values.
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny",
                                "0,000" );
      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki",
                                "0,000" );

      
      

      //zerowanie norm()x
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki",
                                "0,000" );
      
      
      
      //ustawienie nowego atrybutu
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                                "0,00" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                                "0,00" );

      //**********zerowanie kwotyPoPomniejszeniach i kwotyUstalonej
      PomocnikDOM.ustawWartosc( dokument
                              , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach"
                              , "0,00" );
      
      
      PomocnikDOM.ustawWartosc( dokument
                                         , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"
                                         , "0,00" );

      
      // Only an empty rozwStosPracy is replaced by "1"; any other value read is written back as it
      // is.
      String rozwStosPracy = PomocnikDOM.dajWartosc( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
      if ( "".equals( rozwStosPracy ) )
      {
         rozwStosPracy = "1";
      }
      
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy",
                                rozwStosPracy );

      

      
      //**********ustawienie nowej wersji **********
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                                "2" );
      
      
      //**********polecenie przeliczenia**********
      
      double wynWyplacone = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"
                                                  , 0.0 );

      // All calculation inputs are read after the conversion. chron* and norm* are therefore 0,
      // normS* carry the former norm values, and chronS* default to 0.0 when absent.
      double wynOsiagane = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"
                                                  , 0.0 );

      double wynMinimalne = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"
                                                  , 0.0 );

      
      double chronLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 
                                                 0.0 );
      double chronUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 
                                                0.0 );
      double chronZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 
                                                0.0 );


      double normLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 
                                          0.0 );
      double normUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 
                                               0.0 );
      double normZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 
                                           0.0 );

      
      double chronSLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 
                                                 0.0 );
      double chronSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 
                                                0.0 );
      double chronSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 
                                                0.0 );


      double normSLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 
                                          0.0 );
      double normSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 
                                               0.0 );
      double normSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 
                                           0.0 );
      
      // The calculator returns a Hashtable keyed KWOTA_USTALONA, KWOTA_PO_POMNIEJSZENIACH,
      // KWOTA_DOFINANSOWANIA and KWOTA_DO_ZFRON. The values are cast to String and overwrite the
      // zeros set earlier in the four amount attributes.
      Hashtable wynik = PomocnikAlgorytmow2.oblicz( wynOsiagane,
                                                    wynWyplacone,
                                                    wynMinimalne,
                                                    pomniejszenia,
                                                    chronZnaczny,
                                                    chronUmiarkowany,
                                                    chronLekki,
                                                    chronSZnaczny,
                                                    chronSUmiarkowany,
                                                    chronSLekki,
                                                    normZnaczny,
                                                    normUmiarkowany,
                                                    normLekki,
                                                    normSZnaczny,
                                                    normSUmiarkowany,
                                                    normSLekki );
      
      
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
                   (String) wynik.get( "KWOTA_USTALONA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach",
                   (String) wynik.get( "KWOTA_PO_POMNIEJSZENIACH" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                   (String) wynik.get( "KWOTA_DOFINANSOWANIA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                   (String) wynik.get( "KWOTA_DO_ZFRON" ) );
      
      
      // Dictionaries are replaced last, after all attribute changes and the recalculation.
      usunSlowniki(  dokument );
      
      CLWniosekAbstrakcyjny.dolaczSlowniki( dokument );
      
      return dokument;
   }

   /**
    * INFDP 1→3: the same steps as wersjaInfdp1na2, except that wersjaTypu becomes 3 and the
    * amounts are recomputed with PomocnikAlgorytmow3. A change to one of these two conversions
    * usually needs the same change in the other.
    */
   public static Document wersjaInfdp1na3( Document dokument )
   {
      
      //usuniecie atrybutu w 'zatrudnienie'
      PomocnikDOM.usunWezel( dokument, 
                             "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia" );

      
      //**********utworzenie nowych wartosci pomniejszen**********
      //odczyt starych atrybutow
      double pomniejszeniaZUS = PomocnikDOM.dajDouble( dokument
                                                   , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS"
                                                   , 0.0 );
      
      double pomniejszeniaInne = PomocnikDOM.dajDouble( dokument
                                                    , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne"
                                                    , 0.0 );

      //suma pomniejszen (po ich zaokragleniu)
      double pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszeniaZUS ) + PomocnikAlgorytmow.zaokraglij( pomniejszeniaInne );
      
      // Same double rounding as in wersjaInfdp1na2: the two parts are rounded, added, and the sum
      // is rounded again.
      pomniejszenia = PomocnikAlgorytmow.zaokraglij( pomniejszenia );
      
      //usuniecie starych atrybutow
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS" );
      PomocnikDOM.usunWezel( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne" );
      
      //utworzenie atrybutu z wartoscia pomniejszenia
      String s_pomn = PomocnikAlgorytmow.dajString( pomniejszenia );
      // Same padding rule as in wersjaInfdp1na2: "5,5" becomes "5,50".
      if ( s_pomn.length()==3 ) s_pomn = s_pomn + "0";
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", s_pomn );
      
      utworzObiekt( dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", "0,00" );
      
      
      
      //********** dodanie atrybutow *******************************************
      
      //normS()x przyjmuje wartosc norm()x, a chron()x 0.0
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" ) );
      
      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" ) );

      utworzObiekt( dokument, 
                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki",
                    PomocnikDOM.dajWartosc( dokument, 
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" ) );

      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny",
                                "0,000" );
      
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki",
                                "0,000" );

      
      

      //zerowanie norm()x
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany",
                                "0,000" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki",
                                "0,000" );
      
      
      
      //ustawienie nowego atrybutu
      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                                "0,00" );

      PomocnikDOM.ustawWartosc( dokument,
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                                "0,00" );

      //**********zerowanie kwotyPoPomniejszeniach i kwotyUstalonej
      PomocnikDOM.ustawWartosc( dokument
                              , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach"
                              , "0,00" );
      
      
      PomocnikDOM.ustawWartosc( dokument
                                         , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"
                                         , "0,00" );

      
      // Empty rozwStosPracy defaults to "1"; other values are kept.
      String rozwStosPracy = PomocnikDOM.dajWartosc( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
      if ( "".equals( rozwStosPracy ) )
      {
         rozwStosPracy = "1";
      }
      
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy",
                                rozwStosPracy );

      

      
      //**********ustawienie nowej wersji **********
      PomocnikDOM.ustawWartosc( dokument, 
                                "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                                "3" );
      
      
      //**********polecenie przeliczenia**********
      
      double wynWyplacone = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"
                                                  , 0.0 );

      double wynOsiagane = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"
                                                  , 0.0 );

      double wynMinimalne = PomocnikDOM.dajDouble( dokument
                                                  , "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"
                                                  , 0.0 );

      
      double chronLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 
                                                 0.0 );
      double chronUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 
                                                0.0 );
      double chronZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 
                                                0.0 );


      double normLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 
                                          0.0 );
      double normUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 
                                               0.0 );
      double normZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 
                                           0.0 );

      
      double chronSLekki = PomocnikDOM.dajDouble( dokument, 
                                                 "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 
                                                 0.0 );
      double chronSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 
                                                0.0 );
      double chronSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                                "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 
                                                0.0 );


      double normSLekki = PomocnikDOM.dajDouble( dokument, 
                                         "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 
                                          0.0 );
      double normSUmiarkowany = PomocnikDOM.dajDouble( dokument, 
                                               "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 
                                               0.0 );
      double normSZnaczny = PomocnikDOM.dajDouble( dokument, 
                                           "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 
                                           0.0 );
      
      // This call is the only arithmetic difference from wersjaInfdp1na2; the result keys written
      // below are the same.
      Hashtable wynik = PomocnikAlgorytmow3.oblicz( wynOsiagane,
                                                    wynWyplacone,
                                                    wynMinimalne,
                                                    pomniejszenia,
                                                    chronZnaczny,
                                                    chronUmiarkowany,
                                                    chronLekki,
                                                    chronSZnaczny,
                                                    chronSUmiarkowany,
                                                    chronSLekki,
                                                    normZnaczny,
                                                    normUmiarkowany,
                                                    normLekki,
                                                    normSZnaczny,
                                                    normSUmiarkowany,
                                                    normSLekki );
      
      
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",
                   (String) wynik.get( "KWOTA_USTALONA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach",
                   (String) wynik.get( "KWOTA_PO_POMNIEJSZENIACH" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",
                   (String) wynik.get( "KWOTA_DOFINANSOWANIA" ) );
      PomocnikDOM.ustawWartosc( dokument, 
                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",
                   (String) wynik.get( "KWOTA_DO_ZFRON" ) );
      
      
      usunSlowniki(  dokument );
      
      CLWniosekAbstrakcyjny.dolaczSlowniki( dokument );
      
      return dokument;
   }

/**
 * Zawiera statyczne metody pomocnicze.
 * 
 */

	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 2 na wersję 3
	 * ********************************************************************
	 */
	public static Document wersjaInfdp2na3(Document dokument) {
		
		// Zmieni wersję
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "3");
		
		// Pobierze dane z wezlow
		double pomniejszenia = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0.0);
		
		// INFDP 2→3 keeps the structure and only recalculates. The version is set to 3, and the
		// merged pomniejszenia and all headcounts are read, with missing ones as 0.0. The four
		// amounts are then replaced with PomocnikAlgorytmow3 results. Dictionaries are left as
		// they are.
		double wynWyplacone = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0.0);
		double wynOsiagane = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0.0);
		double wynMinimalne = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0.0);
		
		double chronLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0.0);
		double chronZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0.0);
		double normLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0.0);
		double normUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0.0);
		double normZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0.0);
		
		double chronSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0.0);
		double chronSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0.0);
		double normSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0.0);
		
		// ***Wykona obliczenia
		Hashtable wynik = PomocnikAlgorytmow3.oblicz
		(wynOsiagane, wynWyplacone, wynMinimalne, pomniejszenia, chronZnaczny, 
		chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany, 
		chronSLekki, normZnaczny, normUmiarkowany, normLekki, normSZnaczny, normSUmiarkowany, normSLekki);
				

		// *** Ustawi nowe obiekty
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", (String)wynik.get("KWOTA_USTALONA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", (String)wynik.get("KWOTA_PO_POMNIEJSZENIACH"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", (String)wynik.get("KWOTA_DOFINANSOWANIA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", (String)wynik.get("KWOTA_DO_ZFRON"));
		
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 3 na wersję 2
	 * ********************************************************************
	 */
	public static Document wersjaInfdp3na2(Document dokument) {
		
		// Zmieni wersję
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		
		// Pobierze dane z wezlow
		double pomniejszenia = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0.0);
		
		// INFDP 3→2 mirrors wersjaInfdp2na3, using PomocnikAlgorytmow2 and version 2. The
		// structure and dictionaries are left unchanged.
		double wynWyplacone = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0.0);
		double wynOsiagane = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0.0);
		double wynMinimalne = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0.0);
		
		double chronLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0.0);
		double chronZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0.0);
		double normLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0.0);
		double normUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0.0);
		double normZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0.0);
		
		double chronSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0.0);
		double chronSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0.0);
		double normSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0.0);
		
		// ***Wykona obliczenia
		Hashtable wynik = PomocnikAlgorytmow2.oblicz
		(wynOsiagane, wynWyplacone, wynMinimalne, pomniejszenia, chronZnaczny, 
		chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany, 
		chronSLekki, normZnaczny, normUmiarkowany, normLekki, normSZnaczny, normSUmiarkowany, normSLekki);
				

		// *** Ustawi nowe obiekty
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", (String)wynik.get("KWOTA_USTALONA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", (String)wynik.get("KWOTA_PO_POMNIEJSZENIACH"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", (String)wynik.get("KWOTA_DOFINANSOWANIA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", (String)wynik.get("KWOTA_DO_ZFRON"));
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 3 na wersję 1
	 * ********************************************************************
	 */
	public static Document wersjaInfdp3na1(Document dokument) {
		
		// ---------------------------------------------------------------------------------------
		// Pomniejszenia
		// ---------------------------------------------------------------------------------------
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		// INFDP 3→1 removes the merged reduction and the normS* attributes, then recreates the
		// version-1 attributes. It zeroes the amounts rather than recalculating them, and finally
		// refreshes the dictionaries.
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach");
		
		// ulgi w inf
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny");
		
		// ---------------------------------------------------------------------------------------
		// Atrybuty wersji 1
		// ---------------------------------------------------------------------------------------
		
		// okresZatrDoDnia
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia", "");
		// zatrNaCzas
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas", "2");
		// inne niż zus pomnd
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne", "0,00");
		// składki zus pomnd
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS", "0,00");
		// kwoty
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");
		
		
		// ---------------------------------------------------------------------------------------
		// Ustawia wartości
		// ---------------------------------------------------------------------------------------
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", "0,00");
		// kwPomnInne and kwPomnSkladkiZUS were created with 0,00 just above and are set again
		// here, so they end at 0,00 in every case.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");
		// ustawia wartość ustaloną
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		
		
		
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUP1 na wersję INFUP2
	 * ********************************************************************
	 */
	public static Document wersjaInfup1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUP 1→2 changes only wersjaTypu and the dictionaries; no attributes are converted.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUP2 na wersję INFUP1
	 * ********************************************************************
	 */
	public static Document wersjaInfup2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUP 2→1 is the reverse: version number and dictionaries only.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUZ1 na wersję INFUZ2
	 * ********************************************************************
	 */
	public static Document wersjaInfuz1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUZ 1→2 changes only wersjaTypu and replaces the dictionaries.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUZ2 na wersję INFUZ1
	 * ********************************************************************
	 */
	public static Document wersjaInfuz2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUZ 2→1 is the reverse of the method above, again without attribute changes.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUA1 na wersję INFUA2
	 * ********************************************************************
	 */
	public static Document wersjaInfua1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUA 1→2: version number and dictionaries only.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUA2 na wersję INFUA1
	 * ********************************************************************
	 */
	public static Document wersjaInfua2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
				
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		// INFUA 2→1: version number and dictionaries only.
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
			
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu roboczego.
	 * ********************************************************************
	 */
	public static File dajKatalogRoboczy() {
		// Creates the directory on demand. mkdir's result is ignored, so an existing directory is
		// fine, and a failure shows up only when files are written. BASE_DIR is concatenated
		// directly, so it has to end with a separator.
		File f = new File(DaneGlobalne.BASE_DIR + "robocze");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wyslane.
	 * ********************************************************************
	 */
	public static File dajKatalogWyslane() {
		// Same on-demand creation for the sent-files directory.
		File f = new File(DaneGlobalne.BASE_DIR + "wyslane");
		f.mkdir();
		return f;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu podpis.
	 * ********************************************************************
	 */
	public static File dajKatalogPodpis() {
		// Same on-demand creation for the signing directory that KopiowanieWnioskowDoPodpisu
		// empties after qualified signing.
		File f = new File(DaneGlobalne.BASE_DIR + "podpis");
		f.mkdir();
		return f;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wyslane z wnioskiem. Jeżeli nie istnieje to
	 * stworzy.
	 * ********************************************************************
	 */
	public static File dajKatalogWyslane(CLWniosekAbstrakcyjny wniosek) {
		// Sent files are grouped by reporting period. The period is read at the path the
		// application supplies, and slashes and backslashes become dashes so it forms one
		// directory name; "03/2015" gives wyslane/03-2015. mkdirs creates both levels if needed.
		Document doc = wniosek.dajWniosekDOM();
		File f = new File(DaneGlobalne.BASE_DIR + "wyslane" + "/" +
				PomocnikDOM.dajWartosc(doc, wniosek.dajOkresSprawozdawczy()).replace('\\', '-').replace('/', '-'));
		f.mkdirs();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu import.
	 * ********************************************************************
	 */
	public static File dajKatalogImport() {
		// Same on-demand creation for the import directory.
		File f = new File(DaneGlobalne.BASE_DIR + "import");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wydruki.
	 * ********************************************************************
	 */
	public static File dajKatalogWydruki() {
		// Same on-demand creation for the printouts directory.
		File f = new File(DaneGlobalne.BASE_DIR + "wydruki");
		f.mkdir();
		return f;
		
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu slowniki.
	 * ********************************************************************
	 */
	public static File dajKatalogSlowniki() {
		// Same on-demand creation for the dictionaries directory.
		File f = new File(DaneGlobalne.BASE_DIR + "slowniki");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca numer wersji (INT) dla danego dokumentu.
	 * Wartość INT powstaje w wyniku konwersji ze stringa;
	 * gdy się nie uda, zwracane jest 0.
	 * ********************************************************************
	 */
	public static int dajNumerWersji(int idTypu, String rodzaj, String okresSprawozdawczy) {
		// Any exception is swallowed, including parsing a null or non-numeric version from
		// MenedzerWersji, so callers get 0 for an unknown version.
		int wersja = 0;
		try {
			String sówersja = MenedzerWersji.dajWersjeDokumentu(String.valueOf(idTypu), rodzaj, okresSprawozdawczy);
			wersja = Integer.parseInt(sówersja);
		} catch (Exception e) {	}
		return wersja;
	}
	
	/**
	 * ********************************************************************
	 * Odczytuje z pliku numer wersji wniosku.
	 * ********************************************************************
	 */
	public static String dajWersjeWniosku(String plik){
		// Reads only wersjaTypu from an application file, parsing with external entities and
		// external DTD loading switched off. Any failure is logged under the wczytajDane() label
		// and returns null.
		Document dok;
			try{
				FileInputStream fis = new FileInputStream(plik);
				DOMParser dp = new DOMParser();
				// bez wczytywania zewnętrznych encji i DTD
				dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dp.parse(new InputSource(fis));
				dok = dp.getDocument();
				return (PomocnikDOM.dajWartosc(dok, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			}
				catch(Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad("wczytajDane()", 1, null);
				}
	
		return null;
	}
	
	/**
	 * ********************************************************************
	 * Uruchamia moduł zmiany okresu sprawozdawczego.
	 * ********************************************************************
	 */
	public static void aktualizujOkresSpr(String idDokNad, 
			String okres, boolean czyZmianaWersjiInfdP, boolean czyZmianaWersjiInfdZ) {
		
		// The period-change module is created for its side effect over the applet frame; both
		// flags are passed on unchanged.
		new ZmianaOkresuSpr(DaneGlobalne.ramkaAppleta, idDokNad, okres, 
				czyZmianaWersjiInfdP, czyZmianaWersjiInfdZ);
	}
	
	/**
	 * ********************************************************************
	 * Uruchamia moduł zmiany okresu sprawozdawczego dla InfUZ.
	 * ********************************************************************
	 */
	public static void aktualizujOkresSpr(String idDokNad, String okres, boolean czyZmianaWersjiInfuz) {
		
		// Variant for the module handling InfUZ; its single flag is passed on unchanged.
		new ZmianaOkresuSprWnu(DaneGlobalne.ramkaAppleta, idDokNad, okres, czyZmianaWersjiInfuz);
	}
	
	/**
	 * ********************************************************************
	 * Sprawdza czy istnieją załączniki do wniosku o danym id.
	 * ********************************************************************
	 */
	public static boolean czySaZalaczniki(final String idDokumentuNad) {
		// Counts index entries of INFDZ or INFDP type whose parent id matches. The visitor scans
		// the whole index, and the result is whether the count is above zero. A null id returns
		// false without scanning.
		final int ile[] = {0};
		
		if(idDokumentuNad == null)
			return false;
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			WniosekINFDZ infdz = new WniosekINFDZ(); 
			WniosekINFDP infdp = new WniosekINFDP();
			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {
				// dajPrefixJezeliToTenTyp returns null for other types. The INFDP test therefore
				// runs only when the entry is not INFDZ, and entries of neither type are skipped.
				String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
				if(prefix == null) {
					prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
				}
				if(prefix == null)
					return true;
				if(idDokumentuNad.equals(di.dajIdDokumentuNad())) {
					ile[0]++;
				}
				return true;
			}
		});
		return ile[0] > 0;
	}
	
	/**
	 * ********************************************************************
	 * Sprawdza czy zaladowano InfdP do wniosku o danym id.
	 * ********************************************************************
	 */
	public static boolean czyJestZalacznikInfdp(final String idDokumentuNad) {
		// INFDP-only version of czySaZalaczniki: full scan, count of matching INFDP entries, true
		// when at least one exists.
		final int ile[] = {0};
		
		if(idDokumentuNad == null)
			return false;
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			WniosekINFDP infdp = new WniosekINFDP();
			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {
				String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
				if(prefix == null)
					return true;
				if(idDokumentuNad.equals(di.dajIdDokumentuNad())) {
					ile[0]++;
				}
				return true;
			}
		});
		return ile[0] > 0;
	}
	


    /**
     * Zwraca informacje na temat zalacznikow do podanego wniosku, ktore sa zalacznikami w postaci DePeków
     * 
     * Zwraca wektor Id't (jako String) lub null, jak nic sie nie znalazlo.
     *
     * @param idDokumentuNad
     * @return
     */
    public static Vector dajIdZalacznikowInfdp(String idDokumentuNad) {
        // Returns the ids of INFDP-type attachments for the parent. A null parent returns an empty
        // Vector, while a scan that finds nothing returns null, so callers must handle both.
        final Vector vecZalacznikow = new Vector();
        
        if (idDokumentuNad == null) {
            return vecZalacznikow;
        }

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFDP infdp = new WniosekINFDP();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    vecZalacznikow.add(di.dajIdDokumentu());
                }

                return true;
            }
        });

        return (vecZalacznikow.size() == 0)?null:vecZalacznikow;
    }

   /**
     * Zwraca informacje na temat zalacznikow informacji o dofinansowaniu
     * 
     * Zwraca obiekt z danymi o znalezionych zalacznikach.
     *
     * @param idDokumentuNad
     * @param kod
     * @return
     */
    public static DaneOZalacznikachDofinansowania dajIdZalacznikowInfopp(String idDokumentuNad, String kod) {
        // Gathers what the parent needs about its INFOPP, INFOPR and INFDP5-type attachments in
        // one full index scan. For matching entries it records unsent INFOPP/INFOPR ids, presence
        // flags and versions, and whether an INFOPP that promises a table lacks one. It also
        // records INFDP public-aid flags and a sum of INFDP headcounts. A null parent returns an
        // empty result.
        final DaneOZalacznikachDofinansowania wartosci = new DaneOZalacznikachDofinansowania();

        if (idDokumentuNad == null) {
            return wartosci;
        }

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            WniosekINFOPP infopp = new WniosekINFOPP();
            WniosekINFDP5 infdp = new WniosekINFDP5();
            WniosekINFOPR infopr = new WniosekINFOPR();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                // The entry type is tested against INFDP5, then INFOPP, then INFOPR, and the first
                // non-null prefix decides. The checks below compare it with each class's own
                // prefix.
                String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                if (prefix == null) {
                    prefix = infopr.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    // An entry counts as unsent when its sending date is empty or null. Only
                    // INFOPP and INFOPR ids are listed; INFDP entries never enter the vector.
                    if (("".equals(di.dajDateWyslania()) || di.dajDateWyslania() == null)
                            && (infopp.dajPrefix().equals(prefix) || infopr.dajPrefix().equals(prefix))) {
                        wartosci.wektorZalacznikow.add(di.dajIdDokumentu());
                    }

                    if (infopp.dajPrefix().equals(prefix)) {
                        // rodzaj zalacznika
                        wartosci.czyJestInfopp = true;
                        // wersja
                        wartosci.wersjaInfopp = Integer.parseInt(di.dajWersje());
                        // sprawdz, czy zawiera pomoc public (tabela w tagu listaPomocyPublicznej)
                        Document doc = null;
                        try {
                            // An unreadable file is logged and adds nothing more for this entry,
                            // and the scan continues.
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                        if (doc != null) {
                            String wartoscTabeli = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
                            String zalaczaCzescB = "";
                            // Version 1 marks the table part with zalaczaCzescB, later versions
                            // with zalaczaCzescE. The table counts as missing when the flag is "T"
                            // but the first pomocPubliczna has no numer.
                            if (wartosci.wersjaInfopp == 1) {
                                zalaczaCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
                            } else {
                                zalaczaCzescB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
                            }
                            if (wartoscTabeli == null && "T".equals(zalaczaCzescB)) {
                                wartosci.czyBrakujeTabeliWInfopp = true;
                            }
                        }
                    }
                    if (infopr.dajPrefix().equals(prefix)) {
                        wartosci.czyJestInfopr = true;

                        // wersja
                        wartosci.wersjaInfopr = Integer.parseInt(di.dajWersje());
                        // For INFOPR, only presence and version are recorded; the loaded document
                        // is not inspected further.
                        Document doc = null;
                        try {
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                    }
                    if (infdp.dajPrefix().equals(prefix)) {
                        Document doc = null;
                        try {
                            doc  = PomocnikDOM.wczytajPlik(di.dajPlik());
                        } catch (ENiewaznyIndeks e) {
                            DaneGlobalne.dajLogBld().dodajBlad("błąd podczas wczytywania pliku - nieważny indeks", 0, e);
                        }
                        if (doc != null) {
                            String pomoc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
                            String dzialanosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
                            // "T" in stanowiPomocPubliczna and "N" in pracWykDzG switch their
                            // flags on. Flags are never switched back off, so one matching INFDP
                            // attachment is enough.
                            if ("T".equals(pomoc)) {
                                wartosci.czyJestInfdp = true;
                            }
                            if ("N".equals(dzialanosc)) {
                                wartosci.czyJestInfdpNieDzG = true;
                            }

                            // liczymy etaty
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki")));
                            // The block around this line sums twelve headcounts — chron*, chronS*,
                            // norm* and normS* for three degrees — exactly with BigDecimal after
                            // comma-to-dot conversion. "1,250" and "0,500" add 1.750; missing
                            // attributes add 0. Emeryt variants are not included.
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany")));
                            // sumaEtatowINFDP, a double, receives only the chronSUmiarkowany
                            // value; the other eleven headcounts go only into the BigDecimal sum.
                            wartosci.sumaEtatowINFDP += Double.parseDouble(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany")));
                            wartosci.sumaStatowINFDPBd = wartosci.sumaStatowINFDPBd.add(new BigDecimal(dajWartoscLiczbowa(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny")));
                        }
                    }
                }
                
                return true;
            }
        });

        return wartosci;
    }

    /**
     * Converts a decimal-comma attribute into a Java number string, so "12,50" gives "12.50"; a
     * missing attribute gives "0".
     */
    private static String dajWartoscLiczbowa(Document doc, String xpath) {
        String wartosc = PomocnikDOM.dajWartosc(doc, xpath);
        return (wartosc == null) ? "0" : wartosc.replace(',', '.');
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFDZ do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfdz(String idDokumentuNad) {
        // A null id returns false. Otherwise the whole index is scanned, entries of INFDZ type
        // with this parent id are counted, and the result is whether any were found.
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFDZ infdz = new WniosekINFDZ();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUZ do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfuz(String idDokumentuNad) {
        // Same scan-and-count pattern for INFUZ attachments; the visitor never stops early.
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUZ infuz = new WniosekINFUZ();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUP do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfup(String idDokumentuNad) {
        // Same scan-and-count pattern for INFUP attachments.
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUP infup = new WniosekINFUP();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

   /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUA do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfua(String idDokumentuNad) {
        // Same scan-and-count pattern for INFUA attachments.
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUA infua = new WniosekINFUA();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }

    /**
     * Sprawdza na temat przynaleznosci zalacznikow INFUG do podanego dokumentu
     *
     * zwraca true, jesli  istnieje zalacznik
     *
     * @param idDokumentuNad
     * @return
     */
    public static boolean czyJestZalacznikInfug(String idDokumentuNad) {
        // Same scan-and-count pattern for INFUG attachments.
        final int[] ile = {0};
        if (idDokumentuNad == null) {
            return false;
        }
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            WniosekINFUG infug = new WniosekINFUG();

            /**
             * Metoda zwraca true jesli procedura wyszukiwania powinna isc dalej, false - jesli wynik zostal znaleziony i
             * procedura moze sie zakonczyc.
             *
             * @param di
             * @return true - jesli szukac dalej; false - w przeciwnym wypadku
             */
            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    return true;
                }
                if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }

                return true;
            }
        });

        return ile[0] > 0;
    }
    
    /**
     * Przechodzi po kontrolkach stron i podstawia do nich wartości z mapy (kluczem jest xpath pola)
     * @param strony
     * @param wartosci
     */
    public static void ustawWartosci(CLObszarPrzewijalny[] strony, final Map wartosci) {
        // Only fields whose XPath is a key in the map are set; fields without an entry keep their
        // value. Map values must be Strings because of the cast below.
        przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }

                        IWartoscPola iww = (IWartoscPola) iw;
                        String s = (String) wartosci.get(iww.dajXpath());
                        if (s == null) {
                            return;
                        }
                        iww.ustawWartosc(s);
                    }
            }, strony);
    }

    /**
     * wyswietla ostrzezenie o koniecznosci przebudowy indeksu i wylacza dostepnosc menu glownego.
     * 
     * @param c komponent nadrzedny dla komunikatu
     */
    public static void wymusReindeks(Component c) {
        // Shows the message over c, logs it and disables the main menu of DaneGlobalne.cc.
        DaneGlobalne.dajKomDlg().pokaz("Należy wykonać przebudowanie indeksu.", KomunikatDlg.INFORMACJA, c);
        DaneGlobalne.dajLogBld().loguj("Należy wykonać przebudowanie indeksu.");
        DaneGlobalne.cc.menuGlowne.ustawDostepnosc(false);
    }

    /**
     * Przeciazona wersja metody z formularzem glownym jako rodzicem
     * @see #wymusReindeks(Component)
     */
    public static void wymusReindeks() {
        wymusReindeks(DaneGlobalne.formularzGlowny);
    }
    /**
     * ustawia wynagrodzenie minimalne w biezacym wniosku
     */
    public static void ustawWynagrodzenieMinimalne() {
        // Uses the DOM of the current application, so biezacyWniosek must already be set.
        ustawWynagrodzenieMinimalne(DaneGlobalne.biezacyWniosek.dajWniosekDOM());
    }

    /**
     * ustawia wynagrodzenie minimalne dla okresu sprawozdawczego wniosku
     * @param wniosek
     */
    public static void ustawWynagrodzenieMinimalne(Document wniosek) {
        // Writes the dictionary minimum wage for the document's period into the document, then
        // decides what the wynMinimalne field on the current pages shows. A non-empty value other
        // than 0,00 is replaced by MenadzerKwotyMinimalnej's amount for the period; 0,00 or null
        // shows as empty. The document keeps the dictionary value, and only the controls of
        // DaneGlobalne.cc.strony get the adjusted one.
        String okres = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        PomocnikDOM.ustawWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));

        String kwota = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");

        Hashtable dane = new Hashtable();
        // Example: a dictionary value "0,00" leaves the field empty. A positive value shows
        // dajKwoteMinimalna(okres) instead, and if that returns "0,00" or null, the field is also
        // shown empty.
        if (!"0,00".equals(kwota) && kwota != null) {
            kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
        }

        if ("0,00".equals(kwota) || kwota == null) {
            kwota = "";
        }


        dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", kwota);

        ustawWartosci(
        DaneGlobalne.cc.strony,
                dane);
    }

        /**
     * usuwa slowniki z tresci dokumentu.
     * @param dokument
     */
    public static void usunSlowniki(Document dokument) {
        // Removes slowniki children found directly under tresc; deeper slowniki elements are not
        // searched. tresc must exist, since getChildNodes is called on it.
        Node tresc = PomocnikXPath.dajWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc");

        NodeList wezlyPotomne = tresc.getChildNodes();

        for (int i = 0; i < wezlyPotomne.getLength(); i++) {
            if (wezlyPotomne.item(i).getNodeName().equals("slowniki")) {
                tresc.removeChild(wezlyPotomne.item(i));
            }
        }
    }
    
    public static String dajTresc(Document doc){
    	// Returns the tresc element as one line of XML. The first line of stworzXML output is
    	// treated as the declaration and skipped, and the next line holds the element because
    	// indenting is off. A null document returns null.
    	if (doc == null)
    		return null;
    	Element n_tresc = (Element) PomocnikXPath.dajWezel(doc,
                "/wniosek/pytanie/parametry/dokument/tresc");
    	
    	String tresc = stworzXML(n_tresc);
    	
        // pomija pierwsza linie (naglowek XML) i zwraca druga
        StringTokenizer st = new StringTokenizer(tresc, "\n");
        st.nextToken();
        tresc = st.nextToken();
        
        return tresc;
    }
    

/**
 * Klasa pomocnicza do operacji na dokumentach wnioskow.
 * 
 */

	/**
	 * Metoda nakladajaca podpis kwalifikowany na wniosek.
	 * Parametr pobracCertyfikaty nie jest tu wykorzystywany.
	 * Zwraca false, gdy nie udalo sie przygotowac wniosku do podpisu
	 * lub podpisy nie sa poprawne.
	 */
	public static boolean podpiszCertyfikatemKwalifikowanym(
			CLWniosekAbstrakcyjny wniosek, boolean pobracCertyfikaty) {

		// Three steps: prepare the application and attachments, sign them, then verify the
		// signatures. A failed preparation returns false after the dialog and log. A signing
		// exception is logged and shown, but the method goes on, and the verification step then
		// decides the result.
		if (!ObslugaPodpisuKwalifikowanego.przygotujWniosekDoPodpisu(wniosek)) {
			DaneGlobalne
					.dajKomDlg()
					.pokaz(
							"Nie udało się pobrać treści wniosku i/lub załączników.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", KomunikatDlg.BLAD,
							DaneGlobalne.formularzGlowny);

			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Nie udało się pobrać treści wniosku i/lub załączników.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0, null);
			return false;
		}

		// PodpisywanieWnioskowException is the only exception handled here; other runtime
		// exceptions propagate to the caller.
		try {
			ObslugaPodpisuKwalifikowanego.podpiszWnioski();
		} catch (PodpisywanieWnioskowException e) {
			DaneGlobalne.dajLogBld().dodajBlad("podpiszWnioski()",
					1, e, true);

			DaneGlobalne.dajKomDlg().pokaz(
					"Nie można uzyskać dostępu do biblioteki zewnętrznej.\n"
							+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk.\n"
							+ "\nPlik został zapisany na dysku.",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
		}

		// A failed check shows the dialog and logs the same text. WyslijWniosek then saves the
		// application and empties the podpis directory.
		if (!ObslugaPodpisuKwalifikowanego.sprawdzPodpisy(wniosek)) {
			DaneGlobalne
					.dajKomDlg()
					.pokaz(
							"Akcja podpisywania danych została przerwana lub dane nie zostały poprawnie podpisane.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", KomunikatDlg.BLAD,
							DaneGlobalne.formularzGlowny);

			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Akcja podpisywania danych została przerwana lub dane nie zostały poprawnie podpisane.\n"
									+ "W przypadku dalszego występowania problemów skontaktuj się z HelpDesk."
									+ "\n\nPlik został zapisany na dysku.", 0, null);
			return false;
		}
		return true;
	}

	/**
	 * Metoda nakladajaca podpis kwalifikowany na wniosek - wywoluje
	 * podpiszCertyfikatemKwalifikowanym(wniosek, true).
	 * */
	public static boolean podpiszCertyfikatemKwalifikowanym(
			CLWniosekAbstrakcyjny wniosek) {
		return podpiszCertyfikatemKwalifikowanym(wniosek, true);
	}

	/**
	 * Metoda tworzaca pusty wniosek: dla kazdej kontrolki z ukladu wniosku
	 * tworzy w dokumencie obiekt wskazany jej atrybutem xpath.
	 * 
	 * @param wniosek
	 * @return Document lub null, gdy nie ma ukladu wniosku albo nie udalo sie utworzyc dokumentu
	 */
	public static Document utworzPustryWniosek(String wniosek) {

		// The layout from PomocnikZasobow is a list of page nodes whose element children are
		// sections and whose grandchildren are controls; only the controls' xpath attribute is
		// used. Text nodes between sections are skipped, and so are attributeless nodes among
		// controls. A control without xpath yields "", for which utworzObiekt creates nothing.
		NodeList nlStrony = PomocnikZasobow.dajUkladWniosku(wniosek, 0);
		if (nlStrony == null) {
			return null;
		}

		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.newDocument();

		} catch (Exception e) {
			// A builder failure is swallowed and gives null, the same as a missing layout.
			return null;
		}
		int ileStron = nlStrony.getLength();

		Node nPanel = null;
		Node nSekcja = null;
		Node nKontrolka = null;
		NamedNodeMap atrybuty = null;
		for (int nrPanela = 0; nrPanela < ileStron; nrPanela++) {
			nPanel = nlStrony.item(nrPanela);

			NodeList nlSekcje = nPanel.getChildNodes();
			for (int nrSekcji = 0; nrSekcji < nlSekcje.getLength(); nrSekcji++) {
				nSekcja = nlSekcje.item(nrSekcji);
				if (nSekcja.getNodeType() == Node.TEXT_NODE) {
					continue;
				}

				NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
				for (int nrKontrolki = 0; nrKontrolki < nlKontrolkiPanela
						.getLength(); nrKontrolki++) {
					nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
					atrybuty = nKontrolka.getAttributes();
					if (atrybuty == null) {
						continue;
					}

					String xpath = PomocnikDOM.dajString(atrybuty, "xpath", "");
					// Each path is created with an empty value, so elements get no text and
					// attributes get "". A repeated path finds its existing nodes and creates no
					// duplicates.
					utworzObiekt(doc, xpath, "");
				}
			}
		}
		return doc;
	}


	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 3 do wersji 4
	 * oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp3na4(Document dokument) {
		// INFDP 3→4: sets version 4, removes three employment attributes, and adds
		// sposobRozlPomocy "K" and five amounts at 0,00. It then refreshes the dictionaries.
		// utworzObiekt overwrites these attributes if they already exist.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "4");

		//usuniecie atrybutow sekcji zatrudnienia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podstZatrudnienia");

		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy", "K");

		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");

		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}

	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 4 do wersji 5
	 * oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp4na5(Document dokument) {
		
		// INFDP 4→5: removes personal, address and several calculation attributes, then ensures
		// the version-5 attributes with utworzLubUstaw. That call overwrites existing values with
		// the given default, so every ensured attribute ends at its default. The dictionaries are
		// refreshed last.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "5");

		//usuniecie atrybutow danych ewidencyjnych
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		//usuniecie atrybutow sekcji adresowej
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod");

		//usuniecie rodzaju informacji oraz sposobu rozliczenia pomocy
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy");

		//usuniecie atrybutow sekcji zatrudnienia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane");

		//utworzenie rodzaju informacji

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");

		//ponowne ustawienie okresZatrOdDnia na jego dotychczasowa wartosc
		
		String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		// Writing okresZatrOdDnia back through utworzLubUstaw leaves an existing value as it is,
		// since it is equal. A missing attribute stays missing, because the value passed is then
		// null.
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", "");

		//usuniecie plci
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");

		//usuniecie wyksztalcenia
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie");

		//usuniecie miejsca zamieszkania
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk");

		
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu", "");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu", "");

		// Headcounts are forced to 0,000 whether or not they were present, as utworzLubUstaw
		// either creates or overwrites them.
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");


		// These amounts are removed after the headcounts are set. kosztyPlacy and the amounts
		// after it are then ensured at 0,00.
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");


		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


	/**
	 * Metoda dopasowujaca strukture wniosku w wersji 5 do aktualnego
	 * ukladu wersji 5 oraz dolaczajaca na nowo slowniki.
	 */
	public static Document wersjaInfdp5na5(Document dokument) {
		
		// INFDP 5→5 brings an older version-5 layout to the current one, keeping wersjaTypu 5. It
		// removes address, numbering, headcount and amount attributes and recreates only
		// rodzajInformacji, with "Z".
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "5");

		//usuniecie atrybutow danych ewidencyjnych
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		//usuniecie atrybutow sekcji adresowej
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");

		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
		
		//usuniecie rodzaju informacji oraz numeru kolejnego
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		// nrKolejny is removed here as well, unlike in wersjaInfdp4na5.
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
		
		//usuniecie informacji o niepelnosprawnosci
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");

		//pomoc publiczna
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
		

		//pomniejszenia, koszty placy, kwota ustalona, kwota dofinansowania do wyplaty
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");

		//utworzenie rodzaju informacji

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");

		//ponowne ustawienie okresZatrOdDnia na jego dotychczasowa wartosc
		
		String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		// Same okresZatrOdDnia rewrite as in wersjaInfdp4na5: an existing value is unchanged, and
		// a missing one stays missing.
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);

		//podmiana calej struktury slownikow
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}




    /**
     * Dokument INFDP wersja 7
     */
    public static Document wersjaInfdp7na6(Document dokument) {
        //Zmiana wersji
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "6");
        //Usuniecie wynMinimalne, efektZachety, pracWykDzG i stanowiPomocPubliczna
                              
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
        // INFDP 7→6: sets version 6 and removes four employment attributes. It ensures the
        // headcounts, including the Emeryt variants, and the amounts, then sets wynMinimalne from
        // the dictionary and refreshes the dictionaries. stanowiPomocPubliczna is ensured and then
        // removed again together with efektZachety and pracWykDzG, so all three end up absent.
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
                            
        //Ponowne ustawienie okresZatrOdDnia
        String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
                 
        //Pusty okresSprawozdawczyWynagrodzenie
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", ""); 

        //Atrybuty niepelnosprawnosci
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
        
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");        
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
        
        //stanowiPomocPubliczna
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "");        
        
        //Usuwamy efektZachety, pracWykDzG i stanowiPomocPubliczna
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");                
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
        
        //wynMinimalne
        String okres = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        // wynMinimalne was removed at the start. Its value now comes from PomocnikSlownikow for
        // the document's reporting period and is written with ustawWartosc rather than
        // utworzLubUstaw.
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
        
        //Usuwamy słowniki i dołączamy nowe
        usunSlowniki(dokument);                
        CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);        
        
        return dokument;
    }

    /**
     * Dokument INFDP wersja 4
     */
    public static Document wersjaInfdp4na8(Document dokument) {
        //Zmiana wersji
        PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
                            
        //nrDowodu
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
        
        //imie2
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
        
        //Dane adresowe
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
        // INFDP 4→8 removes identity, address, information, headcount and amount attributes. It
        // recreates headcounts, with Emeryt variants, at 0,000 and amounts at 0,00, keeps
        // okresZatrOdDnia, leaves wynMinimalne empty and refreshes the dictionaries. Because
        // attributes are removed before being recreated, each one listed ends at its default
        // whatever its old value.
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
        
        
                        
        //Usuwamy atrybut rodzajInformacji
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        //Usuwamy atrybut nrKolejny
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
        
        //Atrybuty niepelnosprawnosci
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");        
        
        //pomocPubliczna
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
        
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");        
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");
        
        //Usuwamy wynMinimalne
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
        
        //Usuwamy okresSprawozdawczyWynagrodzenie
        PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
        
        //Atrybuty niepelnosprawnosci
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");        
        //kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");        
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
        //okresZatrOdDnia
        String okresZatrOdDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
        // okresZatrOdDnia is written back with its own value, which changes nothing. wynMinimalne,
        // removed above, is recreated on the next line with an empty value.
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", okresZatrOdDnia);        
        //wynMinimalne
        utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
         
        //Usuwamy słowniki i doładowujemy nowe
        usunSlowniki(dokument);
        
        
        
        CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);                
        return dokument;
    }



	/**
	 * <p/>
	 * W infdp5 należy zmiennić wartość wersjaTypu na "8"
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/nrDowodu i imie2
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/wojewodztwo, powiat, gmina, miejscowosc
	 * Usunąć atrybuty /parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/kodPocztowy, poczta, ulica, nrDomu, nrLokalu
	 * Usunąć atrybut /parametry/dokument/tresc/daneInformacji/rodzajInformacji
	 * Usunąć atrybut /parametry/dokument/tresc/daneInformacji/nrKolejny
	 * Ustawić atrybuty l. pracowników z kat. chronionej i normalnej (także emerytów/rencistów) na wartość 0,000
	 * Ustawić atrybuty kwot w zatrudnieniu oraz /parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/kwota na wartość 0,00
	 * Wyczyścić atrybut wynMinimalne i ponownie dołączyć słowniki
	 */
	public static Document wersjaInfdp5na8(final Document dokument) {
		// Same target layout as wersjaInfdp4na8, starting from version 5. The listed attributes
		// are removed first and then recreated, so old values do not carry over, except
		// okresZatrOdDnia.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");

		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
		// Reading okresZatrOdDnia and writing it back keeps a present value; a missing one stays
		// missing because utworzLubUstaw ignores null.
		final String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
		// wynMinimalne was removed above, so this creates it with an empty value.
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", "");
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


	/**
	 * <p/>
	 * W infdp6 należy zmiennić wartość wersjaTypu na "8"
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/wynMinimalne
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/efektZachety
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/pracWykDzG
	 * Usunąć atrybut /parametry/dokument/tresc/metrykaPracownika/zatrudnienie/stanowiPomocPubliczna
	 * Przepisać okresSprawozdawczy do okresSprawozdawczyWynagrodzenie
	 * Ustawić atrybuty l. pracowników z kat. chronionej i normalnej (także emerytów/rencistów) na wartość 0,000
	 * Dodać formatowanie wartości 0,00 do atrybutów: kosztyPlacy, limitKosztowPlacy, pomniejszenia, kwUstalona, kwota w pomocPublicznej, kwDofWyplata
	 * Ustawić wynMinimalne na kwotę minimalną dla okresu sprawozdawczego
	 */
	public static Document wersjaInfdp6na8(final Document dokument) {
		// INFDP 6→8 first removes wynMinimalne and three employment flags. It then copies the
		// reporting period into okresSprawozdawczyWynagrodzenie and ensures the headcounts and
		// amounts.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");

		final String odDnia = PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia", odDnia);
		// okresSprawozdawczyWynagrodzenie is set from okresSprawozdawczy through ustawWartosc, so
		// it takes the period the document already has.
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt", "0,000");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata", "0,00");
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna", "");
		// wynMinimalne is recreated with MenadzerKwotyMinimalnej's amount for the reporting
		// period, unlike wersjaInfdp4na8 and wersjaInfdp5na8, which leave it empty.
		utworzLubUstaw(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM.dajWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));

		// stanowiPomocPubliczna was just ensured as empty. Removing it here, together with
		// efektZachety and pracWykDzG again, leaves all three absent in the result.
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);

		return dokument;
	}


/**
 * Static helpers that adjust document versions, look up attachments and
 * document types in the index, read dictionary data for PKD codes, and strip
 * whitespace from DOM trees.
 */

	public static Document wersjaInfdp7na8korekta(Document dokument) {
		// INFDP 7→8 correction. Only wersjaTypu changes, and okresZatrOdDnia is written back with
		// its own value. wynMinimalne is set to the minimum amount for the period, and the
		// dictionaries are refreshed.
		PomocnikDOM.ustawWartosc(dokument,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu", "8");
		// uzupek wersji 8 o pola, ktorych nie ma w 7
		String odDnia = PomocnikDOM.dajWartosc(
				dokument,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
		PomocnikWniosku
				.utworzLubUstaw(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
						odDnia);

		PomocnikWniosku
				.utworzLubUstaw(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
						MenadzerKwotyMinimalnej.dajKwoteMinimalna(PomocnikDOM
								.dajWartosc(
										dokument,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")));

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		return dokument;
	}

	/**
	 * Wersje 7 i 8 INF-D-P maja ten sam uklad (wersjaInfdp7na8korekta), wiec przejscia do wersji 7
	 * to przejscia do wersji 8 ze zmieniona wersjaTypu, a przejscie 5 na 6 idzie przez wersje 8.
	 */
	public static Document wersjaInfdp4na7(Document dokument) {
		// Runs the full conversion to version 8, then overrides wersjaTypu with 7 on the same
		// document.
		return ustawWersjeTypu(wersjaInfdp4na8(dokument), "7");
	}

	public static Document wersjaInfdp5na7(Document dokument) {
		return ustawWersjeTypu(wersjaInfdp5na8(dokument), "7");
	}

	public static Document wersjaInfdp6na7(Document dokument) {
		return ustawWersjeTypu(wersjaInfdp6na8(dokument), "7");
	}

	public static Document wersjaInfdp5na6(Document dokument) {
		// There is no direct 5→6 migration. The document is converted to 8 first, and
		// wersjaInfdp7na6 then sets version 6 and its own attributes.
		return wersjaInfdp7na6(wersjaInfdp5na8(dokument));
	}

	public static Document wersjaInfdp7na8(Document dokument) {
		// Delegates to the correction method, so both names lead to the same conversion.
		return wersjaInfdp7na8korekta(dokument);
	}

	/**
	 * Przejscia w tej samej wersji (kopiowanie do innego okresu): slowniki dolaczane na nowo, a w
	 * wersjach 7 i 8 wynagrodzenie minimalne wedlug okresu sprawozdawczego dokumentu.
	 */
	public static Document wersjaInfdp6na6(Document dokument) {
		// Same-version copy: only the dictionaries are replaced, and attributes and wersjaTypu
		// stay as they are.
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		return dokument;
	}

	public static Document wersjaInfdp7na7(Document dokument) {
		// Refreshes dictionaries, then recalculates the minimum wage through
		// ustawWynagrodzenieMinimalne. That updates both this document and the wynMinimalne
		// control on the current pages.
		ustawWynagrodzenieMinimalne(wersjaInfdp6na6(dokument));
		return dokument;
	}

	public static Document wersjaInfdp8na8(Document dokument) {
		// Same as wersjaInfdp7na7, including the update of the controls on DaneGlobalne.cc.strony.
		ustawWynagrodzenieMinimalne(wersjaInfdp6na6(dokument));
		return dokument;
	}

	/**
	 * Returns the same document so it can wrap another conversion call.
	 */
	private static Document ustawWersjeTypu(Document dokument, String wersja) {
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", wersja);
		return dokument;
	}

	public static Document wersjaInfdz2na3(Document dokument) {
		// INFDZ 2→3: sets version 3, removes nrKolejny and refreshes the dictionaries.
		PomocnikDOM.ustawWartosc(dokument,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu", "3");
		PomocnikDOM
				.usunWezel(
						dokument,
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");

		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		return dokument;
	}

	public static boolean saZalacznikTypu(String idDokumentuGlownego,
			final CLWniosekAbstrakcyjny zalacznik) {

		// Stops the index scan at the first entry of the attachment's type whose parent id
		// matches. Null arguments throw NullPointerException instead of returning false.
		final boolean[] jestZalacznik = { false };

		if (idDokumentuGlownego == null || zalacznik == null)
			throw new NullPointerException(
					"Nie przekazano parametrów do procedury PomocnikWnioski.maZalacznikTypu(...)");

		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {
						if (zalacznik.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
							return true;

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentuNad())) {
							jestZalacznik[0] = true;
							return false;
						}

						return true;
					}

				});

		return jestZalacznik[0];

	}

	public static int dajNumerWersjiTypu(String idDokumentuGlownego) {

		// Returns the version of the first index entry whose own document id matches, or 0 when
		// none does; the scan ends at the match.
		final int[] numerWersjiTypu = { 0 };
		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentu())) {
							numerWersjiTypu[0] = di.dajWersjeWniosku();
							return false;
						}

						return true;
					}

				});

		return numerWersjiTypu[0];

	}
	
	
	public static int dajNumerTypu(String idDokumentuGlownego) {

		// Returns the type of the first index entry with this document id, or 0 when the id is not
		// indexed.
		final int[] numerTypu = { 0 };
		final String idDokumentuGlownegoFinal = idDokumentuGlownego;
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					@Override
					public boolean znajdzPlik(DaneIndeksowe di) {

						if (idDokumentuGlownegoFinal.equals(di.dajIdDokumentu())) {
							numerTypu[0] = di.dajTyp();
							return false;
						}

						return true;
					}

				});

		return numerTypu[0];

	}
	
	
	/**
	 * Zwraca informację czy przedsiębiorstwo zajmuje się rybołówstwem lub
	 * rolnictwem, 
	 */
	public static boolean czyRybolowstowLubRolnictwo(String kodPKD) {
		
		// An empty PKD code falls back to the employer's pkd parameter. The code is then looked up
		// among the mnemonics of the PKDSektoryWnug dictionary through
		// PomocnikSlownikow.wystepuje.
		String nazwaSlownika = "PKDSektoryWnug";
		
		String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
		String[] mnemoniki = null;
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
		if ("".equals(kodPKD)) 
			kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
		return PomocnikSlownikow.wystepuje(kodPKD,mnemoniki);
	}
	
	/**
	 * Zwraca informację czy przedsiębiorstwo zajmuje się rybołówstwem lub
	 * rolnictwem, na podstawie przekazanego ciągu kodu PKD i rodzaju działalności
	 */
	public static boolean czyRybolowstowLubRolnictwo(String kodPKD, String rodzaj) {
		
		// Looks for a dictionary line containing both the first four characters of the PKD code
		// and the rodzaj text. An empty code that stays empty after falling back to the pkd
		// parameter returns false. Matching is by substring, so any line containing both fragments
		// counts, and the loop keeps scanning after a hit.
		String nazwaSlownika = "PKDSektoryWnug";
		
		String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
		boolean czyWystepuje = false;
		if ("".equals(kodPKD)) 
			kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
		if ("".equals(kodPKD)) 
			return czyWystepuje;
		// Example: "01.11.Z" is shortened to "01.1", and a code of four characters or fewer is
		// used unchanged.
		if (kodPKD.length() > 4)
			kodPKD = kodPKD.substring(0, 4);
		int i = 0;
		for (i = 0; i<elementy.length; i++) {
			if (elementy[i].contains(kodPKD) && elementy[i].contains(rodzaj)) {
				czyWystepuje = true;
			}
		}
		return czyWystepuje;
	}
	/**
	   * Metoda usuwa puste bialych znakow odczytanego wezla.
	   * @param nodeList node list
	   */ 
	public static void removeWhiteSpaces(NodeList nodeList) { 

        // Depth-first over the list: text nodes holding only whitespace get empty content, other
        // text is left as is, and every node's children are processed recursively. Nodes are
        // emptied rather than removed, so list lengths and positions do not change during the
        // walk.
        for (int i=0; i < nodeList.getLength(); i++) { 
            Node childNode = nodeList.item(i); 
            if("#text".equals(childNode.getNodeName())) { 
                String content = childNode.getTextContent(); 
                content = content.replaceAll("\\s", ""); 
                if(content.length() == 0) { 
                    childNode.setTextContent(""); 
                } 
            } 
            NodeList children = childNode.getChildNodes(); 
            if(children != null) { 
            	removeWhiteSpaces(children); 
            } 
        } 
    } 
	

}
