/*
 * Builds a Swing screen that lists INF-D-P and INF-D-Z attachments belonging to one parent
 * document and lets the user filter them by employee PESEL or surname. Pressing refresh calls
 * znajdzWnioski. It reads the parent document id from the input parameters, which must first be
 * set through ustawParametryWejsciowe. It then walks the index through
 * PomocnikIndeksowania.znajdzPlik with a callback that builds one table row per matching
 * DaneIndeksowe entry. Finally it loads the rows into the table and sorts it, or shows a "no data"
 * message when nothing matched.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.AbsTabelaWynikowZalDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public abstract class AbsKgDokWidokListaZalacznikowInfD extends JPanel implements IEkran {

	/**
	 * Result table for this screen: it adds sorting and a lazy way to resolve an employee name
	 * from the attachment's XML file when the index holds no name.
	 */
	public static class TabelaWynikow extends AbsTabelaWynikowZalDoKorekty {
		@Override
		public void sortuj() {
			// Uses the natural ordering of the Wiersz objects, so that type must be comparable.
			Arrays.sort(wiersze);
		}
		
		@Override
		public Object dajNazwisko(String nazwisko, String plik, String typ) {
			// A name that is already present is returned unchanged. Without a name, an entry with
			// no file gives "???". Otherwise the name is assembled from the file: surname S, first
			// name F and an empty second name give "S F".
			if(nazwisko == null) {
				if(plik == null) {
					nazwisko = "???";
				} else {
					Document doc = null;
					try {
						doc = PomocnikDOM.wczytajPlik(plik);
					} catch (ENiewaznyIndeks e) {
						DaneGlobalne.eh.anuluj();
						PomocnikWniosku.wymusReindeks();
						return "";
					}
					if(doc == null) {
						nazwisko = "???";
					} else {
						nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
						nazwisko += " "+PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
						String imie2 = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");
						if(imie2 != null && !"".equals(imie2))
							nazwisko += " "+imie2;
					}
				}
			}			
			return nazwisko;
		}
	};

	/**
	 * Parametry wejściowe ekranu.
	 */
	protected IParametry parametryWejsciowe = null;


	private JLabel lbPeselPracownika = new JLabel("PESEL pracownika");
	private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");
	
	protected JPanel jpWarunkiWyboru = new JPanel();

	// warunki wyboru
	protected CLPolePESEL peselPracownika = new CLPolePESEL();
	protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();

	
	private PdButton btOdswiez = new PdButton("Odśwież");
	private PdButton btNoweWar = new PdButton("Nowe warunki");
	
	/**
	 * DL widens the layout and X_SHIFT is half of it (95), which moves the labels and fields right
	 * inside the criteria panel.
	 */
	protected int DL = 190;
	protected int X_SHIFT = DL / 2;

	protected AbsTabelaWynikowZalDoKorekty tabela = new TabelaWynikow();
	
	public AbsTabelaWynikowZalDoKorekty dajTabeleWynikow() {
		return tabela;
	}
	
	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}
	
	public AbsKgDokWidokListaZalacznikowInfD() {
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		/* ** ****************************************************
		 * DANE GŁOWY
		 */
		Border etchedBorder = BorderFactory.createEtchedBorder();
		jpWarunkiWyboru.setBorder(BorderFactory.createTitledBorder(etchedBorder, "Warunki wyboru", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 12)));
		// The criteria panel is 350+190 = 540 px wide and ends at x 550. The buttons added below
		// start at 370+190 = 560, just to its right, and the table below uses the same 540 px
		// width.
		jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 90);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);
		
		lbPeselPracownika.setBounds(20+X_SHIFT, 20, 130, 20);
		jpWarunkiWyboru.add(lbPeselPracownika);
		peselPracownika.setBounds(160+X_SHIFT, 20, 130, 20);
		jpWarunkiWyboru.add(peselPracownika);
		
		lbNazwiskoPracownika.setBounds(10+X_SHIFT, 50, 140, 20);
		jpWarunkiWyboru.add(lbNazwiskoPracownika);
		nazwiskoPracownika.ustawDlugoscPola(50);
		nazwiskoPracownika.setBounds(160+X_SHIFT, 50, 250, 20);
		jpWarunkiWyboru.add(nazwiskoPracownika);
		
		/* ** ****************************************************
		 * PANEL PRZYCISKÓW WYSZUKIWANIA
		 */
		btOdswiez.setBounds(370+DL, 50, 120, 30);
		add(btOdswiez);
		btNoweWar.setBounds(370+DL, 90, 120, 30);
		add(btNoweWar);
		
		// Only clears both criteria fields; the table keeps its rows until refresh is pressed
		// again.
		btNoweWar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				peselPracownika.setText("");
				nazwiskoPracownika.setText("");
			}
		});
		
		btOdswiez.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				znajdzWnioski();
			}
		});
		
		
		/* ** ****************************************************
		 * TABELA WYSZUKIWANIA
		 */
		tabela.setBounds(10, 110, 350+DL, 350);
		add(tabela);

	}

	// szukacz
	protected void znajdzWnioski() {
		Vector<AbsTabelaWynikowZalDoKorekty.Wiersz> widowczneWiersze = new Vector<AbsTabelaWynikowZalDoKorekty.Wiersz>();
		IParametry i_par = dajParametryWejsciowe();
		// With no input parameters set, nothing is searched and the table is left as it was.
		if(i_par == null)
			return;
		Object o_par = i_par.dajParametry();

		// Only a String parameter is treated as the parent document id; any other type makes
		// refresh do nothing.
		if(o_par != null && o_par instanceof String) {
			final String idDokumentuNad = (String)o_par;
			final boolean[] korekta = new boolean[] {false};
			PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
				private WniosekINFDP infdp = new WniosekINFDP();
				private WniosekINFDZ infdz = new WniosekINFDZ();
				private WniosekINFD infd = new WniosekINFD();
				
				/*
				 * To wyszukiwanie poza wyszukaniem zalaczników odnalezienie
				 * korekt. Wynik będzie ustawiony do zmiennej \korekta\
				 */
				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
					
					// The INF-D document itself never becomes a row. Its entry only sets korekta
					// when its own id is the searched one and it has a parent id of its own.
					if(infd.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
						if(idDokumentuNad.equals(di.dajIdDokumentu())) {
							if(di.dajIdDokumentuNad() != null) {
								korekta[0] = true;
							}
						}
						return true;
					}

					// ip becomes true for every entry that is not INF-D-Z. The null check below
					// then drops anything that is not INF-D-P either, so past it ip means exactly
					// INF-D-P.
					boolean ip = false;// czy mamy wniosek INF-D-P
					String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
					if(prefix == null) {
						prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
						ip = true;
					}
					if(prefix == null)
						return true;
					
					// Comparing from the non-null idDokumentuNad side lets entries without a
					// parent id fall through here without an exception.
					if(!idDokumentuNad.equals(di.dajIdDokumentuNad()))
						return true;

					// The criteria apply only to INF-D-P rows. A non-empty PESEL wins and the
					// surname is then ignored; the surname (case-insensitive) is checked only when
					// PESEL is empty. INF-D-Z rows are never filtered.
					if(ip && ! "".equals(peselPracownika.dajWartosc()))
						if(!peselPracownika.dajWartosc().equals(di.dajPesel()))
							return true;
						else
							;
					else
						if(ip && !"".equals(nazwiskoPracownika.dajWartosc()))
							if(!nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
								return true;
							else
								;
						else
							;

					String identyfikator = null;
					if(ip) {
						identyfikator = "INF-D-P";
					} else {
						// The form version picks the label: version 2 gives "INF-D-Z", versions 3
						// and above give "WND-II".
						if(di.dajWersjeWniosku() < 3) {
							identyfikator = "INF-D-Z";
						} else {							
							identyfikator = "WND-II";
						}
					}
					
					// INF-D-P rows get null in the fourth column and the index PESEL in the fifth,
					// while INF-D-Z rows get empty strings in both. The sent flag is true whenever
					// the index holds a sending date.
					AbsTabelaWynikowZalDoKorekty.Wiersz nowyWiersz = tabela.new Wiersz(String.valueOf(di.dajNrZalacznika()),
							identyfikator, "Z",
							ip ? null : "",
							ip ? di.dajPesel() : "",
							di.dajPlik(),
							di.dajDateWyslania() != null,
							false,
							di.dajWersje());
					// zachowaj istniejace zaznaczenie
					nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);
					widowczneWiersze.add(nowyWiersz);
					
					return true;
				}
			});
			
			// The rows are copied from the Vector into an array because ustawWiersze takes an
			// array.
			AbsTabelaWynikowZalDoKorekty.Wiersz[] tbwa = new AbsTabelaWynikowZalDoKorekty.Wiersz[widowczneWiersze.size()];
			for (int i = 0; i < widowczneWiersze.size(); i++) {
				tbwa[i] = widowczneWiersze.elementAt(i);
			}
			tabela.ustawWiersze(tbwa);

			// An empty array still reaches ustawWiersze first, so earlier rows are cleared before
			// the message appears.
			if(tbwa.length == 0) {
				DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
			} else {
				tabela.sortuj();
			}
		}
	}
	
	
	/*
	 * ------------------------------------------------------
	 * IEkran
	 * ------------------------------------------------------
	 */

	/**
	 * Ustawienie parametrów wejściowych ekranu.
	 */
	public void ustawParametryWejsciowe(IParametry parametry) {
		this.parametryWejsciowe = parametry;
	}

	/**
	 * Dostęp do parametrów wejściowych ekranu
	 */
	public IParametry dajParametryWejsciowe() {
		return parametryWejsciowe;
	}

	/**
	 * Cancelling delegates to the shared handler in DaneGlobalne.
	 */
	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
	
}
