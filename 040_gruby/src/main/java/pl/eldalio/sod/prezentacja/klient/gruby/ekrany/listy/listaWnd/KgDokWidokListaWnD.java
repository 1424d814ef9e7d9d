/*
 * Lists WN-D applications found by the inherited search and acts on the selected table row through
 * a column of buttons: copy, new, edit, correct, preview, list corrections, delete, print, INF-D-P
 * report and online status. Nearly every action branches on the row's wersja (1 to 6) to choose
 * the matching form, preview or attachment-selection screen. Navigating actions push the current
 * screen onto DaneGlobalne.stos, clear the old application with eh.usunStaryWniosek, add the new
 * screen to DaneGlobalne.cc and only then call eh.inicjalizacjaKlasy. dodajStrone stores the
 * filter values so this list can be rebuilt later, and an ENiewaznyIndeks failure cancels the
 * application handling and forces a reindex.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokPodgladWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokPodgladWnD4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokWidokWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3.KgDokWidokPodgladWnD3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokFormularzWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.KgDokWidokPodgladWnD5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokFormularzWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokWidokPodgladWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.KgDokWidokWnD6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd.AbsKgDokWidokListaInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalWnd2Kop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalWnd4Kop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalWnd5Kop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie.KgDokWidokWybZalWnd6Kop;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.KgDokWidokWyborZalacznikowInfDDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborKorespondencyjnyPelnomocnik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuWND;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;


/**
 * tabela, DL, znajdzWnioski and the month, date, year and state filter controls are used here
 * without being declared in this class; each listener reads the selected row from tabela when
 * clicked, not when it is built.
 */
public class KgDokWidokListaWnD extends AbsKgDokWidokListaWnD implements IEkran {

	public PdButton dajJbPokazKorekty() {
		return jbPokazKorekty;
	}

	public PdButton dajJbEdycja() {
		return jbEdycja;
	}

	/**
	 * The buttons are created once per screen instance, and their order in the array passed to
	 * dodajPrzyciski in the constructor fixes their order on screen.
	 */
	private final PdButton jbKopiuj= new PdButton("Kopiuj");
	private final PdButton jbNowy= new PdButton("Nowy");
	private final PdButton jbEdycja= new PdButton("Edycja");
	private final PdButton jbUtworzKorekte= new PdButton("Utwórz korektę");
	private final PdButton jbSzczegoly= new PdButton("Szczegóły");
	private final PdButton jbPokazKorekty= new PdButton("Pokaż korekty");
	private final PdButton jbUsun= new PdButton("Usuń");
	private final PdButton jbDrukuj= new PdButton("Drukuj");
	private final PdButton jbDrukujPlik= new PdButton("Drukuj do pliku");
	private final PdButton jbRaportInfDP = new PdButton("Raport INF-D-P");
	private final PdButton jbStatusDokumentu = new PdButton("Status OnLine");
	
	public final PdButton dajJbKopiuj() {
		return jbKopiuj;
	}
	
	public final PdButton dajJbUtworzKorekte() {
		return jbUtworzKorekte;
	}
	
	public final PdButton dajJbSzczegoly() {
		return jbSzczegoly;
	}

	public final PdButton dajJbNowy() {
		return jbNowy;
	}

