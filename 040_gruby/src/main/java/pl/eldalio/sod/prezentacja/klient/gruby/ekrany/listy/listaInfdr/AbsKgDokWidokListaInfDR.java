/*
 * Swing panel that lets the user filter INFDR documents by reporting-year range, send-date range
 * and document state, and shows the matches in a table. Pressing Refresh runs znajdzWnioski, which
 * first checks the filter with walidujFiltr. It then walks the index through PomocnikIndeksowania
 * with an IWyszukiwanie callback that turns matching entries into TabelaWynikow.Wiersz rows and
 * records the parent ids of correction documents. Those ids set each row's korekty flag before the
 * rows go to the table and are sorted by period. "Nowe warunki" resets the year and date controls
 * to defaults derived from the current year.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRokINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLStanWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDatyFiltr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Klasa widoku listy INFDR. Zarządza kontrolkami, prezentuje stan dokumentu,
 * sprawdza poprawność formularza...
 */
public abstract class AbsKgDokWidokListaInfDR extends
		JPanel implements IEkran {

	/**
	 * Wewnętrzna klasa prezentująca wynik wyszukiwania. Prezentowane informacje:
	 * okres sprawozdawczy, data wysłania, stan dokumentu, czy są korekty,
	 * typ dokumentu.
	 */
	protected static class TabelaWynikow extends PDScrollPane {

		/**
		 * Wewnętrzna klasa przetrzymująca informacje potrzebne do wypełnienia
		 * wiersza.
		 */
		public static class Wiersz implements Comparable<Wiersz> {
			/**
			 * okres holds only the year part of the reporting period, stan is "0" or "1" and is
			 * used as an index into WniosekINFDR.Stany, plik is the path passed to
			 * PomocnikDOM.wczytajPlik, and korekty is set only after the whole search finishes.
			 */
			public String okres = null;
			public String dataNadania = null;
			public String stan = null;
			public String plik = null;
			public boolean korekty = false;
			public String idDokumentu = null;
			public int typDokumentu = 0;
			public int wersja = 0;

			public Wiersz(String okres, String dataNadania, String stan,
					String plik, boolean korekty, String idDokumentu, int wersja,
					int typDokumentu) {
				this.okres = okres;
				this.dataNadania = dataNadania;
				this.stan = stan;
				this.korekty = korekty;
				this.plik = plik;
				this.idDokumentu = idDokumentu;
				this.typDokumentu = typDokumentu;
				this.wersja = wersja;
			}

			/**
			 * Sortowanie po okresie sprawozdawczym
			 */
			public int compareTo(Wiersz o) {
				// Lexicographic String comparison; for digit strings of equal length, such as
				// four-digit years, this matches numeric order.
				return okres.compareTo(o.okres);
			}

		}

		/** Wiersze do wyświetlenia */
		private Wiersz[] wiersz = null;

		/**
		 * Załadowanie wierszy
		 * 
		 * @param w
		 */
		public void ustawWiersze(Wiersz[] w) {
			wiersz = w;
			// Replacing the array is enough for the model, which reads wiersz on each call;
			// updateUI makes the table rebuild its UI delegate and repaint from the new array.
			tabela.updateUI();
		}

		/**
		 * Zwraca wiersze jakie aktualnie są wyświetlane
		 */
		public Wiersz[] dajWiersze() {
			return wiersz;
		}

		/** Model tabeli */
		private TableModel model = new AbstractTableModel() {
			public String getColumnName(int nrKolumny) {
				switch (nrKolumny) {
				case 0:
					return "Okres sprawozdawczy";
				case 1:
					return "Data wys\u0142ania";
				case 2:
					return "Stan dokumentu";
				case 3:
					return "Czy s\u0105 korekty?";
				case 4:
					return "Typ dokumentu";

				default:
					return "";
				}
			}

			public int getColumnCount() {
				return 5;
			}

			public int getRowCount() {
				// With no rows loaded yet, the table shows zero rows instead of failing.
				return wiersz == null ? 0 : wiersz.length;
			}

			public Object getValueAt(int row, int col) {
				// Guards against rows or columns outside the loaded data by returning an empty
				// cell.
				if (wiersz == null || row >= wiersz.length || col > 4)
					return "";

				Wiersz w = wiersz[row];
				Document dom;
				try {
					// The document file is loaded again for every cell requested, not only for
					// column 4, because idTypu is read before the column switch.
					dom = PomocnikDOM.wczytajPlik(w.plik);
				} catch (ENiewaznyIndeks ee) {
					DaneGlobalne.dajLogBld().dodajBlad(
							"nie uda\u0142o si\u0119 wczyta\u0107 pliku - niewa\u017cny indeks", 0, ee);
					return "";
				}

				// idTypu comes from the XML attribute and decides whether column 4 reads "korekta"
				// or the plain label.
				int idTypu = Integer
						.parseInt(PomocnikDOM.dajWartosc(dom,
								"/wniosek/pytanie/parametry/dokument/@idTypu"));

				switch (col) {
				case 0:
					return w.okres;
				case 1:
					return w.dataNadania;
				case 2:
					// stan "0" selects Stany[0] and "1" selects Stany[1]; the search sets "1" only
					// when the entry has a send date.
					return WniosekINFDR.Stany[Integer.parseInt(w.stan)];
				case 3:
					return w.korekty ? "TAK" : "NIE";
				case 4:
					return idTypu == WniosekINFDR.dajTypKorekty() ? "korekta"
							: "zwyk\u0142y";
				default:
					return "";
				}
			}
		};

		/**
		 * Declared after model, so the field initialiser already sees a built model when the table
		 * is created.
		 */
		private PDTable tabela = new PDTable(model);

		/**
		 * Konstruktor klasy
		 */
		public TabelaWynikow() {
			// Single selection keeps dajWybranyWiersz returning at most one row.
			tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getViewport().add(tabela);
		}

		/**
		 * Zwraca wybrany wiersz lub <code>null</code> jezeli nie wybrano
		 */
		protected Wiersz dajWybranyWiersz() {
			int wybrany = tabela.getSelectedRow();
			if (wiersz == null || wiersz.length == 0 || wybrany == -1)
				return null;
			// The selected view row is used directly as an index into wiersz.
			return wiersz[wybrany];
		}

		/**
		 * Sortuje bieżące wiersze
		 */
		public void sortuj() {
			// Sorts in place the same array the model reads, so the table order follows okres.
			Arrays.sort(wiersz);
		}
	}

	/** Parametry wejściowe */
	protected IParametry parametryWejsciowe = null;

	/** Label 'okres sprawozdawczy' */
	private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy");

	/** Label 'warunki wyboru' */
	private JLabel lbWarunkiWyboru = new JLabel(
			"<html><center><b>Warunki wyboru</b></center></html>");

	/** Label 'data wysłania' */
	private JLabel lbDataWyslania = new JLabel("Data wys\u0142ania");

	/** Label 'stan wniosku' */
	private JLabel lbStanWniosku = new JLabel("Stan dokumentu");

	/** Label 'okres start' */
	private JLabel lbOkresStart = new JLabel("od:");

	/** Label 'okres stop' */
	private JLabel lbOkresStop = new JLabel("do:");

	/** Label 'data start' */
	private JLabel lbDataStart = new JLabel("od:");

	/** Label 'data stop' */
	private JLabel lbDataStop = new JLabel("do:");

	/** Panel warunków wyboru */
	protected JPanel jpWarunkiWyboru = new JPanel();

	/** Rok startowy */
	protected CLRokINFDR rokStart = new CLRokINFDR();

	/** Rok końcowy */
	protected CLRokINFDR rokStop = new CLRokINFDR();

	/** Data start */
	protected CLWyborDatyFiltr dataStart = new CLWyborDatyFiltr();

	/** Data stop */
	protected CLWyborDatyFiltr dataStop = new CLWyborDatyFiltr();

	/** Stan wniosków - kontrolka */
	protected CLStanWniosku stanWniosku = new CLStanWniosku();

	/** Przycisk 'odśwież' */
	private PdButton btOdswiez = new PdButton("Od\u015bwie\u017c");

	/** Przycisk 'nowe warunki' */
	private PdButton btNoweWar = new PdButton("Nowe warunki");

	/** Dodatkowa szerokość panelu warunków i tabeli */
	protected int DL = 190;

	/** Stałe przesunięcie */
	protected int X_SHIFT = DL / 2;

	/** Panel z wynikami */
	protected TabelaWynikow tabela = new TabelaWynikow();

	/**
	 * Konstruktor klasy
	 */
	public AbsKgDokWidokListaInfDR() {
		// A null layout means every component below is placed only by its setBounds call.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		// Układanie kontrolek
		lbWarunkiWyboru.setBounds(30, 0, 100, 20);
		lbWarunkiWyboru.setOpaque(true);
		lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(lbWarunkiWyboru);

		// The conditions panel and the results table are widened by DL; with DL at 190 both are
		// 540 wide, and the buttons start at x 560.
		jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 150);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);

		// X_SHIFT, initialised as DL / 2 = 95, moves every filter control right so they stay
		// centred in the wider panel.
		lbOkresSprawozdawczy.setBounds(10 + X_SHIFT, 10, 150, 20);
		jpWarunkiWyboru.add(lbOkresSprawozdawczy);
		lbDataWyslania.setBounds(200 + X_SHIFT, 10, 150, 20);
		jpWarunkiWyboru.add(lbDataWyslania);

		lbOkresStart.setBounds(10 + X_SHIFT, 40, 20, 20);
		jpWarunkiWyboru.add(lbOkresStart);
		lbOkresStop.setBounds(10 + X_SHIFT, 70, 20, 20);
		jpWarunkiWyboru.add(lbOkresStop);
		lbDataStart.setBounds(200 + X_SHIFT, 40, 20, 20);
		jpWarunkiWyboru.add(lbDataStart);
		lbDataStop.setBounds(200 + X_SHIFT, 70, 20, 20);
		jpWarunkiWyboru.add(lbDataStop);

		// Ustawianie bieżących parametrów wejściowych
		int rok = GregorianCalendar.getInstance().get(Calendar.YEAR) - 1;
		// rok is the previous calendar year, while rokWyslania is the current one; the default
		// send-date range therefore covers the whole current year.
		int rokWyslania = rok + 1;

		rokStart.setBounds(40 + X_SHIFT, 40, 70, 20);
		// The combo index is rok minus 2004, clamped at 0: a previous year of 2004 selects index
		// 0, and each later year adds one.
		int si = rok - 2004;
		if (si < 0)
			si = 0;
		rokStart.setSelectedIndex(si);
		jpWarunkiWyboru.add(rokStart);
		rokStop.setBounds(40 + X_SHIFT, 70, 70, 20);
		rokStop.setSelectedIndex(si);
		jpWarunkiWyboru.add(rokStop);

		dataStart.setBounds(230 + X_SHIFT, 40, 100, 20);
		// Dates are written as year-MM-DD text, the same hyphen format analizujDate later splits.
		dataStart.ustawWartosc(rokWyslania + "-01-01");
		jpWarunkiWyboru.add(dataStart);
		dataStop.setBounds(230 + X_SHIFT, 70, 100, 20);
		dataStop.ustawWartosc(rokWyslania + "-12-31");
		jpWarunkiWyboru.add(dataStop);

		lbStanWniosku.setBounds(10 + X_SHIFT, 110, 100, 20);
		jpWarunkiWyboru.add(lbStanWniosku);
		stanWniosku.setBounds(120 + X_SHIFT, 110, 195, 20);
		jpWarunkiWyboru.add(stanWniosku);

		btOdswiez.setBounds(370 + DL, 30, 120, 30);
		add(btOdswiez);
		btNoweWar.setBounds(370 + DL, 70, 120, 30);
		add(btNoweWar);

		// Akcje
		btOdswiez.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Szukanie wniosków
				znajdzWnioski();
			}

		});

		// Repeats the constructor's default years and dates when pressed; the state control keeps
		// its current choice.
		btNoweWar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Pobieranie bieżących parametrów
				GregorianCalendar kalendarz = new GregorianCalendar();
				kalendarz.setTime(new Date());
				// The year is read at press time, so the defaults follow the clock instead of the
				// value seen at construction.
				int rok = kalendarz.get(Calendar.YEAR) - 1;
				int rokWyslania = rok + 1;

				int si = rok - 2004;
				if (si < 0)
					si = 0;
				rokStart.setSelectedIndex(si);
				rokStop.setSelectedIndex(si);

				dataStart.ustawWartosc(rokWyslania + "-01-01");
				dataStop.ustawWartosc(rokWyslania + "-12-31");
			}

		});

		tabela.setBounds(10, 170, 350 + DL, 350);
		add(tabela);

		// Focus
		dataStart.setFocusable(true);
		dataStop.setFocusable(true);

	}

	/**
	 * Służy do walidacji filtra
	 */
	private boolean walidujFiltr() {
		// Sprawdzanie poprawności danych przed wyszukiwaniem
		if (!dataStart.waliduj()) {
			DaneGlobalne.dajKomDlg().pokaz("B\u0142\u0119dny format daty wys\u0142ania",
					JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
			dataStart.dajPoleDaty().requestFocusInWindow();
			DaneGlobalne.dajLogBld().dodajBlad(
					"B\u0142\u0119dny format daty wys\u0142ania", 0, null);
			return false;
		}
		if (!dataStop.waliduj()) {
			DaneGlobalne.dajKomDlg().pokaz("B\u0142\u0119dny format daty wys\u0142ania",
					JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(
					"B\u0142\u0119dny format daty wys\u0142ania", 0, null);
			dataStop.dajPoleDaty().requestFocusInWindow();
			return false;
		}
		// An empty date is allowed, and the order is compared only when both dates are set.
		if (dataStart.dajDate() != null && dataStop.dajDate() != null
				&& dataStart.dajDate().after(dataStop.dajDate())) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Data wys\u0142ania od jest p\u00f3niejsza od daty wys\u0142ania do",
					JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(
					"Data wys\u0142ania od jest p\u00f3niejsza od daty wys\u0142ania do",
					0, null);
			dataStart.dajPoleDaty().requestFocusInWindow();
			return false;
		}

		// -1 marks a year that could not be parsed. If either parse fails, the year-order check is
		// skipped instead of rejecting the filter.
		int rokOd = -1;
		int rokDo = -1;
		try {
			rokOd = Integer.parseInt(rokStart.dajWartosc());
			rokDo = Integer.parseInt(rokStop.dajWartosc());
		} catch (Exception e) {
			// Niepoprawny rok - porównanie lat zostaje pominięte
		}

		// Rejects a start year greater than the end year; equal years pass.
		if (rokOd != -1 && rokDo != -1 && rokOd > rokDo) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Data okresu sprawozdawczego od jest"
							+ " p\u00f3niejsza od daty okresu sprawozdawczego do",
					JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
			DaneGlobalne
					.dajLogBld()
					.dodajBlad(
							"Data okresu sprawozdawczego od jest p"
									+ "\u00f3niejsza od daty okresu sprawozdawczego do",
							0, null);
			rokStart.requestFocusInWindow();
			return false;
		}

		return true;
	}

	/**
	 * Szuka wniosków i przypisuje je tabeli wyników
	 * 
	 */
	protected void znajdzWnioski() {
		// Walidowanie filtra
		if (!walidujFiltr())
			return;

		// v collects the rows to show, and vKorekty collects ids of documents that have
		// corrections. Both are final so the anonymous callback can fill them.
		final Vector v = new Vector();
		final Vector vKorekty = new Vector();
		// Poszukiwanie wniosków
		PomocnikIndeksowania.dajInstancje().znajdzPlik(
				new IWyszukiwanie() {

					/**
					 * Dokument INFDR wykorzystywany do sprawdzania prefixów
					 * 
					 */
					private WniosekINFDR infdr = new WniosekINFDR();

					/** Data 1 */
					private Date d1 = dataStart.dajDate();

					/** Data 2 */
					private Date d2 = dataStop.dajDate();

					/** Rok 1 */
					private int r1 = Integer.parseInt(rokStart.dajWartosc());

					/** Rok 2 */
					private int r2 = Integer.parseInt(rokStop.dajWartosc());

					/**
					 * Wykrywa tylko wnioski o tym samym typie
					 * 
					 */
					public boolean znajdzPlik(DaneIndeksowe di) {

						// Entries whose type has no INFDR prefix are skipped.
						if (infdr.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
							return true;

						// Jeżeli plik jest korektą
						if (di.dajIdDokumentuNad() != null) {
							// Dodawanie identyfikatora dokumentu nadrzędnego
							vKorekty.add(di.dajIdDokumentuNad());
							return true;
						}

						// Stan wniosku zależy od tego, czy ustawiono datę
						// wysłania
						String idStanu = (di.dajDateWyslania() == null ? "0"
								: "1");

						// Sprawdzanie stanu wniosku
						if (!stanWniosku.dajWartosc().equals(idStanu))
							return true;

						String data = di.dajDateWyslania();
						// The send-date range is checked only when the document has a send date;
						// each bound is checked only when it is set.
						if (data != null) {

							// Sprawdzanie czy mieści się w przedziale daty
							// wysłania

							int[] el1 = analizujDate(data, "-");
							// analizujDate yields year, month and day; the month is reduced by one
							// because GregorianCalendar months start at zero, so month 3 becomes
							// index 2 (MARCH).
							GregorianCalendar gc1 = new GregorianCalendar(el1[0],
									el1[1] - 1, el1[2]);

							// Both bounds are inclusive: a date equal to d1 or d2 is neither
							// before nor after it, so it is kept.
							if (d1 != null && gc1.getTime().before(d1))
								return true;
							if (d2 != null && gc1.getTime().after(d2))
								return true;
						}

						// Pobieranie roku okresu sprawozdawczego...
						String okresSpr = null;
						// The reporting period is split on "-", and the year is taken from the
						// second part only when there are exactly two parts.
						StringTokenizer st = new StringTokenizer(
								di.dajOkresSpr(), "-");
						if (st.countTokens() == 2) {
							st.nextToken();
							okresSpr = st.nextToken();
						}

						// Keeps periods whose year falls in r1..r2 inclusive.
						if (Integer.parseInt(okresSpr) < r1)
							return true;
						if (Integer.parseInt(okresSpr) > r2)
							return true;

						// Dodawanie wiersza
						v.add(new TabelaWynikow.Wiersz(okresSpr, di.dajDateWyslania(),
								idStanu, di.dajPlik(), false, di.dajIdDokumentu(),
								di.dajWersjeWniosku(), di.dajTyp()));

						// Every branch, including skipped entries, returns true.
						return true;
					}
				});

		// The rows are copied into a typed array. Each row is flagged when any correction named
		// its idDokumentu as parent, matched through Vector.contains and equals.
		TabelaWynikow.Wiersz[] tbwa = new TabelaWynikow.Wiersz[v.size()];
		for (int i = 0; i < v.size(); i++) {
			tbwa[i] = (TabelaWynikow.Wiersz) v.elementAt(i);
			tbwa[i].korekty = vKorekty.contains(tbwa[i].idDokumentu);
		}

		// Przypisywanie wierszy
		tabela.ustawWiersze(tbwa);

		// An empty result shows an information dialog and a log entry. The table still receives
		// the empty array, so earlier results are cleared.
		if (tbwa.length == 0) {
			DaneGlobalne.dajKomDlg().pokaz("Brak danych do wy\u015bwietlenia",
					JOptionPane.INFORMATION_MESSAGE,
					DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().loguj("Brak danych do wy\u015bwietlenia");
		} else
			tabela.sortuj();
	}

	public void ustawParametryWejsciowe(IParametry parametryWejsciowe) {
		// Stores the parameters in the protected field for subclasses.
		this.parametryWejsciowe = parametryWejsciowe;
	}

	/**
	 * Służy do analizowania daty
	 * 
	 * @param data
	 * @param token
	 * @return Tablica elementów
	 */
	private int[] analizujDate(String data, String token) {
		// Expects at least three numeric parts separated by token. StringTokenizer throws
		// NoSuchElementException when fewer parts exist, and parseInt throws NumberFormatException
		// for non-numeric parts.
		int[] elementy = new int[3];
		StringTokenizer st = new StringTokenizer(data, token);
		elementy[0] = Integer.parseInt(st.nextToken());
		elementy[1] = Integer.parseInt(st.nextToken());
		elementy[2] = Integer.parseInt(st.nextToken());
		return elementy;
	}

	/**
	 * Zwraca datę startową
	 */
	public CLWyborDaty dajDataStart() {
		// Returns the filter control itself, not a copy, under the declared type CLWyborDaty, so
		// callers can read or change it directly.
		return dataStart;
	}

	/**
	 * Zwraca datę końcową
	 */
	public CLWyborDaty dajDataStop() {
		return dataStop;
	}

	/**
	 * Zwraca rok startowy
	 */
	public CLRokINFDR dajRokStart() {
		return rokStart;
	}

	/**
	 * Zwraca rok końcowy
	 */
	public CLRokINFDR dajRokStop() {
		return rokStop;
	}

	/**
	 * Zwraca kontrolkę odpowiedzialną za stan wniosku
	 */
	public CLStanWniosku dajStanWniosku() {
		return stanWniosku;
	}
	
	public void akcjaAnuluj() {
		// Cancelling delegates to anuluj on DaneGlobalne.eh.
		DaneGlobalne.eh.anuluj();
	}
}
