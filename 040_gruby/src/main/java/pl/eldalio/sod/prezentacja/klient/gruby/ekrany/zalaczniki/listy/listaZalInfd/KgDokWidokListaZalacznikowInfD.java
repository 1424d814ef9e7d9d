/*
 * Builds the attachment-list screen for a parent INF-D or WN-D application and wires buttons for
 * preview, edit, adding each attachment kind, delete, print, print to file and renumber. The
 * constructor picks which buttons appear from the parent's type and version. It then attaches
 * anonymous listeners that read the selected row from the inherited table, or the parent id from
 * the screen's input parameters. Preview, edit and the INF-D-P, INF-OPP and INF-OPR adds push the
 * current screen onto DaneGlobalne.stos before building a form. The INF-D-Z / WN-D part II add
 * instead registers a restorable page through dodajStrone, and each open or add path ends with
 * DaneGlobalne.eh.inicjalizacjaKlasy().
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow.Wiersz;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokFormularzZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.KgDokFormularzZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokFormularzZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokFormularzZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokWidokZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLOpcjePrzenumerowania;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikPrzenumerowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Relies on members not declared in this class, reached through
 * AbsKgDokWidokPodgladListaZalacznikowInfD: tabela with dajWybranyWiersz and dajWiersze,
 * peselPracownika, DL, dajParametryWejsciowe, ustawParametryWejsciowe and znajdzWnioski.
 */
public class KgDokWidokListaZalacznikowInfD extends AbsKgDokWidokPodgladListaZalacznikowInfD {

	/* Przyciski dla listy */

	private PdButton btSzczegoly = new PdButton("Szczegóły");
	/**
	 * Placed in every button set the constructor builds; its listener opens a new INF-D-P form for
	 * the parent document.
	 */
	private PdButton btDodajInfDP = new PdButton("Dodaj INF-D-P");
	/**
	 * Placed only for WND parents with numerWersji above 2, together with btDodajInfOPR; both run
	 * the same PKD and declaration checks but with opposite sector conditions.
	 */
	private PdButton btDodajInfOPP = new PdButton("Dodaj INF-OPP");
	private PdButton btDodajInfOPR = new PdButton("Dodaj INF-OPR");
	/**
	 * Opens the selected attachment in its editable form; rows marked podpisany are refused.
	 */
	private PdButton btEdycja = new PdButton("Edycja");
	/**
	 * Removes the selected unsigned attachment's file and then its index entry, after the user
	 * confirms.
	 */
	private PdButton btUsun = new PdButton("Usuń");
	/**
	 * The HTML wrapper makes Swing render the label centred inside the button.
	 */
	private PdButton btPrzenumeruj = new PdButton(
			"<html><center>Przenumeruj INF-D-P</center></html>");
	/**
	 * Both print buttons call PomocnikWydrukow.przygotowanieWydruku with the row id; this one
	 * passes true, the file variant passes false.
	 */
	private PdButton btDrukuj = new PdButton("Drukuj");
	private PdButton btDrukujPlik = new PdButton("Drukuj do pliku");
	/**
	 * Serves two lists: it is labelled Dodaj INF-D-Z on INF-D lists and Dodaj WN-D część II on WND
	 * lists of version 2 or lower, and either way its listener creates a KgDokFormularzZalacznikZ.
	 */
	private PdButton btDodajWndII = new PdButton("popraw mnie"); // tekst
																	// ustawiany
																	// w konstruktorze

	public PdButton dajBtSzczegoly() {
		return btSzczegoly;
	}

	public PdButton dajBtDodajInfDP() {
		return btDodajInfDP;
	}

	public PdButton dajBtDodajInfOPP() {
		return btDodajInfOPP;
	}

	public PdButton dajBtDodajWndII() {
		return btDodajWndII;
	}

	/**
	 * Type of the parent application, fixed by the constructor; dajInfo maps it to the list title,
	 * which also serves as the page id.
	 */
	private int idTypu = 0;

	/**
	 * Titles returned by dajInfo; strInfoInfd is also compared with dajInfo() to choose the
	 * attachment name in the duplicate INF-D-Z message.
	 */
	private static final String strInfoInfd = "LISTA ZAŁĄCZNIKÓW INF-D";
	private static final String strInfoWnd = "LISTA ZAŁĄCZNIKÓW WN-D";

