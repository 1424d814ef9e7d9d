/*
 * Shows search results for WND requests as a scrollable table that allows one selected row at a
 * time. The table holds an array of Wiersz rows in the field wiersz. The anonymous table model
 * reads that array on every call, so ustawWiersze swaps the data and then refreshes the view,
 * while sortuj reorders it in place by reporting period. After each finished selection change, a
 * selection listener passes the chosen row, or null, to an optional
 * IZMianaWybranegoWierszaListaWND callback. When listaKorekt is set, only the first four columns
 * are shown.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;

/**
 * Tabela wyników wyszukiwania wniosków list 
 * 
 */
public class TabelaWynikowListaWnd extends PDScrollPane {

	/**
	 * Current rows; null means an empty table. The selected view row index is used directly as an
	 * index into this array.
	 */
	private Wiersz[] wiersz = null;
	
	/**
	 * Wiersz listy WND
	 */
	static public class Wiersz implements Comparable<Wiersz> {

		public String okres1 = null;
		public String okres2 = null;
		public String dataNadania = null;
		public String stan = null;
		public String plik = null;
		public boolean korekty = false;
		public int typDokumentu = 0;
		public String idDokumentu = null;
		public int wersja;
		
		/**
		 * Konstruktor wiersza WND
		 */
		public Wiersz(
				String okres1, 
				String okres2, 
				String dataNadania, 
				String stan, 
				String plik, 
				boolean korekty,
				String idDokumentu,
				int wersja,
				int typDokumentu) {
			
			this.okres1 = okres1;
			this.okres2 = okres2;
			this.dataNadania = dataNadania;
			this.stan = stan;
			this.korekty = korekty;
			this.plik = plik;
			this.idDokumentu = idDokumentu;
			this.wersja = wersja;
			this.typDokumentu = typDokumentu;
			
		}

		@Override
		public int compareTo(Wiersz o) {
			// Orders rows by okres1 rearranged from month-year to year-month, so string order is
			// chronological when months have two digits. For example, "03-2021" becomes "202103"
			// and sorts after "12-2020", which becomes "202012".
			return dajOkres(this).compareTo(dajOkres(o));
		}
		
		private String dajOkres(Wiersz w) {
			// okres1 must be non-null and hold at least two tokens separated by "-", otherwise
			// tokenizing throws.
			StringTokenizer st = new StringTokenizer(w.okres1,"-");
			String miesiac = st.nextToken();
			return st.nextToken() + miesiac; 
		}
	
	};
	
	public void ustawWiersze(Wiersz[] w) {
		// Clearing first makes the listener fire while the old rows are still in place, so no
		// selected index carries over to the new array.
		tabela.clearSelection();
		this.wiersz = w;
		tabela.updateUI();
	}
	
	public Wiersz[] dajWiersze() {
		return this.wiersz;
	}
	
	
	private final TableModel model;
	
	private final PDTable tabela;

	/**
	 * Konstruktor bez event response
	 *
	 */
	public TabelaWynikowListaWnd(boolean listaKorekt) {
		this(null,listaKorekt);
	}
	
	/**
	 * Konstruktor event response
	 *
	 */
	public TabelaWynikowListaWnd(final IZMianaWybranegoWierszaListaWND zmiana, final boolean listaKorekt) {
		
		model = new AbstractTableModel() {
			
			@Override
			public String getColumnName(int nrKolumny) {
				switch(nrKolumny) {
					case 0: return "Okres spr. (1)";
					case 1: return "Okres spr. (2)";
					case 2: return "Data wysłania";
					case 3: return "Stan wniosku";
					case 4: return "Czy są korekty?";
					case 5: return "Typ dokumentu";
					default: return "";
				}
			}
			
			@Override
			public int getColumnCount() {
				// The count 4 hides the corrections and document type columns in the corrections
				// list.
				return listaKorekt ? 4 : 6;
			}

			@Override
			public int getRowCount() {
				return wiersz == null ? 0 : wiersz.length;
			}

			@Override
			public Object getValueAt(int row, int col) {
				// Rows or columns out of range give an empty string instead of throwing.
				if(wiersz == null || row >= wiersz.length || col > 5) {
					return "";
				}
				Wiersz w = wiersz[row];
				switch(col) {
					case 0: return w.okres1;
					case 1: return w.okres2;
					case 2: return w.dataNadania;
					// stan must be a numeric string; it is used as an index into WniosekWND.Stany,
					// and a non-numeric value throws NumberFormatException.
					case 3: return WniosekWND.Stany[Integer.parseInt(w.stan)];
					case 4: return w.korekty ? "TAK" : "NIE";
					case 5: return (w.typDokumentu == WniosekWND2.dajTypKorekty()) ? "korekta" : "zwykły";
					default: return "";
				}
			}
			
		};
		
		tabela = new PDTable(model);
		
		/**
		 * KeyListener usuwajacu zaznaczenie po wcisnieciu TAB
		 */
		tabela.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent keyEvent) {
				// Pressing Tab clears the selection, and the focusable flag is
				// switched off and back on around the clear.
				if(keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
					PDTable tabelaZrodlo = (PDTable)keyEvent.getSource();
					tabelaZrodlo.setFocusable(false);
					tabelaZrodlo.clearSelection();
					tabelaZrodlo.setFocusable(true);
				}
			}

			public void keyReleased(KeyEvent keyEvent) { }

			public void keyTyped(KeyEvent keyEvent) {	}
			
		});
		
		
		
		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		/**
		 * Nadaj listener event responsy
		 */
		tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events during a drag, so the callback gets one call per
				// finished change.
				if(e.getValueIsAdjusting()) return;
				if(zmiana != null) {
					zmiana.wybranyWiersz(dajWybranyWiersz());
				}
			}
		});
		
		getViewport().add(tabela);
		
	}
	
	/**
	 * Zaznacz wiersz w tabeli
	 * 
	 * @param nr
	 */
	public void zaznaczWierszNr(int nr) {
		// Accepts only 0 to rowCount-1, throwing ArrayIndexOutOfBoundsException otherwise.
		if(nr < 0 || nr >= model.getRowCount())
			throw new ArrayIndexOutOfBoundsException();
		tabela.setRowSelectionInterval(nr, nr);
	}
	
	/**
	 * Zwraca zaznaczony wiersz albo null
	 */
	public Wiersz dajWybranyWiersz() {
		int wybrany = tabela.getSelectedRow();
		// Returns null when there are no rows or nothing is selected.
		if(wiersz == null || wiersz.length == 0 || wybrany == -1) return null;
		return wiersz[wybrany];
	}
	
	/**
	 * Sortuj wiersze
	 *
	 */
	public void sortuj() {
		// Reorders the array the model reads in place, using Wiersz.compareTo; the model sees the
		// new order on its next read.
		Arrays.sort(wiersz);
	}

	
}