	/**
	 * Lays out all eleven buttons through PomocnikEkranu using fixed layout numbers, then attaches
	 * one listener per button.
	 */
	public KgDokWidokListaWnD() {
		(
				new PomocnikEkranu()).dodajPrzyciski(
						this,
						170,
						520,
						370
						+ DL, 120, 30, new PdButton[] { jbKopiuj, jbNowy,
								jbEdycja, jbUtworzKorekte, jbSzczegoly, jbPokazKorekty,
								jbUsun, jbDrukuj, jbDrukujPlik , jbRaportInfDP, jbStatusDokumentu });
		// Copy starts enabled; zmianaWiersza later disables it for version 1 rows and enables it
		// for the other versions.
		jbKopiuj.setEnabled(true);
		jbKopiuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				// With no selection, or a version 1 row, the click does nothing, so the screen
				// stack is left untouched.
				if (wiersz == null || wiersz.wersja == 1)
					return;
				
				// The list is pushed before the copy screen replaces it so that going back returns
				// here.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				
				// Clearing the old application must come before the copy screen is added, and
				// inicjalizacjaKlasy must follow cc.dodaj so the new screen is initialized once it
				// is in place.
				DaneGlobalne.eh.usunStaryWniosek();

				// Versions 3 and 4 share the v4 copy screen, 5 and 6 have their own, and any other
				// version reaching this point falls to the v2 screen; each receives the row's file
				// path and document id.
				if (wiersz.wersja == 4 || wiersz.wersja == 3) {
					DaneGlobalne.cc
							.dodaj(new KgDokWidokWybZalWnd4Kop(wiersz.plik, wiersz.idDokumentu));
				}else if (wiersz.wersja == 5) {
					DaneGlobalne.cc
					.dodaj(new KgDokWidokWybZalWnd5Kop(wiersz.plik, wiersz.idDokumentu));
				} else if (wiersz.wersja == 6) {
					DaneGlobalne.cc
					.dodaj(new KgDokWidokWybZalWnd6Kop(wiersz.plik, wiersz.idDokumentu));
				} else {
					DaneGlobalne.cc
							.dodaj(new KgDokWidokWybZalWnd2Kop(wiersz.plik, wiersz.idDokumentu));
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				// Records this list's filter state so the page history can recreate it after the
				// user leaves for the copy screen.
				dodajStrone();
			}
		});
		jbRaportInfDP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				
				TabelaWynikowListaWnd.Wiersz wiersz= tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// A one-element array lets the anonymous search callback report back, since it
				// cannot assign to a local variable of the enclosing method; it stays false unless
				// some matching index entry shows the document to be a correction.
				final boolean korekta[] = new boolean[] { false };
				// znajdzPlik feeds each index entry to the callback. For a row of version N the
				// matching WniosekWND class decides through dajPrefixJezeliToTenTyp (non-null
				// means yes) whether the entry's type and version belong to that format; only then
				// is the document id compared and, on a match, the row's own file parsed for
				// idTypu. Every branch returns true whatever it finds.
				PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
					public boolean znajdzPlik(DaneIndeksowe indeks) {

						if (wiersz.wersja == 5) {
							WniosekWND5 wndTmp = new WniosekWND5();
							// dajWersje must hold a plain integer, because Integer.parseInt throws
							// NumberFormatException for anything else and this callback does not
							// catch it.
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									// idTypu starts null and is handed to testIndeksu, which
									// returns it unchanged when the attribute is missing or
									// parsing fails; the null check then skips the comparison with
									// dajTypKorekty.
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND5
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						} else if (wiersz.wersja == 6) {
							WniosekWND6 wndTmp = new WniosekWND6();
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND6
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						} else if (wiersz.wersja == 4) {
							WniosekWND4 wndTmp = new WniosekWND4();
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND4
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						} else if (wiersz.wersja == 3) {
							WniosekWND3 wndTmp = new WniosekWND3();
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND3
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						} else if (wiersz.wersja == 2) {
							WniosekWND2 wndTmp = new WniosekWND2();
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND2
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						} else if (wiersz.wersja == 1) {
							WniosekWND wndTmp = new WniosekWND();
							if(wndTmp.dajPrefixJezeliToTenTyp(indeks.dajTyp(), Integer.parseInt(indeks.dajWersje())) != null)
							{
								if (wiersz.idDokumentu.equals(indeks.dajIdDokumentu())) {
									String idTypu = null;
									idTypu = testIndeksu(wiersz, idTypu);
									if (idTypu != null && idTypu.equals(String.valueOf(WniosekWND
											.dajTypKorekty())))
										korekta[0] = true;
								}
								return true;
							}
						}
						return true;
					}

					// Parses the row's file, not the index entry's, with the Xerces DOMParser and
					// reads the idTypu attribute of the dokument element through an XPath lookup.
					// Any exception, such as a missing or malformed file, cancels the current
					// application handling and forces a reindex, and the incoming idTypu is
					// returned as it was.
					private String testIndeksu(TabelaWynikowListaWnd.Wiersz wiersz,
							String idTypu) {
						try {
							FileInputStream fis = new FileInputStream(wiersz.plik);
							DOMParser dp = new DOMParser();
							dp.parse(new InputSource(fis));
							Node n = PomocnikXPath.dajWezel(dp.getDocument(),
									"/wniosek/pytanie/parametry/dokument/@idTypu");
							if (n != null) {
								idTypu = n.getNodeValue();
							}
						} catch (Exception e) {
							DaneGlobalne.eh.anuluj();
							PomocnikWniosku.wymusReindeks();
						}
						return idTypu;
					}
				});
				// Example: a row in state "1" whose file carries the correction idTypu gives
				// rodzaj "informacja korygująca" and stan "wysłany"; a state other than "0" or "1"
				// leaves stan empty.
				String rodzaj = "informacja zwykła";
				if (korekta[0])
					rodzaj = "informacja korygująca";
				String stan = "";
				if ("0".equals(wiersz.stan))
					stan = "w edycji";
				else if ("1".equals(wiersz.stan))
					stan = "wysłany";
				// The report dialog receives the applet frame, the document id, the first period,
				// both labels and the row version.
				new GenerowanieRaportuWND(DaneGlobalne.ramkaAppleta, wiersz.idDokumentu, wiersz.okres1, rodzaj, stan, wiersz.wersja);
			}
		});
		jbNowy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
