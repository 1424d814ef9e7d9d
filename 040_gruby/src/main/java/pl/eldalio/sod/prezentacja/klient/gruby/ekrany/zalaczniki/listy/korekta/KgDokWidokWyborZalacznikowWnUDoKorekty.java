/*
 * Shows a list of WN-U attachments that the user can tick for copying into a correction, with
 * buttons to preview one row, copy the ticked rows, and tick or untick every row. Copying loads
 * the source file as a DOM document and clears its signature and temp id, then takes a new id. It
 * marks the document as a correction ("K"), fills in employer data from global parameters, works
 * out source and target version numbers and passes the ticked rows to the copy operation. A
 * correction form opens on the document only when that operation reports success; cancelling the
 * form deletes the copied attachments by temp id and rebuilds the index. Previewing a row first
 * registers a page state, so the list can be rebuilt later with the same file, parent id, input
 * parameters and PESEL.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.korekta;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.KgDokFormularzWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.AbsKgDokWidokListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.KgDokWidokZalacznikUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.KgDokWidokZalacznikUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.KgDokWidokZalacznikUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikowDoKorekty;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Klasa rysująca ekran wyboru załączników WN-U (UP, UZ, UG i UA) do skopiowania do korekty
 * 
 */
public class KgDokWidokWyborZalacznikowWnUDoKorekty extends AbsKgDokWidokListaZalacznikowWnU {

    // ===========================================================================
    // atrybuty

    private PdButton btSzczegoly = new PdButton("Szczegóły");
    private PdButton btKopiuj = new PdButton("<html>Kopiuj do<br>&nbsp;&nbsp;korekty</html>");
    private PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
    private PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");

    /**
     * Parent document id from the constructor; it is written into idDokumentuGlownegoTemp only
     * when the loaded document has none, and it is passed on when the screen is rebuilt.
     */
    private String idDokuemntu = null;
    /**
     * Path of the source document that is loaded on each copy; it is also passed on when the
     * screen is rebuilt.
     */
    private String plik = null;

    public PdButton dajBtKopiuj() {
        return btKopiuj;
    }

    public PdButton dajBtZaznacz() {
        return btZaznacz;
    }

    public KgDokWidokWyborZalacznikowWnUDoKorekty(String plik, String idDokumentu) {
        this.plik = plik;
        idDokuemntu = idDokumentu;

        // The four buttons form one column at x = 370 + DL, 40 pixels apart (y 170, 210, 250,
        // 290), each 120 by 30.
        btSzczegoly.setBounds(370 + DL, 170, 120, 30);
        add(btSzczegoly);

        btKopiuj.setBounds(370 + DL, 210, 120, 30);
        add(btKopiuj);

        btZaznacz.setBounds(370 + DL, 250, 120, 30);
        add(btZaznacz);

        btOdznacz.setBounds(370 + DL, 290, 120, 30);
        add(btOdznacz);

        btSzczegoly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selected row the click does nothing.
                AbsTabelaWynikowZalDoKorekty.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }
                AbsZalacznik az = null;
                try {
                    // The row type selects the preview view: "INF-U-P" opens UP, "WNU-II" opens
                    // UZ, "INF-U-G" opens UG and "INF-U-A" opens UA. Any other type leaves az null
                    // and the check below returns without showing anything.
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
                } catch (ENiewaznyIndeks ex) {
                    // An invalid index cancels the current step and forces a reindex instead of
                    // opening a preview.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                if (az == null) {
                    return;
                }

