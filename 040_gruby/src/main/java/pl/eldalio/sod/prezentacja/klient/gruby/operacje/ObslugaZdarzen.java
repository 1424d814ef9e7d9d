/*
 * Handles every Swing action of the main client window: the wizard buttons (next, previous, save,
 * cancel, back, OK) and the main-menu items, dispatched in actionPerformed by comparing the event
 * source with each known component. A loaded multi-page form is tracked by nrStrony (visible page
 * index) and ileStron (reachable page count) alongside the shared page array
 * DaneGlobalne.cc.strony, and inicjalizacjaKlasy recomputes which buttons are enabled after each
 * change. usunStaryWniosek tears down the current form and resets this state, while anuluj pops
 * the previous screen from DaneGlobalne.stos and re-attaches it through ustawPoprzedniEkran. Next
 * and previous validate the visible page first, except on the read-only OPP view, and OPP/OPR
 * attachment forms skip a page or adjust ileStron from their "N"/"T" flags. Saving either writes
 * configuration parameters or passes through the extra checks in zapiszWniosek before the form is
 * stored.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokFormularzInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.KgDokFormularzInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.KgDokFormularzInfUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.KgDokWidokListaKorektWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.KgDokWidokListaWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekraimport.EkranImport;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekrankonfiguracji.EkranKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia.EkranUstawien;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd.KgDokWidokListaInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd.KgDokWidokListaKorektInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaKorektInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaKorektWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd.KgDokWidokListaWnD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta.KgDokWidokWyborZalacznikowInfDDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokPodgladListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokPodgladListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokFormularzZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokFormularzZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokWidokZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.WersjaGK;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.RaportBledow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EFormatWniosku;

/**
 * A single instance holds the wizard position; the event checks are separate ifs rather than
 * else-ifs, so each source comparison is evaluated for every event.
 */
public class ObslugaZdarzen implements ActionListener {

    /**
     * Zero-based index into DaneGlobalne.cc.strony of the page currently shown; moved by
     * next/previous and reset to 0 by usunStaryWniosek.
     */
    private int nrStrony = 0;

    /**
     * Number of pages the wizard treats as reachable; next/previous on OPP/OPR forms decrement and
     * re-increment it when a conditional page is dropped or restored, so it can differ from the
     * length of the page array. This class only ever resets it to 0, never sets it higher.
     */
    public int ileStron = 0;

    private String okresDocelowy = null;

    private Date okresDate = null;

    private Date dataGraniczna = null;

    private String czyAdresJak;

    private String pelnomocnik;

    /**
     * Set true when the reindex menu item is chosen, and set back to false only after the user
     * confirms and przeindeksowanie returns; declining the prompt leaves it true.
     */
    static boolean przebudowanieIndeksu = false;

