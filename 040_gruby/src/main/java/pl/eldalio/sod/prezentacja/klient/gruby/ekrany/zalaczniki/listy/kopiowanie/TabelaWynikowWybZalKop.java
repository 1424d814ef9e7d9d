/*
 * Shows rows of type Wiersz in a scrolling seven-column Swing table whose last column is an
 * editable check box bound to each row's kopiuj flag. The outer class owns the row array and a set
 * of checked rows that is created on first use. The table model reads both of them. Each check-box
 * edit, and each row touched by zaznaczWszystkie, goes through pamietajZaznaczonyWiersz, which
 * keeps the set in step with the flags. Callers pass rows in with ustawWiersze, may reorder them
 * with sortuj, and read back either the checked set or the single selected row. The name column is
 * filled the first time it is shown, by parsing the row's file.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class TabelaWynikowWybZalKop extends PDScrollPane {

	/**
	 * One table row. equals and hashCode rest only on plik, so two rows with the same file are one
	 * element in the checked set.
	 */
	public static class Wiersz implements Comparable<Wiersz>, Serializable {
		public String nrKolejny = null;
		public String typ = null;
		public String rodzaj = null;
		public String imieNazwisko = null;
		public String pesel = null;
		public boolean podpisany = false;
		public boolean kopiuj = false;
		public String plik = null;
		public String wersjaWniosku = null;

		public Wiersz(String nrKolejny, String typ, String rodzaj, String imieNazwisko, String pesel, boolean podpisany, boolean kopiuj, String plik, String wersjaWniosku) {
			this.nrKolejny = nrKolejny;
			this.typ = typ;
			this.rodzaj = rodzaj;
			this.imieNazwisko = imieNazwisko;
			this.pesel = pesel;
			this.podpisany = podpisany;
			this.kopiuj = kopiuj;
			this.plik = plik;
			this.wersjaWniosku = wersjaWniosku;

		}

		/**
		 * Computes imieNazwisko on the first call and caches it in the field, so the file is
		 * parsed at most once per row. A missing file or document gives "???". Every type reads
		 * the surname and first name from the same attributes, and only the last branch also
		 * appends a second first name when it is non-empty. For example, surname "X", imie1 "Y"
		 * and an empty imie2 give "X Y".
		 */
		protected Object dajNazwisko() {
			if ( imieNazwisko == null) {
				if ( plik == null) {
					imieNazwisko = "???";
				}
				else {
					Document doc;
					try {
						doc = PomocnikDOM.wczytajPlik(plik);
					} catch (ENiewaznyIndeks e1) {
						DaneGlobalne.eh.anuluj();
						PomocnikWniosku.wymusReindeks();
						return "";
					}
					if ( doc == null)
						imieNazwisko = "???";
					else {
						if ( "INF-U-A".equals(typ)) {
							imieNazwisko = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
							imieNazwisko += " " + PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
						}
						else if ( "INF-U-G".equals(typ)) {
							imieNazwisko = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
							imieNazwisko += " " + PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
						}
						else {
							imieNazwisko = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
							imieNazwisko += " " + PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
							String imie2 = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
							if ( imie2 != null && !"".equals(imie2))
								imieNazwisko += " " + imie2;
						}
					}
				}
			}
			return imieNazwisko;
		}

		/**
		 * Orders rows by dajNr. Rows of type INF-D-Z, WNU-II or WND-II, and rows whose nrKolejny
		 * does not parse, count as 0 and so sort before positive numbers. For example, a row
		 * numbered "3" against a WNU-II row numbered "1" gives 3 - 0 = 3, so the WNU-II row comes
		 * first.
		 */
		public int compareTo( Wiersz o) {
			return dajNr(this) - dajNr(o);
		}

		private int dajNr( Wiersz w) {
			if ( "INF-D-Z".equals(w.typ) || "WNU-II".equals(w.typ) || "WND-II".equals(w.typ) ) {
				return 0;
			}
			else
				try {
					return Integer.parseInt(w.nrKolejny);
				} catch ( Exception e) {
					return 0;
				}
		}

		/**
		 * Hash and equality both use plik alone, so they agree with each other, as HashSet needs.
		 */
		public int hashCode() {
			return plik.hashCode();
		}

		public boolean equals(Object obj) {
			return plik.equals(((Wiersz) obj).plik);
		}
	};

	/**
	 * Stores the given array itself and calls updateUI so the table redraws with the new row
	 * count. The checked set is left as it is, so new rows equal by plik to remembered ones still
	 * count as checked in czyZaznaczonyWiersz.
	 */
	public void ustawWiersze( Wiersz[] w) {
		wiersz = w;
		tabela.updateUI();
	}

	public Wiersz[] dajWiersze() {
		return wiersz;
	}

	/**
	 * Returns the live set. It stays null until the first row is remembered.
	 */
	public final Set<Wiersz> dajZaznaczoneWiersze() {
		return zaznaczoneWiersze;
	}

	private Wiersz[] wiersz = null;
	// zaznaczone wnioski
	private Set<Wiersz> zaznaczoneWiersze = null;

	/**
	 * Reads wiersz on every call, so replacing the array changes what the table shows. Rows past
	 * the end and columns above 6 give null, or are ignored on write.
	 */
	private TableModel model = new AbstractTableModel() {

		public String getColumnName(int nrKolumny) {
			switch (nrKolumny) {
			case 0:
				return "Nr";
			case 1:
				return "Typ";
			case 2:
				return "Rodzaj";
			case 3:
				return "Nazwisko i imię";
			case 4:
				return "PESEL";
			case 5:
				return "Podpisany";
			case 6:
				return "Kopiuj";

			}
			return "";
		}

		public int getColumnCount() {
			return 7;
		}

		public int getRowCount() {
			return wiersz == null ? 0 : wiersz.length;

		}

		public Object getValueAt(int row, int col) {
			if (wiersz == null || row >= wiersz.length || col > 6)
				return null;
			Wiersz w = wiersz[row];
			switch (col) {
			case 0:
				return w.nrKolejny;
			case 1:
				return w.typ;
			case 2:
				return w.rodzaj;
			case 3:
				return w.dajNazwisko();
			case 4:
				return w.pesel;
			case 5:
				// The signed flag is shown as the text "TAK" or "NIE", which is why getColumnClass
				// reports String for this column.
				return w.podpisany ? "TAK" : "NIE";
			case 6:
				return new Boolean(w.kopiuj);
			}
			return null;
		}

		/* JTable uses this method to determine the default renderer/
		 * editor for each cell.  If we didn't implement this method,
		 * then the last column would contain text ("true"/"false"),
		 * rather than a check box.
		 */
		public Class getColumnClass(int c) {
			switch (c) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return String.class;
			case 4:
				return String.class;
			case 5:
				return String.class;
			case 6:
				return Boolean.class;
			}
			return null;

		}

		public boolean isCellEditable(int row, int col) {
			switch (col) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			case 3:
				return false;
			case 4:
				return false;
			case 5:
				return false;
			case 6:
				return true;
			}
			return false;
		}

		// Column 6 is the only editable one, so the value arrives as a Boolean from the check-box
		// editor. After the flag is stored, the row is remembered so the set follows the new flag.
		public void setValueAt(Object value, int row, int col) {
			if (wiersz == null || row >= wiersz.length || col > 6)
				return;
			Wiersz w = wiersz[row];
			switch (col) {
			case 6:
				w.kopiuj = ((Boolean) value).booleanValue();
				break;
			}
			// pamiętaj zaznaczony wniosek
			pamietajZaznaczonyWiersz(w);
		}
	};

	/**
	 * Declared after model because field initializers run in textual order, and the table needs
	 * the model to exist when it is built.
	 */
	private PDTable tabela = new PDTable(model);

	public TabelaWynikowWybZalKop() {

		// On Tab, the selection is cleared while the table is briefly unfocusable, then focus is
		// allowed again.
		tabela.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
					PDTable zm = (PDTable) keyEvent.getSource();
					zm.setFocusable(false);
					zm.clearSelection();
					zm.setFocusable(true);
				}

			}

			public void keyReleased(KeyEvent keyEvent) {

			}

			public void keyTyped(KeyEvent keyEvent) {

			}
		});

		// Preferred widths are relative. The name column gets the most space, at 130.
		TableColumnModel colModel = tabela.getColumnModel();
		colModel.getColumn(0).setPreferredWidth(10);
		colModel.getColumn(1).setPreferredWidth(30);
		colModel.getColumn(2).setPreferredWidth(20);
		colModel.getColumn(3).setPreferredWidth(130);
		colModel.getColumn(4).setPreferredWidth(60);
		colModel.getColumn(5).setPreferredWidth(30);
		colModel.getColumn(6).setPreferredWidth(30);

		// With single selection, dajWybranyWiersz returns at most one row.
		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getViewport().add(tabela);
	}

	/**
	 * Uses the selected view index directly as the array index. It returns null when there are no
	 * rows or nothing is selected.
	 */
	public Wiersz dajWybranyWiersz() {
		int wybrany = tabela.getSelectedRow();
		if (wiersz != null && wiersz.length != 0 && wybrany != -1) {
			return wiersz[wybrany];
		}
		else {
			return null;
		}
	}

	/**
	 * Sorts the array in place by compareTo. Arrays.sort on objects is stable, so rows that share
	 * number 0 keep their relative order.
	 */
	public void sortuj() {
		Arrays.sort(wiersz);
	}

	/**
	 * Sets every row's flag and adds each row to the set, then repaints.
	 */
	public void zaznaczWszystkie() {
		if (wiersz == null)
			return;
		for (int i = 0; i < wiersz.length; i++) {
			wiersz[i].kopiuj = true;
			pamietajZaznaczonyWiersz(wiersz[i]);
		}
		repaint();
	}

	/**
	 * Clears every row's flag and empties the set, then repaints.
	 */
	public void odznaczWszystkie() {
		if (wiersz == null)
			return;
		for (int i = 0; i < wiersz.length; i++) {
			wiersz[i].kopiuj = false;
			if (zaznaczoneWiersze != null)
				zaznaczoneWiersze.clear();
		}
		repaint();
	}

	// pamiętaj zaznaczone wiersze
	public void pamietajZaznaczonyWiersz( Wiersz wiersz) {
		// Adds the row when its flag is set and it is absent, and removes it when the flag is
		// clear. Because equality rests on plik, an equal row that is already in the set is not
		// replaced.
		if ( zaznaczoneWiersze == null)
			zaznaczoneWiersze = new HashSet<Wiersz>();
		boolean czyDodac = wiersz.kopiuj && !zaznaczoneWiersze.contains( wiersz);
		if ( czyDodac)
			zaznaczoneWiersze.add(wiersz);
		else if ( !wiersz.kopiuj)
			zaznaczoneWiersze.remove(wiersz);
	}

	// czy zaznaczony wiersz
	public boolean czyZaznaczonyWiersz( Wiersz wiersz) {
		return zaznaczoneWiersze != null && zaznaczoneWiersze.contains(wiersz);
	}
}
