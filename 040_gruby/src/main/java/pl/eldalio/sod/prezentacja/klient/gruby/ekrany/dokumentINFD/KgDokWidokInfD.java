/*
 * Shows an INF-D document read-only: each constructor hands its source to the parent form, then
 * locks all fields, disables the save button and installs a side panel of actions. The panel
 * buttons reopen the document for editing with its signature cleared, open this document's
 * attachment list, print, go back, or send with one of two signature kinds. Both send paths run
 * the same chain of checks on DaneGlobalne.biezacyWniosek: type version against the on-screen
 * reporting period, attachment counts against the counts declared in the document, then PESEL, NIP
 * and gender checks on INF-D-P attachments with a confirm-to-continue dialog. Shared state lives
 * in DaneGlobalne (current request, screen container cc, handler eh), and the actions read and
 * replace the screen through it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd.KgDokWidokListaInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.Komunikat;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Read-only variant of the INF-D form; all three constructors mirror the parent's and then run
 * poKonstruktorze, so a new constructor must call it too to get the locked fields and the side
 * panel.
 */
public class KgDokWidokInfD extends KgDokFormularzInfD {
    /**
     * Side panel of seven buttons stacked every 60 px from y = 60 to y = 420, each 50 high; all
     * listeners are wired in the constructor and work on the global current request rather than on
     * fields of the outer form.
     */
    public class PanelKgDokWidokInfD extends CLPanelBoczny {
        private PdButton btnZalaczniki = new PdButton("Załączniki");
        private PdButton btnEdycja = new PdButton("Edycja");
        private PdButton btnWyslij = new PdButton(
                "<html><center>Wyślij z podpisem PFRON</center></html>");
        private PdButton btnWyslijCK = new PdButton(
                "<html><center>Wyślij z podpisem kwalifikowanym</center></html>");
        private PdButton btnOdloz = new PdButton("Powrót");
        private PdButton btnDrukuj = new PdButton("Drukuj");
        private PdButton btnDrukujPlik = new PdButton(
                "<html><center>Drukuj do pliku</center></html>");

        /**
         * Accessor for the Powrót button; it and Załączniki are the only buttons reachable from
         * outside the panel.
         */
        public PdButton dajBtnPowrot() {
            return this.btnOdloz;
        }

        public PdButton dajBtnZalaczniki() {
            return this.btnZalaczniki;
        }