	/**
	 * numerWersji and idTypu describe the parent application and decide the button layout.
	 * okresWnD is the parent's reporting period, which is passed on to the INF-OPP and INF-OPR
	 * forms. Listeners are attached to every button, including those left off this layout. The
	 * last steps enable the back button and pop pages with this list's id off the top of the page
	 * stack.
	 */
	public KgDokWidokListaZalacznikowInfD(int numerWersji, int idTypu, String okresWnD) {
		this.idTypu = idTypu;
		
		// Stays null when idTypu matches neither the INF-D nor the WND application or correction
		// type.
		PdButton[] przyciski = null;

		// INF-D parents reuse btDodajWndII as the INF-D-Z add button, and get no INF-OPP or
		// INF-OPR buttons.
		if (idTypu == WniosekINFD.dajTypWniosku()
				|| idTypu == WniosekINFD.dajTypKorekty()) {
			btDodajWndII.setText("<html><center>Dodaj INF-D-Z</center></html>");
			przyciski = new PdButton[] { btSzczegoly, btDodajInfDP,
					btDodajWndII, btEdycja, btUsun, btPrzenumeruj, btDrukuj,
					btDrukujPlik };
		} else if (idTypu == WniosekWND.dajTypWniosku()
				|| idTypu == WniosekWND.dajTypKorekty()) {
			
			// WND parents of version 3 and up get the INF-OPP and INF-OPR buttons instead of the
			// part II button; for example, numerWersji 4 takes this branch and 2 takes the else.
			if (numerWersji > 2) {
				przyciski = new PdButton[] { btSzczegoly, btDodajInfDP,
						btDodajInfOPP, btDodajInfOPR, btEdycja, btUsun,
						btPrzenumeruj, btDrukuj, btDrukujPlik };
			} else {
				btDodajWndII
						.setText("<html><center>Dodaj WN-D część II</center></html>");
				przyciski = new PdButton[] { btSzczegoly, btDodajInfDP,
						btDodajWndII, btEdycja, btUsun, btPrzenumeruj,
						btDrukuj, btDrukujPlik };
			}
		}

		new PomocnikEkranu().dodajPrzyciski(this, 110, 500, 370 + DL, 120, 40,
				przyciski);

		// Opens a read-only preview of the selected attachment. Version-1 INF-OPP rows are
		// refused, and the message sends the user to the edit screen to re-save the document. The
		// row's typ picks the viewer class: INF-D-Z and WND-II rows share KgDokWidokZalacznikZ,
		// and the INF-OPP and INF-OPR viewers get mode S and the constructor's okresWnD.
		btSzczegoly.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;

				// Checked before the stack push, so a refused row leaves DaneGlobalne.stos
				// untouched.
				if ("1".equals(wiersz.wersjaWniosku)
						&& "INF-OPP".equals(wiersz.typ)) {

					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE, null);

					return;
				}

