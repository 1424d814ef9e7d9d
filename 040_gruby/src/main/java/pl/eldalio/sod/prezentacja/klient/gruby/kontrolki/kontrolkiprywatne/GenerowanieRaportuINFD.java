/*
 * Builds an RTF table report of the INF-D-P attachments that share one parent document identifier,
 * and saves it under wydruki/raporty. The constructor loads the raportinfd template, fills its
 * header placeholders, then starts the progress-dialog work. inicjalizacjaProgressa counts the
 * matching attachments to size the bar, and wykonajPrace scans the index again, sorts the matches
 * by attachment number and inserts one filled row per parsed file before a movable marker. Each
 * row adds its subsidy total to sumaDofinansowania, which zakonczRaport writes into the template
 * after removing the marker. zapiszRaport then writes the buffer to a file named from the period
 * and the kind.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikObliczenInfdr;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukowPDFFile;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Okno generujące raport tabelaryczny z plików INF-D-P powiązanych wspólnym
 * dokumentem nadrzędnym.
 */
public class GenerowanieRaportuINFD extends AbsProgressDialog {

	/**
	 * Identyfikator dokumentu nadrzędnego: wspólny identyfikator dla
	 * powiązanych plików INF-D
	 */
	private String idDokumentuNad = null;
	/**
	 * Full employer name from the global parameters, or an empty string when that parameter is
	 * null.
	 */
	private String firma = null;
	/**
	 * Okres sprawozdawczy
	 */
	private String okres = null;
	/**
	 * Rodzaj dokumentu, np. korygująca
	 */
	private String rodzaj = null;
	/**
	 * Stan dokumentu
	 */
	private String stan = null;
	/**
	 * Szablon raportu w modelu StringBuffer
	 */
	private StringBuffer szablonRaportu = null;

	/**
	 * File name without the .rtf extension, for example "Raport_INF-D-P_X_Z" for period X and a
	 * kind without "korygująca".
	 */
	private String nazwaRaportu = null;

	/**
	 * Running total of the per-row subsidy totals, written over TAG_DOF_SUMA when the report is
	 * finished.
	 */
	private double sumaDofinansowania = 0;

	/**
	 * Header placeholders; ustawNaglowek replaces only the first occurrence of each.
	 */
	private final String TAG_FIRMA = "$nazwaFirmy";

	private final String TAG_RODZAJ = "$rodzaj";

	private final String TAG_OKRES = "$okres";

	private final String TAG_STAN = "$stan";

	/**
	 * Row placeholders inside wierszTabeli. TAG_DOF is a prefix of TAG_DOF_RAZEM, so it must stay
	 * earlier in the row than TAG_DOF_RAZEM for indexOf to find the right one.
	 */
	private final String TAG_NR_ZAL = "$nr_zal";

	private final String TAG_PESEL = "$pesel";

	private final String TAG_NAZWISKO = "$nazwisko";

	private final String TAG_WYN_OS = "$wyn_os";

	private final String TAG_WYN_WYP = "$wynówyp";

	private final String TAG_DOF = "$dof";

	private final String TAG_ZFRON = "$zfron";

	private final String TAG_DOF_RAZEM = "$dof_razem";

	/**
	 * Appears once in the template and receives the grand total.
	 */
	private final String TAG_DOF_SUMA = "$dof_suma";

	/**
	 * Insertion point for rows. Each inserted row carries a fresh copy of the marker, so the next
	 * row lands after it.
	 */
	private final String TAG_WSTAW_WIERSZ = "$tu_wstaw_wiersz";

