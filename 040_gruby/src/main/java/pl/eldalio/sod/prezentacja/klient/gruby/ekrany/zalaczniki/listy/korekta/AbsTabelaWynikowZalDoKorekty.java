/*
 * Abstract base for a scrolling seven-column Swing table of Wiersz rows. The last column is an
 * editable check box bound to each row's kopiuj flag, and the column indexes are named constants
 * on Wiersz. Subclasses supply the row order through sortuj and the name text through dajNazwisko,
 * which each row calls on its enclosing table. Check-box edits and zaznaczWszystkie pass rows to
 * pamietajZaznaczonyWiersz, which keeps a set of checked rows, created on first use, in step with
 * the flags. ustawWiersze fires a data-changed event so the table re-reads every row.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;

public abstract class AbsTabelaWynikowZalDoKorekty extends PDScrollPane {

	/**
	 * An inner class rather than a static one, so every row is created through a table instance,
	 * and dajNazwisko reaches that instance. equals and hashCode rest only on plik.
	 */
	public class Wiersz implements Comparable<Wiersz>, Serializable {
		public final static int LICZBA_KOLUMN = 7;
		public final static int KOLUMNA_1_NR = 0;
		public final static int KOLUMNA_2_TYP = 1;
		public final static int KOLUMNA_3_RODZAJ = 2;
		public final static int KOLUMNA_4_NAZWISKO = 3;
		public final static int KOLUMNA_5_PESEL = 4;
		public final static int KOLUMNA_6_PODPISANY = 5;
		public final static int KOLUMNA_7_KOPIUJ = 6;

		public String nr = null;
		public String typ = null;
		public String rodzaj = null;
		public String nazwisko = null;
		public String pesel = null;
		public boolean podpisany = false;
		public boolean kopiuj = false;
		public String plik = null;
		public String wersjaWniosku = null;

		public Wiersz( String aNr, String aTyp, String aRodzaj, String aNazwisko, String aPesel, String aPlik, boolean aPodpisany, boolean aKopiuj, String aWersjaWniosku ) {
			nr = aNr;
			typ = aTyp;
			rodzaj = aRodzaj;
			nazwisko = aNazwisko;
			pesel = aPesel;
			podpisany = aPodpisany;
			kopiuj = aKopiuj;
			plik = aPlik;
			wersjaWniosku = aWersjaWniosku;
		}

		/**
		 * Hands the row's current name, file and type to the subclass and returns its answer.
		 * Nothing is cached here, so this runs on every paint of the name cell.
		 */
		protected final Object dajNazwisko() {
			return AbsTabelaWynikowZalDoKorekty.this.dajNazwisko( nazwisko, plik, typ);
		}

		/**
		 * Rows of type INF-D-Z, WND-II, INF-OPP or INF-OPR, and rows whose nr does not parse,
		 * count as 0. For example, an INF-OPP row against a row numbered "2" gives 0 - 2 = -2, so
		 * the INF-OPP row comes first.
		 */
		public int compareTo( Wiersz o) {
			return dajNr( this) - dajNr( o);
		}

		private int dajNr( Wiersz w) {
			if ( "INF-D-Z".equals(w.typ) || "WND-II".equals(w.typ) || "INF-OPP".equals(w.typ) || "INF-OPR".equals(w.typ) )
				return 0;
			else
				try {
					return Integer.parseInt(w.nr);
				} catch ( Exception e) {
					return 0;
				}
		}

		public int hashCode() {
			return plik.hashCode();
		}

		public boolean equals(Object obj) {
			return plik.equals(((Wiersz) obj).plik);
		}
	};

	protected Wiersz[] wiersze = null;
	protected Set<Wiersz> zaznaczoneWiersze = null;


	/**
	 * An alternative order in which only WNU-II maps to 0. INF-D-Z and the other types that
	 * compareTo zeroes are ordered here by their parsed nr.
	 */
	public Comparator<Wiersz> infuzComparator = new Comparator<Wiersz>(){
		public int compare(Wiersz o1, Wiersz o2) {
			return dajNr( o1) - dajNr( o2);
		}

		private int dajNr( Wiersz w) {
			if ( "WNU-II".equals(w.typ) )
				return 0;
			else
				try {
					return Integer.parseInt(w.nr);
				} catch ( Exception e) {
					return 0;
				}
		}
	};

	/**
	 * Stores the array and fires fireTableDataChanged so the JTable re-reads the row count and
	 * every cell, then calls updateUI to redraw.
	 */
	public final void ustawWiersze( Wiersz[] w) {
		wiersze = w;
		((AbstractTableModel) model).fireTableDataChanged();
		tabela.updateUI();
	}

	public final Wiersz[] dajWiersze() {
		return wiersze;
	}

	/**
	 * Returns the live set. It stays null until the first row is remembered.
	 */
	public final Set<Wiersz> dajZaznaczoneWiersze() {
		return zaznaczoneWiersze;
	}

	/**
	 * Reads wiersze on every call. Rows past the end and columns at or above LICZBA_KOLUMN give
	 * null, or are ignored on write.
	 */
	private TableModel model = new AbstractTableModel() {

		public String getColumnName(int nrKolumny) {
			switch (nrKolumny) {
			case Wiersz.KOLUMNA_1_NR: return "Nr";
			case Wiersz.KOLUMNA_2_TYP: return "Typ";
			case Wiersz.KOLUMNA_3_RODZAJ: return "Rodzaj";
			case Wiersz.KOLUMNA_4_NAZWISKO: return "Nazwisko i imię";
			case Wiersz.KOLUMNA_5_PESEL: return "PESEL";
			case Wiersz.KOLUMNA_6_PODPISANY: return "Podpisany";
			case Wiersz.KOLUMNA_7_KOPIUJ: return "Kopiuj";
			}
			return "";
		}

		public int getColumnCount() {
			return Wiersz.LICZBA_KOLUMN;
		}

		public int getRowCount() {
			return wiersze == null ? 0 : wiersze.length;

		}

		public Object getValueAt(int row, int col) {
			if (wiersze == null || row >= wiersze.length || col >= Wiersz.LICZBA_KOLUMN) {
				return null;
			}
			Wiersz w = wiersze[row];
			switch (col) {
			case Wiersz.KOLUMNA_1_NR: return w.nr;
			case Wiersz.KOLUMNA_2_TYP: return w.typ;
			case Wiersz.KOLUMNA_3_RODZAJ: return w.rodzaj;
			case Wiersz.KOLUMNA_4_NAZWISKO: return w.dajNazwisko();
			case Wiersz.KOLUMNA_5_PESEL: return w.pesel;
			case Wiersz.KOLUMNA_6_PODPISANY: return w.podpisany ? "TAK" : "NIE";
			case Wiersz.KOLUMNA_7_KOPIUJ: return new Boolean(w.kopiuj);
			}
			return null;
		}


		/** JTable uses this method to determine the default renderer/editor for each cell.
		 *  If we didn't implement this method, then the last column would contain text
		 * ("true"/"false"), rather than a check box.
		 */
		public Class getColumnClass(int c) {
			switch (c) {
			case Wiersz.KOLUMNA_1_NR: return String.class;
			case Wiersz.KOLUMNA_2_TYP: return String.class;
			case Wiersz.KOLUMNA_3_RODZAJ: return String.class;
			case Wiersz.KOLUMNA_4_NAZWISKO: return String.class;
			case Wiersz.KOLUMNA_5_PESEL: return String.class;
			case Wiersz.KOLUMNA_6_PODPISANY: return String.class;
			case Wiersz.KOLUMNA_7_KOPIUJ: return Boolean.class;
			}
			return null;
		}

		public boolean isCellEditable(int row, int col) {
			switch (col) {
			case Wiersz.KOLUMNA_1_NR: return false;
			case Wiersz.KOLUMNA_2_TYP: return false;
			case Wiersz.KOLUMNA_3_RODZAJ: return false;
			case Wiersz.KOLUMNA_4_NAZWISKO: return false;
			case Wiersz.KOLUMNA_5_PESEL: return false;
			case Wiersz.KOLUMNA_6_PODPISANY: return false;
			case Wiersz.KOLUMNA_7_KOPIUJ: return true;
			}
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
			if (wiersze == null || row >= wiersze.length || col >= Wiersz.LICZBA_KOLUMN) {
				return;
			}
			Wiersz w = wiersze[row];
			switch (col) {
				// Only the check-box column changes the row. For any other column the call below
				// just re-syncs the set with the unchanged flag.
				case Wiersz.KOLUMNA_7_KOPIUJ: w.kopiuj = ((Boolean)value).booleanValue(); break;
			}
			pamietajZaznaczonyWiersz(w);
		}
	};

	/**
	 * Uses the selected view index directly as the array index. It returns null when there are no
	 * rows or nothing is selected.
	 */
	public final Wiersz dajWybranyWiersz() {
		int wybrany = tabela.getSelectedRow();
		if (wiersze != null && wiersze.length != 0 && wybrany != -1) {
			return wiersze[wybrany];
		}
		else {
			return null;
		}
	}

	/**
	 * Declared after model because field initializers run in textual order, and PDTable needs the
	 * model to exist when it is built.
	 */
	private PDTable tabela = new PDTable(model);

	public AbsTabelaWynikowZalDoKorekty() {
		// On Tab, the selection is cleared while the table is briefly unfocusable, then focus is
		// allowed again.
		tabela.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent keyEvent) {
				if ( keyEvent.getKeyCode() == KeyEvent.VK_TAB  ) {
					PDTable zm = (PDTable)keyEvent.getSource();
					zm.setFocusable(false);
					zm.clearSelection();
					zm.setFocusable(true);
				}
			}

			public void keyReleased(KeyEvent keyEvent) { }

			public void keyTyped(KeyEvent keyEvent) { }
		});

		TableColumnModel colModel = tabela.getColumnModel();
		colModel.getColumn(Wiersz.KOLUMNA_1_NR).setPreferredWidth(10);
		colModel.getColumn(Wiersz.KOLUMNA_2_TYP).setPreferredWidth(30);
		colModel.getColumn(Wiersz.KOLUMNA_3_RODZAJ).setPreferredWidth(20);
		colModel.getColumn(Wiersz.KOLUMNA_4_NAZWISKO).setPreferredWidth(130);
		colModel.getColumn(Wiersz.KOLUMNA_5_PESEL).setPreferredWidth(60);
		colModel.getColumn(Wiersz.KOLUMNA_6_PODPISANY).setPreferredWidth(30);
		colModel.getColumn(Wiersz.KOLUMNA_7_KOPIUJ).setPreferredWidth(30);

		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getViewport().add(tabela);
	}

	/**
	 * Subclasses define the order of wiersze, for example with compareTo or infuzComparator.
	 */
	public abstract void sortuj();

	/**
	 * Called each time column 3 is painted, and its result is shown as-is. Any caching of a
	 * computed name is left to the implementation.
	 */
	public abstract Object dajNazwisko( String nazwisko, String plik, String typ);

	/**
	 * Sets every row's flag and adds each row to the set, then repaints.
	 */
	public final void zaznaczWszystkie() {
		if (wiersze == null) {
			return;
		}
		for (int i = 0; i < wiersze.length; i++) {
			wiersze[i].kopiuj = true;
			pamietajZaznaczonyWiersz(wiersze[i]);
		}
		repaint();
	}

	/**
	 * Clears every row's flag and empties the set, then repaints.
	 */
	public final void odznaczWszystkie() {
		if (wiersze == null) {
			return;
		}
		for (int i = 0; i < wiersze.length; i++) {
			wiersze[i].kopiuj = false;
			if (zaznaczoneWiersze != null) {
				zaznaczoneWiersze.clear();
			}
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
