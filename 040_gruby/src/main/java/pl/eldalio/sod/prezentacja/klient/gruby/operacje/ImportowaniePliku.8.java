package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.swing.JDialog;
import javax.xml.XMLConstants;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwotaINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwotaINFDR11;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLListaPlikow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;

/**
 * Import dialog that reads XML files, checks each one against an XSD schema and then against the
 * screen layout of its document type, and gathers the errors for each file.
 */
public class ImportowaniePliku extends JDialog {

	/**
	 * File list that pokazRaport refreshes before it shows any report.
	 */
	private CLListaPlikow listaPlikow								= null;

	/**
	 * Zwraca false, jeżeli znaleziono przynajmniej jeden błąd.
	 */
	private boolean walidujPlik(ZaimportowanyDokument zdok, String wniosek) {
		// Walks the layout of the document type page by page, section by section and control by
		// control, and passes each field through its own control. Errors are added to zdok, so a
		// document that already holds entries returns false even when this pass finds nothing new.
		Document			doc						= zdok.dajDokument();
		NodeList			nlStrony				= PomocnikZasobow.dajUkladWniosku(wniosek, 0);
		// Without a layout for this document type the file cannot be checked, so it counts as
		// invalid.
		if (nlStrony == null) {
			return false;
		}
		int					ileStron				= nlStrony.getLength();
		for (int nrPanela = 0 ; nrPanela < ileStron ; nrPanela++) {
			Node			nPanel					= nlStrony.item(nrPanela);
			NodeList		nlSekcje				= nPanel.getChildNodes();
			for (int nrSekcji = 0 ; nrSekcji < nlSekcje.getLength() ; nrSekcji++) {
				Node		nSekcja					= nlSekcje.item(nrSekcji);
				if (nSekcja.getNodeType() != Node.TEXT_NODE) {
					NodeList	nlKontrolkiPanela	= nSekcja.getChildNodes();
					for (int nrKontrolki = 0 ; nrKontrolki < nlKontrolkiPanela.getLength() ; nrKontrolki++) {
						Node				nKontrolka	= nlKontrolkiPanela.item(nrKontrolki);
						NamedNodeMap		atrybuty	= nKontrolka.getAttributes();
						// Only element nodes carry attributes, so text nodes between controls are
						// skipped here.
						if (atrybuty != null) {
							Object oKontrolka = null;
							try {
								// The layout node name is used as a class name in the kontrolki
								// package. Any exception while checking this control, including an
								// unknown name, is recorded only as "Brak kontrolki".
								oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki." + nKontrolka.getNodeName()).newInstance();
								// Only controls that both hold a value and validate it are
								// checked. Other layout nodes are passed over.
								if ((oKontrolka instanceof IWalidacja) && (oKontrolka instanceof IWartoscPola)) {
									String	xpath	= PomocnikDOM.dajString	(atrybuty, "xpath",  "");
									if ("".equals(xpath)) {
										// nie walidujemy kontrolek z pustym xpath
										continue;
									}
									if (xpath.endsWith("TODO")) {
										// nie walidujemy kontrolek z xpath TODO
										continue;
									}
									IWalidacja	wal		= ((IWalidacja)  oKontrolka);
									IWartoscPola war	= ((IWartoscPola)oKontrolka);
									if (oKontrolka instanceof IDlugoscPola) {
										IDlugoscPola	dl			= ((IDlugoscPola)oKontrolka);
										// The length is set before the value, so it already
										// applies when ustawWartosc runs. -1 means the layout
										// gives no length.
										int				dlu			= PomocnikDOM.dajInt(atrybuty, "dlugosc",  -1);
										if (dlu != -1) {
											dl.ustawDlugoscPola(dlu);
										}
										dl	= null;
									}
									String		wartosc	= PomocnikDOM.dajWartosc(doc, xpath);
									if (wartosc == null) {
										if (xpath.startsWith("/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[")) {
											// Ignorujemy informację UA
											continue;
										}
										// A missing extension flag is read as "N" and is not an
										// error.
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie")) {
											wartosc	= "N";
										} else {
											zdok.dajBledyWalidacji().dodajWpis("", xpath, "Brak wartości atrybutu");
											continue;
										}
									}
									
									// wpisz odczytaną wartość do kontrolki
									war.ustawWartosc(wartosc);
									
									boolean		czyOkresSprawozdawczyWND	= false;	
									boolean		czyDoWyplatyInfUG 			= false;
									
									if (wniosek.equals(WniosekINFUG.prefix)) {
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty")) {
											// The INFUG amount to pay is exempt from the value
											// comparison below.
											czyDoWyplatyInfUG = true;
										}
									}
									if (wniosek.equals("wnd")) {
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
											// For wnd, the difference is accepted when the control
											// holds just the first two characters of the file
											// value. A value shorter than two characters throws
											// here and ends up as "Brak kontrolki".
											if (wartosc.substring(0, 2).equals(war.dajWartosc())) {
												czyOkresSprawozdawczyWND	= true;	
											}
										} else {
											if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2")) {
												// sprawdzamy, czy okres w nagłówku dokumentu zgadza się z okresem
												// na drugim polu okresu
												if (! PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy").equals(PomocnikDOM.dajWartosc(doc, xpath))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
												}
											}
										}
										// For wnd, idTypu "9" must go with rodzajInformacji "K"
										// and "8" with "Z". Other type ids are not cross-checked.
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu")) {
											if ("9".equals(wartosc)) {
												// typ korekty
												if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											} else {
												if ("8".equals(wartosc)) {
													// typ wniosku
													if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
														zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
													}
												}
											}
										}
									} else {
										// For every type except wnd, the period stored by the
										// control must equal the period in the document header.
										if (xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
											if (! war.dajWartosc().equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", "Nieprawidłowy okres sprawozdawczy w nagłówku dokumentu");
											}
										}
									}
									
									// The same pairing for infd: "7" needs "K" and "3" needs "Z".
									if (wniosek.equals("infd") && (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
										if ("7".equals(wartosc)) {
											// korekta INFD
											if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
											}
										} else {
											if ("3".equals(wartosc)) {
												// informacja 
												if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											}
										}
									}
									
									// The same pairing for INFDR: "18" needs "K" and "6" needs
									// "Z".
									if (wniosek.equals(WniosekINFDR.prefix) && (xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
										if ("18".equals(wartosc)) {
											// korekta INFDR
											if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
												zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
											}
										} else {
											if ("6".equals(wartosc)) {
												// informacja 
												if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
													zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											}
										}
									}
									
									if (wniosek.equals("wnu")) {
										if ((xpath.equals("/wniosek/pytanie/parametry/dokument/@idTypu"))) {
											// For WNU the type ids come from WniosekWNU and are
											// not written here as literals.
											if (Integer.toString(WniosekWNU.dajTypKorekty()).equals(wartosc)) {
												// korekta WNU
												if (! "K".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
															zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
												}
											} else {
												if (Integer.toString(WniosekWNU.dajTypWniosku()).equals(wartosc)) {
													// wniosek WNU 
													if (! "Z"/*wniosek*/.equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {
														zdok.dajBledyWalidacji().dodajWpis("", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Typ dokumentu (idTypu=" + wartosc + ") nie zgadza się z rodzajem informacji");
													}
												}
											}
										}
									}
									
									if ((war instanceof CLKwotaINFDR) || (war instanceof CLKwotaINFDR11)) {
										// Kontrolka kwotowa - nie walidujemy pola kwotowego
									} else {
										// If the control stores a value that differs from the file
										// value, the value did not fit the length or format. The
										// order matters: a field is checked for being required and
										// then for content only if its value came through
										// unchanged. "wymagane" defaults to "T", so a field is
										// required unless the layout says otherwise.
										if (! wartosc.equals(war.dajWartosc())
											&& !czyOkresSprawozdawczyWND && !czyDoWyplatyInfUG) {
											// błąd długości lub formatu
											String	text	= "Zła długość lub format pola";
											if (wniosek.equals(WniosekINFDR.prefix) && xpath.equals("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) {
												text	+= " ( prawidłowy format: '12-rok' )"; 
											}
											zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, text);
										} else if ("".equals(war.dajWartosc()) && "T".equals(PomocnikDOM.dajString(atrybuty, "wymagane", "T"))) {
											// brak wartości
											zdok.dajBledyWalidacji().dodajWpis("", xpath, "brak wartości");
										} else {
											// błąd wartości albo wszystko OK 
											if (!"".equals(war.dajWartosc()) && (! wal.waliduj())) {
												// błąd walidacji
												zdok.dajBledyWalidacji().dodajWpis(wartosc, xpath, wal.ustawBlad());
											}
										}
									}
									wal		= null;
									war		= null;
									wartosc	= null;
									xpath	= null;
								}
								oKontrolka	= null;
							} catch (Exception e) {
								zdok.dajBledyWalidacji().dodajWpis("", "", "Brak kontrolki");
							}
							nKontrolka	= null;
							atrybuty	= null;
						}
					}
					nSekcja				= null;
					nlKontrolkiPanela	= null;
				}
			}
			nPanel				= null;
			nlSekcje			= null;
		}
		doc			= null;
		nlStrony	= null;
		// The result counts every entry, including any added before this call.
		return zdok.dajBledyWalidacji().ileWpisow() == 0 ;
	}
	
	/**
	 * @return null, jeśli coś pójdzie dramatycznie nie tak,
	 * 		   zdok - zawierający informację o dokumencie w pozytywnym wypadku lub listę błędów
	 */
	private ZaimportowanyDokument wczytajPlik(String plik, String xsdPlik) {
		// The preparser and the parser share one symbol table, sized with a prime, and one grammar
		// pool. This way the schema is compiled once and reused when the file is parsed.
		final int	BIG_PRIME							= 2039;
		final String GRAMMAR_POOL 						= "http://apache.org/xml/properties/internal/grammar-pool";
		final String NAMESPACES_FEATURE_ID	  			= "http://xml.org/sax/features/namespaces";
		final String VALIDATION_FEATURE_ID 	  			= "http://xml.org/sax/features/validation";
		final String SCHEMA_VALIDATION_FEATURE_ID 		= "http://apache.org/xml/features/validation/schema";
		final String SCHEMA_FULL_CHECKING_FEATURE_ID   	= "http://apache.org/xml/features/validation/schema-full-checking";
		final ZaimportowanyDokument	wynik				= new ZaimportowanyDokument();
		
		wynik.ustawPlik(plik);
		
		try {
			FileInputStream		fis	= new FileInputStream(plik);  
			// The schema is loaded from the classpath, with its name taken from the root.
			InputStream			xis = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/" + xsdPlik);
			if (fis == null) {
				return null;
			}
			
			XMLInputSource		xsdInput			= new XMLInputSource(null, null, null, xis, null);
			SymbolTable			sym					= new SymbolTable(BIG_PRIME);
			XMLGrammarPreparser	preparser			= new XMLGrammarPreparser(sym);
			XMLGrammarPoolImpl	grammarPool			= new XMLGrammarPoolImpl();
			preparser			.registerPreparser	(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);
			preparser			.setProperty		(GRAMMAR_POOL, grammarPool);
			preparser			.setFeature			(NAMESPACES_FEATURE_ID, true);
			preparser			.setFeature			(VALIDATION_FEATURE_ID, true);
			preparser			.setFeature			(SCHEMA_VALIDATION_FEATURE_ID, true);
			preparser			.setFeature			(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
			// preparse the grammar
			preparser			.preparseGrammar	(XMLConstants.W3C_XML_SCHEMA_NS_URI, xsdInput);
			XMLParserConfiguration parserConfiguration = new IntegratedParserConfiguration(sym, grammarPool);
			parserConfiguration	.setFeature			(NAMESPACES_FEATURE_ID, true);
			parserConfiguration	.setFeature			(VALIDATION_FEATURE_ID, true);
			parserConfiguration	.setFeature			(SCHEMA_VALIDATION_FEATURE_ID, true);
			parserConfiguration	.setFeature			(SCHEMA_FULL_CHECKING_FEATURE_ID, false);
			// importowany plik nie może odczytywać zewnętrznych encji
			parserConfiguration	.setFeature			("http://xml.org/sax/features/external-general-entities", false);
			parserConfiguration	.setFeature			("http://xml.org/sax/features/external-parameter-entities", false);

			DOMParser 			domParser 			= new DOMParser(parserConfiguration);
			// The handler only records problems and never rethrows, so every recoverable error
			// reaches the report.
			domParser.setErrorHandler(new ErrorHandler() {
				public void error(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajBledy().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}

				public void fatalError(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajBledyFatalne().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}

				public void warning(SAXParseException exception) throws SAXException {
					wynik.
					dajBledyXSD().
					dajOstrzezenia().
					dodajWpis(exception.getColumnNumber(), exception.getLineNumber(), exception.getMessage());
				}
				
			});
			try {
				domParser.parse(new InputSource(fis));
				Document	doc	= null;
				doc 		= domParser.getDocument(); 
				doc			.normalizeDocument();
				PomocnikWniosku.removeWhiteSpaces(doc.getChildNodes());
				wynik.ustawDokument(doc);
				// ustawienie imienia i nazwiska osoby podpisującej
				PomocnikDOM.ustawWartosc(wynik.dajDokument(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
			} catch (SAXParseException e) {
				DaneGlobalne.dajLogBld().dodajBlad("Bląd podczas importu: " + plik, 1, e, true);
			    wynik.
			    dajBledyXSD().
			    dajBledyFatalne().
			    dodajWpis(	e.getColumnNumber(), 
			    			e.getLineNumber(),
			    			"Zły format pliku " + plik);
			} catch (Exception e) {
				DaneGlobalne.dajLogBld().dodajBlad("Bląd podczas importu: " + plik, 1, e, true);
			    wynik.
			    dajBledyXSD().
			    dajBledyFatalne().
			    dodajWpis(	0, 0, "Zły format pliku " + plik);
			}
			// Parse failures do not end the method. The result is returned with its error lists.
			// null is left for failures outside the parse, such as a file that cannot be opened.
			fis.close();
			return wynik;
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik()", 1, e);
		}
		return null;
	}
	
	
	/**
	 * Returns true when no file had errors. The file list is refreshed in both cases.
	 */
	private boolean pokazRaport(JDialog owner, Vector listaBledow) {
		listaPlikow.znajdzPliki();
		if (listaBledow.size() > 0) {
			// tworzenie raportu błędów dla wszystkich plików
			IRaportOperacji	ri		= DaneGlobalne.dajRaportOperacji(owner, "Raport z importu");
			StringBuffer	sbRaport	= new StringBuffer();
			int ileBledow = listaBledow.size();
			// At most 20 documents are written out. With 25, 20 are listed and "+ 5 błędów..." is
			// added. The count is of documents, not of single errors.
			if (ileBledow > 20) {
				ileBledow = 20;
			}
			for (int i = 0 ; i < ileBledow ; i++) {
				sbRaport.append(dodajBledy((ZaimportowanyDokument)listaBledow.get(i), ""));
			}
			int ileZostalo = listaBledow.size() - ileBledow;
			if (ileZostalo > 0) {
				sbRaport.append("\n+ " + ileZostalo + " błędów...");
			}
			ri.ustawTekst(sbRaport.toString());
			ri.pokaz();
			return false;
		}
		return true;
	}
	
}
