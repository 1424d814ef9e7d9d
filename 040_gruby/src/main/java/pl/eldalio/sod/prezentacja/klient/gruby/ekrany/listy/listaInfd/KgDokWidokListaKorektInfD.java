/*
 * Shows a Swing screen listing the INF-D correction documents that belong to one main document,
 * together with that main document's period, send date and state. znajdzWnioski scans the document
 * index through PomocnikIndeksowania.znajdzPlik, keeps the entries whose parent id equals
 * idDokumentuGlownego, and hands them to TabelaWynikow as sorted rows. Every button handler works
 * on the row selected in that table: edit, details, delete, print and report. Edit and details
 * push the current screen onto DaneGlobalne.stos before opening another view. Details also
 * registers an IStanEkranu through dodajStrone so that this list can be rebuilt later.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokWidokInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokWidokPodgladInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.GenerowanieRaportuINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KasowanieZalacznikowINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokListaKorektInfD extends JPanel implements IEkran {
	
	/**
	 * Scroll pane that owns both the row array and the table; the table model reads the wiersz
	 * field on every call, so the displayed rows are whatever array was last passed to
	 * ustawWiersze.
	 */
	protected static class TabelaWynikow extends PDScrollPane {
		

		/**
		 * Stays null until ustawWiersze is called; the model then reports zero rows and empty
		 * cells.
		 */
		private Wiersz[] wiersz = null;
		
		/**
		 * One table row; stan holds "0" (no send date) or "1" (sent) as built in znajdzWnioski,
		 * while plik and idDokumentu are kept for the button actions but not displayed.
		 */
		public static class Wiersz implements Comparable<Wiersz> {
			public String okres = null;
			public String data = null;
			public String stan = null;
			public String plik = null;
			public String idDokumentu = null;

			public Wiersz(String okres, String data, String stan, String plik, String idDokumentu) {
				this.okres = okres;
				this.data = data;
				this.stan = stan;
				this.plik = plik;
				this.idDokumentu = idDokumentu;
			}
			
			/**
			 * Orders rows by period as plain strings after swapping the two parts, so "x-y" is
			 * compared as "yx"; okres must be non-null and contain two '-'-separated tokens,
			 * otherwise StringTokenizer throws.
			 */
			public int compareTo(Wiersz o) {
				return dajOkres(this).compareTo(dajOkres(o));
			}

			private String dajOkres(Wiersz w) {
				StringTokenizer st = new StringTokenizer(w.okres,"-");
				String a = st.nextToken();
				return st.nextToken() + a; 
			}
		}

		/**
		 * The model fires no change events, so updateUI is what makes the table pick up the new
		 * row count and values.
		 */
		public void ustawWiersze(Wiersz[] w) {
			wiersz = w;
			tabela.updateUI();
		}
		
		public Wiersz[] dajWiersze() {
			return wiersz;
		}
		
		/**
		 * Shows three columns (period, send date, state); the file path and document id are not
		 * shown.
		 */
		private TableModel model = new AbstractTableModel() {

			public String getColumnName(int nrKolumny) {
				switch (nrKolumny) {
					case 0 : return "Okres sprawozdawczy";
					case 1 : return "Data wysłania";
					case 2 : return "Stan dokumentu";
					default : return "";
				}
			}

			public int getColumnCount() {
				return 3;
			}

			public int getRowCount() {
				return (wiersz == null ? 0 : wiersz.length);
			}

			// Returns an empty string for a null array or a row past the end, so a repaint against
			// a shorter array cannot index out of bounds.
			public Object getValueAt(int row, int col) {
				if (wiersz == null || row >= wiersz.length || col > 3) return "";
				Wiersz w = wiersz[row]; 
				switch (col) {
					case 0 : return w.okres;
					case 1 : return w.data;
					case 2 : 
						// stan is parsed and used as an index into WniosekINFD.Stany, so "0" and
						// "1" select the first two entries.
						return WniosekINFD.Stany[Integer.parseInt(w.stan)];
					default : return "";
				}
			}
		};

		/**
		 * Must be declared after model, because field initializers run in textual order and the
		 * table would otherwise receive a null model.
		 */
		private PDTable tabela = new PDTable(model);
	
		public TabelaWynikow() {
			tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getViewport().add(tabela);
		}
		
		/**
		 * Returns null when nothing is selected or the list is empty; handlers treat null as "do
		 * nothing".
		 */
		protected Wiersz dajWybranyWiersz() {
			int wybrany = tabela.getSelectedRow();
			if (wiersz == null || wiersz.length == 0 || wybrany == -1) return null;
			return wiersz[wybrany];
		}
		
		/**
		 * Sorts in place the same array the model reads, using Wiersz.compareTo; the array must be
		 * non-null.
		 */
		public void sortuj() {
			java.util.Arrays.sort(wiersz);
		}
	}

	private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy");
	private JLabel lbDataWyslania = new JLabel("Data wysłania");
	private JLabel lbStanWniosku = new JLabel("Stan wniosku");
	private JLabel lbSzczegoly = new JLabel("<html><center><b>Szczegóły dokumentu korygowanego</b></center></html>");
	
	protected JPanel jpWarunkiWyboru = new JPanel();

	protected JLabel lbOkresSprawInfo = new JLabel();
	protected JLabel lbDataNadaniaInfo = new JLabel();
	protected JLabel lbStanWnioskuInfo = new JLabel();

	protected TabelaWynikow tabela = new TabelaWynikow();

	/**
	 * Path of the main document; it is used only to rebuild this screen in dodajStrone.
	 */
	private String plik = null;
	/**
	 * Parent id that correction entries are matched against; it must be non-null because
	 * znajdzWnioski calls equals on it.
	 */
	private String idDokumentuGlownego = null; 

	private PdButton jbEdycja = new PdButton("Edycja");
	private PdButton jbUtworzKorekta = new PdButton("Utwórz korektę"); 
	private PdButton jbSzczegoly = new PdButton("Szczegóły");
	private PdButton jbUsun = new PdButton("Usuń");
	private PdButton jbDrukuj = new PdButton("Drukuj");
	private PdButton jbRaport = new PdButton("Raport INF-D-P");

	/**
	 * Extra width added to the panel, table and button column; with 190 the panel and table are
	 * 540 wide and buttons sit at x 560.
	 */
	protected int DL = 190;
	
	/**
	 * Shifts the header labels right by half of DL (95 with the default), keeping them centred in
	 * the wider panel.
	 */
	protected int X_SHIFT = DL / 2;

	public KgDokWidokListaKorektInfD(String plik, String okres, String stanDok, String dataNadania, String idDokumentuGlownego) {
		// Enables the global "back" button so the user can leave this screen.
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);

		this.plik = plik;	
		lbOkresSprawInfo.setText(okres);
		lbStanWnioskuInfo.setText(stanDok);
		lbDataNadaniaInfo.setText(dataNadania);

		this.idDokumentuGlownego = idDokumentuGlownego;
		
		// Null layout: every component below is placed with explicit setBounds coordinates.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		lbSzczegoly.setBounds(30, 0, 220, 20);
		lbSzczegoly.setOpaque(true);
		lbSzczegoly.setBackground(DaneGlobalne.kolorKlienta);
		
		add(lbSzczegoly);

		jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 100);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		
		add(jpWarunkiWyboru);
		
		lbOkresSprawozdawczy.setBounds(10 + X_SHIFT, 10, 200, 20);
		jpWarunkiWyboru.add(lbOkresSprawozdawczy);
		
		lbOkresSprawInfo.setBounds(250 + X_SHIFT, 10, 200, 20);
		jpWarunkiWyboru.add(lbOkresSprawInfo);

		lbDataWyslania.setBounds(10 + X_SHIFT, 40, 200, 20);
		jpWarunkiWyboru.add(lbDataWyslania);

		lbDataNadaniaInfo.setBounds(250 + X_SHIFT, 40, 200, 20);
		jpWarunkiWyboru.add(lbDataNadaniaInfo);
		
		lbStanWniosku.setBounds(10 + X_SHIFT, 70, 200, 20);
		jpWarunkiWyboru.add(lbStanWniosku);

		lbStanWnioskuInfo.setBounds(250 + X_SHIFT, 70, 200, 20);
		jpWarunkiWyboru.add(lbStanWnioskuInfo);
		
		jbEdycja.setBounds(370 + DL, 180, 120, 30);
		add(jbEdycja);

		jbUtworzKorekta.setBounds(370 + DL, 220, 120, 30);
		add(jbUtworzKorekta);
		
		jbSzczegoly.setBounds(370 + DL, 260, 120, 30);
		add(jbSzczegoly);

		jbUsun.setBounds(370 + DL, 300, 120, 30);
		add(jbUsun);

		jbDrukuj.setBounds(370 + DL, 340, 120, 30);
		add(jbDrukuj);

		jbRaport.setBounds(370 + DL, 380, 120, 30);
		add(jbRaport);
		
		tabela.setBounds(10, 120, 350 + DL, 400);
		add(tabela);

		// Fills the table before any button is usable.
		znajdzWnioski();
		
		jbEdycja.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// Only rows in state "0", meaning no send date in the index, may be edited.
				if (!"0".equals(wiersz.stan)){
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji dokumentu:\nMożna edytować tylko dokumenty w stanie 'do edycji'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji dokumentu:\nMożna edytować tylko dokumenty w stanie 'do edycji'", 0,null);
					return;
				}
				// The current screen is pushed before the side panel and the old document are
				// cleared, so the back action can return here.
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				DaneGlobalne.cc.usunPanelBoczny();
				DaneGlobalne.cc.ss.wyczysc();
				DaneGlobalne.eh.usunStaryWniosek();
				try {
					new KgDokWidokInfD(wiersz.plik);
				} catch (ENiewaznyIndeks e1) {
					return;
				}
				DaneGlobalne.eh.inicjalizacjaKlasy();
				DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
			}
		});
		
		jbSzczegoly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
				// Registers this list as a page whose state can be recreated after viewing the
				// details.
				dodajStrone();
				DaneGlobalne.eh.usunStaryWniosek();
				KgDokWidokPodgladInfD lista;
				
				
				try {
					
					lista = new KgDokWidokPodgladInfD(wiersz.plik);
					
				} catch (ENiewaznyIndeks e1) {
					//zostanie wymuszony ponizej reindex, gdy wyleci ten wyjatek
					DaneGlobalne.eh.anuluj();
					PomocnikWniosku.wymusReindeks();
					return;
				}
				// Runs only when the preview view was built without an index error; podglad is
				// called on it afterwards.
				DaneGlobalne.eh.inicjalizacjaKlasy();
				
				lista.podglad();
				
			}
		});

		jbUtworzKorekta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always refuses; corrections can only be created from the main document's list,
				// not from this one.
				DaneGlobalne.dajKomDlg().pokaz("Utworzenie korekty nie jest możliwe. Korektę można utworzyć tylko dla dokumentu głównego.",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Utworzenie korekty nie jest możliwe. Korektę można utworzyć tylko dla dokumentu głównego.", 0,null);
			}
		});
		
		jbUsun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// Deleting follows the same rule as editing: only documents in state "0".
				if (!"0".equals(wiersz.stan)){
					DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji dokumentu:\nMożna usunąć tylko dokument w stanie 'do edycji'",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji dokumentu:\nMożna usunąć tylko dokument w stanie 'do edycji'", 0,null);
					return;
				}
				// If the user declines, the question is logged and nothing is deleted.
				if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?","Pytanie",DaneGlobalne.formularzGlowny)) {
					DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
					return;
				}
				
				// Looks up attachments of the document and shows them in the
				// KasowanieZalacznikowINFDP dialog; if the dialog does not report OK, the file is
				// kept.
				java.util.Hashtable wyn = AbsKgDokWidokListaInfD.czySaZalaczniki(wiersz.idDokumentu);
				KasowanieZalacznikowINFDP panel = new KasowanieZalacznikowINFDP(DaneGlobalne.ramkaAppleta, wyn);
				if (!panel.jestOK()) return;
				
				// The file is deleted first; the index entry is removed and the index rebuilt only
				// after that succeeds, then znajdzWnioski reloads the table.
				if (!(new java.io.File(wiersz.plik)).delete()) {
					DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku", 0,null);
					return;
				}
				PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);
				PomocnikIndeksowania.dajInstancje().przeindeksowanie();
				DaneGlobalne.dajKomDlg().pokaz("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie",KomunikatDlg.INFORMACJA,DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj("Dokument usunięto pomyślnie\nIndeks zbudowany pomyślnie");
				znajdzWnioski();
			}
		});

		jbDrukuj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// Prints by document id, with true passed as the second flag.
				PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu,true);
			}
		});

		jbRaport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null) return;
				// One-element array so the anonymous IWyszukiwanie can set the flag, since a
				// captured local must be final.
				final boolean[] korekta = new boolean[] { false };
				PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
					private WniosekINFDP infdp = new WniosekINFDP(); 
					private WniosekINFDZ infdz = new WniosekINFDZ();
					private WniosekINFD infd = new WniosekINFD();
					public boolean znajdzPlik(DaneIndeksowe di) {
						// Entries that are not of the INF-D type are skipped; the callback returns
						// true for every entry.
						if (infd.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) return true;
						if (wiersz.idDokumentu.equals(di.dajIdDokumentu())) {
							// The selected document counts as a correction when its index entry
							// has a parent id.
							if (di.dajIdDokumentuNad() != null) korekta[0] = true;
						}
						return true;
					}
				});
				String rodzaj = "informacja zwykła";
				if (korekta[0]) rodzaj = "informacja korygująca";
				String stan = "";
				// States other than "0" and "1" leave the state text empty in the report.
				if ("0".equals(wiersz.stan)) stan = "w edycji";
				else if ("1".equals(wiersz.stan)) stan = "wysłany";
				new GenerowanieRaportuINFD(DaneGlobalne.ramkaAppleta,wiersz.idDokumentu,wiersz.okres,rodzaj,stan);		
			} 
		});
	}

	/**
	 * Rebuilds the row list: INF-D index entries whose parent id equals idDokumentuGlownego become
	 * rows, and a null send date yields state "0", otherwise "1". The rows are copied into an
	 * array, set on the table and sorted by period.
	 */
	protected void znajdzWnioski() {
		final Vector v = new Vector();
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			private WniosekINFD infd = new WniosekINFD();
			public boolean znajdzPlik(DaneIndeksowe di) {
				if (infd.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) return true;
				if (idDokumentuGlownego.equals(di.dajIdDokumentuNad()))
					v.add(new TabelaWynikow.Wiersz(di.dajOkresSpr(), di.dajDateWyslania(), (di.dajDateWyslania() == null ? "0" : "1"), di.dajPlik(), di.dajIdDokumentu()));
				return true;
			}
		}); 
		TabelaWynikow.Wiersz[] tbwa = new TabelaWynikow.Wiersz[v.size()];
		for (int i = 0; i < v.size(); i++)
			tbwa[i] = (TabelaWynikow.Wiersz)v.elementAt(i);
		tabela.ustawWiersze(tbwa);
		tabela.sortuj();
	}
	
	/**
	 * Copies the current header values into finals so odtworzEkran can build an identical screen.
	 * The new instance's constructor already loads the rows, and znajdzWnioski is then called once
	 * more after inicjalizacjaKlasy.
	 */
	private void dodajStrone() {
		final String plik = this.plik;
		final String okres = lbOkresSprawInfo.getText();
		final String stanDok = lbStanWnioskuInfo.getText();
		final String dataNadania = lbDataNadaniaInfo.getText();
		DaneGlobalne.cc.dodajStrone(
			new IStanEkranu() {
				public String idStrony() { 
					return KgDokWidokListaKorektInfD.this.dajInfo();
				}
				public void odtworzEkran() {
					KgDokWidokListaKorektInfD lista = new KgDokWidokListaKorektInfD(plik, okres, stanDok, dataNadania, idDokumentuGlownego);
					DaneGlobalne.cc.dodaj(lista);
					DaneGlobalne.eh.inicjalizacjaKlasy();
					lista.znajdzWnioski();
				}
				public boolean walidacja() {
					return true;
				}
			}
		); 
	}
	
	/**
	 * Page identifier returned by the IStanEkranu registered in dodajStrone.
	 */
	public String dajInfo() {
		return "LISTA KOREKT INF-D";
	}

	/**
	 * Cancelling is delegated entirely to the global handler DaneGlobalne.eh.
	 */
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
}