	/**
	 * Wzorzec wiersza tabeli w formacie RTF. Dla każdego załącznika kopia
	 * wzorca jest wypełniana danymi i wstawiana do szablonu w miejscu znacznika
	 * TAG_WSTAW_WIERSZ.
	 */
	private final StringBuffer wierszTabeli = new StringBuffer(
			"\\row\\trowd\\trgaph70\\trleft-108\\trrh315\\trbrdrl\\brdrs\\brdrw10 \\trbrdrt\\brdrs\\brdrw10 \\trbrdrr\\brdrs\\brdrw10 \\trbrdrb\\brdrs\\brdrw10 \\trpaddl70\\trpaddr70\\trpaddfl3\\trpaddfr3\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx360\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx1440\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx3060\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx4284\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx5508\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx6732\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx7956\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx9180\\pard\\intbl\\b0 "
					+ TAG_NR_ZAL
					+ "\\cell "
					+ TAG_PESEL
					+ "\\cell "
					+ TAG_NAZWISKO
					+ "\\cell\\pard\\intbl\\qr "
					+ TAG_WYN_OS
					+ "\\cell "
					+ TAG_WYN_WYP
					+ "\\cell "
					+ TAG_DOF
					+ "\\cell "
					+ TAG_ZFRON
					+ "\\cell "
					+ TAG_DOF_RAZEM
					+ "\\cell ");

	/**
	 * Konstruktor
	 * 
	 * @param owner
	 *            Okno nadrzędne
	 */
	public GenerowanieRaportuINFD(Frame owner, String idDokumentuNad,
			String okres, String rodzaj, String stan) {
		super(owner);
		// ja is the owner passed to the message dialogs in wykonajPrace and zapiszRaport.
		ja = this;
		firma = filtrujSpc(DaneGlobalne.parametryPrac
				.dajParametr("pelnaNazwaPracodawcy"));
		this.idDokumentuNad = idDokumentuNad;
		// Header values pass through filtrujSpc because StringBuffer.replace throws
		// NullPointerException for a null replacement string.
		this.okres = filtrujSpc(okres);
		this.rodzaj = filtrujSpc(rodzaj);
		this.stan = filtrujSpc(stan);
		szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportinfd");
		// Built from the raw period argument, not the filtered field.
		nazwaRaportu = "Raport_INF-D-P_" + okres + "_";
		// The file suffix is K when the kind contains "korygująca" and Z otherwise. This check
		// uses the filtered field, so a null kind gives the suffix Z.
		int index = this.rodzaj.indexOf("korygująca");
		if (index == -1) {
			nazwaRaportu += "Z";
		} else {
			nazwaRaportu += "K";
		}
		sumaDofinansowania = 0.0;
		// The template must contain every header placeholder; a missing one makes indexOf return
		// -1, and replace then throws StringIndexOutOfBoundsException.
		szablonRaportu = ustawNaglowek(szablonRaportu);
		uruchomWatek();
		// Finishing and saving use the rows and the sum collected by wykonajPrace, so they come
		// after uruchomWatek.
		zakonczRaport(szablonRaportu);
		zapiszRaport(szablonRaportu);
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private String filtrujSpc(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}
	}

	protected String dajTytul() {
		return "Generowanie raportu INF-D-P";
	}

