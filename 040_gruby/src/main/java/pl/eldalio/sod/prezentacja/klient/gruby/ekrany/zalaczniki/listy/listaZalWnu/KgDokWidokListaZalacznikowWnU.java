/*
 * Swing screen that lists the attachments of one WN-U application and acts on the selected row:
 * preview, edit, delete, print and renumber, plus creating new INF-U-P, INF-U-G or WN-U part II
 * attachments. The parent document id arrives as a String input parameter, read through
 * pozyskajParametry. Each action that opens another screen first pushes the current screen onto
 * DaneGlobalne.stos, then builds an AbsZalacznik view or form and calls
 * DaneGlobalne.eh.inicjalizacjaKlasy. Preview and edit also register a page through dodajStrone,
 * whose odtworzEkran rebuilds this list with the same parent id, type version and PESEL text. The
 * three add handlers share one index scan that derives the reporting period and the information
 * kind, 'K' or 'Z', from the parent WN-U entry, and they write that kind into the new form's
 * rodzajInformacji field.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.KgDokFormularzZalacznikUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.KgDokWidokZalacznikUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.KgDokFormularzZalacznikUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.KgDokWidokZalacznikUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.KgDokFormularzZalacznikUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.KgDokWidokZalacznikUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokFormularzZalacznikUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLOpcjePrzenumerowania;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikPrzenumerowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * The buttons are created with the instance, before the constructor body lays them out and
 * attaches listeners. The table, the PESEL field, DL, znajdzWnioski and dajParametryWejsciowe used
 * below are inherited from the superclass.
 */
public class KgDokWidokListaZalacznikowWnU extends AbsKgDokWidokPodgladListaZalacznikowWnU {

    /**
     * Each button is referenced both by its listener and by a public getter, so callers get the
     * same instances the constructor wired up.
     */
    private PdButton btSzczegoly = new PdButton("Szczegóły");
    private PdButton btDodajInfUP = new PdButton("Dodaj INF-U-P");
    /**
     * Labelled WN-U part II but tied to WniosekINFUZ and KgDokFormularzZalacznikUZ. Its getter is
     * dajBtDodajWnuII, and table rows of this kind carry the type 'WNU-II'. The HTML label centres
     * the text, as on the renumber button.
     */
    private PdButton btDodajInfUZ = new PdButton("<html><center>Dodaj WNU część II</center></html>");
    private PdButton btDodajInfUG = new PdButton("Dodaj INF-U-G");
    private PdButton btEdycja = new PdButton("Edycja");
    private PdButton btUsun = new PdButton("Usuń");
    private PdButton btPrzenumeruj = new PdButton("<html><center>Przenumeruj INF-U-P</center></html>");
    private PdButton btDrukuj = new PdButton("Drukuj");
    private PdButton btDrukujPlik = new PdButton("Drukuj do pliku");

    public PdButton dajBtDodajInfUG() {
        return btDodajInfUG;
    }

    public PdButton dajBtDodajInfUP() {
        return btDodajInfUP;
    }

    public PdButton dajBtDodajWnuII() {
        return btDodajInfUZ;
    }

    public PdButton dajBtDrukuj() {
        return btDrukuj;
    }

    public PdButton dajBtDrukujPlik() {
        return btDrukujPlik;
    }

    public PdButton dajBtEdycja() {
        return btEdycja;
    }

    public PdButton dajBtPrzenumeruj() {
        return btPrzenumeruj;
    }

    public PdButton dajBtSzczegoly() {
        return btSzczegoly;
    }

    public PdButton dajBtUsun() {
        return btUsun;
    }

