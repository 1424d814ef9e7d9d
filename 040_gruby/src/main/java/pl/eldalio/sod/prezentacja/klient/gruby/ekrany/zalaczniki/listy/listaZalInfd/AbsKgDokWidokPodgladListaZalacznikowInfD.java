/*
 * Builds a preview screen listing the attachments of one parent document: INF-OPP, INF-OPR,
 * INF-D-P and INF-D-Z/WND-II, with PESEL and surname filters. znajdzWnioski takes the parent id
 * from the input parameters and scans the index with a callback. The callback also opens the INF-D
 * document's own XML file to decide whether the whole set is a correction. After the scan, that
 * single correction flag overrides the kind of every row before the rows go into the table.
 * Callers can pass -1 to suppress the empty-result message, while the refresh button passes 0.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;

public abstract class AbsKgDokWidokPodgladListaZalacznikowInfD extends JPanel implements IEkran {
	
	protected JPanel jpWarunkiWyboru = new JPanel();

	private JLabel lbPeselPracownika = new JLabel("PESEL pracownika");
	private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");
	
	// warunki wyboru
	protected CLPolePESEL peselPracownika = new CLPolePESEL();
	protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();

	private PdButton btOdswiez = new PdButton("Odśwież");
	private PdButton btNoweWar = new PdButton("Nowe warunki");

	/**
	 * Parametry wejściowe ekranu.
	 */
	protected IParametry parametryWejsciowe = null;
	
	protected int DL = 190;
	protected int X_SHIFT = DL / 2;

	/**
	 * The table type here is the preview-list table, unlike the correction table used by the
	 * sibling screen.
	 */
	protected TabelaWynikowListaZalacznikow tabela = new TabelaWynikowListaZalacznikow();

	public TabelaWynikowListaZalacznikow dajTabeleWynikow() {
		return tabela;
	}
	
	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}
	
	public AbsKgDokWidokPodgladListaZalacznikowInfD() {
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);

		/* ** ****************************************************
		 * PANEL DANYCH GŁOWNYCH
		 */
		Border etchedBorder = BorderFactory.createEtchedBorder();
		jpWarunkiWyboru.setBorder(BorderFactory.createTitledBorder(etchedBorder, "Warunki wyboru", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 12)));
		// The criteria panel is 540 px wide (350+DL). The buttons below sit at x 560, 35 px high,
		// at y 20 and 60.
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
		btOdswiez.setBounds(370+DL, 20, 120, 35);
		add(btOdswiez);
		btNoweWar.setBounds(370+DL, 60, 120, 35);
		add(btNoweWar);
		
		// Clears the filters only; the rows stay until the next refresh.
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
				// Passing 0 (anything other than -1) makes an empty result show the information
				// dialog.
				znajdzWnioski(0);
			}
		});
		
		/* ** ****************************************************
		 * TABELA WYSZUKIWANIA
		 */
		tabela.setBounds(10, 110, 350+DL, 380);
		add(tabela);
	}

	
	/**
	 * @param parametrWywolania
	 * -1 - nie informuje o pustych wynikach
	 *  inna wartość - informuje jeśli wyniki będą puste
	 */
	public void znajdzWnioski(int parametrWywolania) {

		// Raw Vector whose elements are cast back to Wiersz when the array is built.
		Vector v = new Vector();
		IParametry i_par = dajParametryWejsciowe();
		if(i_par == null)
			return;
		Object o_par = i_par.dajParametry();

		// Without a String parent id, the method returns and leaves the table unchanged.
		if(o_par != null && o_par instanceof String) {
			final String idDokumentuNad = (String)o_par;
			final boolean[] korekta = new boolean[] {false};
			PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
				private WniosekINFDP infdp = new WniosekINFDP();
				private WniosekINFDZ infdz = new WniosekINFDZ();
				private WniosekINFD infd = new WniosekINFD();
				private WniosekINFOPP infopp = new WniosekINFOPP();
				private WniosekINFOPR infopr = new WniosekINFOPR();

				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {

					// The INF-D entry with the searched id is not listed. It only decides whether
					// all rows will be marked as a correction.
					if(infd.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
						if(idDokumentuNad.equals(di.dajIdDokumentu())) {
							boolean czyZawszeKorekta = false;
							try {
								// The file is parsed into infd. A rodzajInformacji attribute equal
								// to "K" marks the document as a correction even when it has no
								// parent id.
								infd.ustawDOM(PomocnikDOM.wczytajPlik(di.dajPlik()));
								if("K".equals(PomocnikDOM.dajWartosc(infd.dajWniosekDOM(), "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")))
									czyZawszeKorekta = true;
							} catch(Exception e) {
								// A load or parse failure is logged and the callback returns false
								// for this entry instead of the true returned elsewhere.
								DaneGlobalne.dajLogBld().dodajBlad("wczytaniePliku", 1, e);
								return false;
							}

							// Either condition, a parent id or rodzajInformacji "K", sets the
							// shared flag; they are combined as a logical OR.
							if(di.dajIdDokumentuNad() != null) {
								korekta[0] = true;
							}

							if(czyZawszeKorekta) {
								korekta[0] = true;
							}
						}
						return true;
					}
					// Here both criteria must hold together, and an empty field counts as no
					// restriction. For example, surname "abc" with an empty PESEL keeps an entry
					// whose surname is "ABC".
					if(infopp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {

						if(!di.dajIdDokumentuNad().equals(idDokumentuNad))
							return true;

						// Czy spełnia kryteria wyboru
						if(("".equals(nazwiskoPracownika.dajWartosc()) || nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
								&& ("".equals(peselPracownika.dajWartosc()) || peselPracownika.dajWartosc().equals(di.dajPesel()))) {
						
						// Row columns: attachment number, type label, kind from the index, null,
						// PESEL, file, sent flag (a sending date exists), document id, version.
						v.add(new TabelaWynikowListaZalacznikow.Wiersz(String.valueOf(di.dajNrZalacznika()),
								"INF-OPP",
								di.dajRodzajWniosku(),
								null,
								di.dajPesel(),
								di.dajPlik(),
								di.dajDateWyslania() != null,
								di.dajIdDokumentu(),
								di.dajWersje()));
						}
					}
					// Same parent check and criteria as for INF-OPP, with the label "INF-OPR".
					if(infopr.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
						
						if(!di.dajIdDokumentuNad().equals(idDokumentuNad))
							return true;

						// Czy spełnia kryteria wyboru
						if(("".equals(nazwiskoPracownika.dajWartosc()) || nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
								&& ("".equals(peselPracownika.dajWartosc()) || peselPracownika.dajWartosc().equals(di.dajPesel()))) {

						v.add(new TabelaWynikowListaZalacznikow.Wiersz(String.valueOf(di.dajNrZalacznika()),
								"INF-OPR",
								di.dajRodzajWniosku(),
								null,
								di.dajPesel(),
								di.dajPlik(),
								di.dajDateWyslania() != null,
								di.dajIdDokumentu(),
								di.dajWersje()));
						}
					}
					// Only INF-D-P and INF-D-Z are chained with else; the INF-OPP and INF-OPR
					// checks above do not return after adding a row.
					if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
						
						if(!di.dajIdDokumentuNad().equals(idDokumentuNad))
							return true;

						// Czy spełnia kryteria wyboru
						if(("".equals(nazwiskoPracownika.dajWartosc()) || nazwiskoPracownika.dajWartosc().equalsIgnoreCase(di.dajNazwisko()))
								&& ("".equals(peselPracownika.dajWartosc()) || peselPracownika.dajWartosc().equals(di.dajPesel()))) {
						
						
						v.add(new TabelaWynikowListaZalacznikow.Wiersz(String.valueOf(di.dajNrZalacznika()),
								"INF-D-P",
								di.dajRodzajWniosku(),
								null,
								di.dajPesel(),
								di.dajPlik(),
								di.dajDateWyslania() != null,
								di.dajIdDokumentu(),
								di.dajWersje()));
						}
					} else if(infdz.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {

						// INF-D-Z rows ignore the PESEL and surname criteria and get empty strings
						// in both columns.
						if(!di.dajIdDokumentuNad().equals(idDokumentuNad))
							return true;

						// Version below 3 gives "INF-D-Z", otherwise "WND-II", as in the sibling
						// screen.
						v.add(new TabelaWynikowListaZalacznikow.Wiersz(String.valueOf(di.dajNrZalacznika()),
								di.dajWersjeWniosku() < 3 ? "INF-D-Z" : "WND-II",
								di.dajRodzajWniosku(),
								"",
								"",
								di.dajPlik(),
								di.dajDateWyslania() != null,
								di.dajIdDokumentu(),
								di.dajWersje()));
					}

					return true;
				}
			});
			
			// The flag is only final once the whole scan is done, so the kinds are adjusted here
			// rather than while the rows are created.
			TabelaWynikowListaZalacznikow.Wiersz[] tbwa = new TabelaWynikowListaZalacznikow.Wiersz[v.size()];
			for (int i = 0; i < v.size(); i++) {
				tbwa[i] = ((TabelaWynikowListaZalacznikow.Wiersz)v.elementAt(i));
				// When korekta is true, every row's kind becomes "K" whatever the index said;
				// otherwise each row keeps its own kind.
				tbwa[i].rodzaj = korekta[0] ? "K" : ((TabelaWynikowListaZalacznikow.Wiersz)v.elementAt(i)).rodzaj;
			}
			tabela.ustawWiersze(tbwa);

			if(tbwa.length == 0) {
				// With -1 an empty result only clears the table, with no dialog and no log entry.
				if(parametrWywolania != -1) {
					DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
					DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
				}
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
	 * Cancel goes to the shared handler, the same as in the sibling screen.
	 */
	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
	
}