	protected void inicjalizacjaProgressa() {
		// A one-element array acts as a mutable counter, since the anonymous callback cannot
		// assign to a local variable.
		final int[] ile = new int[1];
		ile[0] = 0;
		progress.setMinimum(0);
		progress.setValue(0);
		// Zliczenie załączników dokumentu nadrzędnego, aby ustalić zakres
		// paska postępu.
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {
					WniosekINFDP infdp = new WniosekINFDP();

					public boolean znajdzPlik(DaneIndeksowe di) {
						String prefix = infdp.dajPrefixJezeliToTenTyp(di
								.dajTyp());
						// A null prefix from WniosekINFDP means the indexed file is not of the
						// INF-D-P type.
						if (prefix == null) {
							return true; // To nie jest INF-D - pomiń
						}
						// idDokumentuNad must not be null here, because equals is called on it.
						if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
							ile[0]++;
						}
						return true;
					}
				});
		// Two steps per matching attachment; for example, 3 matches give a maximum of 6. The first
		// pass in wykonajPrace adds one step for every INF-D-P file, matching or not.
		progress.setMaximum(ile[0] * 2);
	}

	/**
	 * Wyszukanie załączników i wypełnienie tabeli raportu
	 */
	protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException {
		// Maps the attachment number as a string to the file path; a second file with the same
		// number replaces the first.
		final HashMap zalaczniki = new HashMap();
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {
					WniosekINFDP infdp = new WniosekINFDP();

					public boolean znajdzPlik(DaneIndeksowe di) {
						String prefix = infdp.dajPrefixJezeliToTenTyp(di
								.dajTyp());
						if (prefix == null) {
							return true; // To nie jest INF-D - pomiń
						}
						// The label shows every INF-D-P file examined, including those with
						// another parent.
						jlOpis.setText("Analizowanie: " + di.dajPlik());
						if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
							zalaczniki.put(String.valueOf(di.dajNrZalacznika()), di.dajPlik());
						}
						progress.setValue(progress.getValue() + 1);
						return true;
					}
				});
		/*
		 * Teraz sortowanie, żeby pliki dały się zapisać w odpowiedniej
		 * kolejności
		 */
		Set nrKolejne = zalaczniki.keySet();
		ArrayList lista = new ArrayList(nrKolejne);
		// Sorts numerically rather than as text, so "9" comes before "10"; a text sort would
		// reverse them. A key that is not a number makes parseInt throw NumberFormatException.
		Collections.sort(lista, new Comparator() {
			public int compare(Object o1, Object o2) {
				int nr1 = Integer.parseInt((String) o1);
				int nr2 = Integer.parseInt((String) o2);
				if (nr1 < nr2) {
					return -1;
				} else {
					if (nr1 == nr2) {
						return 0;
					} else {
						return 1;
					}
				}
			}
		});
		for (int i = 0; i < lista.size(); i++) {
			// Cancellation is checked once before each file, so the file in progress is always
			// finished first.
			if (przerwij) {
				throw new InterruptedException(
						"Przerwa generowania raportu na życzenie użytkownika");
			} else {
				String plik = (String) zalaczniki.get(lista.get(i));
				File f = new File(plik);
				jlOpis.setText("Przetwarzanie: " + plik);
				// A path that no longer exists is skipped without a row and without a progress
				// step.
				if (f.exists()) {
					try {
						jlOpis.setText("Przetwarzanie: " + plik);
						Document docZal = PomocnikDOM.wczytajPlik(plik);
						if (docZal == null) {
							// A null document is turned into an exception so it is logged like any
							// other read failure; that file gets no row, but the progress still
							// advances.
							throw new Exception();
						}
						// Works on a copy so wierszTabeli keeps its placeholders for the next
						// file.
						StringBuffer wiersz = new StringBuffer(new String(
								wierszTabeli));
						wiersz = wypelnijWiersz(wiersz, docZal);
						wstawWiersz(szablonRaportu, wiersz);
					} catch (Exception e) {
						DaneGlobalne.dajLogBld().dodajBlad(
								"Generowanie raportu", 1,
								e);
					}
					progress.setValue(progress.getValue() + 1);
				}
			}
		}
		// Shown after the loop whether or not individual files failed.
		DaneGlobalne.dajKomDlg().pokaz(
				"W katalogu wydruki\\raporty został utworzony raport.", 
				KomunikatDlg.INFORMACJA, ja);
		// Dane do loga
		DaneGlobalne.dajLogBld().loguj(
				"W katalogu wydruki\\raporty został utworzony raport.");
	}

	/**
	 * Replaces each header placeholder in place and returns the same buffer.
	 */
	private StringBuffer ustawNaglowek(StringBuffer sb) {
		int index = -1;
		index = sb.indexOf(TAG_FIRMA);
		sb.replace(index, index + TAG_FIRMA.length(), firma);
		index = sb.indexOf(TAG_RODZAJ);
		sb.replace(index, index + TAG_RODZAJ.length(), rodzaj);
		index = sb.indexOf(TAG_OKRES);
		sb.replace(index, index + TAG_OKRES.length(), okres);
		index = sb.indexOf(TAG_STAN);
		sb.replace(index, index + TAG_STAN.length(), stan);
		return sb;
	}

	private StringBuffer wypelnijWiersz(StringBuffer sb, Document doc) {
		int index = -1;
		index = sb.indexOf(TAG_NR_ZAL);
		// Each value is read from the attachment's DOM by an XPath-style attribute path.
		sb.replace(index, index + TAG_NR_ZAL.length(), PomocnikDOM
				.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
		index = sb.indexOf(TAG_PESEL);
		sb.replace(
				index,
				index + TAG_PESEL.length(),
				PomocnikDOM
						.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"));
		// Surname and first name are joined with one space.
		String nazwisko = PomocnikDOM.dajWartosc(
				doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko")
				+ " "
				+ PomocnikDOM.dajWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
		index = sb.indexOf(TAG_NAZWISKO);
		sb.replace(index, index + TAG_NAZWISKO.length(), nazwisko);

		index = sb.indexOf(TAG_WYN_OS);
		sb.replace(
				index,
				index + TAG_WYN_OS.length(),
				PomocnikDOM
						.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"));

		index = sb.indexOf(TAG_WYN_WYP);
		sb.replace(
				index,
				index + TAG_WYN_WYP.length(),
				PomocnikDOM
						.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"));

		String dofinansowanie = PomocnikDOM
				.dajWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna");
		index = sb.indexOf(TAG_DOF);
		sb.replace(index, index + TAG_DOF.length(), dofinansowanie);
		String zfron = PomocnikDOM
				.dajWartosc(
						doc,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON");
		index = sb.indexOf(TAG_ZFRON);
		sb.replace(index, index + TAG_ZFRON.length(), zfron);
		// The per-row total is written with String.valueOf(double), so an integral sum appears as
		// "100.0", and values of 10 000 000 or more use exponent notation such as "1.0E7".
		double dofinansowanieRazem = PomocnikObliczenInfdr.dodaj(dofinansowanie,
				zfron);
		index = sb.indexOf(TAG_DOF_RAZEM);
		sb.replace(index, index + TAG_DOF_RAZEM.length(), String
				.valueOf(dofinansowanieRazem));
		// Updated only after every placeholder was replaced, so a row that fails earlier adds
		// nothing to the sum.
		sumaDofinansowania = PomocnikObliczenInfdr.dodaj(sumaDofinansowania,
				dofinansowanieRazem);
		return sb;
	}

	private StringBuffer wstawWiersz(StringBuffer sb, StringBuffer wiersz) {
		// The appended marker moves the insertion point past this row: marker M becomes "A M"
		// after row A and "A B M" after row B.
		wiersz = wiersz.append(TAG_WSTAW_WIERSZ);
		int index = sb.indexOf(TAG_WSTAW_WIERSZ);
		sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), new String(wiersz));
		return sb;
	}

	private StringBuffer zakonczRaport(StringBuffer sb) {
		int index = sb.indexOf(TAG_WSTAW_WIERSZ);
		// Removing the marker leaves the rows in insertion order, which is the sorted attachment
		// order.
		sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), "");
		index = sb.indexOf(TAG_DOF_SUMA);
		sb.replace(index, index + TAG_DOF_SUMA.length(), String
				.valueOf(sumaDofinansowania));
		return sb;
	}

	private void zapiszRaport(StringBuffer sb) {
		try {
			String katalogWydr = DaneGlobalne.BASE_DIR + "wydruki/raporty";
			File f = new File(katalogWydr);
			// Creates any missing parent directories; the result is not checked, and a directory
			// that could not be created surfaces as an IOException from FileWriter.
			f.mkdirs();
			// An IOException while writing is logged and shown to the user, although wykonajPrace
			// has already announced the report as created.
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new FileWriter(katalogWydr + "/" + nazwaRaportu + ".rtf")));
			out.write(sb.toString());
			out.flush();
			out.close();
			// PrintWriter does not throw on write failures, so checkError turns a recorded error
			// into an IOException for the catch below.
			if (out.checkError()) {
				throw new IOException("Błąd zapisu pliku " + nazwaRaportu + ".rtf");
			}
		} catch (IOException e) {
			DaneGlobalne.dajLogBld().dodajBlad("Generowanie raportu", 1, e);
			DaneGlobalne.dajKomDlg().pokaz(
					"Nie udało się zapisać raportu w katalogu wydruki\\raporty.",
					KomunikatDlg.INFORMACJA, ja);
		}
	}

	/**
	 * Nothing is undone after an interruption; rows already inserted stay in szablonRaportu.
	 */
	protected void wyczyscPoPrzerwaniu() {

	}
}
