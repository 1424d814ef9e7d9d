/*
 * Builds a search screen for WNU requests: a filter panel with reporting period month/year
 * from-to, send date from-to and request state, above a result table, with absolute positioning.
 * The Refresh button runs znajdzWnioski, which validates the filter and then scans indexed entries
 * through PomocnikIndeksowania. It keeps WNU or WNU2 entries that match state, send date and
 * period, and marks the rows that some correction entry refers to as parent. The New conditions
 * button resets the period and dates to the current year. A static helper collects the attachment
 * files and ids of one document in the same way.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnu.TabelaWynikowListaWnu.Wiersz;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLMiesiac;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRok;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLStanWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDatyFiltr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;

/**
 * Aplikacja pulpit:
 * 
 * Kontrolka graficzna dla Lista WnU
 * 
 */
public abstract class AbsKgDokWidokListaWnU extends JPanel implements IEkran {

	/**
	 * Stored by ustawParametryWejsciowe and kept protected for subclasses; nothing in this class
	 * reads it.
	 */
	protected IParametry parametryWejsciowe = null;

	private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy");

	/**
	 * Added before jpWarunkiWyboru, so it is painted on top, and being opaque it covers the etched
	 * border like a title.
	 */
	private JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
	
	private JLabel lbDataWyslania = new JLabel("Data wysłania");

	private JLabel lbStanWniosku = new JLabel("Stan wniosku");

	private JLabel lbOkresStart = new JLabel("od:");

	private JLabel lbOkresStop = new JLabel("do:");

	private JLabel lbDataStart = new JLabel("od:");

	private JLabel lbDataStop = new JLabel("do:");
	
	protected JPanel jpWarunkiWyboru = new JPanel();

	protected CLMiesiac miesiacStart = new CLMiesiac();

	protected CLMiesiac miesiacStop = new CLMiesiac();

	protected CLRok rokStart = new CLRok();

	protected CLRok rokStop = new CLRok();

	protected CLWyborDatyFiltr dataStart = new CLWyborDatyFiltr();

	protected CLWyborDatyFiltr dataStop = new CLWyborDatyFiltr();

	protected CLStanWniosku stanWniosku = new CLStanWniosku();

	private PdButton btOdswiez = new PdButton("Odśwież");