// Farmers are refused: the message is shown in a dialog and also written to the error log, the
// pattern every refusal in this class follows.
if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
					DaneGlobalne.dajKomDlg().pokaz(
							"Wniosek WND jest przeznaczony dla pracodawców lub niepełnosprawnych prowadzących działalność gospodarczą.",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(
							"Wniosek WND jest przeznaczony dla pracodawców lub niepełnosprawnych prowadzących działalność gospodarczą.",
							0, null);
				} else {
					// The list is pushed before nowyWniosekWnd so back navigation from the new
					// form returns here.
					DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
					nowyWniosekWnd();
				}
			}
		});
		jbEdycja.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// Only rows in state "0" may be edited; any other state is refused before the
				// screen stack is touched.
				if (! "0".equals(wiersz.stan)) {
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\n"
								+ "Można edytować tylko wnioski w stanie 'do edycji'",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\n"
								+ "Można edytować tylko wnioski w stanie 'do edycji'",
							0, null);
					return;
				}
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				try {
					// Version 1 opens the old form, version 2 the v2 view, and every version above
					// 2 opens the v6 view, after which the current application's events are
					// attached; a version of 0 or below only produces an error.
					if (wiersz.wersja == 1)
						new KgDokFormularzWnD(wiersz.plik, false);
					else if (wiersz.wersja == 2)
						new KgDokWidokWnD2(wiersz.plik, false);
					else if (wiersz.wersja > 2) {
						new KgDokWidokWnD6(wiersz.plik, false);
						DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
					} else {
						DaneGlobalne.dajKomDlg().pokaz(
								"Błąd podczas edycji wniosku:\n"
										+ "Nieobsługiwana wersja dokumentu",
								KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad(
								"Błąd podczas edycji wniosku:\n"
										+ "Nieobsługiwana wersja dokumentu",
								0, null);
					}
				} catch (ENiewaznyIndeks eNiewaznyIndeks) {
					// An invalid index while opening the file cancels the application handling and
					// forces a reindex.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
				}
			}
		});
		jbStatusDokumentu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				// Status can be checked only for rows outside state "0" and of version 2 or
				// higher; both refusals are shown and logged.
				if ("0".equals(wiersz.stan)) {
					DaneGlobalne.dajKomDlg().pokaz(
							"Błąd podczas weryfikacji statusu wniosku:\n"
									+ "Status dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(
									"Błąd podczas weryfikacji statusu wniosku:\n"
											+ "Status dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'",
									0, null);
				} else {
					if (wiersz.wersja == 1) {
						DaneGlobalne.dajKomDlg().pokaz(
										"Błąd podczas weryfikacji statusu wniosku:\n"
												+ "Status dokumentu można sprawdzić tylko dla wniosków w wersji 2 i wyższych.",
										KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad(
										"Błąd podczas weryfikacji statusu wniosku:\n"
												+ "Status dokumentu można sprawdzić tylko dla wniosków w wersji 2 i wyższych.",
										0, null);
					} else
						try {
							URL url = new URL(DaneGlobalne.parametryKonf
									.dajParametr("adresURL"));
							String host = url.getProtocol()
									+ "://"
									+ url.getHost()
									+ (url.getPort() == -1 ? "" : ":"
											+ url.getPort());
							// The status page is opened with the row's document type and first
							// period as query parameters.
							Komunikacja.openOnline(host, "idTypu="
									+ wiersz.typDokumentu + "&okres="
									+ wiersz.okres1);
						} catch (Exception e) {
							// Any failure, such as a malformed adresURL making new URL throw, is
							// written to the error log twice, at levels 1 and 0; this handler
							// shows no dialog of its own.
							DaneGlobalne.dajLogBld().dodajBlad(
									"Błąd podczas weryfikacji statusu wniosku",
									1, e, false);
							DaneGlobalne.dajLogBld().dodajBlad(
									"Błąd podczas weryfikacji statusu wniosku",
									0, e, false);
						}
					}
			}
		});
		jbSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The list state is recorded before the selection is checked, so a record is added
				// even when no row is selected.
				dodajStrone();
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				
				DaneGlobalne.eh.usunStaryWniosek();
				// The version dispatch fills exactly one of these holders; the preview itself runs
				// only after inicjalizacjaKlasy, which has to follow the constructor and precede
				// podglad.
				KgDokWidokWnD lista = null;
				KgDokWidokPodgladWnD2 lista2 = null;
				KgDokWidokPodgladWnD3 lista3 = null;
				KgDokWidokPodgladWnD4 lista4 = null;
				KgDokWidokPodgladWnD5 lista5 = null;
				KgDokWidokPodgladWnD6 lista6 = null;
				try {
					// Versions 1 to 6 each have their own preview class, and versions 2 to 6 also
					// call dodajStrone after construction.
					if (wiersz.wersja == 1) {
						lista = new KgDokWidokWnD(wiersz.plik);
					} else if (wiersz.wersja == 2) {
						lista2 = new KgDokWidokPodgladWnD2(wiersz.plik);
						dodajStrone();
					} else if (wiersz.wersja == 3) {
						lista3 = new KgDokWidokPodgladWnD3(wiersz.plik);
						dodajStrone();
					} else if (wiersz.wersja == 4) {
						lista4 = new KgDokWidokPodgladWnD4(wiersz.plik);
						dodajStrone();
					} else if (wiersz.wersja == 5) {
						lista5 = new KgDokWidokPodgladWnD5(wiersz.plik);
						dodajStrone();
					} else if (wiersz.wersja == 6) {
						lista6 = new KgDokWidokPodgladWnD6(wiersz.plik);
						dodajStrone();
					} else {
						// Any other version is reported and the handler returns before
						// initialization, so no preview runs.
						DaneGlobalne.dajKomDlg().pokaz(
								"Błąd podczas podglądu wniosku:\n"
										+ "Nieobsługiwana wersja dokumentu",
								KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad(
								"Błąd podczas podglądu wniosku:\n"
										+ "Nieobsługiwana wersja dokumentu",
								0, null);
						return;
					}
				} catch (ENiewaznyIndeks e) {
					// An invalid index is logged, the application handling cancelled and a reindex
					// forced, and the handler returns without a preview.
					DaneGlobalne.dajLogBld().dodajBlad(null,
							1, e, true);
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				if (lista != null) {
					lista.podglad();
				} else if (lista2 != null)
					lista2.podglad();
				else if (lista3 != null)
					lista3.podglad();
				else if (lista4 != null)
					lista4.podglad();
				else if (lista5 != null)
					lista5.podglad();
				else if (lista6 != null)
					lista6.podglad();
				else {
					DaneGlobalne.dajKomDlg().pokaz(
							"Błąd podczas podglądu wniosku:\n"	+ "Nieobsługiwana wersja dokumentu",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(
							"Błąd podczas podglądu wniosku:\n"	+ "Nieobsługiwana wersja dokumentu",
							0, null);
				}
			}

		});
		// Three paths: with no row selected, a correction form opens for a period the user types;
		// with a row in state "0", an unlinked correction opens, or is refused for version 1;
		// otherwise the row's version decides between a correction linked to the sent document and
		// an unlinked one.
		jbUtworzKorekte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) {
					// The prompt is pre-filled with the current month in MM-yyyy form; cancelling
					// returns null and ends the handler before anything is pushed.
					SimpleDateFormat dateFormat= new SimpleDateFormat("MM-yyyy");
					Calendar gc = GregorianCalendar.getInstance();
					String okresPocz= dateFormat.format(gc.getTime());
					String okresDocelowy=null;
					okresDocelowy= DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego",
						DaneGlobalne.formularzGlowny, okresPocz);