    /**
     * Derives button states purely from nrStrony and ileStron, e.g. with ileStron 3: on page 0
     * previous is off and next on, on page 2 previous is on, next off and save on. Save is touched
     * only while a form is loaded, otherwise it keeps whatever state it had.
     */
    public void inicjalizacjaKlasy() {
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskAnuluj(), true);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPoprzedni(), (nrStrony > 0));
        // Focus goes to cancel, which is always enabled here, so the keyboard has a valid target
        // after every page change.
        DaneGlobalne.cc.panelPrzyciski.dajPrzyciskAnuluj().grabFocus();
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskNastepny(), (nrStrony < ileStron - 1));
        // Save is enabled only on the last reachable page, so ileStron must already be correct
        // before this runs.
        if (DaneGlobalne.biezacyWniosek != null) {
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), (nrStrony == ileStron - 1));
        }
        PomocnikTooltip.toogleTooltip();
    }

    public void powrot() {
        // Nothing happens unless the container agrees the current page may be closed; the old form
        // is torn down before the previous page is restored so its panels do not stay on the main
        // form.
        if (DaneGlobalne.cc.czyZamknacStrone()) {
            usunStaryWniosek();
            DaneGlobalne.cc.odtworzPoprzedniaStrone();
        }
        PomocnikTooltip.toogleTooltip();
    }

    public void anuluj() {
        // Any exception from pop, such as an empty stack, is swallowed and leaves ekran null,
        // which is handled below as "nothing to return to".
        IEkran ekran = null;
        try {
            ekran = (IEkran) DaneGlobalne.stos.pop();
        } catch (Exception e) {
        }
        // With no previous screen the current form is simply discarded and the window is left
        // without a form.
        if (ekran == null) {
            DaneGlobalne.biezacyWniosek = null;
            usunStaryWniosek();
            return;
        }
        // Clicks every side-panel button labelled "Odśwież" on the panel shown before teardown; a
        // NullPointerException raised in this loop is ignored so the return still proceeds.
        try {
            Component[] kontrolki = DaneGlobalne.cc.panelBoczny.getComponents();
            for (int i = 0; i < kontrolki.length; i++) {
                if (kontrolki[i] instanceof PdButton) {
                    PdButton przycisk = (PdButton) kontrolki[i];
                    if ("Odśwież".equals(przycisk.getText())) {
                        przycisk.doClick();
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        DaneGlobalne.cc.panelInformacyjny.ustawNapis("");
        // Teardown must come before re-attaching: usunStaryWniosek removes the side panel and
        // disables all buttons, and ustawPoprzedniEkran then re-adds the screen and re-enables
        // buttons through inicjalizacjaKlasy.
        usunStaryWniosek();
        ustawPoprzedniEkran(ekran);
        PomocnikTooltip.toogleTooltip();
    }

    /**
     * Re-attaches a popped screen by testing it against each known list/view type in turn; a
     * screen matching none of them is not re-added and the window stays empty.
     */
    public void ustawPoprzedniEkran(IEkran ekran) {
    	if (ekran instanceof KgDokWidokListaWnU) {
	        DaneGlobalne.cc.dodaj((KgDokWidokListaWnU) ekran);
	        inicjalizacjaKlasy();
    	}
    	if (ekran instanceof KgDokWidokListaWnD) {
	        DaneGlobalne.cc.dodaj((KgDokWidokListaWnD) ekran);
	        inicjalizacjaKlasy();
    	}
    	if (ekran instanceof KgDokWidokListaInfD) {
	        DaneGlobalne.cc.dodaj((KgDokWidokListaInfD) ekran);
	        inicjalizacjaKlasy();
    	}
    	if (ekran instanceof KgDokWidokListaInfDR) {
	        DaneGlobalne.cc.dodaj((KgDokWidokListaInfDR) ekran);
	        inicjalizacjaKlasy();
    	}
        // The INFD attachment list also re-enables back and triggers its own refresh; the cast
        // assumes dajBiezacyEkran now returns the screen just added.
        if (ekran instanceof KgDokWidokListaZalacznikowInfD) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaZalacznikowInfD) ekran);
            inicjalizacjaKlasy();
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
            KgDokWidokListaZalacznikowInfD ekr = (KgDokWidokListaZalacznikowInfD) DaneGlobalne.dajBiezacyEkran();
            ekr.dajBtOdswiez().doClick();
        }
        // The WnU attachment list and both attachment preview lists re-enable back but are not
        // refreshed here.
        if (ekran instanceof KgDokWidokListaZalacznikowWnU) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaZalacznikowWnU) ekran);
            inicjalizacjaKlasy();
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
      }
        if (ekran instanceof KgDokWidokPodgladListaZalacznikowInfD) {
            DaneGlobalne.cc.dodaj((KgDokWidokPodgladListaZalacznikowInfD) ekran);
            inicjalizacjaKlasy();
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
      }
      if (ekran instanceof KgDokWidokPodgladListaZalacznikowWnU) {
            DaneGlobalne.cc.dodaj((KgDokWidokPodgladListaZalacznikowWnU) ekran);
            inicjalizacjaKlasy();
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
        }
        if (ekran instanceof KgDokWidokListaKorektInfD) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaKorektInfD) ekran);
            inicjalizacjaKlasy();
    	}
        if (ekran instanceof KgDokWidokListaKorektInfDR) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaKorektInfDR) ekran);
            inicjalizacjaKlasy();
    	}
        if (ekran instanceof KgDokWidokListaKorektWnD) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaKorektWnD) ekran);
            inicjalizacjaKlasy();
    	}
        if (ekran instanceof KgDokWidokListaKorektWnU) {
            DaneGlobalne.cc.dodaj((KgDokWidokListaKorektWnU) ekran);
            inicjalizacjaKlasy();
    	}
    	if (ekran instanceof KgDokWidokWyborZalacznikowInfDDoKorekty) {
	        DaneGlobalne.cc.dodaj((KgDokWidokWyborZalacznikowInfDDoKorekty) ekran);
	        inicjalizacjaKlasy();
    	}
    }

    /**
     * Safe to call when no form is loaded: the page loop runs only while strony is non-null, and
     * nulling the array afterwards makes repeated calls skip it.
     */
    public void usunStaryWniosek() {
        DaneGlobalne.cc.panelInformacyjny.ustawNapis("");
        if (DaneGlobalne.cc.strony != null) {
            for (int i = 0; i < DaneGlobalne.cc.strony.length; i++) {
                DaneGlobalne.formularzGlowny.remove(DaneGlobalne.cc.strony[i]);
            }
            DaneGlobalne.cc.strony = null;
        }
        // Position and count return to 0 so the next form starts on its first page; every wizard
        // button and the date field are disabled until a screen enables them again.
        ileStron = 0;
        nrStrony = 0;
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskNastepny(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPoprzedni(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskAnuluj(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
        DaneGlobalne.cc.usunPanelBoczny();
        // Clearing both the form object and its data is what other methods rely on (e.g.
        // inicjalizacjaKlasy and the save branch check biezacyWniosek for null).
        DaneGlobalne.biezacyWniosek = null;
        DaneGlobalne.daneWniosku = null;
        DaneGlobalne.formularzGlowny.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Next: moves forward one page, possibly two on OPP/OPR forms, and tells the form whether
        // it ended on the last page.
        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskNastepny())) {
            // The read-only OPP view skips validation and instead copies the visible page's values
            // into DaneWniosku before moving on.
            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP && !(DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP)
                    ){
                DaneWniosku dw = null;
                DaneGlobalne.biezacyWniosek.pobierzDaneZeStrony(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
                if (nrStrony < ileStron - 1) {
                    DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                    nrStrony++;
                    DaneGlobalne.cc.strony[nrStrony].setVisible(true);
                    if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP 
                    		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) {
	                    Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                    // The document's type version decides which flag keys are read: versions
	                    // "2", "3" and "4" use zalaczaCzescE and zalaczaOswiadczenie, any other
	                    // value uses zalaczaCzescB and zalaczaCzescC.
	                    IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
	                	IWartoscPola zalaczaCzescB;
	                	IWartoscPola zalaczaCzescC;
	                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) || "4".equals(wersja.dajWartosc())) {
	                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
	                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
	                    }
	                    else {
	                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
	                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC");
	                    }
	                    // For versions 2 to 4, after landing on index 2 or higher with flags "N"
	                    // and "T" the next page is skipped too (e.g. 1 goes to 3); with any other
	                    // flags the count shrinks instead (e.g. ileStron 5 becomes 4), which makes
	                    // next disable one page sooner.
	                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) || "4".equals(wersja.dajWartosc())) {
	                        if (nrStrony > 1) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony++;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron--;
	                        }
	                    	
	                    }
	                    else {
	                        // Other versions apply the same rule from index 1 onwards instead of
	                        // index 2.
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony++;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron--;
	                        }
	                    }
                    }
                    DaneGlobalne.cc.strony[nrStrony].repaint();
                }
                // Buttons are recomputed after the move so save and next reflect any change made
                // to ileStron above.
                inicjalizacjaKlasy();
                
            } else {
                // Every other screen must pass validation of the visible page; with errors a
                // report dialog is shown and the page does not change.
                ArrayList bledy = PomocnikWalidacji.walidujStrone(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
                if (bledy.size() != 0) {
                    RaportBledow raport = new RaportBledow(DaneGlobalne.ramkaAppleta, "Błędy w formularzu", bledy.toArray(), "");
                    raport.setVisible(true);

                } else {
                    if (nrStrony < ileStron - 1) {
                        DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                        nrStrony++;
                        DaneGlobalne.cc.strony[nrStrony].setVisible(true);
                        // On reaching the second-to-last page (e.g. index 2 when ileStron is 4)
                        // INFDR and INFUR forms compute their summary values before the last page
                        // is shown.
                        if (nrStrony == ileStron - 2) {
                            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfDR) ((KgDokFormularzInfDR) DaneGlobalne.dajBiezacyEkran()).ustawWartosciINFRD();
                            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfUR) ((KgDokFormularzInfUR) DaneGlobalne.dajBiezacyEkran()).ustawWartosciINFRD();
                        }
                        // The OPP form uses the newer keys for versions 2 and 3 and whenever a
                        // value is stored under zalaczaCzescE, so the presence of that key, not
                        // the version number, selects them otherwise; skip or shrink then applies
                        // from index 2.
                        if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP
                        		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) {
	                        Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                        IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
	                        wersja.dajWartosc();
	                    	IWartoscPola testData = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
	                    	IWartoscPola zalaczaCzescB;
	                    	IWartoscPola zalaczaCzescC;
		                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) 
		                    		|| testData!= null){
		                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
		                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
		                    }
		                    else {
		                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
		                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC");
		                    }
	                        if (nrStrony > 1) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony++;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron--;
	                        }
                        }
                       // OPR attachments always read zalaczaCzescD and zalaczaOswiadczenie; with
                       // "N" and "T" the next page is skipped, otherwise ileStron drops by one,
                       // from index 1 onwards.
                       if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPR
                        		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPR) {
	                        Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                        IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
	                        wersja.dajWartosc();
	                    	IWartoscPola testData = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
	                        IWartoscPola zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
	                        IWartoscPola zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony++;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron--;
	                        }
                        }
                        // On the final reachable page the INFDR/INFUR summary panel is made
                        // visible.
                        if (nrStrony == ileStron - 1) {
                            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfDR) ((KgDokFormularzInfDR) DaneGlobalne.dajBiezacyEkran()).panelINFDR.setVisible(true);
                            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfUR) ((KgDokFormularzInfUR) DaneGlobalne.dajBiezacyEkran()).panelINFUR.setVisible(true);
                        }
                        DaneGlobalne.cc.strony[nrStrony].repaint();
                    }
                    inicjalizacjaKlasy();
            	}
            }
            // Runs for both branches, including after a failed validation, so the form is told
            // about its last-page state even when the page did not change.
            DaneGlobalne.biezacyWniosek.zmianaStrony(nrStrony == ileStron - 1);
        }

        // Previous: mirror of next, stepping back and undoing the page skip or count reduction
        // that next applied.
        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPoprzedni())) {
            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP && !(DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP)
                    ){
                DaneWniosku dw = null;
                // As in next, the read-only OPP view stores the visible page's values instead of
                // validating them.
                DaneGlobalne.biezacyWniosek.pobierzDaneZeStrony(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
                if (nrStrony > 0) {
                    DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                    nrStrony--;
                    DaneGlobalne.cc.strony[nrStrony].setVisible(true);
                    if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP 
                    		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) {
	                    Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                    IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
	                	IWartoscPola zalaczaCzescB;
	                	IWartoscPola zalaczaCzescC;
	                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) || "4".equals(wersja.dajWartosc())) {
	                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
	                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
	                    }
	                    else {
	                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
	                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC");
	                    }
	                    // Going back over the conditional page: with "N" and "T" an extra page is
	                    // stepped over (e.g. 3 goes to 1), otherwise ileStron is incremented to
	                    // restore the page that next removed.
	                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) || "4".equals(wersja.dajWartosc())) {
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony--;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron++;
	                        }
	                    }
	                    else {
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony--;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron++;
	                        }
	                        else ileStron++;
	                    }
                    }
                    DaneGlobalne.cc.strony[nrStrony].repaint();
                } else if (nrStrony > 0 && nrStrony != ileStron - 1) {
                    DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                    nrStrony--;
                    DaneGlobalne.cc.strony[nrStrony].repaint();
                }
                inicjalizacjaKlasy();
                DaneGlobalne.biezacyWniosek.zmianaStrony(nrStrony == ileStron - 1);
                
            } else {
                // Leaving a page backwards also requires it to validate, so invalid input blocks
                // both directions.
                ArrayList bledy = PomocnikWalidacji.walidujStrone(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
                if (bledy.size() != 0) {
                    RaportBledow raport = new RaportBledow(DaneGlobalne.ramkaAppleta, "Błędy w formularzu", bledy.toArray(), "");
                    raport.setVisible(true);

                } else {
                    if (nrStrony > 0) {
                        DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                        nrStrony--;
                        DaneGlobalne.cc.strony[nrStrony].setVisible(true);
                        // The INFDR summary panel is hidden again once the user is not on the last
                        // reachable page.
                        if (nrStrony != ileStron - 1) {
                            if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfDR) ((KgDokFormularzInfDR) DaneGlobalne.dajBiezacyEkran()).panelINFDR
                                    .setVisible(false);
                        }
                        if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP
                        		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) {
	                        Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                        // OPP form uses the same version-dependent keys as in Next.
	                        IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
	                    	IWartoscPola testData = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
	                    	IWartoscPola zalaczaCzescB;
	                    	IWartoscPola zalaczaCzescC;
		                    if ("2".equals(wersja.dajWartosc()) || "3".equals(wersja.dajWartosc()) 
		                    		|| testData!= null){
		                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
		                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
		                    }
		                    else {
		                        zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB");
		                        zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC");
		                    }
	                        // OPP applies its back-step from index 1 here, while in the next
	                        // branch the forward step starts at index 2.
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony--;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron++;
	                        }
                        }
                        // OPR mirrors its next rule with the D and Oswiadczenie flags; reaching
                        // index 0 also increments ileStron.
                        if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPR
                        		|| DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPR) {
	                        Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
	                        IWartoscPola zalaczaCzescB = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
	                        IWartoscPola zalaczaCzescC = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
	                        if (nrStrony > 0) {
	                            if (("N".equals(zalaczaCzescB.dajWartosc()) && "T".equals(zalaczaCzescC.dajWartosc()))) {
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(false);
	                                nrStrony--;
	                                DaneGlobalne.cc.strony[nrStrony].setVisible(true);
	                            }
	                            else ileStron++;
	                        }
	                        else ileStron++;
                        }
                        DaneGlobalne.cc.strony[nrStrony].repaint();
                    } else if (nrStrony > 0 && nrStrony != ileStron - 1) {
                        DaneGlobalne.cc.strony[nrStrony].setVisible(false);
                        nrStrony--;
                        if (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzInfDR) ((KgDokFormularzInfDR) DaneGlobalne.dajBiezacyEkran()).panelINFDR.setVisible(false);
                        DaneGlobalne.cc.strony[nrStrony].repaint();
                    }
                    // Unlike next, buttons and the form's last-page notification are updated only
                    // after validation succeeds.
                    inicjalizacjaKlasy();
                    DaneGlobalne.biezacyWniosek.zmianaStrony(nrStrony == ileStron - 1);
        		}
            }
        }

        // Save: handles the configuration screen, an ordinary form, or the settings screen,
        // depending on what is loaded.
        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz())) {
            if (DaneGlobalne.biezacyWniosek != null) {
            	// The configuration screen is recognised by its prefix and saves employer
            	// parameters rather than a document.
            	if (DaneGlobalne.biezacyWniosek.dajPrefix().equals("ekrankonfiguracji")) {
                    ArrayList bledy = PomocnikWalidacji.walidujStrone(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
                    if (bledy.size() != 0) {
                        RaportBledow raport = new RaportBledow(DaneGlobalne.ramkaAppleta, "Błędy w formularzu", bledy.toArray(), "");
                        raport.setVisible(true);

                    }
                    else {
                	    // Without a loaded parameter document there is nowhere to write, so the
                	    // user is told and nothing is saved.
                	    if (DaneGlobalne.parametryPrac.dajDokument() == null) {
                	        DaneGlobalne.dajKomDlg().pokaz("Zapis niemożliwy.\nBrak pliku parametry.xml na dysku.", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                	        return;
                	    }
	                    // Walks every control on all pages; each field value is written to the
	                    // parameters under its xpath and then read back into the control, so the
	                    // screen shows what was stored.
	                    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
	
	                        @Override
	                        public void wywolaj(IWolacz iw) {
	                            if (!(iw instanceof IWartoscPola)) return;
	                            IWartoscPola iww = (IWartoscPola) iw;
	                            DaneGlobalne.parametryPrac.ustawParametr(iww.dajXpath(), iww.dajWartosc());
	                            iww.ustawWartosc(DaneGlobalne.parametryPrac.dajParametr(iww.dajXpath()));
	                        }
	
	                    }, DaneGlobalne.cc.strony);
	                    // Persists the parameters under the name "danePracodawcy", closes the
	                    // configuration form and logs the file location.
	                    DaneGlobalne.parametryPrac.zapiszParametry("danePracodawcy");
	                    usunStaryWniosek();
	                    DaneGlobalne.dajLogBld().dodajBlad("Adres lokalizacji pliku danepracodawcy.xml : " + DaneGlobalne.BASE_DIR + "danePracodawcy.xml", 1, null);
                    }
            	}
            	else if (zapiszWniosek()){
        			try {        				
        				DaneGlobalne.biezacyWniosek.zachowajWniosek();
        				DaneGlobalne.biezacyWniosek.poZachowaniu();
        			}
            		catch (EBrakMozliwosciZapisu ex){
            			// A save failure is shown and logged only when the exception asks for a
            			// dialog; otherwise it is dropped without feedback.
            			if (ex.czyDialog()) { 
        	                DaneGlobalne.dajKomDlg().pokazZTytulem(ex.getMessage(), "Brak możliwości zapisu", KomunikatDlg.BLAD, DaneGlobalne.ramkaAppleta);
        	                DaneGlobalne.dajLogBld().dodajBlad("Brak możliwości zapisu", 0, null);
        				}
            		}
            	}	
            			
            } else if (DaneGlobalne.ekranUstawien != null) {
                if (DaneGlobalne.ekranUstawien.zapiszUstawienia()) {
                    anuluj();
                    DaneGlobalne.ekranUstawien = null;
                }
            } else  { anuluj(); }
        }

        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskAnuluj())) {
            // Cancel lets the current screen decide how to close; only with no current screen does
            // the generic anuluj run.
            if (DaneGlobalne.dajBiezacyEkran() != null) DaneGlobalne.dajBiezacyEkran().akcjaAnuluj();
            else anuluj();
        }

        // Back and OK share the same close-if-allowed path.
        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot())) {
            powrot();
        }

        if (actionEvent.getSource().equals(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK())) {
            powrot();
        }

        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuINFD.menuWybierzNowyInfD)) {
            // A new INFD form requires employer data from the configuration screen; otherwise only
            // an error dialog is shown.
            if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
            } else {
                new KgDokFormularzInfD();
            }
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuINFD.menuWybierzListaInfD)) {
            // Switching to a list first tears down any open form so its pages and button states do
            // not carry over.
            usunStaryWniosek();
            DaneGlobalne.cc.dodaj(new KgDokWidokListaInfD());
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzListaWnD)) {
            usunStaryWniosek();
            DaneGlobalne.cc.dodaj(new KgDokWidokListaWnD());
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuWND.menuWybierzNowyWnD)) {
            // Creating WnD and WnU documents is delegated to static helpers on the list classes.
            KgDokWidokListaWnD.nowyWniosekWnd();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuWNU.menuWybierzListaWnU)) {
            usunStaryWniosek();
            DaneGlobalne.cc.dodaj(new KgDokWidokListaWnU());
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuWNU.menuWybierzNowyWnU)) {
            KgDokWidokListaWnU.nowyWniosekWnu1lub2();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuINFDR.menuWybierzListaInfDR)) {
            usunStaryWniosek();
            DaneGlobalne.cc.dodaj(new KgDokWidokListaInfDR());
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuINFDR.menuWybierzNowyInfDR)) {
            // The suggested year is the year one year before the current clock time, formatted as
            // four digits.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        	final Calendar gc = GregorianCalendar.getInstance();
            gc.add(Calendar.YEAR, -1);
        	final String rokPocz = dateFormat.format(gc.getTime());
            // The string the user enters is passed on unchecked; the boolean argument is true for
            // INFDR and false for INFUR, and each passes its own document type.
            final String rokDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj rok, którego informacja dotyczy (format RRRR)", "Wybór roku informacji", DaneGlobalne.formularzGlowny, rokPocz);
            KgDokWidokListaInfDR.nowyInfdr(true, WniosekINFDR3.dajTypWniosku(), rokDocelowy);
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuINFDR.menuWybierzNowyInfUR)) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        	final Calendar gc = GregorianCalendar.getInstance();
            gc.add(Calendar.YEAR, -1);
        	final String rokPocz = dateFormat.format(gc.getTime());
            final String rokDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj rok, którego informacja dotyczy (format RRRR)", "Wybór roku informacji", DaneGlobalne.formularzGlowny, rokPocz);
            KgDokWidokListaInfDR.nowyInfdr(false, WniosekINFUR.dajTypWniosku(), rokDocelowy);

        } 
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuUstawienia.menuPrzeindeksowanie)) {
            
            przebudowanieIndeksu = true;
            // On confirmation the current screen is closed before the index is rebuilt, so no
            // screen is open during reindexing.
            if (DaneGlobalne.dajKomDlg().potwierdz("Czy wykonać przebudowanie pliku indeksu?", "Pytanie", DaneGlobalne.formularzGlowny)) {
                anuluj();
                PomocnikIndeksowania.dajInstancje().przeindeksowanie();
                przebudowanieIndeksu = false;
            }
            
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuUstawienia.menuZaawansowane)) {
            // Settings and configuration screens are constructed here and buttons refreshed right
            // after.
            new EkranUstawien();
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuUstawienia.menuEkranKonfiguracji)) {
            new EkranKonfiguracji();
            inicjalizacjaKlasy();
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuUstawienia.menuPolaczenia)) {
            // Opens the connection test with the applet frame as its owner.
            new TestPolaczenia(DaneGlobalne.ramkaAppleta);
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuImport.menuImportZPliku)) {
            // Import needs the same employer-data check as creating an INFD form.
            if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
            } else {
                new EkranImport();
                inicjalizacjaKlasy();
            }
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuPlik.menuKoniec)) {
            // Exits the JVM with status 0 without asking about unsaved data.
            System.exit(0);
        }
        if (actionEvent.getSource().equals(DaneGlobalne.cc.menuGlowne.menuPomoc.menuOProgramie)) {
            String napis = "Wersja: "+ WersjaGK.dajWersjeLokalna();
            String tytul = "O programie";
            Object[] opcje = { "OK"} ;
            // With a non-null options array Swing shows only the single "OK" choice, so the
            // YES_NO_OPTION type has no visible effect.
            JOptionPane.showOptionDialog(DaneGlobalne.formularzGlowny,
                                napis,
                                tytul,
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                opcje,
                                null); 
        }
    }

    /**
     * Loads the pages of the current form's template starting at page 0 for the given reporting
     * period; with no current form it does nothing. A format error is only logged and leaves the
     * buttons unchanged.
     */
    public void wczytajDefinicjeWniosku(String okresSpr) {
        if (DaneGlobalne.biezacyWniosek == null) {
            return;
        }
        try {
            DaneGlobalne.cc.wczytajWniosek(DaneGlobalne.biezacyWniosek.podajNazweSzablonu(), 0, okresSpr);
            inicjalizacjaKlasy();
        } catch (EFormatWniosku e) {
            DaneGlobalne.dajLogBld().dodajBlad("wczytajDefinicjeWniosku", 1, e);
        }
    }

    public static void zamknijRaportBledow() {

    }

    
    /**
     * Returns true when the form may be stored: the visible page must validate, and any
     * extra-check problems must be accepted by the user. A validation error shows the report and
     * returns false.
     */
    public boolean zapiszWniosek() {
        ArrayList bledy = PomocnikWalidacji.walidujStrone(DaneGlobalne.cc.strony[nrStrony], DaneGlobalne.daneWniosku);
        if (bledy.size() != 0) {
            RaportBledow raport = new RaportBledow(DaneGlobalne.ramkaAppleta, "Błędy w formularzu", bledy.toArray(), "");
            raport.setVisible(true);
        }
        else {
            //Walidacja dodatkowa formularza
        	if (PomocnikWalidacji.czyDodatkowaWalidacja(DaneGlobalne.biezacyWniosek.dajPrefixJezeliToTenTyp(5))) {
                String nextLine = "\n";
                String komunikat = "W ZAŁĄCZNIKU WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :" + nextLine + nextLine;
                boolean czyOk = true;
                Hashtable dane = DaneGlobalne.daneWniosku.dajDane();
                // These values are read straight from the data table as strings, and absent keys
                // give null.
                String polePESEL = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
                String poleNIP = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
                String plec =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");
                String dofinansowaniePubliczne =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
            	// infdp5 checks working-time totals and flags a marked public-aid option,
            	// referring to its own item numbers.
            	if ("infdp5".equals(DaneGlobalne.biezacyWniosek.dajPrefix())) {

        				if (! PomocnikWalidacji.walidujWymiarCzasuPracy(dane)) {
        					komunikat += "  - Suma przeciętnych miesięcznych wymiarów czasu pracy z poz. 21 do 32 jest większa niż liczba wynikająca z daty zatrudnienia pracownika." + nextLine;
        					czyOk=false;
        				}
        				if (PomocnikWalidacji.czyZaznaczonoDofPubliczne(dofinansowaniePubliczne)) {
        					komunikat += "  - Zaznaczono pozycję 34.2 wskazującą, że dofinansowanie nie stanowi pomocy publicznej. Pozycję tą zaznacza wyłącznie wnioskodawca\n"+
        								 "    nie wykonujący działalności gospodarczej, w rozumieniu przepisów o postępowaniu w sprawach dotyczących pomocy publicznej."+ nextLine;
        					czyOk=false;
        				}
            	}
            	// infdp6, infdp7 and infdp8 share a different working-time check and the same
            	// public-aid check, with item numbers matching their layout.
            	if ("infdp6".equals(DaneGlobalne.biezacyWniosek.dajPrefix())
            			|| "infdp7".equals(DaneGlobalne.biezacyWniosek.dajPrefix()) 
            				|| "infdp8".equals(DaneGlobalne.biezacyWniosek.dajPrefix())) {
        			if (! PomocnikWalidacji.walidujWymiarCzasuPracyInfdp6(dane)) {
    					komunikat += "  - Suma przeciętnych miesięcznych wymiarów czasu pracy z poz. 21 do 26 i od 33 do 38  jest większa niż liczba wynikająca z daty zatrudnienia pracownika" + nextLine;
    					czyOk=false;
    				}
        			if (PomocnikWalidacji.czyZaznaczonoDofPubliczne(dofinansowaniePubliczne)) {
    					komunikat += "  - Zaznaczono pozycję 46.2 wskazującą, że dofinansowanie nie stanowi pomocy publicznej. Pozycję tę zaznacza wyłącznie wnioskodawca\n"+
    								 "    nie wykonujący działalności gospodarczej, w rozumieniu przepisów o postępowaniu w sprawach dotyczących pomocy publicznej. "+ nextLine;
    					czyOk=false;
    				}
            	}
        		// NIP is checked only on INFDP-type forms (non-empty prefix for that type) and
        		// only when a NIP was entered.
        		if (! "".equals(DaneGlobalne.biezacyWniosek.dajPrefixJezeliToTenTyp(WniosekINFDP.dajTypWniosku()))) {
	            	if (poleNIP != null && ! "".equals(poleNIP) && ! PomocnikWalidacji.walidujSumeKontrolnaNIP(poleNIP)) {
	            		komunikat += "  - Błędny numer NIP"+nextLine;
	            		czyOk = false;
	            	}
        		}
            	// PESEL is checked on every form that reaches the extra checks, even when empty or
            	// missing.
            	if (! PomocnikWalidacji.walidujSumeKontrolnaPESEL(polePESEL)) {
            		komunikat += "  - Błędny numer PESEL"+nextLine;
            		czyOk = false;
            	}
            	// The gender digit of PESEL is compared only when a gender was entered.
            	if (plec != null && ! "".equals(plec) && ! PomocnikWalidacji.walidujPESELPlec(polePESEL,plec)) {
            		komunikat += "  - płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu"+nextLine;
            		czyOk = false;
            	}
            	
                // All problems are collected into one message; the user may still save, and an
                // accepted override is logged with the full text.
                if ( !czyOk ) {
               		komunikat += nextLine+"Czy mimo wszystko zapisać załącznik?";
                    if (DaneGlobalne.dajKomDlg().potwierdz(komunikat, "Pytanie", DaneGlobalne.formularzGlowny)) {
                    	DaneGlobalne.dajLogBld().loguj(komunikat+nextLine+"Czy mimo wszystko zapisać załącznik?" + true);
                    	return true;
                    }
                    else return false;
                }
                else return true;
			}
        	else return true;
        }
		// Reached only when the visible page failed validation.
		return false;
    }

}
