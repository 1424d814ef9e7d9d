/*
 * Shows the attachments of one WN-U application in a results table, filtered by employee PESEL and
 * surname. The parent document id comes from the IParametry set through ustawParametryWejsciowe.
 * The refresh button, or a caller, runs znajdzWnioski, which walks the document index with a
 * callback, collects matching INF-U-P, WNU-II, INF-U-G and INF-U-A rows, and hands them to the
 * shared table. Subclasses reuse the protected fields and DL to add their own buttons to the same
 * absolute layout.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu;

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
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;

public abstract class AbsKgDokWidokPodgladListaZalacznikowWnU extends JPanel implements
		IEkran {
	protected IParametry parametryWejsciowe = null;

	private JLabel lbPeselPracownika = new JLabel("PESEL pracownika");
	private JLabel lbNazwiskoPracownika = new JLabel("Nazwisko pracownika");

	protected JPanel jpWarunkiWyboru = new JPanel();

	protected CLPolePESEL peselPracownika = new CLPolePESEL();
	protected CLPoleTekstowe nazwiskoPracownika = new CLPoleTekstowe();

	private PdButton btOdswiez = new PdButton("Odśwież");

	private PdButton btNoweWar = new PdButton("Nowe warunki");

	/**
	 * Extra width added to the conditions panel and the table, and, halved into X_SHIFT, to the
	 * field columns; with 190 the panel is 350 + 190 = 540 wide and the PESEL label starts at 20 +
	 * 95 = 115.
	 */
	protected int DL = 190;
	protected int X_SHIFT = DL / 2;

	protected TabelaWynikowListaZalacznikow tabela = new TabelaWynikowListaZalacznikow();

	public TabelaWynikowListaZalacznikow dajTabeleWynikow() {
		return tabela;
	}

	public PdButton dajBtOdswiez() {
		return btOdswiez;
	}

	public AbsKgDokWidokPodgladListaZalacznikowWnU() {
		// Null layout: every component is placed with setBounds, so changing DL moves and widens
		// them all together.
		setLayout(null);

		// ustawienia ekranu
		setBackground(DaneGlobalne.kolorKlienta);

		// panel z warunkami
		Border etchedBorder = BorderFactory.createEtchedBorder();

		jpWarunkiWyboru.setBorder(BorderFactory.createTitledBorder(
				etchedBorder, "Warunki wyboru", TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, new Font("Arial",
						Font.BOLD, 12)));
		jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 90);
		jpWarunkiWyboru.setLayout(null);
		jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
		add(jpWarunkiWyboru);

		lbPeselPracownika.setBounds(20 + X_SHIFT, 20, 130, 20);
		jpWarunkiWyboru.add(lbPeselPracownika);
		peselPracownika.setBounds(160 + X_SHIFT, 20, 130, 20);
		jpWarunkiWyboru.add(peselPracownika);
		lbNazwiskoPracownika.setBounds(10 + X_SHIFT, 50, 140, 20);
		jpWarunkiWyboru.add(lbNazwiskoPracownika);
		nazwiskoPracownika.ustawDlugoscPola(50);
		nazwiskoPracownika.setBounds(160 + X_SHIFT, 50, 250, 20);
		jpWarunkiWyboru.add(nazwiskoPracownika);

		// Buttons sit at x = 370 + DL = 560, just past the panel's right edge at 10 + 540 = 550.
		btOdswiez.setBounds(370 + DL, 20, 120, 35);
		add(btOdswiez);
		btNoweWar.setBounds(370 + DL, 60, 120, 35);
		add(btNoweWar);

		// Only clears both filters; the table keeps its rows until the next search.
		btNoweWar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				peselPracownika.setText("");
				nazwiskoPracownika.setText("");
			}
		});

		btOdswiez.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Mode 0 is not -1, so an empty result shows the message dialog.
				znajdzWnioski(0);
			}
		});

		tabela.setBounds(10, 110, 350 + DL, 380);
		add(tabela);
	}

	// trybWywolania == -1: przy braku danych nie jest pokazywany komunikat
	public void znajdzWnioski(final int trybWywolania) {
		// Rows are gathered here by the index callback and turned into an array only after the
		// whole search, once the correction flag can no longer change.
		final Vector<TabelaWynikowListaZalacznikow.Wiersz> wiersze = new Vector<TabelaWynikowListaZalacznikow.Wiersz>();

		// pobranie identyfikatora z obiektu IParametry
		final IParametry parWejsciowe = dajParametryWejsciowe();
        // Without parameters, or when the parameter is not a String id, the method returns before
        // touching the table, so the old rows stay shown.
        if(parWejsciowe == null){
            return;
        }
		final Object obiektParametru = parWejsciowe.dajParametry();

        if(obiektParametru == null || !(obiektParametru instanceof String)){
            return;
        }

		final String idDokumentuNad = (String) obiektParametru;
		// One-element array so the anonymous callback, which may only capture final locals, can
		// still set the flag.
		final boolean[] korekta = new boolean[] { false };
        
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

			// One instance of each form type, used to recognise an entry's type through
			// dajPrefixJezeliToTenTyp; wnu also holds the DOM of the parent application while it
			// is read.
			private WniosekINFUP infup = new WniosekINFUP();
			private WniosekINFUZ infuz = new WniosekINFUZ();
			private WniosekINFUG infug = new WniosekINFUG();
			private WniosekINFUA infua = new WniosekINFUA();
			private WniosekWNU wnu = new WniosekWNU();
			private WniosekWNU2 wnu2 = new WniosekWNU2();

			@Override
			public boolean znajdzPlik(DaneIndeksowe daneIndeksowe) {

				// The parent application itself: its type must be recognised by both WNU and WNU2,
				// and its own id must equal the requested one; it yields no row, only the
				// correction flag.
				if (wnu.dajPrefixJezeliToTenTyp(daneIndeksowe.dajTyp()) != null
						&& wnu2.dajPrefixJezeliToTenTyp(daneIndeksowe
								.dajTyp()) != null) {

					if (!idDokumentuNad.equals(daneIndeksowe.dajIdDokumentu()))
						return true;

					boolean czyZawszeKorekta = false;

					try {
						wnu.ustawDOM(PomocnikDOM.wczytajPlik(daneIndeksowe
								.dajPlik()));

						// A rodzajInformacji of "K" in the parent's XML marks a correction even
						// when the parent has no parent of its own.
						if ("K".equals(PomocnikDOM.dajWartosc(wnu
								.dajWniosekDOM(),
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))) {

							czyZawszeKorekta = true;
						}
					} catch (Exception e) {
						// A parent file that cannot be read is logged, and the callback returns
						// false instead of true without setting the flag.
						DaneGlobalne.dajLogBld().dodajBlad("wczytaniePliku",
								1, e);
						return false;
					}

					// A parent that itself points to another document is also treated as a
					// correction.
					if (daneIndeksowe.dajIdDokumentuNad() != null)
						korekta[0] = true;

					if (czyZawszeKorekta)
						korekta[0] = true;

					return true;

				} else if (infup.dajPrefixJezeliToTenTyp(daneIndeksowe.dajTyp()) != null) {

					// Attachments are matched by their parent id, not by their own id.
					if (!daneIndeksowe.dajIdDokumentuNad().equals(
							idDokumentuNad))
						return true;

					// An empty filter field accepts every entry; the surname is compared ignoring
					// case, while the PESEL must match exactly.
					if ("".equals(nazwiskoPracownika.dajWartosc())
							|| nazwiskoPracownika.dajWartosc()
									.equalsIgnoreCase(daneIndeksowe.dajNazwisko()))
						if ("".equals(peselPracownika.dajWartosc())
								|| peselPracownika.dajWartosc().equals(
										daneIndeksowe.dajPesel())) {

							wiersze.add(new TabelaWynikowListaZalacznikow.Wiersz(
									String.valueOf(daneIndeksowe
											.dajNrZalacznika()), "INF-U-P",
									null, null, daneIndeksowe.dajPesel(),
									daneIndeksowe.dajPlik(),
									daneIndeksowe.dajDateWyslania() != null,
									daneIndeksowe.dajIdDokumentu(),
									daneIndeksowe.dajWersje()));
						}

					return true;
				} else if (infuz.dajPrefixJezeliToTenTyp(daneIndeksowe
						.dajTyp()) != null) {

					if (!daneIndeksowe.dajIdDokumentuNad().equals(
							idDokumentuNad))
						return true;

					// WNU-II rows ignore the surname and PESEL filters and carry empty PESEL text.
					wiersze.add(new TabelaWynikowListaZalacznikow.Wiersz(String
							.valueOf(daneIndeksowe.dajNrZalacznika()), "WNU-II",
							null, "", "", daneIndeksowe.dajPlik(), daneIndeksowe
									.dajDateWyslania() != null, daneIndeksowe
									.dajIdDokumentu(), daneIndeksowe
									.dajWersje()));
				}

				// This if is separate from the chain above, so an entry that went through the
				// INF-U-Z branch is also tested here and in the INF-U-A check below.
				if (infug.dajPrefixJezeliToTenTyp(daneIndeksowe.dajTyp()) != null) {

					if (!daneIndeksowe.dajIdDokumentuNad().equals(
							idDokumentuNad))
						return true;

					if ("".equals(nazwiskoPracownika.dajWartosc())
							|| nazwiskoPracownika.dajWartosc()
									.equalsIgnoreCase(daneIndeksowe.dajNazwisko()))
						if ("".equals(peselPracownika.dajWartosc())
								|| peselPracownika.dajWartosc().equals(
										daneIndeksowe.dajPesel())) {

							// INF-U-G and INF-U-A rows also carry the application kind from the
							// index.
							wiersze.add(new TabelaWynikowListaZalacznikow.Wiersz(
									String.valueOf(daneIndeksowe
											.dajNrZalacznika()), "INF-U-G",
									daneIndeksowe.dajRodzajWniosku(), null,
									daneIndeksowe.dajPesel(),
									daneIndeksowe.dajPlik(),
									daneIndeksowe.dajDateWyslania() != null,
									daneIndeksowe.dajIdDokumentu(),
									daneIndeksowe.dajWersje()));
						}
				}

				if (infua.dajPrefixJezeliToTenTyp(daneIndeksowe.dajTyp()) != null) {

					if (!daneIndeksowe.dajIdDokumentuNad().equals(
							idDokumentuNad))
						return true;

					if ("".equals(nazwiskoPracownika.dajWartosc())
							|| nazwiskoPracownika.dajWartosc()
									.equalsIgnoreCase(daneIndeksowe.dajNazwisko()))
						if ("".equals(peselPracownika.dajWartosc())
								|| peselPracownika.dajWartosc().equals(
										daneIndeksowe.dajPesel())) {

							wiersze.add(new TabelaWynikowListaZalacznikow.Wiersz(
									String.valueOf(daneIndeksowe
											.dajNrZalacznika()), "INF-U-A",
									daneIndeksowe.dajRodzajWniosku(), null,
									daneIndeksowe.dajPesel(),
									daneIndeksowe.dajPlik(),
									daneIndeksowe.dajDateWyslania() != null,
									daneIndeksowe.dajIdDokumentu(),
									daneIndeksowe.dajWersje()));
						}
				}

				return true;
			}
		});

		TabelaWynikowListaZalacznikow.Wiersz[] tablicaWierszy = new TabelaWynikowListaZalacznikow.Wiersz[wiersze
				.size()];

		for (int i = 0; i < wiersze.size(); i++) {

			tablicaWierszy[i] = wiersze.elementAt(i);

			// Every row gets the same kind: "K" if the parent was found to be a correction,
			// otherwise "Z"; for example, a parent with rodzajInformacji K turns all listed
			// attachments to K.
			tablicaWierszy[i].rodzaj = korekta[0] ? "K" : "Z";

		}

		tabela.ustawWiersze(tablicaWierszy);

		if (tablicaWierszy.length == 0) {
			// Mode -1 suppresses both the dialog and the log entry for an empty result; sorting
			// runs only when there are rows.
			if(trybWywolania != -1){
				DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia",
					KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
				DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
			}
		} else
			tabela.sortuj();
	}

	public void ustawParametryWejsciowe(IParametry parametry) {
		parametryWejsciowe = parametry;
	}

	public IParametry dajParametryWejsciowe() {
		return parametryWejsciowe;
	}

	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
}
