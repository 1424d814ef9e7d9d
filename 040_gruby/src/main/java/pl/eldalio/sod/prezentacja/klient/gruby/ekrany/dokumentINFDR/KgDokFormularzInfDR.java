/*
 * Builds the editing screen for an INF-D-Kz and INF-D-R document on top of the preview screen it
 * extends. The four constructors either prefill a new document from today's date, load one from a
 * DOM, or load one from a file. Each then calls poKonstruktorze, which installs the side button
 * panel. Every handler works only through shared state in DaneGlobalne: the current document in
 * biezacyWniosek, the screen container cc and the handler eh. Save, defer and send all run the
 * same order of calls: eh.zapiszWniosek, then zachowajWniosek, then poZachowaniu, which runs the
 * inherited period/version check.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;


public class KgDokFormularzInfDR extends KgDokWidokInfDR
{
	/**
	 * Side panel with absolutely positioned buttons stacked at y = 180, 240, 300 and 360, each 50
	 * px tall. The panel relies on the container that holds it for the layout.
	 */
	public class PanelKgDokFormularzInfDR extends CLPanelBoczny {

		private PdButton
			btnWyslij = new PdButton("<html><center>Wyślij z podpisem PFRON</center></html>"),
			btnWyslijCK = new PdButton("<html><center>Wyślij z podpisem kwalifikowanym</center></html>"),
			btnOdloz = new PdButton("<html><center>Odłóż do edycji</center></html>"),
			btnPowrot = new PdButton("Powrót");

		public PanelKgDokFormularzInfDR()
		{

			btnWyslij.setBounds(5, 180, 90, 50);
			// This button is 4 px wider than the others and has zero margins, so its longer label
			// can fit.
			btnWyslijCK.setBounds(3, 240, 94, 50);
			btnWyslijCK.setMargin(new Insets(0,0,0,0));
			btnOdloz.setBounds(5, 300, 90, 50);
			btnPowrot.setBounds(5,360,90,50);

			add(btnWyslij);
			add(btnWyslijCK);
			add(btnOdloz);
			add(btnPowrot);

			btnWyslij.setFocusable(true);
			btnWyslijCK.setFocusable(true);
			btnOdloz.setFocusable(true);

            btnOdloz.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A false result from eh.zapiszWniosek ends the handler before anything is
                        // saved or the screen is changed.
                        if (!DaneGlobalne.eh.zapiszWniosek()) {
                            return;
                        }
                        DaneGlobalne.biezacyWniosek.zachowajWniosek();
                        // poZachowaniu runs the version check added in
                        // KgDokWidokInfDR.dajWniosekWWersji. A mismatch throws
                        // EBrakMozliwosciZapisu, which the catch below handles.
                        DaneGlobalne.biezacyWniosek.poZachowaniu();

                        Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
                        // Clears the signature attribute in the DOM before the document is stored
                        // for later editing.
                        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");

                        DaneGlobalne.biezacyWniosek.zapiszWniosek(false);

                        // Removes the side panel and the current document, then cancels back out
                        // of the form.
                        DaneGlobalne.cc.usunPanelBoczny();
                        DaneGlobalne.eh.usunStaryWniosek();
						DaneGlobalne.eh.anuluj();
                    } catch (EBrakMozliwosciZapisu ex) {
                        // An exception whose czyDialog is false is swallowed, so the form stays
                        // open with no message.
                        if (ex.czyDialog()) {
                            DaneGlobalne.dajKomDlg().pokazZTytulem(ex.getMessage(), "Brak możliwości zapisu",
                                                                   KomunikatDlg.BLAD, DaneGlobalne.ramkaAppleta);
                            DaneGlobalne.dajLogBld().dodajBlad("Brak możliwości zapisu",
                                    0, ex);
                        }
                    }
                }
            });

			btnWyslij.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if(!DaneGlobalne.eh.zapiszWniosek()){
						return;
					}

					DaneGlobalne.biezacyWniosek.zachowajWniosek();
					DaneGlobalne.biezacyWniosek.poZachowaniu();
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					// Sends the document with the PFRON signature type taken from DaneGlobalne.
					// The handler below differs only in passing the fixed code "KX".
					PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, false,
												  true, DaneGlobalne.rodzajPodpisuPFRON);

					DaneGlobalne.cc.usunPanelBoczny();
					DaneGlobalne.eh.usunStaryWniosek();
					// After sending, the form is replaced by the INF-D-R list view and the handler
					// is initialised again.
					DaneGlobalne.cc.dodaj(new KgDokWidokListaInfDR());
                    DaneGlobalne.eh.inicjalizacjaKlasy();
				}
			});

            btnWyslijCK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(!DaneGlobalne.eh.zapiszWniosek()){
                        return;
                    }

                    DaneGlobalne.biezacyWniosek.zachowajWniosek();
                    DaneGlobalne.biezacyWniosek.poZachowaniu();
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    PomocnikDOM.ustawIdJezeliPotrzeba(doc);
                    PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek, DaneGlobalne.cc.strony, false,
                                                  true, "KX");

                    DaneGlobalne.cc.usunPanelBoczny();
                    DaneGlobalne.eh.usunStaryWniosek();
                    DaneGlobalne.cc.dodaj(new KgDokWidokListaInfDR());
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                }
            });

			btnPowrot.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Cancels through whichever screen is current, and does nothing if no screen
					// is set.
					if (DaneGlobalne.dajBiezacyEkran() != null)
						DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
				}
			});
		}
	};

	/**
	 * Java runs this initializer after super(wersja) returns, so the panel is built only once the
	 * parent has set up the new document.
	 */
	public PanelKgDokFormularzInfDR panelINFDR = new PanelKgDokFormularzInfDR();

	public KgDokFormularzInfDR(int wersja, String czyKorekta) {
		super(wersja);
		Hashtable hash = new Hashtable();
		// Defaults are based on the client's current date. Calendar.MONTH counts from 0, so the 2
		// for March becomes mies2 = 3, padded to "03", which gives a period of "03-" followed by
		// the four-digit year.
		Calendar gc = GregorianCalendar.getInstance();
		int dzien = gc.get(Calendar.DAY_OF_MONTH);
		int mies2 = gc.get(Calendar.MONTH) + 1;
		int rok = gc.get(Calendar.YEAR);
		int mies1 = mies2 - 1;
		if (mies1 == 0) mies1 = 12;
		String sm1 = String.valueOf(mies1);
		if (sm1.length() < 2) sm1 = "0" + sm1;
		String sm2 = String.valueOf(mies2);
		if (sm2.length() < 2) sm2 = "0" + sm2;
		String sm3 = String.valueOf(dzien);
		if (sm3.length() < 2) sm3 = "0" + sm3;

		// The same period and the same number "1" are written to both the daneInformacji and
		// daneInformacjiK sections.
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", sm2 +"-"+ rok);
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy", sm2 +"-"+ rok);

		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny", "1");
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrKolejny", "1");
		// Only the exact value "K" marks both sections as corrections. The constant-first equals
		// means a null czyKorekta is allowed and simply leaves the type as it is.
		if("K".equals(czyKorekta)) {
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji", "K");
		}

		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

		poKonstruktorze();
	}

	/**
	 * Fills the page controls from an already parsed DOM instead of from defaults.
	 */
	public KgDokFormularzInfDR(Document dom, int wersja) {
		super(wersja);
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);

		poKonstruktorze();
	}

    public KgDokFormularzInfDR(String plik, boolean bezGuid, int wersja)
            throws ENiewaznyIndeks {
		super(plik, bezGuid, wersja);

        poKonstruktorze();
    }

    /**
     * Always loads with bezGuid set to true, so the temporary document id is blanked.
     */
    public KgDokFormularzInfDR(String plik, int wersja)
            throws ENiewaznyIndeks {
		super(plik, true, wersja);
        poKonstruktorze();
    }

    /**
     * Must run last in every constructor, after the controls hold their data. It keeps the panel
     * hidden while registering it with the container. It also disables the Save button and the
     * date field that the parent constructor had just enabled.
     */
    private void poKonstruktorze() {
		panelINFDR.setVisible(false);
        DaneGlobalne.cc.ustawPanelBoczny(panelINFDR);

        DaneGlobalne.eh.inicjalizacjaKlasy();
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
    }

    @Override
    public String dajInfo() {
    	return "FORMULARZ INF-D-Kz I INF-D-R";
    }

    // Copies the reporting period from the INF-D-Kz section into the INF-D-R section.
    public void ustawWartosciINFRD() {
    	 // A one-element array lets the anonymous visitor pass a value out, since it can only
    	 // capture effectively final locals.
    	 final String[] tmpWartosc = new String[1];
    	// The first pass reads the daneInformacjiK period and the second pass writes it into
    	// daneInformacji. If several controls match, the last one wins. If none matches, null is
    	// written.
    	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
			{
				@Override
				public void wywolaj(IWolacz iw)
				{
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;
					if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy".equals(iww.dajXpath())){
						tmpWartosc[0] = iww.dajWartosc();
					}
				}
			}, DaneGlobalne.cc.strony);

        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
			{
				@Override
				public void wywolaj(IWolacz iw)
				{
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;
					if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iww.dajXpath())){
						iww.ustawWartosc(tmpWartosc[0]);
					}
				}
			}, DaneGlobalne.cc.strony);
	}
}