                // Initialisation runs before the preview, and the page state is registered after
                // it so that going back can rebuild this list.
                DaneGlobalne.eh.inicjalizacjaKlasy();
                az.podglad();
                dodajStrone();
            }
        });
        btKopiuj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Document doc = null;
                try {
                    // przygotujPliki returns null when the file cannot be read, no id is obtained,
                    // the reporting period is missing, no row is ticked or the copy fails. In each
                    // of these cases no form is opened.
                    doc = przygotujPliki(plik);
                } catch (ENiewaznyIndeks ex) {
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                if (doc != null) {
                    // A final copy is needed because the anonymous form subclass captures it for
                    // its cancel action.
                    final Document fdoc = doc;
                    new KgDokFormularzWnU(doc) {

                        @Override
                        public void akcjaAnuluj() {
                            // Cancelling the correction form removes the attachments copied for
                            // this document and then calls powrot twice.
                            KgDokWidokWyborZalacznikowWnUDoKorekty.this.usunZalaczniki(fdoc);
                            DaneGlobalne.eh.powrot();
                            DaneGlobalne.eh.powrot();
                        }
                    };
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                }
            }
        });
        btZaznacz.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tabela.zaznaczWszystkie();
            }
        });
        btOdznacz.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tabela.odznaczWszystkie();
            }
        });

    }

    /**
     * Deletes the attachments tied to the document's idDokumentuTemp, then rebuilds the index and
     * shows and logs a success message. When the document or that id is null it returns without
     * doing anything; otherwise the message follows the rebuild without any check of the deletion.
     */
    private void usunZalaczniki(Document doc) {
        if (doc == null)
            return;
        String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDokumentu == null)
            return;
        new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
    }

    /**
     * 
     * @param doc
     * @return Id dokumentu lub null
     */
    private String ustawNowyID(Document doc) {
        // Clears the signature and the temp id on the loaded copy and returns whatever
        // PomocnikDOM.ustawIdJezeliPotrzeba yields. przygotujPliki uses that value as the parent
        // id for the copied attachments and stops on null.
        if (doc == null)
            return null;
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
    }

    /**
     * 
     * @param nazwaPliku
     * @return dokument lub null
     * @throws ENiewaznyIndeks
     */
    private Document przygotujPliki(String nazwaPliku) throws ENiewaznyIndeks {
        Document doc = null;
        try {
            // An ENiewaznyIndeks from loading is passed on to the copy button handler, which
            // cancels and forces a reindex.
            doc = PomocnikDOM.wczytajPlik(nazwaPliku);
        } catch (ENiewaznyIndeks e) {
            throw e;
        }
        if (doc == null)
            return null;
        String idNad = ustawNowyID(doc);
        if (idNad == null)
            return null;

        /*
         * ustawienie idDokumentuGlownegoTemp na wartość przekazaną w konstruktorze,
         * jeśli w dokumencie nie jest ona jeszcze ustawiona
         */
        String ww = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        // Null or empty counts as unset; an existing parent id in the file is kept.
        if (ww == null || "".equals(ww)) {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
                idDokuemntu);
        }

        // zmiana rodzaju informacji na KOREKTA
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
            "K");
        // Ustawianie parametrów pracodawcy
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac
                    .dajParametr("nrWRejestrzePfron"));
        // Every employer field below is overwritten with the current global parameter, whatever
        // the source file held.
        PomocnikDOM
                .ustawWartosc(
                    doc,
                    "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
                    DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie",
            DaneGlobalne.parametryPrac.dajParametr("imie"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko",
            DaneGlobalne.parametryPrac.dajParametr("nazwisko"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
            DaneGlobalne.parametryPrac.dajParametr("regon"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac
                    .dajParametr("nip"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
            DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
            DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
            DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
            DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
            DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
            DaneGlobalne.parametryPrac.dajParametr("telefon"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
            DaneGlobalne.parametryPrac.dajParametr("faks"));
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
            DaneGlobalne.parametryPrac.dajParametr("email"));
        // nazwa osoby podpisującej
        PomocnikDOM.ustawWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
            new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));

        // The version lookups below need the reporting period, so without it preparation ends with
        // null.
        String okresDocelowy = PomocnikDOM.dajWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        if (okresDocelowy == null)
            return null;

        // porównanie wersji źródłowej i docelowej
        boolean czyZmianaWersji = false;
        int wersjaWniosku;
        // When the current request type is the second of the known types the source version is
        // looked up with kind "K", otherwise with "Z"; both lookups use the reporting period.
        if (WniosekWNU.dajTypWniosku() == WniosekWNU.dajZnaneTypy()[1]) {
            wersjaWniosku = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypWniosku(), "K", okresDocelowy);
        } else {
            wersjaWniosku = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypWniosku(), "Z", okresDocelowy);
        }
        // The target version uses the correction type and the rodzajInformacji read back from the
        // document after it was set to "K" above.
        int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypKorekty(),
            PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okresDocelowy);
        // For example, a source version of 2 against a target of 3 sets the flag, which the copy
        // operation receives together with both numbers.
        if (wersjaWniosku != wersjaDocelowa)
            czyZmianaWersji = true;
        // Ustawianie "wersjaTypu" dla bieżącego dokumentu
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
                .valueOf(wersjaWniosku));

        // When no row is ticked no copy is made and null is returned, so the form is not opened.
        Set<AbsTabelaWynikowZalDoKorekty.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
        KopiowanieZalacznikowDoKorekty kopiowanie = null;
        if (wiersze != null && !wiersze.isEmpty()) {
            kopiowanie = new KopiowanieZalacznikowDoKorekty(DaneGlobalne.ramkaAppleta, wiersze, idNad,
                    czyZmianaWersji, wersjaWniosku, wersjaDocelowa, okresDocelowy);
        }

        // Only a copy that reports success yields the prepared document.
        if (kopiowanie != null && kopiowanie.jestOK()) {
            return doc;
        }
        return null;

    }

    /**
     * Registers a page state whose id is this screen's title. Restoring it builds a new list from
     * the same file and parent id, copies the input parameters, adds and initialises the list,
     * then restores the PESEL and searches again.
     */
    private void dodajStrone() {
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            @Override
            public String idStrony() {
                return dajInfo();
            }

            // The PESEL is captured when the state is registered, so restoring uses the value
            // shown at preview time.
            final String pesel = peselPracownika.getText();

            @Override
            public void odtworzEkran() {
                KgDokWidokWyborZalacznikowWnUDoKorekty lista = new KgDokWidokWyborZalacznikowWnUDoKorekty(
                        plik, idDokuemntu) {
                    @Override
                    public String dajInfo() {
                        return "WYBÓR ZAŁĄCZNIKÓW WN-U DO KOREKTY";
                    }
                };
                lista.ustawParametryWejsciowe(dajParametryWejsciowe());
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // The PESEL is set after initialisation and before znajdzWnioski, so the new
                // search uses it.
                lista.peselPracownika.setText(pesel);
                lista.znajdzWnioski();
            }

            @Override
            public boolean walidacja() {
                // Restoring this page needs no validation.
                return true;
            }
        });

    }

    @Override
    public String dajInfo() {
        return "WYBÓR ZAŁĄCZNIKÓW WN-U DO KOREKTY";
    }

    @Override
    public void akcjaAnuluj() {
        // Cancelling the list itself steps back once, unlike cancelling the correction form, which
        // calls powrot twice.
        DaneGlobalne.eh.powrot();

    }
}