	private PdButton btNoweWar = new PdButton("Nowe warunki");

	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}

	/**
	 * Extra width: the filter panel and table are 350 + DL wide, the buttons sit at x = 370 + DL,
	 * and filter controls shift right by half of DL (95).
	 */
	protected int DL = 190;

	protected int X_SHIFT = DL / 2;

	protected TabelaWynikowListaWnu tabela = new TabelaWynikowListaWnu(false);
	
	public final TabelaWynikowListaWnu dajTabeleWynikow() {
		return tabela;
	}

	public AbsKgDokWidokListaWnU() {

		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		int W1 = 100;

		lbWarunkiWyboru.setBounds(30, 0, W1, 20);
		lbWarunkiWyboru.setOpaque(true);
		lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(lbWarunkiWyboru);
		
		jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 150);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);
		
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

		miesiacStart.setBounds(40 + X_SHIFT, 40, 50, 20);
		miesiacStart.setSelectedIndex(0);
		jpWarunkiWyboru.add(miesiacStart);
		
		miesiacStop.setBounds(40 + X_SHIFT, 70, 50, 20);
		miesiacStop.setSelectedIndex(11);
		jpWarunkiWyboru.add(miesiacStop);

		int rok = GregorianCalendar.getInstance().get(Calendar.YEAR);
		
		rokStart.setBounds(100 + X_SHIFT, 40, 70, 20);
		// The year combo is selected by index rok - 2000, clamped to 0, e.g. the year 2024 selects
		// index 24; the same rule is repeated in the New conditions handler.
		int si = rok - 2000;
		if (si < 0)
			si = 0;
		rokStart.setSelectedIndex(si);
		jpWarunkiWyboru.add(rokStart);
		
		rokStop.setBounds(100 + X_SHIFT, 70, 70, 20);
		rokStop.setSelectedIndex(si);
		jpWarunkiWyboru.add(rokStop);

		dataStart.setBounds(230 + X_SHIFT, 40, 100, 20);
		// The default send date range is the whole current year, e.g. 2024-01-01 to 2024-12-31.
		dataStart.ustawWartosc(rok+"-01-01");
		jpWarunkiWyboru.add(dataStart);

		dataStop.setBounds(230 + X_SHIFT, 70, 100, 20);
		dataStop.ustawWartosc(rok+"-12-31");
		jpWarunkiWyboru.add(dataStop);

		lbStanWniosku.setBounds(10 + X_SHIFT, 110, 100, 20);
		jpWarunkiWyboru.add(lbStanWniosku);

		stanWniosku.setBounds(120 + X_SHIFT, 110, 195, 20);
		jpWarunkiWyboru.add(stanWniosku);

		btOdswiez.setBounds(370 + DL, 50, 120, 30);
		this.add(btOdswiez);

		btNoweWar.setBounds(370 + DL, 90, 120, 30);
		this.add(btNoweWar);

		btOdswiez.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				znajdzWnioski();
			}

		});

		btNoweWar.addActionListener(new ActionListener() {

			// Resets months to 1 to 12, years and dates to the current year; the request state
			// selection is left as it is.
			public void actionPerformed(ActionEvent e) {
			
				GregorianCalendar kalendarz = new GregorianCalendar();
				kalendarz.setTime(new Date());
				int rok = kalendarz.get(GregorianCalendar.YEAR); 
				
				miesiacStart.setSelectedIndex(0);
				miesiacStop.setSelectedIndex(11);
				
				int si = rok - 2000;
				if (si < 0)
					si = 0;
				rokStart.setSelectedIndex(si);
				rokStop.setSelectedIndex(si);

				dataStart.ustawWartosc(rok+"-01-01");
				dataStop.ustawWartosc(rok+"-12-31");
				
			}
			
		});

		tabela.setBounds(10, 170, 350 + DL, 350);
		this.add(tabela);

		dataStart.setFocusable(true);
		dataStop.setFocusable(true);

	}

	/**
	 * Checks run in order, and the first failure shows an error dialog, logs it, moves focus to
	 * the offending control and returns false: start date format, stop date format, start after
	 * stop, then period order.
	 */
	private boolean walidujFiltr() {
		
		if (!dataStart.waliduj()) {
			DaneGlobalne.dajKomDlg().pokaz("Błędny format daty wysłania", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Błędny format daty wysłania", 0, null);
			dataStart.dajPoleDaty().requestFocusInWindow();
			return false;
		}
		if (!dataStop.waliduj()) {
			DaneGlobalne.dajKomDlg().pokaz("Błędny format daty wysłania", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Błędny format daty wysłania", 0, null);
			dataStop.dajPoleDaty().requestFocusInWindow();
			return false;
		}
		
		// The date order is checked only when both dates are set, so an empty end leaves that side
		// open.
		if (dataStart.dajDate() != null && dataStop.dajDate() != null) {
			if (dataStart.dajDate().after(dataStop.dajDate())) {
				DaneGlobalne.dajKomDlg().pokaz("Data wysłania od jest póniejsza od daty wysłania do", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Data wysłania od jest póniejsza od daty wysłania do", 0, null);
				dataStart.dajPoleDaty().requestFocusInWindow();
				return false;
			}
		}
		
		int rokOd = -1;
		int rokDo = -1;
		int miesiacOd = -1;
		int miesiacDo = -1;
		
		try {
			
			rokOd = Integer.parseInt(rokStart.dajWartosc());
			rokDo = Integer.parseInt(rokStop.dajWartosc());
			miesiacOd = Integer.parseInt(miesiacStart.dajWartosc());
			miesiacDo = Integer.parseInt(miesiacStop.dajWartosc());
			
		}
		catch (Exception e) {
			
			DaneGlobalne.dajLogBld().dodajBlad(null, e.getMessage(), miesiacDo, e);
			
		}
		
		// If any of the four parses failed, the unparsed values stay -1 and the period check is
		// skipped, so validation passes.
		if (rokOd != -1 && rokDo != -1 && miesiacOd != -1 && miesiacDo != -1) {
			
			// A start later than the end is rejected: 2023/11 to 2023/03 fails, while 2022/11 to
			// 2023/03 passes because the years differ.
			if (rokOd > rokDo) {
				DaneGlobalne.dajKomDlg().pokaz("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do", 0, null);
				rokStart.requestFocusInWindow();
				return false;
			}
			else 
			if (rokOd == rokDo && miesiacOd > miesiacDo) {
				DaneGlobalne.dajKomDlg().pokaz("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().dodajBlad("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do", 0, null);
				miesiacStart.requestFocusInWindow();
				return false;
			}
			
		}
		
		return true;
		
	}
	
	final protected void znajdzWnioski() {
		
		if (!walidujFiltr())
			return;
		
		// v collects the matching rows; vKorekty collects the ids of documents that some
		// correction entry names as its parent.
		final Vector v = new Vector();
		final Vector vKorekty = new Vector();
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){

			private WniosekWNU wnu = new WniosekWNU();
			private WniosekWNU2 wnu2 = new WniosekWNU2();
			
			private Date d1 = dataStart.dajDate();
			private Date d2 = dataStop.dajDate();
			// Filter values are read once when the searcher is created. Months are made zero-based
			// for GregorianCalendar, and gcstart/gcstop are the first days of the start and end
			// months.
			private int m1 = Integer.parseInt(miesiacStart.dajWartosc()) - 1;
			private int m2 = Integer.parseInt(miesiacStop.dajWartosc()) - 1;
			private int r1 = Integer.parseInt(rokStart.dajWartosc());
			private int r2 = Integer.parseInt(rokStop.dajWartosc());

			private GregorianCalendar gcstart = new GregorianCalendar(r1,m1,1);	
			private GregorianCalendar gcstop = new GregorianCalendar(r2,m2,1);	
			
			public boolean znajdzPlik(DaneIndeksowe di) {
				// Entries whose type and version are recognized by neither WniosekWNU nor
				// WniosekWNU2 are skipped; dajWersje must be numeric.
				if((wnu.dajPrefixJezeliToTenTyp(di.dajTyp(), Integer.parseInt(di.dajWersje())) == null) && 
					(wnu2.dajPrefixJezeliToTenTyp(di.dajTyp(), Integer.parseInt(di.dajWersje())) == null))
					return true;

				String idStanu;

				// An entry with a parent id is a correction: it only records its parent and is
				// never listed itself.
				if(di.dajIdDokumentuNad() != null) {
					vKorekty.add(di.dajIdDokumentuNad());
					return true;
				}

				// State "0" means not sent (no send date) and "1" means sent; entries whose state
				// differs from the selected stanWniosku value are skipped.
				if(di.dajDateWyslania() == null)
					idStanu = "0";
				else	
					idStanu = "1";
				
				if(!stanWniosku.dajWartosc().equals(idStanu))
					return true;
				
				String data = di.dajDateWyslania();
				
				// The send date is read as year-month-day. The range is inclusive at both ends and
				// each end applies only when its filter date is set.
				if(data != null) {
					int[] el1 = analizujDate(data,"-");
					GregorianCalendar gc1 = new GregorianCalendar(el1[0], el1[1]-1, el1[2]);
					if(d1 != null && gc1.getTime().before(d1)) 
						return true;
					if(d2 != null && gc1.getTime().after(d2)) 
						return true;
				}

				// The period is read as month-year; prefixing "01-" gives day-month-year. For
				// example, "03-2023" becomes "01-03-2023", which becomes 1 March 2023. Since both
				// bounds are also first days, the range includes both end months.
				String okres = "01-"+di.dajOkresSpr();
				int[] el2 = analizujDate(okres,"-");
				GregorianCalendar gc2 = new GregorianCalendar(el2[2], el2[1]-1, el2[0]);
				if(gc2.getTime().before(gcstart.getTime()))
					return true;
				if(gc2.getTime().after(gcstop.getTime()))
					return true;
				
				// korekty starts false and is filled in after the scan, once every correction has
				// been seen.
				v.add(new Wiersz(
						di.dajOkresSpr(), 
						di.dajDateWyslania(), 
						idStanu,
						di.dajPlik(),
						false, 
						di.dajIdDokumentu(),
						Integer.parseInt(di.dajWersje()),
						di.dajTyp()
				));
				
				return true;
			}
				
		});
		
		// Copies the Vector into an array and sets korekty for each row whose idDokumentu appears
		// in vKorekty. This is done after the full scan, so a correction found before or after its
		// parent still counts.
		Wiersz[] tbwa = new Wiersz[v.size()];
		for(int i=0;i<v.size();i++) {
			tbwa[i] = (Wiersz) v.elementAt(i);
			tbwa[i].korekty = vKorekty.contains(tbwa[i].idDokumentu);
		}
		
		tabela.ustawWiersze(tbwa);
		
		// An empty result shows an information dialog and logs it; only a non-empty array is
		// sorted, after being passed to the table.
		if (tbwa.length == 0) {
			
			DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
		
		}
		else {
		
			tabela.sortuj();
		
		}
	
	}

	public final void ustawParametryWejsciowe(IParametry aParametryWejsciowe) {

		parametryWejsciowe = aParametryWejsciowe;

	}
	
	/**
	 * Parses exactly the first three tokens as integers; fewer tokens or non-numeric text throws,
	 * and extra tokens are ignored.
	 */
	private int[] analizujDate(String data, String token) {
		int[] elementy = new int[3];
		StringTokenizer st = new StringTokenizer(data,token);
		elementy[0] = Integer.parseInt(st.nextToken());
		elementy[1] = Integer.parseInt(st.nextToken());
		elementy[2] = Integer.parseInt(st.nextToken());
		return elementy;
	}

	public final CLWyborDaty dajDataStart() {
		return dataStart;
	}

	public final CLWyborDaty dajDataStop() {
		return dataStop;
	}

	public final CLMiesiac dajMiesiacStart() {
		return miesiacStart;
	}

	public final CLMiesiac dajMiesiacStop() {
		return miesiacStop;
	}

	public final CLRok dajRokStart() {
		return rokStart;
	}

	public final CLRok dajRokStop() {
		return rokStop;
	}

	public final void akcjaAnuluj() {

		DaneGlobalne.eh.anuluj();

	}

	public final CLStanWniosku dajStanWniosku() {
		return stanWniosku;
	}

	/**
	 * Returns a Hashtable with "PLIK" mapped to a String[] of files and "ID" mapped to a String[]
	 * of ids, at matching positions. The entries are those whose parent id equals idDok and whose
	 * type is INFUP, INFUZ, INFUG or INFUA. Both arrays are empty when nothing matches, and idDok
	 * must not be null.
	 */
	public static Hashtable czySaZalaczniki(final String idDok) {
		
		final Vector wynik = new Vector();
		final Vector vid = new Vector();
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			
			public boolean znajdzPlik(DaneIndeksowe di) {
		
				if (
						
						idDok.equals(di.dajIdDokumentuNad()) &&
						
						(
								
								WniosekINFUP.CzyToTenTyp(di.dajTyp()) || 
								WniosekINFUZ.CzyToTenTyp(di.dajTyp()) ||
								WniosekINFUG.CzyToTenTyp(di.dajTyp()) ||
								WniosekINFUA.CzyToTenTyp(di.dajTyp())
						) 
					
					) {
					
						wynik.add(di.dajPlik());
						vid.add(di.dajIdDokumentu());
					}
				return true;
			}

		});
		
		String[] sWynik = new String[wynik.size()];
		for(int i=0;i<wynik.size();i++) sWynik[i] = (String)wynik.get(i);
		
		String[] sVid = new String[vid.size()];
		for(int i=0;i<vid.size();i++) sVid[i] = (String)vid.get(i);
		
		Hashtable h = new Hashtable();
		h.put("PLIK", sWynik);
		h.put("ID", sVid);
		
		return h;
		
	}

}