DaneGlobalne.dajLogBld().loguj("Podaj docelowy okres sprawozdawczy (format MM-RRRR)"+okresDocelowy);
					if (okresDocelowy == null) return;
					DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
					try {
						// SimpleDateFormat is lenient by default, so an out-of-range month such as
						// "13" rolls into the following year instead of failing; only text that
						// does not fit MM-yyyy at all raises ParseException.
						Date date = dateFormat.parse(okresDocelowy);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						// Example: target "05-2010" parses to 1 May 2010, which is held in cal
						// and date; case 1 stores the formatted period string.
						date = cal.getTime();
						// The form version is looked up for application type "Z" and the typed
						// period; only versions 1, 2, 4, 5 and 6 have a case, so any other number,
						// 3 included, is reported as unsupported.
						int wersjaDocelowa= PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z", okresDocelowy);
						Hashtable hash= new Hashtable();
						switch(wersjaDocelowa) {
						case 1:
							// Calendar months count from 0, so an odd index means an even calendar
							// month, and the pair is moved to start one month earlier. Example:
							// "04-yyyy" has index 3 and steps back to "03-yyyy" for the first
							// period, then the second becomes "04-yyyy"; "03-yyyy" has index 2 and
							// stays, giving "03-yyyy" and "04-yyyy".
							if(cal.get(Calendar.MONTH)%2==1)
								cal.add(Calendar.MONTH, -1);
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", dateFormat.format(cal.getTime()));
							cal.add(Calendar.MONTH, 1);
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2", 
									dateFormat.format(cal.getTime()));							
							new KgDokFormularzWnD();
							new KgDokFormularzWnD();
							break;
						case 2:
							// Versions from 2 on hold a single period, written exactly as the user
							// typed it.
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
							new KgDokFormularzWnD2() ;
							break;
						case 4:
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
							new KgDokFormularzWnD4() ;
							break;
						case 5:
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
							new KgDokFormularzWnD5() ;
							break;
						case 6:
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
							new KgDokFormularzWnD6();
							break;
						default: 
							DaneGlobalne.dajKomDlg().pokaz("Nieobsugiwana wersja: " + wersjaDocelowa, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
							DaneGlobalne.dajLogBld().dodajBlad("Nieobsugiwana wersja" + wersjaDocelowa, 0, null);
							return;
						}
						// Once the form exists, field availability is set from the period, the
						// current application's events are attached, and the collected
						// XPath-to-value pairs are written into the pages of DaneGlobalne.cc last.
						inicjalizujDostepnoscPolaWND(okresDocelowy);
						DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
						PomocnikWniosku.ustawWartosci(DaneGlobalne.cc
								.strony, hash);
					}catch(ParseException ee) {
						// A period that cannot be parsed is reported and logged, and no form has
						// been created by then.
						DaneGlobalne.dajKomDlg().pokaz("Niepoprawny format okresu sprawozdawczego", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Niepoprawny format okresu sprawozdawczego", 0, ee);
						return;
					}
					return;
				}
				else if ("0".equals(wiersz.stan) && wiersz.wersja > 1) {
					// A row still in editing can only get a correction that is not linked to it,
					// so a warning is shown first.
					DaneGlobalne.dajKomDlg().pokaz(
							"Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
							"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.",
							KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
	DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.\n" +
			"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
					Calendar gc = GregorianCalendar.getInstance();
					gc.setTime(new Date());
					// Version 2 rows, and version 3 rows only in one fixed year and month of the
					// current date, get the v2 correction form; other versions above 2 get the v6
					// correction form, and anything else returns.
					if (wiersz.wersja == 2 || (wiersz.wersja == 3 && gc.get(Calendar.YEAR) == 2009 && gc.get(Calendar.MONTH) == 0))
						new KgDokFormularzWnD2(WniosekWND2.dajTypKorekty());
					else if (wiersz.wersja > 2){
							// A missing first period is replaced by a fixed year before the field
							// setup, since inicjalizujDostepnoscPolaWND derives the form version
							// from the period; the assignment also changes the table row object
							// itself.
							if(wiersz.okres1 == null) wiersz.okres1 = "2015";
						new KgDokFormularzWnD6(WniosekWND6.dajTypKorekty(), null);
						inicjalizujDostepnoscPolaWND(wiersz.okres1); 
						DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
					} else
						return;
					return;
				}
				else if ("0".equals(wiersz.stan) && wiersz.wersja == 1) {
					// Version 1 rows still in editing are refused outright.
					DaneGlobalne.dajKomDlg().pokaz("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Nie można utworzyć korekty do wniosków w stanie 'do edycji'.",
							0, null);
					return;
				}

				try {
					// Version 1 builds the correction from the row's own file through
					// utworzKorekte and hands the resulting DOM to the old form.
					if (wiersz.wersja == 1)
						new KgDokFormularzWnD(utworzKorekte(wiersz.plik));
					else if (wiersz.wersja == 2) {
						
						final String idDok = wiersz.idDokumentu;
						// A row that already is an unlinked correction cannot get a linked
						// correction, so after a warning an unlinked correction is opened.
						if (wiersz.typDokumentu == WniosekWND2
								.dajTypKorekty()) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
									"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.",
									KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
	DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
			"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
							new KgDokFormularzWnD2(WniosekWND2
									.dajTypKorekty());
							return;
						} else {
							// Answering yes falls through to the linked path below; answering no
							// opens an unlinked correction and returns.
							if(!DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\n" +
									"czy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie",
									DaneGlobalne.formularzGlowny)) {
	DaneGlobalne.dajLogBld().loguj("Czy podwiązać korektę do dokumentu wysłanego (TAK),\n" +
			"czy utworzyć korektę niepodwiązaną (NIE)?"+true);
								new KgDokFormularzWnD2(WniosekWND2
										.dajTypKorekty());
								return;
							}
						}
						// Linked path: the old application is cleared, an attachment-selection
						// screen for the row's file and id is built with its own title, and the
						// document id is given to it as its input parameter; idDok is a final copy
						// because the anonymous IParametry reads it later.
						DaneGlobalne.eh.usunStaryWniosek();
						KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(
								wiersz.plik, wiersz.idDokumentu, false) {
							public String dajInfo() {
								return "WYBÓR ZAŁĄCZNIKÓW WN-D DO KOREKTY";
							} };
lista.ustawParametryWejsciowe(new IParametry() {
	public Object dajParametry() {
		return idDok;
	}
});
						// The screen is added before inicjalizacjaKlasy, and
						// KgDokWidokListaWnD.this names the list explicitly because a bare this
						// inside the listener would be the listener.
						DaneGlobalne.cc.dodaj(lista);
						DaneGlobalne.eh.inicjalizacjaKlasy();
						KgDokWidokListaWnD.this.dodajStrone();
					}else if (wiersz.wersja == 3 || wiersz.wersja == 4) {
						// Versions 3 and 4 follow the same flow as version 2 but push the list
						// first and use the v4 form; the unlinked path also sets field
						// availability from okres1 and attaches events.
						final String idDok = wiersz.idDokumentu;
						DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
						if (wiersz.typDokumentu == WniosekWND4
								.dajTypKorekty()) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
									"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.",
									KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
	DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
			"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
							new KgDokFormularzWnD4(WniosekWND4
									.dajTypKorekty());
							inicjalizujDostepnoscPolaWND(wiersz.okres1);
							DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
							return;
						} else {
							if(!DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\n" +
									"czy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie",
									DaneGlobalne.formularzGlowny)) {
								new KgDokFormularzWnD4(WniosekWND4.dajTypKorekty());
								inicjalizujDostepnoscPolaWND(wiersz.okres1);
								DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
								return;
							}
						}
						DaneGlobalne.eh.usunStaryWniosek();
						KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(
								wiersz.plik, wiersz.idDokumentu, false) {
							public String dajInfo() {
								return "WYBÓR ZAŁĄCZNIKÓW WN-D DO KOREKTY";
							} };
						lista.ustawParametryWejsciowe(new IParametry() {
							public Object dajParametry() {
								return idDok;
							}
						});
						DaneGlobalne.cc.dodaj(lista);
						DaneGlobalne.eh.inicjalizacjaKlasy();
						KgDokWidokListaWnD.this.dodajStrone();
					} else if (wiersz.wersja == 5) {
						// Version 5 repeats the version 3 and 4 flow with the v5 form and
						// correction type.
						final String idDok = wiersz.idDokumentu;
						DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
						if (wiersz.typDokumentu == WniosekWND5
								.dajTypKorekty()) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
									"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.",
									KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
	DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
			"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
							new KgDokFormularzWnD5(WniosekWND5
									.dajTypKorekty());
							inicjalizujDostepnoscPolaWND(wiersz.okres1);
							DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
							return;
						} else {
							if(!DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\n" +
									"czy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie",
									DaneGlobalne.formularzGlowny)) {
								new KgDokFormularzWnD5(WniosekWND5.dajTypKorekty());
								inicjalizujDostepnoscPolaWND(wiersz.okres1);
								DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
								return;
							}
						}
						DaneGlobalne.eh.usunStaryWniosek();
						KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(
								wiersz.plik, wiersz.idDokumentu, false) {
							public String dajInfo() {
								return "WYBÓR ZAŁĄCZNIKÓW WN-D DO KOREKTY";
							} };
						lista.ustawParametryWejsciowe(new IParametry() {
							public Object dajParametry() {
								return idDok;
							}
						});
						DaneGlobalne.cc.dodaj(lista);
						DaneGlobalne.eh.inicjalizacjaKlasy();
						KgDokWidokListaWnD.this.dodajStrone();
					} else if (wiersz.wersja == 6) {
						// For version 6 the confirm branches come in the opposite order: yes opens
						// the linked attachment selection, no opens an unlinked v6 form. The v6
						// form gets the row's period when the row is itself a correction, and null
						// when the user answers no.
						final String idDok = wiersz.idDokumentu;
						DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
						final String okresSpr= wiersz.okres1;
						if (wiersz.typDokumentu == WniosekWND6
								.dajTypKorekty()) {
							DaneGlobalne.dajKomDlg().pokaz(
									"Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
									"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.",
									KomunikatDlg.OSTRZEZENIE, DaneGlobalne.formularzGlowny);
	DaneGlobalne.dajLogBld().loguj("Nie można utworzyć korekty do korekty niepodwiązanej do dokumentu głównego.\n" +
			"Zostanie utworzona korekta niepodwiązana do dokumentu głównego.");
							new KgDokFormularzWnD6(WniosekWND6.dajTypKorekty(), wiersz.okres1);
							inicjalizujDostepnoscPolaWND(wiersz.okres1);
							DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
							return;
						} else {
							if(DaneGlobalne.dajKomDlg().potwierdz("Czy podwiązać korektę do dokumentu wysłanego (TAK),\n" +
									"czy utworzyć korektę niepodwiązaną (NIE)?", "Pytanie",
									DaneGlobalne.formularzGlowny)) {
								DaneGlobalne.eh.usunStaryWniosek();
								KgDokWidokWyborZalacznikowInfDDoKorekty lista = new KgDokWidokWyborZalacznikowInfDDoKorekty(
									wiersz.plik, wiersz.idDokumentu, false) {
									public String dajInfo() {
									  return "WYBÓR ZAŁĄCZNIKÓW WN-D DO KOREKTY";
								      } 
									};
								lista.ustawParametryWejsciowe(new IParametry() {
									public Object dajParametry() {
										return idDok;
									}
								});
								DaneGlobalne.cc.dodaj(lista);
								DaneGlobalne.eh.inicjalizacjaKlasy();
								KgDokWidokListaWnD.this.dodajStrone();
								return;
							}
							else {
								new KgDokFormularzWnD6(WniosekWND6.dajTypKorekty(), null);
								inicjalizujDostepnoscPolaWND(wiersz.okres1);
								DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
								return;
							}
						}
					} else
						return;
				} catch (ENiewaznyIndeks e) {
					// An invalid index while loading the row cancels the application handling and
					// forces a reindex.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
			}
		});
		jbPokazKorekty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				// korekty is the row's flag that corrections exist; without it the user is told
				// and nothing is pushed.
				if (!wiersz.korekty) {
					DaneGlobalne.dajKomDlg().pokaz(
									"Brak korekt dla wskazanego dokumentu",
									KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().loguj("Brak korekt dla wskazanego dokumentu");
					return;
				}
				
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				
				// The list state is recorded and the old application cleared before the
				// corrections list is built.
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();

				String o1= wiersz.okres1;
				String o2= wiersz.okres2;
				// Version 1 rows span two periods shown together. Example: okres1 "03-yyyy" splits
				// into two tokens, so with okres2 "04-yyyy" okres becomes "03/04-yyyy"; if okres1
				// does not split into exactly two parts, okres stays okres1 + "/" + okres2. Other
				// versions use okres1 unchanged.
				String okres= wiersz.wersja==1 ? o1+"/"+o2 : o1;

				StringTokenizer st = new StringTokenizer(o1, "-");
				if (st!=null && st.countTokens()==2) {
					okres= wiersz.wersja==1 ? st.nextToken()+"/"+o2 : o1;
				}
				
					// stan must be a numeric index into WniosekWND.Stany; a non-numeric state
					// throws NumberFormatException and an index past the array throws
					// ArrayIndexOutOfBoundsException.
					KgDokWidokListaKorektWnD lista= 
						new KgDokWidokListaKorektWnD(wiersz.plik,
							okres,
							WniosekWND.Stany[Integer.parseInt(wiersz.stan)],
							wiersz.dataNadania, wiersz.idDokumentu, wiersz.wersja);

					DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}
		});
		jbUsun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// Deletion is allowed only in state "0", and only after the user confirms.
				if (! "0".equals(wiersz.stan)) {
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'",
							0, null);
					return;
				}
				if (!DaneGlobalne.dajKomDlg().potwierdz(
									"Czy na pewno usunąć dokument?",
									"Pytanie", DaneGlobalne.formularzGlowny)) {
		DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?"+true);
					return;
				}
				// A version 1 document is removed by deleting its file; its index entry is removed
				// only when the file delete succeeds.
				if(wiersz.wersja == 1) {
					if(!new File(wiersz.plik).delete()) {
						DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku",
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku",
								0, null);
						return;
					} else {
						PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
						DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument",
							KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().loguj("Usunięto dokument");
					}
				} else {
					 // Later versions first look up the document's attachments and show them in
					 // KasowanieZalacznikowINFDP; unless that dialog reports OK, nothing is
					 // deleted.
					 Hashtable wyn= AbsKgDokWidokListaInfD.czySaZalaczniki(wiersz.idDokumentu);
					KasowanieZalacznikowINFDP panel= new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
					if(!panel.jestOK())
						return;

					File f= new File(wiersz.plik);
					if(!f.delete()) {
						DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku "+wiersz.plik,
							KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
						DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku "+wiersz.plik,
								0, null);
					} else {
						PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
					}
					// The index is then rebuilt from scratch and the completion message shown.
					PomocnikIndeksowania.dajInstancje().przeindeksowanie();
					DaneGlobalne.dajKomDlg().pokaz("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie",
							KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().loguj("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie");
				}
				// The list is refreshed with the current filters after either deletion path.
				znajdzWnioski();
			}
		});
		jbDrukuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz= tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				// Version 1 goes through the single-document print helper and later versions
				// through the multi-document one, both with the flag true.
				if (wiersz.wersja == 1)
					PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);
				else
					PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, true);
			}
		});
		jbDrukujPlik.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				TabelaWynikowListaWnd.Wiersz wiersz= tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				// Printing to a file uses the multi-document helper for every version, with both
				// flags false.
				PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, false, false);
			}
		});
	}

	/**
	 * Loads the row's XML and turns it into a correction: the old temporary document id becomes
	 * the parent id, the own id is cleared, rodzajInformacji is set to "K", and the employer's
	 * identifiers, address and contacts are overwritten from DaneGlobalne.parametryPrac.
	 * ENiewaznyIndeks from loading is rethrown unchanged to the caller.
	 */
	private Document utworzKorekte(String plik) throws ENiewaznyIndeks {
		Document dom;
		try {
			dom= PomocnikDOM.wczytajPlik(plik);
		} catch (ENiewaznyIndeks e) {
			throw e;
		}
		// The parent id must be copied before idDokumentuTemp is emptied on the next line, or the
		// link would read an empty value.
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
		// The "poczta" parameter fills the miejscowosc attribute.
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
		PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));

		return dom;
	}

	/**
	 * Captures the seven filter values now, into finals, so the record reflects the filters as
	 * they are when the list is left, not any later edits.
	 */
	private void dodajStrone() {
		final String s_miesiacStart = miesiacStart.dajWartosc();
		final String s_miesiacStop = miesiacStop.dajWartosc();
		final String s_dataStart = dataStart.dajWartosc();
		final String s_dataStop = dataStop.dajWartosc();
		final String s_rokStart = rokStart.dajWartosc();
		final String s_rokStop = rokStop.dajWartosc();
		final String s_stanWniosku = stanWniosku.dajWartosc();
	
		// The record is identified by the list title from dajInfo. Restoring builds a fresh list,
		// adds and initializes it, writes the saved filters back and reruns znajdzWnioski so the
		// same rows reappear; walidacja always passes.
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				return KgDokWidokListaWnD.this.dajInfo();
			}
			public void odtworzEkran() {
				KgDokWidokListaWnD lista= new KgDokWidokListaWnD();
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.dajDataStart().ustawWartosc(s_dataStart);
				lista.dajDataStop().ustawWartosc(s_dataStop);
				lista.dajMiesiacStart().ustawWartosc(s_miesiacStart);
				lista.dajMiesiacStop().ustawWartosc(s_miesiacStop);
				lista.dajRokStart().ustawWartosc(s_rokStart);
				lista.dajRokStop().ustawWartosc(s_rokStop);
				lista.dajStanWniosku().ustawWartosc(s_stanWniosku);
				lista.znajdzWnioski();
			}
			public boolean walidacja() {return true;}
		});
	}
	
	/**
	 * The title also serves as the page identifier in the records made by dodajStrone.
	 */
	@Override
	public String dajInfo() {
		return "LISTA WNIOSKÓW WN-D";
	}
	
	/**
	 * Called with the newly selected row; a null row leaves the buttons as they are.
	 */
	@Override
	protected void zmianaWiersza(TabelaWynikowListaWnd.Wiersz wiersz) {
		if (wiersz == null) {
			return;
		}
		// Version 1 disables the report and copy buttons; version 2 and versions above it enable
		// report, file printing and copy.
		if (wiersz.wersja == 1) {
			jbRaportInfDP.setEnabled(false);
			jbDrukujPlik.setEnabled(true);
			jbKopiuj.setEnabled(false);
		} else  if (wiersz.wersja == 2) {
			jbRaportInfDP.setEnabled(true);
			jbDrukujPlik.setEnabled(true);
			jbKopiuj.setEnabled(true);
		}
		else if (wiersz.wersja <= 2) {
			// As 1 and 2 are handled above, this branch catches only 0 and negative versions,
			// which are reported without changing any button.
			DaneGlobalne.dajKomDlg().pokaz(
					"Błąd podczas podglądu wniosku:\n"
							+ "Nieobsługiwana wersja dokumentu",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(
					"Błąd podczas podglądu wniosku:\n"
							+ "Nieobsługiwana wersja dokumentu",
					0, null);
			return;
		} else {
			jbRaportInfDP.setEnabled(true);
			jbDrukujPlik.setEnabled(true);
			jbKopiuj.setEnabled(true);
		}
	}

	/**
	 * Opens a new WN-D form for a period the user types. It first requires employer data from
	 * configuration, then prompts with the current month pre-filled, returns on cancel or when
	 * czyPoprawnaData rejects the text, and picks the form version for type "Z" and that period.
	 */
	public static void nowyWniosekWnd() {
		if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Brak wymaganych danych:\n"
							+ "Uzupełnij dane pracodawcy w ekranie konfiguracji",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(
					"Brak wymaganych danych:\n"
							+ "Uzupełnij dane pracodawcy w ekranie konfiguracji",
					0, null);
		} else {
			
			SimpleDateFormat dateFormat= new SimpleDateFormat("MM-yyyy");
			Calendar gc = GregorianCalendar.getInstance();
			String okresPocz= dateFormat.format(gc.getTime());
			String okresDocelowy=null;
			okresDocelowy= DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego",
				DaneGlobalne.formularzGlowny, okresPocz);
			if (okresDocelowy == null) return;
			if(!PomocnikWniosku.czyPoprawnaData(okresDocelowy)) return;

			int wersjaDocelowa= PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z", okresDocelowy);
			Hashtable hash= new Hashtable();
			// Same cases as the correction without a selection: 1, 2, 4, 5 and 6; any other number
			// is reported and the method returns before a form is created.
			switch (wersjaDocelowa) {
			case 1:
				if(gc.get(Calendar.MONTH)%2==1)
					gc.add(Calendar.MONTH, -1);
				// Version 1 keeps the typed period as the first value and stores the following
				// month as the second. Example: "03-yyyy" gives "04-yyyy", and "12-yyyy" rolls
				// over to "01" of the next year.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
				Date date= null;
				try {
					date = new SimpleDateFormat("MM-yyyy").parse(okresDocelowy);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				gc.setTime(date);
				gc.add(Calendar.MONTH, +1);
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2", dateFormat.format(gc.getTime()));
				new KgDokFormularzWnD() ;			
				break;
			case 2:
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
				new KgDokFormularzWnD2() ;
				break;
			case 4:
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
				new KgDokFormularzWnD4() ;
				break;
			case 5:
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
				new KgDokFormularzWnD5() ;
				break;
			case 6:
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresDocelowy);
				new KgDokFormularzWnD6();
				break;
			default: 
				DaneGlobalne.dajKomDlg().pokaz("Nieobsugiwana wersja: " + wersjaDocelowa, KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
DaneGlobalne.dajLogBld().dodajBlad("Nieobsugiwana wersja" + wersjaDocelowa, 0, null);
				return;
			}
			// Field availability is set first, then the collected values are written into the
			// pages, and the application's events are attached last.
			inicjalizujDostepnoscPolaWND(okresDocelowy);
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc
					.strony, hash);
			DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		}
	}

	/**
	 * Checks whether attachments of a two-period row can be copied into a newer period and chooses
	 * the periods to copy from. It returns false when either period is missing, the prompt is
	 * cancelled, the text is invalid, the year is too early or the found attachments cannot be
	 * copied, and true after calling wyborZalacznikow.
	 */
	protected boolean kopiowanieWnd1doWnd2(TabelaWynikowListaWnd.Wiersz wiersz) {
		if(wiersz == null || wiersz.okres2 == null || wiersz.okres1 == null) return false;
		String okresDocelowy= DaneGlobalne.dajKomDlg().wprowadz(
				"Podaj docelowy okres sprawozdawczy (format MM-RRRR)", 
				"Wybór okresu sprawozdawczego",
				DaneGlobalne.formularzGlowny, "");
		
		if (okresDocelowy == null)
			return false;

		// The typed period must be two numbers separated by one hyphen, month 1 to 12 and year
		// 2000 to 2099; any other form is routed through NumberFormatException to a single error
		// message.
		int miesDocelowy = 0;
		int rokDocelowy = 0;
		try {
			String[] data = okresDocelowy.split("-");
			if (data.length != 2)
				throw new NumberFormatException();
			miesDocelowy = Integer.parseInt(data[0]);
			rokDocelowy = Integer.parseInt(data[1]);
			if (miesDocelowy < 1 || miesDocelowy > 12 || rokDocelowy < 2000
					|| rokDocelowy > 2099)
				throw new NumberFormatException();
		} catch(NumberFormatException e2) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Niepoprawny format okresu sprawozdawczego",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Niepoprawny format okresu sprawozdawczego",
					0, e2);
			return false;
		}
		
		// A target year below 2008 is refused, since copying goes only to the newer form.
		if (rokDocelowy < 2008) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Kopiowanie jest możliwe tylko do nowej wersji wniosku",
					KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Kopiowanie jest możliwe tylko do nowej wersji wniosku",
					0, null);
			return false;
		}

		// Counters are indexed by attachment version: INF-D-P counts use indexes 0 to 4 and
		// INF-D-Z counts 0 to 3, so an index entry with a higher dajWersjeWniosku throws
		// ArrayIndexOutOfBoundsException. The suffix 1 or 2 tells which of the row's two periods
		// the entry belongs to.
		final int[] wersjap1 = {0, 0, 0, 0, 0}; 
		final int[] wersjaz1 = {0, 0, 0, 0}; 
		final int[] wersjap2 = {0, 0, 0, 0, 0}; 
		final int[] wersjaz2 = {0, 0, 0, 0}; 
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {
					public boolean znajdzPlik(DaneIndeksowe indeks) {
						// An entry whose period equals okres2 is counted only there, even if
						// okres1 is equal too.
						if (wiersz.okres2.equals(indeks.dajOkresSpr())) {
							if (WniosekINFDP.dajTypWniosku() == indeks.dajTyp())
								wersjap2[indeks.dajWersjeWniosku()]++;
							else if (WniosekINFDZ.dajTypWniosku() == indeks.dajTyp())
								wersjaz2[indeks.dajWersjeWniosku()]++;
						} else if (wiersz.okres1.equals(indeks.dajOkresSpr())) {
							if (WniosekINFDP.dajTypWniosku() == indeks.dajTyp())
								wersjap1[indeks.dajWersjeWniosku()]++;
							else if (WniosekINFDZ.dajTypWniosku() == indeks.dajTyp())
								wersjaz1[indeks.dajWersjeWniosku()]++;
						}
						return true;
					}
				}
		);
		
		// INF-D-P version 3 and INF-D-Z version 2 are the copyable ones, and okres2 is preferred
		// over okres1 for each. Example: no P v3 in okres2 but one in okres1, no Z v2 in okres2
		// but two in okres1, gives wyborZalacznikow(okres1, okres1, ...).
		if (wersjap2[3] > 0) {
			if (wersjaz2[2] > 0)
				wyborZalacznikow(wiersz.okres2, wiersz.okres2, rokDocelowy, miesDocelowy);
			else if(wersjaz1[2] > 0)
				wyborZalacznikow(wiersz.okres2, wiersz.okres1, rokDocelowy, miesDocelowy);
			else
				wyborZalacznikow(wiersz.okres2, null, rokDocelowy, miesDocelowy);
		} else if (wersjap1[3] > 0) {
			if (wersjaz2[2] > 0)
				wyborZalacznikow(wiersz.okres1, wiersz.okres2, rokDocelowy, miesDocelowy);
			else if(wersjaz1[2] > 0)
				wyborZalacznikow(wiersz.okres1, wiersz.okres1, rokDocelowy, miesDocelowy);
			else
				wyborZalacznikow(wiersz.okres1, null, rokDocelowy, miesDocelowy);
		} else {
			// Without a copyable INF-D-P, a copyable INF-D-Z still allows copying; otherwise
			// INF-D-P versions 1 or 2, or INF-D-Z version 1, block it, and with none of these
			// copying goes ahead with both periods null.
			if (wersjaz2[2] > 0)
				wyborZalacznikow(null, wiersz.okres2, rokDocelowy, miesDocelowy);
			else if(wersjaz1[2] > 0)
				wyborZalacznikow(null, wiersz.okres1, rokDocelowy, miesDocelowy);
			else if(wersjap2[2] > 0 || wersjap2[1] > 0 || wersjap1[2] > 0 || wersjap1[1] > 0) {
				DaneGlobalne.dajKomDlg().pokaz(
						"Załączniki INF-D-P w wersji, która nie może być skopiowana do żądanego okresu."
						+"Kopiowanie nie jest możliwe.",
						KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Załączniki INF-D-P w wersji, która nie może być skopiowana do żądanego okresu."
						+"Kopiowanie nie jest możliwe.",
						0, null);
				return false;
			} else if(wersjaz2[1] > 0 || wersjaz1[1] > 0) {
				DaneGlobalne.dajKomDlg().pokaz(
						"Załączniki INF-D-Z w wersji, która nie może być skopiowana do żądanego okresu."
						+"Kopiowanie nie jest możliwe.",
						KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Załączniki INF-D-Z w wersji, która nie może być skopiowana do żądanego okresu."
						+"Kopiowanie nie jest możliwe.",
						0, null);
				return false;
			} else wyborZalacznikow(null, null, rokDocelowy, miesDocelowy);
		}
		return true;
	}

	
	private void wyborZalacznikow(String okresInfdp, String okresInfdz, int rokDocelowy, int miesDocelowy) {
	}
	
	/**
	 * Sets the correspondence-proxy fields for form versions above 3, walking every control on the
	 * pages of DaneGlobalne.cc and matching XPaths without regard to case. czyPelnomocnik becomes
	 * "T" when adresJak is not "T" and a proxy name is present, otherwise "N"; with "T" the
	 * control must be a CLWyborKorespondencyjnyPelnomocnik, since it is cast to run
	 * sprawdzWartosc. The name field is emptied and disabled in the opposite case, and the
	 * adresJak field is disabled when the proxy is used.
	 */
	public static void inicjalizujDostepnoscPolaWND(String okresDocelowy) {
		int numerWersji= PomocnikWniosku.dajNumerWersji(WniosekWND.dajTypWniosku(), "Z", okresDocelowy);
		if(numerWersji > 3) {
			final String czyAdresJak= DaneGlobalne.parametryPrac.dajParametr("adresJak");
			final String pelnomocnik= DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
				public void wywolaj(IWolacz strona) {
					if (strona instanceof IWartoscPola) {
						if("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik".equalsIgnoreCase( ((IWartoscPola)strona).dajXpath())) {
							// A null proxy name counts as present here, because "".equals(null) is
							// false. Example: adresJak "N" and name "X" give czyPelnomocnik "T";
							// adresJak "T" gives "N" and an empty, disabled name field.
							if(!"T".equals(czyAdresJak) && !"".equals(pelnomocnik)) {
								((IWartoscPola)strona).ustawWartosc("T");
								((CLWyborKorespondencyjnyPelnomocnik) strona).sprawdzWartosc();
							} else {
								((IWartoscPola)strona).ustawWartosc("N");
							}
							
						} else if("/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika".equalsIgnoreCase( ((IWartoscPola)strona).dajXpath())) {
							if("T".equals(czyAdresJak) || "".equals(pelnomocnik)) {
								((IWartoscPola)strona).ustawWartosc("");
								((IWartoscPola)strona).setEnabled(false);
							}
						} else if("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak".equalsIgnoreCase( ((IWartoscPola)strona).dajXpath())) {
							if(!"T".equals(czyAdresJak) && !"".equals(pelnomocnik)) 
								((IWartoscPola)strona).setEnabled(false);
						}
					}
				}
			},
			DaneGlobalne.cc.strony);
		}
	}
}