    /**
     * A value of 2 gives eight buttons without INF-U-G. Any other value gives all nine, with
     * INF-U-G placed after the WN-U part II button. When the screen is rebuilt, dodajStrone passes
     * PomocnikWniosku.dajNumerWersjiTypu of the parent id as this value.
     */
    public KgDokWidokListaZalacznikowWnU(int numerWersjiTypu) 
    {
        PdButton[] przyciski = null;
        if (numerWersjiTypu == 2) 
        {
            przyciski = new PdButton[]{btSzczegoly,btDodajInfUP,btDodajInfUZ,btEdycja,btUsun,btPrzenumeruj,btDrukuj,btDrukujPlik};
        } else {

            przyciski = new PdButton[]{btSzczegoly,btDodajInfUP,btDodajInfUZ,btDodajInfUG,btEdycja,btUsun,btPrzenumeruj,btDrukuj,btDrukujPlik};

        }
        // The helper receives the buttons in array order. The numeric arguments, including DL from
        // the superclass, are passed through as they stand.
        new PomocnikEkranu().dodajPrzyciski(this, 100, 500, 370+DL, 120, 35, przyciski);

        // Opens a read-only view of the selected row. With no selection nothing happens; otherwise
        // the current screen is pushed onto DaneGlobalne.stos before the view is built.
        btSzczegoly.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e) {
                // dajWybranyWiersz gives null when no row is selected, and every row-based handler
                // returns early in that case.
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                AbsZalacznik az = null;
                try {
                    // The four checks are independent ifs on exact type strings, so a type
                    // matching none leaves az null. wersjaWniosku is parsed as a decimal int; for
                    // example, a row with wersjaWniosku "3" opens version 3 of the view.
                    if ("INF-U-P".equals(wiersz.typ)) {
                        az = new KgDokWidokZalacznikUP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("WNU-II".equals(wiersz.typ)) {
                        az = new KgDokWidokZalacznikUZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("INF-U-G".equals(wiersz.typ)) {
                        az = new KgDokWidokZalacznikUG(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("INF-U-A".equals(wiersz.typ)) {
                        az = new KgDokWidokZalacznikUA(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                } catch (ENiewaznyIndeks e1) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                if (az == null) {
                    return;
                }

                // Handler initialization runs before podglad. dodajStrone comes last, so the page
                // for returning to this list is registered after the view is shown.
                DaneGlobalne.eh.inicjalizacjaKlasy();
                az.podglad();
                dodajStrone();
            }
        });
        // Opens an editable form for the selected attachment. Unlike preview, it first requires
        // the parent id parameter. Rows flagged podpisany are refused with a dialog and an
        // error-log entry, before anything is pushed.
        btEdycja.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final String s_par = pozyskajParametry();
                if (s_par == null) {
                    return;
                }
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }
                if (wiersz.podpisany) {
                    DaneGlobalne.dajKomDlg().pokaz("Nie można edytować załączników, które zostały już wysłane.", JOptionPane.ERROR_MESSAGE, DaneGlobalne.ramkaAppleta);
                    DaneGlobalne.dajLogBld().dodajBlad("Nie można edytować załączników, które zostały już wysłane.", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }


                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                AbsZalacznik az = null;
                try {
                    if ("INF-U-P".equals(wiersz.typ)) {
                        az = new KgDokFormularzZalacznikUP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("WNU-II".equals(wiersz.typ)) {
                        az = new KgDokFormularzZalacznikUZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("INF-U-G".equals(wiersz.typ)) {
                        az = new KgDokFormularzZalacznikUG(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                    if ("INF-U-A".equals(wiersz.typ)) {
                        az = new KgDokFormularzZalacznikUA(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                    }
                } catch (ENiewaznyIndeks e1) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                if (az == null) {
                    return;
                }

                // The form receives the same parent id as its input parameter. dodajStrone then
                // records this list before eh.inicjalizacjaKlasy, the reverse of the preview
                // handler's order.
                az.ustawParametryWejsciowe(new IParametry() {

                    @Override
                    public Object dajParametry() {
                        return s_par;
                    }
                });
                dodajStrone();
                DaneGlobalne.eh.inicjalizacjaKlasy();


            }
        });
        // Creates a new INF-U-P for the parent. Employer data must be complete, and the
        // beneficiary must be an employer or a business-running beneficiary; otherwise a warning
        // or error is shown and the screen is not pushed.
        btDodajInfUP.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                    String napis = "Uzupełnij dane pracodawcy w ekranie konfiguracji";
                    String tytul = "Brak wymaganych danych";
                    Object[] opcje = { "OK" };
                    // Because an options array with one OK entry is given, Swing shows only that
                    // button, whatever the YES_NO option type says.
                    JOptionPane.showOptionDialog(
                    DaneGlobalne.formularzGlowny,
                    napis,
                    tytul,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    opcje,
                    null);
                    return;
                }

                // The check passes if either beneficiary kind matches; for example, an employer
                // beneficiary that is not a business still gets the form.
                if (!PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca() && !PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
                    DaneGlobalne.dajKomDlg().pokaz("Dokument INF-U-P jest dostępny tylko dla beneficjenta typu 'Niepełnosprawny prowadzący działalność gospodarczą' lub 'Pracodawca'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Dokument INF-U-P jest dostępny tylko dla beneficjenta typu 'Niepełnosprawny prowadzący działalność gospodarczą' lub 'Pracodawca'", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                final String s_par = pozyskajParametry();
                if (s_par == null) {
                    return;
                }


                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                // The one-element arrays let the anonymous callbacks below write okres and rodzaj
                // back into this method, since captured locals must be effectively final.
                final String idDokumentuNad = s_par;
                final String[] okres = {null};
                final String[] rodzaj = {null};
                // Entries whose type WniosekWNU does not recognise are skipped. For the entry
                // whose id equals the parent id, the callback stores the reporting period and
                // returns false; every other entry returns true. The kind is 'K' when that entry
                // has its own parent id or has the WN-U correction type, otherwise 'Z'. For
                // example, a root entry of a non-correction type yields 'Z'.
                PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

                    WniosekWNU wnu = new WniosekWNU();
                    @Override
                    public boolean znajdzPlik(DaneIndeksowe di) {
                        if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                            return true;
                        }
                        if(idDokumentuNad.equals(di.dajIdDokumentu())){
                            okres[0] = di.dajOkresSpr();
                            if(di.dajIdDokumentuNad() != null){
                                rodzaj[0] = "K";
                            }
                            else{
                                if(di.dajTyp() == WniosekWNU.dajTypKorekty()){
                                    rodzaj[0] = "K";
                                }
                                else{
                                    rodzaj[0] = "Z";
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });
                

                // If no WN-U entry matched, rodzaj[0] and okres[0] are still null here and reach
                // dajNumerWersji as null. The first known INF-U-P type selects which form version
                // is computed.
                int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUP.dajZnaneTypy()[0], rodzaj[0], okres[0]);


                // The form gets the parent id, false, and the version just computed.
                AbsZalacznik az = new KgDokFormularzZalacznikUP(s_par,false,wersja);
                az.ustawParametryWejsciowe(new IParametry() {

                    @Override
                    public Object dajParametry() {
                        return s_par;
                    }
                });
                // Walks the controls of DaneGlobalne.cc.strony and sets only the IWartoscPola
                // bound to the rodzajInformacji XPath to the derived kind; other controls are
                // ignored. This runs before eh.inicjalizacjaKlasy. Unlike preview and edit, no
                // return page is registered through dodajStrone.
                PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                    @Override
                    public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }
                        IWartoscPola iww = (IWartoscPola) iw;
                        if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji".equals(iww.dajXpath())) {
                            iww.ustawWartosc(rodzaj[0]);
                        }

                    }
                },DaneGlobalne.cc.strony);
                DaneGlobalne.eh.inicjalizacjaKlasy();
            }
        });
        // Variant of the INF-U-P flow with a stricter check: only business-running beneficiaries
        // qualify. Missing employer data is reported with the message dialog plus the error log,
        // rather than an option dialog.
        btDodajInfUG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                    DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                if (!PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
                    DaneGlobalne.dajKomDlg().pokaz("Dokument INF-U-G jest dostępny tylko dla beneficjenta typu 'Niepełnosprawny prowadzący działalność gospodarczą' ", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Dokument INF-U-G jest dostępny tylko dla beneficjenta typu 'Niepełnosprawny prowadzący działalność gospodarczą' ", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                final String s_par = pozyskajParametry();

                if (s_par == null) {
                    return;
                }

                final String idDokumentuNad = s_par;
                // The type version returned here is discarded; only dajNumerWersji below feeds the
                // form.
                PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);

                // Only one INF-U-G may exist per parent. The refusal is shown but not logged, and
                // it comes before the screen is pushed.
                if (PomocnikWniosku.saZalacznikTypu(idDokumentuNad, new WniosekINFUG())) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik INF-U-G", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    return;
                }

                // From here the steps match the INF-U-P handler: the same index scan, a version
                // from the first known INF-U-G type, a form built with false and that version, and
                // the rodzajInformacji field filled with the derived kind.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                final String[] okres = {null};
                final String[] rodzaj = {null};
                PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie()
                {

                    WniosekWNU wnu = new WniosekWNU();
                    @Override
                    public boolean znajdzPlik(DaneIndeksowe di) {
                        if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                            return true;
                        }
                        if(idDokumentuNad.equals(di.dajIdDokumentu())){
                            okres[0] = di.dajOkresSpr();
                            if(di.dajIdDokumentuNad() != null){
                                rodzaj[0] = "K";
                            }
                            else{
                                if(di.dajTyp() == WniosekWNU.dajTypKorekty()){
                                    rodzaj[0] = "K";
                                }
                                else{
                                    rodzaj[0] = "Z";
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });





                int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUG.dajZnaneTypy()[0], rodzaj[0], okres[0]);

                AbsZalacznik az = new KgDokFormularzZalacznikUG(s_par,false,wersja);

                az.ustawParametryWejsciowe(new IParametry() {

                    @Override
                    public Object dajParametry() {
                        return s_par;
                    }
                });


				// WRZUCA DO EKRANU RODZAJ INFORMACJI
                PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                    @Override
                    public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }
                        IWartoscPola iww = (IWartoscPola) iw;
                        if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji".equals(iww.dajXpath())) {
                            iww.ustawWartosc(rodzaj[0]);
                        }

                    }
                },DaneGlobalne.cc.strony);
                DaneGlobalne.eh.inicjalizacjaKlasy();
            }
        });
        // No beneficiary-type check here, only employer data and the rule that a parent may have
        // one WniosekINFUZ attachment at most.
        btDodajInfUZ.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!PomocnikKonfiguracji.sprawdzDanePracodawcy()) {
                    DaneGlobalne.dajKomDlg().pokaz("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Brak wymaganych danych:\nUzupełnij dane pracodawcy w ekranie konfiguracji", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                final String s_par = pozyskajParametry();
                if (s_par == null) {
                    return;
                }
                final String idDokumentuNad = s_par;
                if (PomocnikWniosku.saZalacznikTypu(idDokumentuNad, new WniosekINFUZ())) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas tworzenia załącznika:\nMożna dodać tylko jeden załącznik WN-U część II", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    return;
                }




                // Same period and kind derivation as the other add handlers, with the version
                // taken from the first known INF-U-Z type.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                final String[] okres = {null};
                final String[] rodzaj = {null};
                PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

                    WniosekWNU wnu = new WniosekWNU();
                    @Override
                    public boolean znajdzPlik(DaneIndeksowe di) {
                        if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                            return true;
                        }
                        if(idDokumentuNad.equals(di.dajIdDokumentu())){
                            okres[0] = di.dajOkresSpr();
                            if(di.dajIdDokumentuNad() != null){
                                rodzaj[0] = "K";
                            }
                            else{
                                if(di.dajTyp() == WniosekWNU.dajTypKorekty()){
                                    rodzaj[0] = "K";
                                }
                                else{
                                    rodzaj[0] = "Z";
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });
                int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFUZ.dajZnaneTypy()[0], rodzaj[0], okres[0]);

                AbsZalacznik az = new KgDokFormularzZalacznikUZ(s_par,false,wersja);
                az.ustawParametryWejsciowe(new IParametry() {

                    @Override
                    public Object dajParametry() {
                        return s_par;
                    }
                });

				// WRZUCA DO EKRANU RODZAJ INFORMACJI
                PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                    @Override
                    public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }
                        IWartoscPola iww = (IWartoscPola) iw;
                        if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji".equals(iww.dajXpath())) {
                            iww.ustawWartosc(rodzaj[0]);
                        }

                    }
                },DaneGlobalne.cc.strony);

                DaneGlobalne.eh.inicjalizacjaKlasy();
            }
        });
        // Deletes the selected attachment's file and then its index entry. A sent row or a
        // declined confirmation stops the handler before anything is touched.
        btUsun.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }
                if (wiersz.podpisany) {
                    DaneGlobalne.dajKomDlg().pokaz("Nie można usunąć załączników, które zostały już wysłane.", JOptionPane.ERROR_MESSAGE, DaneGlobalne.ramkaAppleta);
                    DaneGlobalne.dajLogBld().dodajBlad("Nie można usunąć załączników, które zostały już wysłane." + wiersz.plik, JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                if (DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny) == false) {
                    return;
                }
                
                // The file goes first. If File.delete returns false, the index entry stays in
                // place and the error is logged with the file path.
                if(!new File(wiersz.plik).delete())
                {
                    DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku",JOptionPane.ERROR_MESSAGE,DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku" + wiersz.plik, JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                // The index entry is removed only after the file is gone, and the list is then
                // reloaded with znajdzWnioski(-1).
                PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);

                DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().loguj("Usunięto dokument" + wiersz.plik);
                znajdzWnioski(-1);
            }
        });
		// Both print buttons pass the selected row's document id to PomocnikWydrukow: Drukuj
		// passes true, and Drukuj do pliku at the next listener passes false. With no selection,
		// neither does anything.
		btDrukuj.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
            {
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
                {
					return;
                }
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu,true);
            }
        });
		btDrukujPlik.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
            {
                TabelaWynikowListaZalacznikow.Wiersz wiersz = tabela.dajWybranyWiersz();
				if (wiersz == null)
                {
					return;
                }
				PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu,false);
            }
        });

        
        // Renumbering INF-U-P attachments needs the full, unfiltered list: the number of index ids
        // under the parent must equal the table's row count.
        btPrzenumeruj.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Reads the input parameter directly, with the same non-null String check as
                // pozyskajParametry.
                IParametry i_par = dajParametryWejsciowe();
                if (i_par == null) {
                    return;
                }
                Object o_par = i_par.dajParametry();
                if (o_par == null || !(o_par instanceof String)) {
                    return;
                }

                String idDokumentuNad = (String) o_par;
                // The count starts at -1, so a failed index lookup, which is only logged, can
                // never equal a row count and ends in the message below. For example, 5 indexed
                // attachments with 3 rows shown also ends there.
                int liczbaZalacznikow = -1;
                try {
                    liczbaZalacznikow = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDokumentuNad).size();
                } catch (Exception e) {

                    DaneGlobalne.dajLogBld().dodajBlad(null, JOptionPane.INFORMATION_MESSAGE, e, true);
                }

                // A null row array counts as a mismatch too.
                TabelaWynikowListaZalacznikow.Wiersz[] wiersze = tabela.dajWiersze();
                if (wiersze == null || liczbaZalacznikow != wiersze.length) {
                    DaneGlobalne.dajKomDlg().pokaz("W celu przenumerowania załączników INF-U-P należy usunąć warunki wyboru i odświeżyć listę.", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.ramkaAppleta);
                    DaneGlobalne.dajLogBld().loguj("W celu przenumerowania załączników INF-U-P należy usunąć warunki wyboru i odświeżyć listę.");
                    return;
                }
                // A null option means no choice was made. The list is reloaded only when
                // przenumeruj returns true.
                String opcja = CLOpcjePrzenumerowania.dajOpcje("INF-U-P");
                if (opcja == null) {
                    return;
                }

                PomocnikPrzenumerowania pp = new PomocnikPrzenumerowania();
                if (pp.przenumeruj(opcja, wiersze)) {
                    znajdzWnioski(-1);
                }
            }
        });                
        // Enables the back button on the shared button panel.
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);

        // Pops each page at the top of cc.ss whose id equals this screen's dajInfo, so consecutive
        // entries for this list are dropped when it is built. The loop stops at the first page
        // with a different id, or when wezStrone returns null.
        while(DaneGlobalne.cc.ss.wezStrone() != null && DaneGlobalne.cc.ss.wezStrone().idStrony().equals(dajInfo())){
            DaneGlobalne.cc.ss.zdejmijStrone();
        }
    }

    /**
     * Registers a page in DaneGlobalne.cc that can rebuild this list later. Without a parent id,
     * nothing is registered.
     */
    private void dodajStrone(){
        final String s_par = pozyskajParametry();
        if (s_par == null) {
            return;
        }
        final String idDokumentuNad = s_par;
        final int[] numerWersji = {0};
        // The parent's type version is computed now, and the rebuilt list passes it to the
        // constructor's version-2 check to choose its button set.
        numerWersji[0] = PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

            @Override
            public String idStrony() {
                return dajInfo();
            }
            // These initializers run when the anonymous page object is created, so the parent id
            // and the PESEL text are snapshots taken at registration, not at restore time.
            final String idDokNad = pozyskajParametry();
            String pesel = peselPracownika.getText();
            @Override
            public void odtworzEkran() {
                // Restoring builds a fresh list, gives it the saved parent id, adds it to cc and
                // initializes handlers. The PESEL text is set last, after inicjalizacjaKlasy.
                KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU(numerWersji[0]);
                lista.ustawParametryWejsciowe(new IParametry() {

                        @Override
                        public Object dajParametry() {
                            return idDokNad;
                        }
                });
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                lista.peselPracownika.setText(pesel);
            }

            // Validation of this page always passes.
            @Override
            public boolean walidacja() {
                return true;
            }
        });
    }


    /**
     * Returns the input parameter only when it is a non-null String. A missing IParametry, a null
     * value or a value of any other type gives null, and the handlers and dodajStrone stop when
     * they get null.
     */
    private String pozyskajParametry() {
        
        IParametry par = dajParametryWejsciowe();
        if (par == null) {
            return null;
        }
        Object o_par = par.dajParametry();
        if (o_par == null || !(o_par instanceof String)) {
            return null;
        }
        return (String) o_par;
    }

    /**
     * Fixed screen id, used as the page id in dodajStrone and matched by the constructor's loop
     * that pops pages of this same screen.
     */
    @Override
    public String dajInfo() {
        return "LISTA ZAŁĄCZNIKÓW WN-U";
    }
}