				// Pushed before the viewer is constructed, so the viewer's constructor and podglad
				// both run with this list already on the stack.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				AbsZalacznik az = null;
				try {
					if ("INF-D-P".equals(wiersz.typ)) {
						// Versions above 4 are opened as version 8; for example, wersjaWniosku 5
						// or 6 gives 8, while 3 stays 3. A non-numeric value makes parseInt throw
						// NumberFormatException, which none of the catch clauses below covers.
						int wersja = Integer.parseInt(wiersz.wersjaWniosku);
						if (wersja > 4)
							wersja = 8;

						// The file is parsed only to read its okresSprawozdawczy attribute, which
						// the viewer receives together with the path and version.
						FileInputStream fis = new FileInputStream(wiersz.plik);
						DOMParser dp = new DOMParser();
						// These two SAX features turn off external general and parameter entities,
						// so the parser does not pull in content referenced from outside the
						// attachment file.
						dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dp.parse(new InputSource(fis));
						Document doc = dp.getDocument();
						az = new KgDokWidokZalacznikP(wiersz.plik, wersja,
								PomocnikDOM
										.dajWartosc(
												doc,
												"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
					} else if ("INF-D-Z".equals(wiersz.typ)) {
						az = new KgDokWidokZalacznikZ(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku));
					} else if ("WND-II".equals(wiersz.typ)) {
						az = new KgDokWidokZalacznikZ(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku));
					} else if ("INF-OPP".equals(wiersz.typ)) {
						az = new KgDokWidokZalacznikOPP(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku), "S", okresWnD);
					} else if ("INF-OPR".equals(wiersz.typ)) {
						az = new KgDokWidokZalacznikOPR(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku), "S", okresWnD);
					}
				} catch (ENiewaznyIndeks niewaznyIndeks) {
					// An ENiewaznyIndeks from any viewer constructor ends the handler after
					// eh.anuluj and a forced reindex, so no preview opens. The three catches below
					// do nothing and leave az null.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				} catch (FileNotFoundException fileNotFound) {
				} catch (SAXException saxException) {
				} catch (IOException ioException) {
				}

				// az is null here when the file could not be opened or parsed, or when typ matched
				// none of the five branches.
				if (az == null)
					return;
				DaneGlobalne.eh.inicjalizacjaKlasy();
				az.podglad();
			}
		});

		// Opens the selected attachment for editing. A String parent id must be present in the
		// input parameters first, and rows marked podpisany are refused because they were already
		// sent. Form classes that take a mode get E, and the parent id reaches the form through an
		// IParametry before initialisation.
		btEdycja.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// Read before the selection check, so a list without a String parent id ignores
				// the click even when a row is selected.
				final String s_par = pozyskajParametry();
				if (s_par == null)
					return;

				Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;

				// Checked before the stack push, so a refused edit leaves DaneGlobalne.stos
				// unchanged.
				if (wiersz.podpisany) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można edytować załączników, które zostały już wysłane.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.ramkaAppleta);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można edytować załączników, które zostały już wysłane.",
									JOptionPane.ERROR_MESSAGE, null);

					return;
				}

				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				AbsZalacznik az = null;
				try {
					if ("INF-D-P".equals(wiersz.typ)) {
						FileInputStream fis = new FileInputStream(wiersz.plik);
						DOMParser dp = new DOMParser();
						dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dp.parse(new InputSource(fis));
						Document doc = dp.getDocument();

						// Uses the same mapping as the preview: values above 4 become 8, so 7
						// becomes 8 and 4 stays 4.
						int wersja = Integer.parseInt(wiersz.wersjaWniosku);
						if (wersja > 4)
							wersja = 8;

						az = new KgDokFormularzZalacznikP(wiersz.plik, wersja,
								PomocnikDOM
										.dajWartosc(
												doc,
												"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
					} else if ("INF-D-Z".equals(wiersz.typ)) {
						az = new KgDokFormularzZalacznikZ(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku));
					} else if ("WND-II".equals(wiersz.typ)) {
						az = new KgDokFormularzZalacznikZ(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku));
					} else if ("INF-OPP".equals(wiersz.typ)) {
						// INF-OPP rows are always edited as version 4, whatever wersjaWniosku
						// holds, so a version-1 INF-OPP row refused by preview and printing still
						// opens here.
						az = new KgDokFormularzZalacznikOPP(wiersz.plik, 4,
								"E", okresWnD);
					} else if ("INF-OPR".equals(wiersz.typ)) {
						az = new KgDokFormularzZalacznikOPR(wiersz.plik, Integer
								.parseInt(wiersz.wersjaWniosku), "E", okresWnD);
					}
				} catch (ENiewaznyIndeks niewaznyIndeks) {
					// Index errors end the handler after cancelling and reindexing, while I/O and
					// XML errors fall through with az null, as in the preview.
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				} catch (FileNotFoundException fileNotFound) {
				} catch (SAXException saxException) {
				} catch (IOException ioException) {
				}

				if (az == null)
					return;

				// The form learns its parent document id only through this IParametry, which
				// returns the s_par captured above.
				az.ustawParametryWejsciowe(new IParametry() {
					@Override
					public Object dajParametry() {
						return s_par;
					}
				});
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}
		});

		// Creates a new INF-D-P attachment under the parent whose id comes from the input
		// parameters. The index is searched for the parent to learn its reporting period and
		// whether it is a correction. Those two values select the form version and pre-fill the
		// rodzajInformacji field.
		btDodajInfDP.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {

				// Unlike the other add buttons, this check shows a JOptionPane option dialog whose
				// only option is OK, and it writes nothing to the error log.
				if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
					String napis = "Uzupełnij dane pracodawcy w ekranie konfiguracji";
					String tytul = "Brak wymaganych danych";
					Object[] opcje = { "OK" };

					JOptionPane
							.showOptionDialog(DaneGlobalne.formularzGlowny,
									napis, tytul, JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE, null, opcje,
									null);
					return;
				}

				final String s_par = pozyskajParametry();
				if (s_par == null)
					return;

				// The push comes after the last check, so every click that gets this far opens a
				// form.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

				final String idDokumentuNad = s_par;

				// One-element arrays let the anonymous search callback write results back, because
				// captured locals must be final. Both stay null if no index entry has the parent's
				// id.
				final String okres[] = { null };
				final String rodzaj[] = { null };

				// zdobadz okres sprawozdawczy z pliku wyzej

				if (idDokumentuNad != null) {
					PomocnikIndeksowania.dajInstancje().znajdzPlik(
							new IWyszukiwanie() {

								@Override
								public boolean znajdzPlik(DaneIndeksowe di) {
									// The callback returns false on the entry whose id is the
									// parent's, and true for all others.
									if (idDokumentuNad.equals(di
											.dajIdDokumentu())) {
										okres[0] = di.dajOkresSpr();

										// rodzaj is K when the parent itself has a parent id or
										// its type equals WniosekWND2's correction type, and Z
										// otherwise; for example, an original application with no
										// parent gets Z.
										if (di.dajIdDokumentuNad() != null)
											rodzaj[0] = "K";
										else if (di.dajTyp() == WniosekWND2
												.dajTypKorekty())
											rodzaj[0] = "K";
										else
											rodzaj[0] = "Z";

										return false;
									}

									return true;
								}
							});
				}

				// The version of a new INF-D-P comes from the first known INF-D-P type plus the
				// parent's rodzaj and okres; with no index match both are null.
				int wersja = PomocnikWniosku.dajNumerWersji(
						WniosekINFDP.dajZnaneTypy()[0], rodzaj[0], okres[0]);

				// The form gets the parent id as its first argument and the period found by the
				// index search.
				AbsZalacznik az = new KgDokFormularzZalacznikP(s_par, false,
						wersja, okres[0]);
				az.ustawParametryWejsciowe(new IParametry() {
					@Override
					public Object dajParametry() {
						return s_par;
					}
				});
				// Walks the controls of the pages in DaneGlobalne.cc.strony, skips those that are
				// not IWartoscPola, and writes rodzaj into the field bound to the rodzajInformacji
				// XPath. This runs after the form is built and before inicjalizacjaKlasy.
				PomocnikWniosku
						.przechodzenieKontrolek(new IPrzechodzenie() {
							@Override
							public void wywolaj(IWolacz iw) {
								if (!(iw instanceof IWartoscPola))
									return;

								IWartoscPola iww = (IWartoscPola) iw;

								if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"
										.equals(iww.dajXpath()))
									iww.ustawWartosc(rodzaj[0]);
							}
						},
								DaneGlobalne.cc.strony);
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}
		});

		// Creates a new INF-OPP attachment for a WND parent of version 4, 5 or 6, reading the
		// parent's working copy for its PKD code and declaration flags. It refuses when the PKD
		// code is in fishery, when neither aid declaration is ticked, and when the parent already
		// has an INF-OPP or INF-OPR. Only after all three checks pass is the list pushed and the
		// form built.
		btDodajInfOPP.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void actionPerformed(ActionEvent e) {
				if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				final String s_par = pozyskajParametry();
				if (s_par == null)
					return;

				final String idDokumentuNad = s_par;

				Document doc = null;
				// The parent's type version picks the working copy to read; for example, version 5
				// and parent id 123 give BASE_DIR + robocze//wnd5_123_.xml. For any other version
				// doc stays null and none of the version-specific reads below run.
				int numerWersji = PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);
				if (numerWersji == 4) {
					try {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd4" + "_" + idDokumentuNad
								+ "_.xml");
					} catch (ENiewaznyIndeks ee) {
						// A failed load calls dajKomunikatBledu and carries on with doc null.
						ee.dajKomunikatBledu();
					}
				}
				if (numerWersji == 5) {
					try {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd5" + "_" + idDokumentuNad
								+ "_.xml");
					} catch (ENiewaznyIndeks ee) {
						ee.dajKomunikatBledu();
					}
				}
				if (numerWersji == 6) {
					try {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd6" + "_" + idDokumentuNad
								+ "_.xml");
					} catch (ENiewaznyIndeks ee) {
						ee.dajKomunikatBledu();
					}
				}
				boolean czRybolowstoRolnictwo = false;

				boolean czyRybolowsto = false;
				boolean czyRolnictwo = false;

				String kodPKD = "";
				if (numerWersji == 4) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}
				if (numerWersji == 5) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}
				if (numerWersji == 6) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}

				// When kodPKD is still empty, which is always the case for versions outside 4 to
				// 6, the pkd parameter from DaneGlobalne.parametryPrac is used instead.
				if ("".equals(kodPKD))
					kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
				czRybolowstoRolnictwo = PomocnikWniosku
						.czyRybolowstowLubRolnictwo(kodPKD);

				// The same helper is called with a sector name. Here only the fishery result
				// blocks, and the message sends such employers to INF-OPR.
				czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(
						kodPKD, "Rybolowstwo");
				czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(
						kodPKD, "Rolnictwo");

				if (czyRybolowsto) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można utworzyć załącznika INF-oPP:\nPodany kod PKD wskazuje na działalność w sektorze Rybołówstwa i/lub rolnictwa, \ndla działalności w tym sektorze należy dołączyć załącznik INF-oPR.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można utworzyć załącznika INF-oPP:\nPodany kod PKD wskazuje na działalność w sektorze Rybołówstwa i/lub rolnictwa, \ndla działalności w tym sektorze należy dołączyć załącznik INF-oPR.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				String wndCzescB = null;
				String wndCzescC = null;

				if (numerWersji == 4) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}
				if (numerWersji == 5) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}
				if (numerWersji == 6) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}

				// At least one of zalaczaInfoOOtrzymanejPomocy or zalaczaInfoONieotrzymanejPomocy
				// must be exactly T. For example, B = T with C = N passes, while B = N with C =
				// null stops.
				if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można utworzyć załącznika Inf-oPP:\nZaznacz na wniosku WND w oświadczeniu pozycję dotyczącą otrzymania bądź nieotrzymania pomocy.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można utworzyć załącznika Inf-oPP:\nZaznacz na wniosku WND w oświadczeniu pozycję dotyczącą otrzymania bądź nieotrzymania pomocy.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				else if (PomocnikWniosku.saZalacznikTypu(idDokumentuNad,
						new WniosekINFOPP())
						|| PomocnikWniosku.saZalacznikTypu(idDokumentuNad,
								new WniosekINFOPR())) {

					// Reached when the parent already has an INF-OPP or an INF-OPR, since only one
					// of the two is allowed per parent. The message is shown, nothing is pushed,
					// and the handler ends after the if chain.
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik Inf-oPP lub Inf-oPR",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik Inf-oPP lub Inf-oPR",
									JOptionPane.ERROR_MESSAGE, null);
				} else {
					// The list is pushed only once every check has passed.
					DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

					final String okres[] = { null };
					final String rodzaj[] = { null };

					// okres sprawozdawczy i rodzaj informacji z dokumentu nadrzednego

					if (numerWersji == 4) {
						// Only WND4 entries are examined: dajPrefixJezeliToTenTyp returns null for
						// other types, and those entries are passed over by returning true.
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND4 wnd4 = new WniosekWND4();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd4.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND4
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						// rodzaj and okres are then read from the working copy's daneInformacji
						// attributes, replacing whatever the index search stored; these values
						// choose the INF-OPP version.
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPP.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						// The form is given the constructor's okresWnD, not the okres read just
						// above.
						AbsZalacznik az = new KgDokFormularzZalacznikOPP(
								s_par, false, wersja, okresWnD);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});

					} // if WND4
					// Version 5 repeats the WND4 block with a WniosekWND5 type filter; its
					// correction test still compares against WniosekWND4's correction type.
					if (numerWersji == 5) {
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND5 wnd5 = new WniosekWND5();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd5.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND4
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPP.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						AbsZalacznik az = new KgDokFormularzZalacznikOPP(
								s_par, false, wersja, okresWnD);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});

					} // if WND5
					// Version 6 follows the same pattern with a WniosekWND6 filter and the
					// WniosekWND4 correction comparison.
					if (numerWersji == 6) {
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND6 wnd6 = new WniosekWND6();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd6.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND4
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPP.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						AbsZalacznik az = new KgDokFormularzZalacznikOPP(
								s_par, false, wersja, okresWnD);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});

					} // if WND6

					// Pre-fills rodzajInformacji with rodzaj[0] as read from the working copy by
					// whichever version block ran.
					PomocnikWniosku
							.przechodzenieKontrolek(
									new IPrzechodzenie() {
										@Override
										public void wywolaj(IWolacz iw) {
											if (!(iw instanceof IWartoscPola))
												return;

											IWartoscPola iww = (IWartoscPola) iw;

											if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"
													.equals(iww.dajXpath()))
												iww.ustawWartosc(rodzaj[0]);
										}
									},
									DaneGlobalne.cc.strony);
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			}
		});

		// Mirrors the INF-OPP button for fishery or agriculture employers. It uses the same
		// working-copy load, PKD fallback and declaration check, but refuses PKD codes that fall
		// outside both sectors. The duplicate check also blocks when either an INF-OPR or an
		// INF-OPP already exists for the parent.
		btDodajInfOPR.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void actionPerformed(ActionEvent e) {
				if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				final String s_par = pozyskajParametry();
				if (s_par == null)
					return;

				final String idDokumentuNad = s_par;

				Document doc = null;
				int numerWersji = PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);
				// All three loads share one try, so an ENiewaznyIndeks from any of them leaves doc
				// null and the handler continues.
				try {
					if (numerWersji == 4) {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd4" + "_" + idDokumentuNad
								+ "_.xml");
					}
					if (numerWersji == 5) {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd5" + "_" + idDokumentuNad
								+ "_.xml");
					}
					if (numerWersji == 6) {
						doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR
								+ "robocze//" + "wnd6" + "_" + idDokumentuNad
								+ "_.xml");
					}
				} catch (ENiewaznyIndeks ee) {
					ee.dajKomunikatBledu();
				}
				boolean czRybolowstoRolnictwo = false;
				boolean czyRybolowsto = false;
				boolean czyRolnictwo = false;
				String kodPKD = "";
				if (numerWersji == 4) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}
				if (numerWersji == 5) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}
				if (numerWersji == 6) {
					kodPKD = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				}

				if ("".equals(kodPKD))
					kodPKD = DaneGlobalne.parametryPrac.dajParametr("pkd");
				czRybolowstoRolnictwo = PomocnikWniosku
						.czyRybolowstowLubRolnictwo(kodPKD);

				czyRybolowsto = PomocnikWniosku.czyRybolowstowLubRolnictwo(
						kodPKD, "Rybolowstwo");
				czyRolnictwo = PomocnikWniosku.czyRybolowstowLubRolnictwo(
						kodPKD, "Rolnictwo");

				// A PKD code that matches neither fishery nor agriculture shows the message and
				// stops.
				if (!czyRybolowsto && !czyRolnictwo) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można utworzyć załącznika INF-oPR:\nPodany kod PKD wskazuje na działalność poza sektorem rybołówstwa i/lub rolnictwa, \ndla działalności w tym sektorze należy dołączyć załącznik INF-oPP.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można utworzyć załącznika INF-oPR:\nPodany kod PKD wskazuje na działalność poza sektorem rybołówstwa i/lub rolnictwa, \ndla działalności w tym sektorze należy dołączyć załącznik INF-oPP.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				String wndCzescB = null;
				String wndCzescC = null;

				if (numerWersji == 4) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}
				if (numerWersji == 5) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}
				if (numerWersji == 6) {
					wndCzescB = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					wndCzescC = PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				}

				// The same rule as for INF-OPP: at least one declaration flag must be exactly T.
				if (!"T".equals(wndCzescB) && !"T".equals(wndCzescC)) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można utworzyć załącznika INF-OPR:\nZaznacz na wniosku WND w oświadczeniu pozycję dotyczącą otrzymania bądź nieotrzymania pomocy.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można utworzyć załącznika INF-OPR:\nZaznacz na wniosku WND w oświadczeniu pozycję dotyczącą otrzymania bądź nieotrzymania pomoc",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				else if (PomocnikWniosku.saZalacznikTypu(idDokumentuNad,
						new WniosekINFOPR())
						|| PomocnikWniosku.saZalacznikTypu(idDokumentuNad,
								new WniosekINFOPP())) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik INF-oPR",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik INF-oPR",
									JOptionPane.ERROR_MESSAGE, null);
				} else {
					// The push comes only after the PKD, declaration and duplicate checks have
					// passed.
					DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

					final String okres[] = { null };
					final String rodzaj[] = { null };

					if (numerWersji == 4) {
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND4 wnd4 = new WniosekWND4();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd4.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											// In all three OPR version blocks the correction test
											// compares against WniosekWND3's correction type.
											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND3
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						// As for INF-OPP, the working copy's attributes replace the values from
						// the index search before the version is chosen.
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPR.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						// Versions 4 and 5 pass null as the period to KgDokFormularzZalacznikOPR.
						AbsZalacznik az = new KgDokFormularzZalacznikOPR(
								s_par, false, wersja, null);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});
					} // WND4
					if (numerWersji == 5) {
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND5 wnd5 = new WniosekWND5();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd5.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND3
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPR.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						AbsZalacznik az = new KgDokFormularzZalacznikOPR(
								s_par, false, wersja, null);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});
					} // WND5
					if (numerWersji == 6) {
						PomocnikIndeksowania.dajInstancje().znajdzPlik(
								new IWyszukiwanie() {
									WniosekWND6 wnd6 = new WniosekWND6();

									@Override
									public boolean znajdzPlik(DaneIndeksowe di) {
										if (wnd6.dajPrefixJezeliToTenTyp(di
												.dajTyp()) == null)
											return true;

										if (idDokumentuNad.equals(di
												.dajIdDokumentu())) {
											okres[0] = di.dajOkresSpr();

											if (di.dajIdDokumentuNad() != null)
												rodzaj[0] = "K";
											else if (di.dajTyp() == WniosekWND3
													.dajTypKorekty())
												rodzaj[0] = "K";
											else
												rodzaj[0] = "Z";

											return false;
										}

										return true;
									}
								});

						int wersja = 1;
						rodzaj[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
						okres[0] = PomocnikDOM
								.dajWartosc(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						wersja = PomocnikWniosku.dajNumerWersji(
								WniosekINFOPR.dajZnaneTypy()[0], rodzaj[0],
								okres[0]);

						// Only the version 6 block gives the OPR form the constructor's okresWnD.
						AbsZalacznik az = new KgDokFormularzZalacznikOPR(
								s_par, false, wersja, okresWnD);
						az.ustawParametryWejsciowe(new IParametry() {
							@Override
							public Object dajParametry() {
								return s_par;
							}
						});
					} // WND6

					PomocnikWniosku
							.przechodzenieKontrolek(
									new IPrzechodzenie() {
										@Override
										public void wywolaj(IWolacz iw) {
											if (!(iw instanceof IWartoscPola))
												return;

											IWartoscPola iww = (IWartoscPola) iw;

											if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"
													.equals(iww.dajXpath()))
												iww.ustawWartosc(rodzaj[0]);
										}
									},
									DaneGlobalne.cc.strony);
					DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			}
		});

		// Creates the single INF-D-Z or WN-D part II attachment for the parent, and refuses if the
		// index already holds an INF-D-Z entry pointing at the parent. Otherwise the parent's
		// period and rodzaj decide the version, and the form is built and pre-filled. dodajStrone
		// then registers a page that can rebuild this list. This handler does not push onto
		// DaneGlobalne.stos.
		btDodajWndII.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				final String s_par = pozyskajParametry();
				if (s_par == null)
					return;

				// Set by the callback when an INF-D-Z entry has the parent id as its
				// dajIdDokumentuNad; a parent with one such child yields true and stops the
				// creation.
				final boolean[] jestInfdz = { false };
				PomocnikIndeksowania.dajInstancje().znajdzPlik(
						new IWyszukiwanie() {
							private WniosekINFDZ infdz = new WniosekINFDZ();

							@Override
							public boolean znajdzPlik(DaneIndeksowe di) {
								// Entries of other types are passed over by returning true.
								if (infdz.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
									return true;

								if (s_par.equals(di.dajIdDokumentuNad())) {
									jestInfdz[0] = true;
									return false;
								}

								return true;
							}
						});

				// The attachment name in the message follows dajInfo(): INF-D-Z on INF-D lists and
				// WN-D część II otherwise.
				if (jestInfdz[0]) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik "
											+ (strInfoInfd.equals(dajInfo()) ? "INF-D-Z"
													: "WN-D część II"),
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(
							"Błąd podczas tworzenia załącznika:\nMożna dodać"
									+ " tylko jeden załącznik "
									+ (strInfoInfd.equals(dajInfo()) ? "INF-D-Z"
											: "WN-D część II"),
							JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				final String idDokumentuNad = s_par;

				final String okres[] = { null };
				final String rodzaj[] = { null };

				// zdobadz okres sprawozdawczy z pliku wyzej

				if (idDokumentuNad != null) {
					PomocnikIndeksowania.dajInstancje().znajdzPlik(
							new IWyszukiwanie() {

								@Override
								public boolean znajdzPlik(DaneIndeksowe di) {
									if (idDokumentuNad.equals(di
											.dajIdDokumentu())) {
										okres[0] = di.dajOkresSpr();

										// Uses the same K/Z rule as the INF-D-P add: a parent with
										// its own parent, or of the WniosekWND2 correction type,
										// gives K.
										if (di.dajIdDokumentuNad() != null)
											rodzaj[0] = "K";
										else if (di.dajTyp() == WniosekWND2
												.dajTypKorekty())
											rodzaj[0] = "K";
										else
											rodzaj[0] = "Z";

										return false;
									}

									return true;
								}
							});
				}

				// The version comes from the first known INF-D-Z type with the parent's rodzaj and
				// okres, both null when the parent was not found in the index.
				int wersja = PomocnikWniosku.dajNumerWersji(
						WniosekINFDZ.dajZnaneTypy()[0], rodzaj[0], okres[0]);
				AbsZalacznik az = new KgDokFormularzZalacznikZ(s_par, false,
						wersja);
				az.ustawParametryWejsciowe(new IParametry() {
					@Override
					public Object dajParametry() {
						return s_par;
					}
				});

				PomocnikWniosku
						.przechodzenieKontrolek(new IPrzechodzenie() {
							@Override
							public void wywolaj(IWolacz iw) {
								if (!(iw instanceof IWartoscPola))
									return;

								IWartoscPola iww = (IWartoscPola) iw;

								if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"
										.equals(iww.dajXpath()))
									iww.ustawWartosc(rodzaj[0]);
							}
						},
								DaneGlobalne.cc.strony);

				// Called after the form is built and pre-filled but before inicjalizacjaKlasy;
				// dodajStrone reads the parent id and the current PESEL text at this moment.
				dodajStrone();
				DaneGlobalne.eh.inicjalizacjaKlasy();
			}
		});

		// Deletes the selected attachment after a confirmation, and refuses rows marked podpisany.
		// The file is removed first, and the index entry is removed only if that succeeded, so a
		// failed delete leaves the index untouched. znajdzWnioski(-1) then reloads the table.
		btUsun.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;

				if (wiersz.podpisany) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można usunąć załączników, które zostały już wysłane.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.ramkaAppleta);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można usunąć załączników, które zostały już wysłane.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				boolean potwierdzone = DaneGlobalne.dajKomDlg().potwierdz(
						"Czy na pewno usunąć dokument?", "Pytanie",
						DaneGlobalne.formularzGlowny);
				// A declined confirmation is only logged, using the question text.
				if (!potwierdzone) {
					DaneGlobalne.dajLogBld().loguj(
							"Czy na pewno usunąć dokument?");
					return;
				}

				File plik = new File(wiersz.plik);
				if (!plik.delete()) {
					DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku",
							JOptionPane.ERROR_MESSAGE,
							DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad(
							"Nie udało się usunąć pliku" + wiersz.plik,
							JOptionPane.ERROR_MESSAGE, null);
					return;
				}

				// The entry is removed by document id only after the file is gone.
				PomocnikIndeksowania.dajInstancje().usunIndeks(
						wiersz.idDokumentu);
				DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument",
						JOptionPane.INFORMATION_MESSAGE,
						DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj(
						"Usunięto dokument" + wiersz.plik);
				// Reloads the list with the same argument that the renumber button uses after a
				// successful renumbering.
				znajdzWnioski(-1);
			}
		});

		// Prints the selected attachment by its id. Version-1 INF-OPP rows are refused with the
		// preview's message. The true flag is what separates this button from the print-to-file
		// button.
		btDrukuj.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				if ("1".equals(wiersz.wersjaWniosku)
						&& "INF-OPP".equals(wiersz.typ)) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);
			}
		});

		// Applies the same version-1 INF-OPP guard as the print button; only the false flag
		// differs.
		btDrukujPlik.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
					return;
				if ("1".equals(wiersz.wersjaWniosku)
						&& "INF-OPP".equals(wiersz.typ)) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE,
									DaneGlobalne.formularzGlowny);
					DaneGlobalne
							.dajLogBld()
							.dodajBlad(
									"Nie można przejść do podglądu wniosku, ponieważ dokument jest w nieaktualnej wersji.\nProszę przejść do edycji, a nastepnie zapisać go poprawionego.",
									JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, false);
			}
		});

		// Renumbers the parent's INF-D-P attachments, but only when the table shows all of them.
		// The count of ids indexed under the parent is compared with the row count; for example, 5
		// indexed attachments but 3 rows after filtering asks the user to clear the filter and
		// refresh. If the lookup throws, liczbaZalacznikow stays -1, never equals a row count, and
		// the same message appears.
		btPrzenumeruj.addActionListener(new ActionListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void actionPerformed(ActionEvent e) {
				// Reads the parent id directly rather than through pozyskajParametry, with the
				// same rules: no parameters, a null value or a non-String value end the handler.
				IParametry i_par = dajParametryWejsciowe();
				if (i_par == null)
					return;
				Object o_par = i_par.dajParametry();
				if (o_par == null || !(o_par instanceof String))
					return;
				String idDokumentuNad = (String) o_par;

				int liczbaZalacznikow = -1;
				try {
					liczbaZalacznikow = PomocnikIndeksowania.dajInstancje()
							.dajZbiorIdDlaIdDokumnetuGlownego(idDokumentuNad)
							.size();
				} catch (Exception exception) {
					DaneGlobalne.dajLogBld().dodajBlad(null, 1, exception,
							true);
				}

				Wiersz wiersze[] = tabela.dajWiersze();
				if (wiersze == null
						|| liczbaZalacznikow != ((wiersze == null) ? 0
								: wiersze.length)) {
					DaneGlobalne
							.dajKomDlg()
							.pokaz(
									"W celu przenumerowania załączników INF-D-P należy usunąć warunki wyboru i odświeżyć listę.",
									JOptionPane.INFORMATION_MESSAGE,
									DaneGlobalne.ramkaAppleta);
					DaneGlobalne.dajLogBld()
							.loguj(
									"W celu przenumerowania załączników INF-D-P należy usunąć warunki wyboru i odświeżyć listę.");
					return;
				}

				// A null option ends the handler; only a true result from przenumeruj reloads the
				// list.
				String opcja = CLOpcjePrzenumerowania.dajOpcje("INF-D-P");
				if (opcja == null)
					return;
				PomocnikPrzenumerowania pp = new PomocnikPrzenumerowania();
				if (pp.przenumeruj(opcja, wiersze)) {
					znajdzWnioski(-1);
				}
			}
		});

		// to ma sie pojawic zawsze jak jest ekran listy zalacznikow
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski
						.dajPrzyciskPowrot(), true);
		// zdejmij ekran jesli leci na pierwszym miejscu na stosie
		while (DaneGlobalne.cc.ss.wezStrone() != null
				&& DaneGlobalne.cc.ss.wezStrone().idStrony().equals(dajInfo()))
			DaneGlobalne.cc.ss.zdejmijStrone();
	}

	/**
	 * Registers a screen state with DaneGlobalne.cc whose page id is dajInfo() and whose
	 * odtworzEkran builds a fresh list for the same parent. The parent's version and type are
	 * looked up from its id now, not at restore time. The rebuilt list is given null for okresWnD.
	 */
	private void dodajStrone() {
		final String idDokNad = pozyskajParametry();
		// One-element arrays so the anonymous IStanEkranu can read values set after their
		// declaration. The local idTypu array hides the field of the same name inside this method.
		final int numerWersji[] = { 0 };
		final int idTypu[] = { 0 };
		numerWersji[0] = PomocnikWniosku.dajNumerWersjiTypu(idDokNad);
		idTypu[0] = PomocnikWniosku.dajNumerTypu(idDokNad);

		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
			public String idStrony() {
				return dajInfo();
			}

			// A field initialiser of the anonymous class, so it captures the PESEL text when
			// dodajStrone creates the state, not when odtworzEkran runs.
			String pesel = peselPracownika.getText();
			public void odtworzEkran() {
				KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(
						numerWersji[0], idTypu[0], null);
				lista.ustawParametryWejsciowe(new IParametry() {
					public Object dajParametry() {
						return idDokNad;
					}
				});
				// The new list is added and initialised before the captured PESEL text is written
				// back into it.
				DaneGlobalne.cc.dodaj(lista);
				DaneGlobalne.eh.inicjalizacjaKlasy();
				lista.peselPracownika.setText(pesel);
			}

			public boolean walidacja() {
				return true;
			}
		});
	}

	/**
	 * Returns the parent document id given as the screen's input parameter. It returns null when
	 * there are no parameters, when the value is null, or when the value is not a String. Every
	 * caller treats null as no parent and drops the action.
	 */
	private String pozyskajParametry() {
		IParametry par = dajParametryWejsciowe();
		if (par == null) {
			return null;
		}
		Object o_par = par.dajParametry();
		if (o_par != null && o_par instanceof String) {
			return (String) o_par;
		}
		return null;
	}

	/**
	 * Maps idTypu to the list title, which also serves as the page id in dodajStrone and in the
	 * constructor's page-stack loop. INF-D and INF-OPP types give the INF-D title, WND types the
	 * WN-D title, and any other type the generic title. For example, a list built for an INF-D
	 * correction returns LISTA ZAŁĄCZNIKÓW INF-D.
	 */
	@Override
	public String dajInfo() {
		if (idTypu == WniosekINFD.dajTypWniosku()
				|| idTypu == WniosekINFD.dajTypKorekty()
				|| idTypu == WniosekINFOPP.dajTypWniosku()
				|| idTypu == WniosekINFOPP.dajTypKorekty()) {
			return strInfoInfd;
		} else if (idTypu == WniosekWND.dajTypWniosku()
				|| idTypu == WniosekWND.dajTypKorekty()) {
			return strInfoWnd;
		} else {
			return "LISTA ZAŁĄCZNIKÓW";
		}
	}
}
