/*
 * A Swing screen for copying a WN-U application and chosen attachments into a new application for
 * another reporting period. Refresh walks the attachment index for entries whose parent id equals
 * idDokumentu, optionally narrowed by PESEL, and fills the table, keeping checkboxes already
 * ticked there. Copy loads the source XML from plik, rewrites signer, id, employer data, period
 * and type version, has KopiowanieZalacznikow copy the ticked rows, then opens the edit form on
 * the result; cancelling that form deletes the copies and rebuilds the index. Details previews one
 * row after registering a page that can rebuild this screen.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.KgDokFormularzWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.KgDokWidokZalacznikUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.KgDokWidokZalacznikUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.KgDokWidokZalacznikUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokWybZalWnUKop extends JPanel implements IEkran {
    private JLabel lbWarunkiWyboru = new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
    protected JPanel jpWarunkiWyboru = new JPanel();
    protected CLPolePESEL polePesel = new CLPolePESEL();
    private JLabel lbPesel = new JLabel("PESEL pracownika");
    private PdButton btOdswiez = new PdButton("Odśwież");
    private PdButton btNoweWar = new PdButton("Nowe warunki");
    private PdButton btKopiuj = new PdButton("Kopiuj");
    private PdButton btSzczegoly = new PdButton("Szczegóły");
    private PdButton btZaznacz = new PdButton("<html>Zaznacz<br>wszystkie</html>");
    private PdButton btOdznacz = new PdButton("<html>Odznacz<br>wszystkie</html>");


    /**
     * Extra width for the filter panel and table, and the x offset of the button column: with 190
     * both are 540 px wide and the buttons start at x=560.
     */
    protected int DL = 190;
    /**
     * Half of DL, 95, taken once from DL's initial value; it puts the PESEL label at x=105 and the
     * field at x=255. Both fields are read in the constructor, before any subclass initializer
     * runs.
     */
    protected int X_SHIFT = DL / 2;    // przesunięcie w prawo do środka pola filtru
    /**
     * Holds the rows and their copy checkboxes; Copy reads the ticked rows from it, Details reads
     * the selected one.
     */
    protected TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();

    /**
     * Parent document id that index entries must match; when null, Refresh does nothing.
     */
    private String idDokumentu = null;

    /**
     * Path of the source application XML, read again on every Copy; null makes Copy stop silently.
     */
    private String plik = null;

    public PdButton dajBtKopiuj() {
        return btKopiuj;
    }

    public TabelaWynikowWybZalKop dajTabeleWynikow() {
        return tabela;
    }


    public PdButton dajBtZaznacz() {
        return btZaznacz;
    }

    public PdButton dajBtOdswiez() {
        return btOdswiez;
    }

    /**
     * Only stores the two values, lays out the components and wires the buttons; the table stays
     * empty until Refresh runs or a restored page calls znajdzWnioski.
     */
    public KgDokWidokWybZalWnUKop(String plik, String idDokumentu) {
        this.plik = plik;
        this.idDokumentu = idDokumentu;
        // With no layout manager every component below is placed by absolute pixel bounds.
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);

        // The title label is added before the panel, so Swing paints it above the panel; being
        // opaque with the same background, it hides the etched border line at y=10 and reads as a
        // titled border.
        lbWarunkiWyboru.setBounds(30, 0, 100, 20);
        lbWarunkiWyboru.setOpaque(true);
        lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(lbWarunkiWyboru);

        jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 50);
        jpWarunkiWyboru.setLayout(null);
        jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(jpWarunkiWyboru);


        lbPesel.setBounds(10 + X_SHIFT, 10, 150, 20);
        jpWarunkiWyboru.add(lbPesel);

        polePesel.setBounds(160 + X_SHIFT, 10, 100, 20);
        jpWarunkiWyboru.add(polePesel);

        // The six buttons form one column at x=560, 40 px apart from y=50 down to y=250.
        btOdswiez.setBounds(370 + DL, 50, 120, 30);
        add(btOdswiez);

        btNoweWar.setBounds(370 + DL, 90, 120, 30);
        add(btNoweWar);

        btKopiuj.setBounds(370 + DL, 130, 120, 30);
        add(btKopiuj);

        btSzczegoly.setBounds(370 + DL, 170, 120, 30);
        add(btSzczegoly);

        btZaznacz.setBounds(370 + DL, 210, 120, 30);
        add(btZaznacz);

        btOdznacz.setBounds(370 + DL, 250, 120, 30);
        add(btOdznacz);

        tabela.setBounds(10, 70, 350 + DL, 400);
        add(tabela);

        btOdswiez.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                znajdzWnioski();
            }
        });

        btNoweWar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears only the PESEL filter; the table keeps its rows until the next Refresh.
                polePesel.ustawWartosc("");

            }
        });

        btKopiuj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null result means a prompt was cancelled, input was rejected, no row was
                // ticked or copying did not succeed; the failing step has already shown or logged
                // its message, so nothing more is done.
                Document doc = przygotujPliki(plik);

                if (doc == null) {
                    return;
                }

                // Done after the copy succeeded and before the form sees the document.
                ustawWartosciNowegoWNU(doc);

                final Document fdoc = doc;

                // The form gets a cancel action that deletes the copied attachments through the
                // temp id in fdoc and then goes back twice, one step more than this panel's own
                // cancel.
                new KgDokFormularzWnU(doc) {

                    @Override
                    public void akcjaAnuluj() {
                        KgDokWidokWybZalWnUKop.this.usunZalaczniki(fdoc);
                        DaneGlobalne.eh.powrot();
                        DaneGlobalne.eh.powrot();
                    }
                };
                // Called after the form is created, the same order Details uses before its
                // preview.
                DaneGlobalne.eh.inicjalizacjaKlasy();
            }
        });

        btSzczegoly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no selected row the button does nothing and no page is recorded.
                TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // The page is recorded with the current PESEL before leaving, so coming back
                // rebuilds this screen and reruns the same search.
                dodajStrone();
                DaneGlobalne.eh.usunStaryWniosek();

                AbsZalacznik lista = null;
                try {
                    // The type strings are the ones znajdzWnioski gives each row; any other type
                    // leaves lista null.
                    if ("INF-U-P".equals(wiersz.typ)) {
                        lista = new KgDokWidokZalacznikUP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));

                    } else if ("INF-U-G".equals(wiersz.typ)) {
                        lista = new KgDokWidokZalacznikUG(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));

                    } else if ("INF-U-A".equals(wiersz.typ)) {
                        lista = new KgDokWidokZalacznikUA(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));

                    } else if ("WNU-II".equals(wiersz.typ)) {
                        lista = new KgDokWidokZalacznikUZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));

                    }
                } catch (ENiewaznyIndeks eniewa) {
                    // An invalid index entry cancels the step and forces a rebuild of the index
                    // instead of opening a preview.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }


                // Reached for unknown types; the page recorded above stays registered.
                if (lista == null) {
                    return;
                }
                DaneGlobalne.eh.inicjalizacjaKlasy();
                lista.podglad();
            }
        });


        btZaznacz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tabela.zaznaczWszystkie();
            }
        });

        btOdznacz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tabela.odznaczWszystkie();
            }
        });
    }

    /**
     * Parses the file with Xerces into a DOM with external general and parameter entities turned
     * off; the stream is closed by try-with-resources.
     */
    private Document wczytajPlik(String nazwa) {
        DOMParser parser = new DOMParser();
        try (FileInputStream strumien = new FileInputStream(nazwa)) {
            // blokada zewnętrznych encji XML
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.parse(new InputSource(strumien));
            return parser.getDocument();
        } catch (Exception e) {
            // Any failure, such as a missing file or malformed XML, is logged with code 1 and
            // returns null, which stops the copy without a dialog.
            DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
            return null;
        }
    }

    /**
     * Prepares the loaded copy to become a new document: the sender's signature is emptied, the
     * temp id cleared and the signer name replaced; returns null only for a null document,
     * otherwise whatever ustawIdJezeliPotrzeba returns.
     */
    private String ustawNowyID(Document doc) {

        if (doc == null) {
            return null;
        }

        // Wyciecie podpisu nadawcy z wniosku
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");

        // The temp id is blanked before ustawIdJezeliPotrzeba runs, so the copy does not keep the
        // source's value in that attribute.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
                new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));


        // This id is passed to KopiowanieZalacznikow as idNad; a null here aborts the copy.
        return PomocnikDOM.ustawIdJezeliPotrzeba(doc);

    }

    /**
     * Builds the new application in steps whose order matters: load, new id, employer data, source
     * version, period prompt and checks, new period, target version, INF-U-G check, then the
     * attachment copy. Returns the modified DOM only when KopiowanieZalacznikow reports success;
     * every other path returns null.
     */
    private Document przygotujPliki(String nazwaPliku) {
        if (nazwaPliku == null) {
            return null;
        }

        Document doc = wczytajPlik(nazwaPliku);
        if (doc == null) {
            return null;
        }

        // Checked before any prompt, so a failed id ends the copy without asking for a period.
        String idNad = ustawNowyID(doc);
        if (idNad == null) {
            return null;
        }

        ////////////////////////////////////////////////////////////////////////////////////////
        // zamiana danych pracodawcy w wniosku
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
                DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));

        // Every employer and address attribute is overwritten from the current parametryPrac
        // values, so the copy carries today's employer data, not the source's.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
                DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie",
                DaneGlobalne.parametryPrac.dajParametr("imie"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko",
                DaneGlobalne.parametryPrac.dajParametr("nazwisko"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
                DaneGlobalne.parametryPrac.dajParametr("regon"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
                DaneGlobalne.parametryPrac.dajParametr("nip"));

        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
                DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
                DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
                DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
                DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
                DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));

        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
                DaneGlobalne.parametryPrac.dajParametr("telefon"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
                DaneGlobalne.parametryPrac.dajParametr("faks"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
                DaneGlobalne.parametryPrac.dajParametr("email"));


        ////////////////////////////////////////////////////////////////////////

        String okresWniosku = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        // rodzajInformacji "Z" selects the application type code, any other value the correction
        // type code.
        int znane = "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))?WniosekWNU.dajTypWniosku():WniosekWNU.dajTypKorekty();
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane,
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okresWniosku);

        // The type version stored in the XML; after the next check wersjaWniosku always equals it,
        // e.g. computed 3 and XML 2 gives 2.
        int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

        // wersja zapisana w XML ma pierwszeństwo
        if(wersjaWniosku != wersjaWnioskuZXml)
            wersjaWniosku = wersjaWnioskuZXml;
        String okresDocelowy = null;

        // The prompt runs only after the source has been loaded and changed in memory; a null
        // answer ends the copy without a message.
        okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz("Podaj docelowy okres sprawozdawczy (format MM-RRRR)", "Wybór okresu sprawozdawczego", this);
        if (okresDocelowy == null) {
            return null;
        }

        Calendar calendar = null;
        try {
            // A text the period parser rejects shows an error and ends the copy.
            calendar = PdFormat.dajDateOkresuSprawozdawczego(okresDocelowy);
        } catch (ParseException e) {
            DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy", KomunikatDlg.BLAD, this);
            DaneGlobalne.dajLogBld().loguj("Błędny okres sprawozdawczy");
            return null;
        }

        // Only the year is tested, so any month from 2008 on passes: "12-2007" is rejected,
        // "01-2008" accepted.
        if (calendar.get(Calendar.YEAR) < 2008) {
            DaneGlobalne.dajKomDlg().pokaz("Refundacja składek jest możliwa dla okresów od stycznia 2008 r.", KomunikatDlg.BLAD, this);
            DaneGlobalne.dajLogBld().loguj("Refundacja składek jest możliwa dla okresów od stycznia 2008 r.");
            return null;
        }

        // zamiana okresu sprawozdawczego i właściwości
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
                okresDocelowy);
        // The quarter is derived from the new period, and liczbaINFUPGA is reset to "0" for the
        // new document.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal",
                PdFormat.dajKwartalZOkresuSprawozdawczego(okresDocelowy));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA",
                "0");


        ////////////////////////////////////////////////////////////////////////
        // aktualizacja wersji wniosku
        boolean czyZmianaWersji = false;
        // rodzajInformacji is not written between the two reads, so znane is the same as above;
        // only the period changes, now the target one.
        znane = "Z".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))?WniosekWNU.dajTypWniosku():WniosekWNU.dajTypKorekty();
        int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(znane,
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okresDocelowy);

        // Example: source version 2 and target version 3 set czyZmianaWersji, which is passed on
        // to KopiowanieZalacznikow.
        if (wersjaWniosku != wersjaDocelowa) {
            czyZmianaWersji = true;
        }
        // wersjaTypu is written even when the version did not change.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaDocelowa));


        // sprawdzenie, czy docelowa wersja pozwala na dolaczenie zalacznika INF-U-G
        Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
        KopiowanieZalacznikow kopiowanie = null;
        // One ticked INF-U-G row with target version 2 aborts the whole copy before
        // KopiowanieZalacznikow is created, so nothing is copied.
        if (wiersze != null && !wiersze.isEmpty()) {
            for (TabelaWynikowWybZalKop.Wiersz w : wiersze) {
                if ("INF-U-G".equals(w.typ) && w.kopiuj) {
                    if (wersjaDocelowa == 2) {
                        DaneGlobalne.dajKomDlg().pokaz("Dla podanego okresu sprawozdawczego brak jest załącznika INFU-G.\n" +
                                "Proszę odznaczyć załącznik INFU-G z listy do kopiowania.", KomunikatDlg.BLAD, this);
                        DaneGlobalne.dajLogBld().loguj("Dla podanego okresu sprawozdawczego brak jest załącznika INFU-G.\n" +
                                "Proszę odznaczyć załącznik INFU-G z listy do kopiowania.");
                        return null;
                    }
                }
            }

            // The constructor is the only call made on it before jestOK is read.
            kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji, wersjaDocelowa, okresDocelowy);
        }

        // With no ticked rows kopiowanie stays null, so Copy needs at least one ticked attachment
        // to produce a document.
        if (kopiowanie != null && kopiowanie.jestOK()) {
            return doc;
        }

        return null;
    }


    /**
     * Rebuilds the table from the attachment index; each call replaces all rows, and a row keeps
     * its checkbox if the table already had it ticked.
     */
    private void znajdzWnioski() {
        if (idDokumentu == null) {
            return;
        }

        final Vector widoczneWiersze = new Vector();
        final boolean[] jestKorekta = {false};


        // The callback is invoked with each index entry and returns true in every branch, whether
        // the entry becomes a row or is skipped.
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            private WniosekINFUP infup = new WniosekINFUP();
            private WniosekINFUZ infuz = new WniosekINFUZ();
            private WniosekINFUA infua = new WniosekINFUA();
            private WniosekINFUG infug = new WniosekINFUG();
            private WniosekWNU wnu = new WniosekWNU();

            public boolean znajdzPlik(DaneIndeksowe di) {
                // WN-U entries never become rows.
                if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp(), di.dajWersjeWniosku()) != null) {
                    if (idDokumentu.equals(di.dajIdDokumentuNad())) {
                        jestKorekta[0] = true;
                    }

                    return true;
                }

                boolean maPesel, danePracownika;
                String typZal = null;
                maPesel = false;
                danePracownika = false;

                // The attachment kinds are tried in a fixed order and the first match sets the row
                // type; only INF-U-P, INF-U-A and INF-U-G rows carry a PESEL, and entries of any
                // other kind are skipped.
                String prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix != null) {
                    typZal = "WNU-II";
                } else {

                    prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                    if (prefix != null) {
                        typZal = "INF-U-P";
                        maPesel = true;
                        danePracownika = true;
                    } else {

                        prefix = infua.dajPrefixJezeliToTenTyp(di.dajTyp());
                        if (prefix != null) {
                            typZal = "INF-U-A";
                            danePracownika = true;
                            maPesel = true;
                        } else {

                            prefix = infug.dajPrefixJezeliToTenTyp(di.dajTyp());
                            if (prefix != null) {
                                typZal = "INF-U-G";
                                danePracownika = true;
                                maPesel = true;
                            } else {
                                return true;
                            }
                        }
                    }
                }

                // Only attachments belonging to the document this screen was opened for are
                // listed.
                if (!idDokumentu.equals(di.dajIdDokumentuNad())) {
                    return true;
                }

                if (maPesel) {
                    // An empty PESEL field means no filter; otherwise an entry is kept only when
                    // its PESEL is exactly equal, and WNU-II entries are never filtered.
                    if (!"".equals(polePesel.dajWartosc()) && !polePesel.dajWartosc().equals(di.dajPesel())) {
                        return true;
                    }
                }


                // Employee data is null for PESEL-bearing types and "" otherwise; the sent flag is
                // true when the entry has a send date.
                TabelaWynikowWybZalKop.Wiersz nowyWiersz = new TabelaWynikowWybZalKop.Wiersz(
                        String.valueOf(di.dajNrZalacznika()),
                        typZal,
                        "",
                        danePracownika ? null : "",
                        maPesel ? di.dajPesel() : "",
                        di.dajDateWyslania() != null,
                        false,
                        di.dajPlik(),
                        di.dajWersje()
                );

                // Asks the current table whether this row is ticked, so selections made before a
                // refresh carry over.
                nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);
                widoczneWiersze.add(nowyWiersz);


                return true;
            }
        });

        // przygotowanie i wyświetlenie wiersza
        TabelaWynikowWybZalKop.Wiersz[] tbwa = new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];
        // Every row gets rodzaj "Z".
        for (int i = 0; i < widoczneWiersze.size(); i++) {
            tbwa[i] = (TabelaWynikowWybZalKop.Wiersz) widoczneWiersze.elementAt(i);
            tbwa[i].rodzaj = "Z";
        }
        tabela.ustawWiersze(tbwa);

        // An empty result shows an information dialog after the table is cleared; sorting runs
        // only when there are rows.
        if (tbwa.length == 0) {
            DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia.");
        } else {
            tabela.sortuj();
        }

    }

    /**
     * Registers a page whose restore builds a fresh panel for the same file and document id, puts
     * back the PESEL captured now and reruns the search; ticked checkboxes are not restored.
     */
    private void dodajStrone() {
        final String s_pesel = polePesel.dajWartosc();
        final String s_plik = plik;
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            public String idStrony() {
                return KgDokWidokWybZalWnUKop.this.dajInfo();
            }

            public void odtworzEkran() {
                KgDokWidokWybZalWnUKop lista = new KgDokWidokWybZalWnUKop(s_plik, idDokumentu);
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // The PESEL is set after inicjalizacjaKlasy and before the search, so the rebuilt
                // table uses the same filter.
                lista.polePesel.ustawWartosc(s_pesel);

                lista.znajdzWnioski();
            }

            public boolean walidacja() {
                return true;
            }
        });
    }

    /**
     * Also used as the recorded page's id.
     */
    public String dajInfo() {
        return "WYBÓR ZAŁĄCZNIKÓW WN-U DO SKOPIOWANIA";
    }

    /**
     * Goes back one step; the copy form's own cancel goes back twice.
     */
    public void akcjaAnuluj() {
        DaneGlobalne.eh.powrot();
    }


    /**
     * Removes attachments created for a cancelled copy: reads the temp id from the DOM, does
     * nothing when it is null, otherwise hands it to UsuwanieZalacznikow and rebuilds the whole
     * index.
     */
    protected synchronized void usunZalaczniki(Document doc) {
        if (doc == null) {
            return;
        }

        String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDokumentu == null) {
            return;
        }

        new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        // The dialog and log entry follow the reindex call unconditionally.
        DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");

    }

    /**
     * Blanks the stanWyslania attribute on the root element of the copy.
     */
    void ustawWartosciNowegoWNU(Document doc) {
        PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
    }


}
