/*
 * Shows a list of submitted applications in a single-selection Swing table inside a scroll pane.
 * The table model holds no data of its own: it reads the `wiersz` array on every call, so
 * replacing the array with ustawWiersze and refreshing the UI is what changes what the table
 * shows. The constructor flag listaKorekt cuts the table to three columns. Callers read the chosen
 * row back with dajWybranyWiersz or select one with zaznaczWierszNr; both use the same index in
 * the table and in the array.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;

public class TabelaWynikowListaWnu extends PDScrollPane {

	private final TableModel model;
	/**
	 * Backing array for the model; null is treated as an empty table by getRowCount, getValueAt
	 * and dajWybranyWiersz.
	 */
	private Wiersz[] wiersz = null;
	private final PDTable tabela;
	
	public static class Wiersz implements Comparable<Wiersz> {
		public String okres = null;
		
		public String dataNadania = null;
		
		public String stan = null;
		
		public String plik = null;
		
		public boolean korekty = false;
		
		public int typDokumentu = 0;
		
		public String idDokumentu = null;
		
		public int wersja;
		
		public Wiersz(String okres, String dataNadania, String stan, String plik, boolean korekty, String idDokumentu, int wersja, int typDokumentu) {
			this.okres = okres;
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
			// Rows are ordered by a string key rather than by okres itself, so the order is
			// lexicographic on that key.
			return this.dajOkres(this).compareTo(this.dajOkres(o));
		}
		
		/**
		 * Swaps the two parts of okres around the first "-": for "01-2021" the key is "202101". An
		 * okres without "-" throws NoSuchElementException, and a null okres fails in the
		 * tokenizer.
		 */
		private String dajOkres(Wiersz w) {
			StringTokenizer st = new StringTokenizer(w.okres, "-");
			String rok = st.nextToken();
			return st.nextToken() + rok;
		}
		
	}
	
	/**
	 * The array is kept, not copied; updateUI makes the table read it again.
	 */
	public void ustawWiersze(Wiersz[] w) {
		wiersz = w;
		tabela.updateUI();
	}
	
	public Wiersz[] dajWiersze() {
		return wiersz;
	}
	

	public TabelaWynikowListaWnu(final boolean listaKorekt) {
		model = new AbstractTableModel() {
			
			
			public String getColumnName(int nrKolumny) {				
				switch (nrKolumny) {
				case 0:
					return "Okres spr.";
				case 1:
					return "Data wys\u0142ania";
				case 2:
					return "Stan wniosku";
				case 3:
					return "Czy s\u0105 korekty?";
				case 4:
					return "Typ dokumentu";
				}
				return "";
			}
			
			public int getColumnCount() {
				// With listaKorekt only columns 0–2 are shown, so the "korekty" and document-type
				// columns are hidden.
				return listaKorekt? 3:5;
			}
			
			public int getRowCount() {
				return (wiersz == null ? 0 : wiersz.length);
			}
			
			public Object getValueAt(int row, int col) {
				if (wiersz != null && row < wiersz.length && col <= 4) {
					Wiersz w = wiersz[row];
					switch (col) {
						case 0:
							return w.okres;
						case 1:
							return w.dataNadania;
						case 2:
							// stan must be a decimal index into WniosekWNU.Stany; a non-numeric
							// value throws NumberFormatException.
							return WniosekWNU.Stany[Integer.parseInt(w.stan)];
						case 3:
							return w.korekty?"TAK":"NIE";
						case 4:
							return w.typDokumentu==WniosekWNU.dajTypKorekty()?"korekta":"zwyk".concat("\u0142y");
					}
				}
				
				// Fallback for a missing array or an out-of-range row or column, so the table
				// shows an empty cell instead of failing.
				return "";
			}};
			
			tabela = new PDTable(model);
			tabela.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent keyEvent) {
				}

				public void keyReleased(KeyEvent keyEvent) {
				}

				public void keyPressed(KeyEvent keyEvent) {
					// On Tab the selection is cleared, with focusability switched off around the
					// clear and on again afterwards.
					if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {						
						PDTable zm = (PDTable)keyEvent.getSource();
						zm.setFocusable(false);
						zm.clearSelection();
						zm.setFocusable(true);
					}
				}});
			
			tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.getViewport().add(tabela);
	}
	
	public void zaznaczWierszNr(int nr) {
		// Checks against the model's row count, which is 0 when no array is set, so any call then
		// throws.
		if (nr < 0 || nr  >= model.getRowCount())
			throw new ArrayIndexOutOfBoundsException();
			
		tabela.setRowSelectionInterval(nr, nr);
	}
	
	public Wiersz dajWybranyWiersz() {
		int wybrany = tabela.getSelectedRow();
		
		// getSelectedRow returns -1 with nothing selected; the length check covers a selection
		// left over from a longer, earlier array.
		if (wiersz == null || wiersz.length == 0 || wybrany == -1 || wybrany >= wiersz.length)
			return null;
		
		return wiersz[wybrany];
	}
	
	public void sortuj() {
		// Sorts the shared array in place using Wiersz.compareTo. A null array throws, and the
		// view is not refreshed here.
		Arrays.sort(wiersz);
	}

}