        public PanelKgDokWidokInfD() {
            this.btnZalaczniki.setBounds(5, 60, 90, 50);
            this.btnEdycja.setBounds(5, 120, 90, 50);
            this.btnWyslij.setBounds(5, 180, 90, 50);
            // Widened by 4 px and moved left by 2 so its centre stays at x = 50 like the others (3
            // + 94/2 = 50, 5 + 90/2 = 50); the zero margin gives its longer two-line label the
            // full width.
            this.btnWyslijCK.setBounds(3, 240, 94, 50);
            this.btnWyslijCK.setMargin(new Insets(0, 0, 0, 0));
            this.btnOdloz.setBounds(5, 300, 90, 50);
            this.btnDrukuj.setBounds(5, 360, 90, 50);
            this.btnDrukujPlik.setBounds(5, 420, 90, 50);

            this.add(this.btnZalaczniki);
            this.add(this.btnEdycja);
            this.add(this.btnWyslij);
            this.add(this.btnWyslijCK);
            this.add(this.btnOdloz);
            this.add(this.btnDrukuj);
            this.add(this.btnDrukujPlik);

            this.btnEdycja.setFocusable(true);
            this.btnZalaczniki.setFocusable(true);
            this.btnWyslij.setFocusable(true);
            this.btnWyslijCK.setFocusable(true);
            this.btnOdloz.setFocusable(true);
            this.btnDrukuj.setFocusable(true);
            this.btnDrukujPlik.setFocusable(true);

            this.btnEdycja.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // usuniecie podpisu i powrot do edycji
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    // The podpis attribute is set to an empty string rather than removed, and this
                    // is done before the edit form is built from the same doc.
                    PomocnikDOM.ustawWartosc(doc,
                            "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis",
                            "");

                    // Created only for what its constructor does with doc; the reference is
                    // dropped, hence the suppressed warning.
                    @SuppressWarnings("unused")
                    KgDokFormularzInfD dokument = new KgDokFormularzInfD(doc);
                }
            });

            this.btnOdloz.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Leaves this screen through the global handler; nothing in the document is
                    // changed here.
                    DaneGlobalne.eh.anuluj();
                }
            });

            this.btnZalaczniki.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    // Gets this document's id, letting PomocnikDOM assign one if needed; the
                    // attachment list receives it as its parent id through IParametry.
                    final String idDokumentuNad = PomocnikDOM
                            .ustawIdJezeliPotrzeba(doc);
                    // Both numbers must be present and numeric; otherwise parseInt throws before
                    // any screen teardown below, so the preview stays as it was.
                    int wersja = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                    int idTypu = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@idTypu"));
                    // The old side panel and request are removed before the list is added and
                    // initialised, the same order the send handlers use.
                    DaneGlobalne.cc.usunPanelBoczny();
                    DaneGlobalne.eh.usunStaryWniosek();
                    KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(
                            wersja, idTypu, null);

                    lista.ustawParametryWejsciowe(new IParametry() {
                        @Override
                        public Object dajParametry() {
                            return idDokumentuNad;
                        }
                    });
                    DaneGlobalne.cc.dodaj(lista);
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                    // Registered after the list is shown, using the doc read at the start of this
                    // handler, so restoring that page rebuilds this preview from that snapshot.
                    dodajStrone(doc);
                }
            });

            // Send with the PFRON signature kind. Each early return leaves the user on this
            // preview; only a full pass sends and switches to the INF-D list.
            this.btnWyslij.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    Document doc;

                    // sprawdz wersje dokumentu
                    doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    String okresDoc = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    int wersjaAktualna = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                    String rodzaj = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    int idTypu = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@idTypu"));

                    // For a correction (rodzajInformacji "K") the version lookup uses the type id
                    // from WniosekINFD.dajTypKorekty() and kind "Z" instead of the stored idTypu
                    // and "K"; any other kind is looked up as stored.
                    if ("K".equals(rodzaj)) {
                        idTypu = WniosekINFD.dajTypKorekty();
                        rodzaj = "Z";
                    }

                    // One-element array so the anonymous visitor below can write the period out;
                    // it stays null if no control on the first page carries the okresSprawozdawczy
                    // xpath.
                    final String[] okresBiezacy = new String[] { null };

                    // Takes the period from the value currently held by the control on page
                    // strony[0], not from the DOM; controls that are not IWartoscPola are skipped,
                    // and if several match, the last visited wins.
                    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                        @Override
                        public void wywolaj(IWolacz iw) {
                            if (!(iw instanceof IWartoscPola)) {
                                return;
                            }
                            IWartoscPola iwp = (IWartoscPola) iw;

                            if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
                                    .equals(iwp.dajXpath())) {
                                okresBiezacy[0] = iwp.dajWartosc();
                            }
                        }
                    }, DaneGlobalne.cc.strony[0]);

                    // Example: if the document carries wersjaTypu 3 but type, kind and period now
                    // map to version 4, the send stops here and the user is told to edit the
                    // document again.
                    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(
                            idTypu, rodzaj, okresBiezacy[0]);

                    if (wersjaAktualna != wersjaDocelowa) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().loguj(
                                "<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>");

                        return;
                    }
                    // zachowajWniosek runs here, before the attachment checks, so it happens even
                    // when a later check stops the send.
                    DaneGlobalne.biezacyWniosek.zachowajWniosek();

                    String idWniosku = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
                    // Attachments are counted by idDokumentuTemp; as compared below, ile[0] is
                    // matched against liczbaINFDP and ile[1] against liczbaINFDZ.
                    int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);

                    // At least one attachment of either kind is required and at most one INF-D-Z:
                    // counts {0, 0} or {2, 2} stop here, {3, 1} continues.
                    if (ile[0] == 0 && ile[1] == 0) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
                                KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().loguj(
                                "Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania");

                        return;
                    } else if (ile[1] > 1) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu;\nMożna załączyć maksymalnie 1 INFDZ",
                                KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().loguj(
                                "Błąd podczas wysyłania dokumentu;\nMożna załączyć maksymalnie 1 INFDZ");

                        return;

                    }

                    String zalInfdz = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ");
                    String zalInfdp = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");

                    // Declared counts must equal the counted ones exactly: declared INFDP 3 and
                    // INFDZ 1 pass only with ile = {3, 1}. A missing or non-numeric declared count
                    // ends in the catch and also stops the send.
                    try {
                        int ilez = Integer.parseInt(zalInfdz);
                        int ilep = Integer.parseInt(zalInfdp);

                        if (ilep != ile[0] || ilez != ile[1]) {
                            DaneGlobalne.dajKomDlg().pokaz(
                                    "Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
                                    KomunikatDlg.BLAD,
                                    DaneGlobalne.formularzGlowny);
                            DaneGlobalne.dajLogBld().dodajBlad(
                                    "Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
                                    0, null);

                            return;
                        }
                    } catch (Exception ee) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                                "Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
                                0, ee);

                        return;
                    }
                    // Last check before sending; it returns true only if no attachment problem was
                    // found or the user chose to send anyway.
                    if (!dodatkowaWalidacjaNipPeselIPlec(doc))
                        return;

                    // The signature kind comes from DaneGlobalne.rodzajPodpisuPFRON; the page
                    // array and both true flags are passed the same way in the qualified-signature
                    // path.
                    PomocnikWniosku.WyslijWniosek(DaneGlobalne.biezacyWniosek,
                            DaneGlobalne.cc.strony,
                            true, true, DaneGlobalne.rodzajPodpisuPFRON);

                    // After sending, the preview is replaced by a fresh INF-D list with the same
                    // teardown and initialise order as elsewhere.
                    DaneGlobalne.cc.usunPanelBoczny();
                    DaneGlobalne.eh.usunStaryWniosek();

                    DaneGlobalne.cc
                            .dodaj(new KgDokWidokListaInfD());
                    DaneGlobalne.eh.inicjalizacjaKlasy();

                }
            });

            // Same checks in the same order as the PFRON send; it differs in passing signature
            // kind "KX" and in logging every rejection through dodajBlad, so a change to one send
            // path usually has to be repeated in the other.
            this.btnWyslijCK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    Document doc;

                    // sprawdz wersje dokumentu
                    doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
                    String okresDoc = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
                    int wersjaAktualna = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
                    String rodzaj = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    int idTypu = Integer
                            .parseInt(PomocnikDOM
                                    .dajWartosc(
                                            doc,
                                            "/wniosek/pytanie/parametry/dokument/@idTypu"));

                    if ("K".equals(rodzaj)) {
                        idTypu = WniosekINFD.dajTypKorekty();
                        rodzaj = "Z";
                    }

                    final String[] okresBiezacy = new String[] { null };

                    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

                        @Override
                        public void wywolaj(IWolacz iw) {
                            if (!(iw instanceof IWartoscPola)) {
                                return;
                            }
                            IWartoscPola iwp = (IWartoscPola) iw;

                            if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
                                    .equals(iwp.dajXpath())) {
                                okresBiezacy[0] = iwp.dajWartosc();
                            }
                        }
                    }, DaneGlobalne.cc.strony[0]);

                    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(
                            idTypu, rodzaj, okresBiezacy[0]);

                    if (wersjaAktualna != wersjaDocelowa) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                                "<html>Błąd podczas wysyłania dokumentu:<br>Nieodpowiednia wersja dokumentu.<br><b>Należy wykonać ponowną edycję dokumentu.</b></html>",
                                0,
                                null);

                        return;
                    }
                    DaneGlobalne.biezacyWniosek.zachowajWniosek();

                    String idWniosku = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
                    int[] ile = PomocnikWniosku.ileZalacznikow(idWniosku);

                    if (ile[0] == 0 && ile[1] == 0) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                                "Błąd podczas wysyłania dokumentu:\nBrak załączników do wysłania",
                                0, null);

                        return;
                    } else if (ile[1] > 1) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu;\nMożna załączyć maksymalnie 1 INFDZ",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                                "Błąd podczas wysyłania dokumentu;\nMożna załączyć maksymalnie 1 INFDZ",
                                0, null);

                        return;

                    }

                    String zalInfdz = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ");
                    String zalInfdp = PomocnikDOM
                            .dajWartosc(
                                    doc,
                                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");

                    try {
                        int ilez = Integer.parseInt(zalInfdz);
                        int ilep = Integer.parseInt(zalInfdp);

                        if (ilep != ile[0] || ilez != ile[1]) {
                            DaneGlobalne.dajKomDlg().pokaz(
                                    "Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
                                    KomunikatDlg.BLAD,
                                    DaneGlobalne.formularzGlowny);
                            DaneGlobalne.dajLogBld().dodajBlad(
                                    "Błąd podczas wysyłania dokumentu:\nIlość załączników zdeklarowanych nie zgadza się z ilością wprowadzonych",
                                    0, null);

                            return;
                        }
                    } catch (Exception ee) {
                        DaneGlobalne.dajKomDlg().pokaz(
                                "Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
                                KomunikatDlg.BLAD,
                                DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                                "Błąd podczas wysyłania dokumentu:\nBłędna liczba załączników",
                                0, null);

                        return;
                    }

                    if (!dodatkowaWalidacjaNipPeselIPlec(doc))
                        return;

                    // This literal is what selects the qualified signature; the rest of the call
                    // matches the PFRON path.
                    PomocnikWniosku
                            .WyslijWniosek(DaneGlobalne.biezacyWniosek,
                                    DaneGlobalne.cc.strony,
                                    true, true, "KX");

                    DaneGlobalne.cc.usunPanelBoczny();
                    DaneGlobalne.eh.usunStaryWniosek();

                    DaneGlobalne.cc
                            .dodaj(new KgDokWidokListaInfD());
                    DaneGlobalne.eh.inicjalizacjaKlasy();

                }
            });

            // Both print buttons pass the current document id; the boolean is their only
            // difference, true here and false for the print-to-file button.
            this.btnDrukuj.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PomocnikWydrukow.przygotowanieWydruku(
                            DaneGlobalne.biezacyWniosek.dajIdDokumentu(), true);
                }
            });

            this.btnDrukujPlik.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PomocnikWydrukow.przygotowanieWydruku(
                            DaneGlobalne.biezacyWniosek.dajIdDokumentu(), false);
                }
            });
        }
    }

    /**
     * Registers a page state for this preview. The XML text is produced once, when the anonymous
     * object is created during this call, so later changes to doc do not affect what is restored.
     */
    private void dodajStrone(final Document doc) {
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            @Override
            public String idStrony() {
                // Uses the outer instance's dajInfo, so the page is identified as "PODGLĄD INF-D".
                return KgDokWidokInfD.this.dajInfo();
            }

            final String wniosekXml = PomocnikWniosku.stworzXML(doc
                    .getDocumentElement());

            @Override
            public void odtworzEkran() {
                // Rebuilds the preview by parsing the saved XML as UTF-8 and constructing a new
                // KgDokWidokInfD, whose constructor makes itself the current screen through
                // poKonstruktorze.
                ByteArrayInputStream bais;
                try {
                    bais = new ByteArrayInputStream(wniosekXml.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If the encoding is refused, the error is logged under the name dodajStrone
                    // and the screen is left unchanged.
                    DaneGlobalne.dajLogBld().dodajBlad("dodajStrone",
                            1, e);
                    return;
                }
                Document doc = PomocnikDOM.dajDokument(bais);
                @SuppressWarnings("unused")
                KgDokWidokInfD dokument = new KgDokWidokInfD(doc);
            }

            @Override
            public boolean walidacja() {
                // Always true; the fields of this screen are locked, so there is no input to
                // validate.
                return true;
            }
        });
    }

    /**
     * No-argument form; like the other two it defers all screen setup to poKonstruktorze after the
     * parent constructor.
     */
    public KgDokWidokInfD() {
        super();
        poKonstruktorze();
    }

    public KgDokWidokInfD(Document dom) {
        super(dom);
        poKonstruktorze();
    }

    public KgDokWidokInfD(String plik) throws ENiewaznyIndeks {
        super(plik);
        poKonstruktorze();
    }

    /**
     * The screen is made current and the panel installed before inicjalizacjaKlasy, and the save
     * button, field lock and txData settings come after it, so they are applied last.
     */
    private void poKonstruktorze() {
        DaneGlobalne.ustawBiezacyEkran(this);
        DaneGlobalne.cc.ustawPanelBoczny(new PanelKgDokWidokInfD());
        DaneGlobalne.eh.inicjalizacjaKlasy();
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
                DaneGlobalne.cc.panelPrzyciski
                        .dajPrzyciskZapisz(), false);
        // Locks the fields on every page in DaneGlobalne.cc.strony, which makes this screen
        // read-only; txData is then explicitly enabled again.
        DaneGlobalne.biezacyWniosek
                .zablokujPola(DaneGlobalne.cc.strony);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
        		DaneGlobalne.cc.panelPrzyciski.txData,true);
    }

    @Override
    public String dajInfo() {
        return "PODGLĄD INF-D";
    }

    /**
     * Checks that the INF-D-P attachments under idGlownego are numbered 1..liczbaInfdp with no gap
     * or repeat. If the number of attachments found differs from liczbaInfdp, it returns true
     * without checking numbers at all.
     */
    private boolean sprawdzNumeracjeZalacznikow(final String idGlownego,
            final int liczbaInfdp) {
        final Vector v = new Vector();
        final String idDokumentuNad = idGlownego;
        // Only index entries whose type WniosekINFDP recognises and whose parent id equals
        // idGlownego become rows; the callback returns true for every entry.
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            private WniosekINFDP infdp = new WniosekINFDP();

            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {

                if (this.infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
                    if (!di.dajIdDokumentuNad().equals(idDokumentuNad)) {
                        return true;
                    }
                    // Only the attachment number is used later; it is stored as text in the row's
                    // nr field and parsed back below.
                    v.add(new TabelaWynikowListaZalacznikow.Wiersz(String
                            .valueOf(di.dajNrZalacznika()), "INF-D-P", null,
                            null, null, null, false, null, null));

                }
                return true;
            }

        });

        // Copies the raw Vector into a typed array; each element was added above as a Wiersz,
        // which the cast relies on.
        TabelaWynikowListaZalacznikow.Wiersz[] wiersze = new TabelaWynikowListaZalacznikow.Wiersz[v
                .size()];

        for (int i = 0; i < v.size(); i++) {
            wiersze[i] = (TabelaWynikowListaZalacznikow.Wiersz) v.elementAt(i);
        }

        if (wiersze.length != liczbaInfdp) {
            return true;
        }

        // Marks which numbers are taken: index nr - 1 holds 1 once number nr has been seen.
        byte[] numery = new byte[liczbaInfdp];

        // 1 = istnieje plik
        for (int i = 0; i < liczbaInfdp; i++) {
            // nr was built with String.valueOf of an int, so this parse gets a well-formed number.
            int nr = Integer.parseInt(wiersze[i].nr);

            // Example with liczbaInfdp 3: numbers 2, 3, 1 fill all three slots and pass; 1, 1, 3
            // fails on the second 1 because numery[0] is already 1; 0 or 4 fails the range test.
            if (nr < 1 || nr > liczbaInfdp || numery[nr - 1] != 0) {
                komunikatBladNumeracji();
                return false;
            }

            numery[nr - 1] = 1;
        }

        return true;
    }

    /**
     * Shows the renumbering error to the user and writes the same text to the error log.
     */
    private void komunikatBladNumeracji() {
        DaneGlobalne.dajKomDlg()
                .pokaz(
                        "<html>Błąd podczas wysyłania dokumentu:"
                                + "<br>Nieprawidłowa numeracja załączników INF-D-P."
                                + "<br><b>Należy wykonać przenumerowanie załączników.</b></html>",
                        KomunikatDlg.BLAD, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld()
                .dodajBlad(
                        "<html>Błąd podczas wysyłania dokumentu:"
                                + "<br>Nieprawidłowa numeracja załączników INF-D-P."
                                + "<br><b>Należy wykonać przenumerowanie załączników.</b></html>",
                        0, null);
    }

    /**
     * Validates every INF-D-P attachment of this document: PESEL checksum, NIP checksum when a NIP
     * is present, and the PESEL gender digit against the form gender. Problems are gathered per
     * attachment, sorted and shown in a scrolling confirmation; returns true if none were found or
     * the user confirms, false otherwise.
     */
    private boolean dodatkowaWalidacjaNipPeselIPlec(Document doc) {
        final String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        String nextLine = "\n";
        String kom = null;
        StringBuffer sb = null;
        Vector tabKomunikat = new Vector();
        boolean czyOk = true;
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            private WniosekINFDP infdp = new WniosekINFDP();

            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                boolean result = true;
                // Entries of other types or with another parent id are skipped.
                if (this.infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
                    if (!di.dajIdDokumentuNad().equals(idDokumentuNad)) {
                        return result;
                    }
                    String pesel = di.dajPesel();
                    String nip = di.dajNip();
                    String plec = di.dajPlec();
                    int numerZalacznika = di.dajNrZalacznika();
                    // Reset for each entry: the first failing check creates one Komunikat keyed by
                    // the attachment number and later failures for it are appended, so each
                    // attachment yields at most one entry.
                    Komunikat komunikat = null;
                    String text = null;
                    if (!PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel)) {
                        text = "  - błędny numer PESEL w załączniku o numerze: "
                                + numerZalacznika + "\n";
                        if (komunikat == null) {
                            komunikat = new Komunikat(numerZalacznika, text);
                        } else {
                            komunikat.dolaczNapis(text);
                        }
                        result = false;
                    }
                    // A null NIP is not checked; PESEL and gender are checked on every matching
                    // entry.
                    if (nip != null) {
                        if (!PomocnikWalidacji.walidujSumeKontrolnaNIP(nip)) {
                            text = "  - błędny numer NIP w załączniku o numerze: "
                                    + numerZalacznika + "\n";
                            if (komunikat == null) {
                                komunikat = new Komunikat(numerZalacznika,
                                        text);
                            } else {
                                komunikat.dolaczNapis(text);
                            }
                            result = false;
                        }
                    }
                    if (!PomocnikWalidacji.walidujPESELPlec(pesel, plec)) {
                        text = "  - płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu w załączniku o numerze: "
                                + numerZalacznika + "\n";
                        if (komunikat == null) {
                            komunikat = new Komunikat(numerZalacznika, text);
                        } else {
                            komunikat.dolaczNapis(text);
                        }
                        result = false;
                    }
                    if (komunikat != null) {
                        tabKomunikat.add(komunikat);
                    }
                }
                return true;
            }
        });
        if (tabKomunikat.isEmpty()) {
            czyOk = true;
        } else {
            // Sorted with Komunikat's own comparator before joining, so the dialog order does not
            // follow the order of the index scan.
            Komunikat.KomunikatComparator comparator = new Komunikat.KomunikatComparator();
            Collections.sort(tabKomunikat, comparator);
            Iterator it = tabKomunikat.iterator();
            sb = new StringBuffer();
            while (it.hasNext()) {
                sb.append(((Komunikat) it.next()).dajNapis());
            }
            kom = sb.toString();
            czyOk = false;
        }
        if (!czyOk) {
            String napisNadText = "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n";
            String napisPodText = "Czy mimo wszystko wysłać dokument?";
            // The send handlers stop when this returns false, so declining here cancels the send
            // with no further message.
            if (DaneGlobalne.dajKomDlg()
                    .potwierdzZSuwakiem("Pytanie", napisNadText, kom,
                            napisPodText, DaneGlobalne.formularzGlowny))
                return true;
            else
                return false;
        } else {
            // Reached only when no problem was found; the header and question text are still
            // written to the log before returning true.
            DaneGlobalne.dajLogBld().loguj(
                    "W ZAŁĄCZNIKACH WYKRYTO NASTĘPUJĄCE NIEZGODNOŚCI :\n\n"
                            + "Czy mimo wszystko wysłać dokument?");
            return true;
        }
    }
}
