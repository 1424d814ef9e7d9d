/*
 * Lets the user pick INF-D-Z and INF-D-P attachments that belong to one source INF-D document,
 * then copies that document and the ticked attachments into a new document for another reporting
 * period. The refresh button scans the shared index through PomocnikIndeksowania and fills the
 * table. The copy button reads the source XML file named by plik and gives it a new id, the
 * current employer data, the target period and the target version. It then copies the ticked rows
 * through KopiowanieZalacznikow and opens KgDokFormularzInfD on the result; cancelling that form
 * deletes the copied attachments. The plik and idDokumentu values passed to the constructor,
 * together with the table's ticked rows, are the state that every action relies on.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.kopiowanie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.KgDokFormularzInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.KgDokWidokZalacznikP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.KgDokWidokZalacznikZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPolePESEL;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.KopiowanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Uses a null layout, so each component is placed by absolute bounds computed from DL; the
 * constructor also wires every button's action.
 */
public class KgDokWidokWybZalKop extends JPanel implements IEkran {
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
     * X_SHIFT is computed from DL when the field is initialised, so DL 190 gives 95; assigning DL
     * later changes neither X_SHIFT nor the bounds already set in the constructor.
     */
    protected int DL = 190;
    protected int X_SHIFT = DL / 2;
    /**
     * Holds the rows found by znajdzWnioski and their ticked state, which przygotujPliki reads
     * through dajZaznaczoneWiersze.
     */
    protected TabelaWynikowWybZalKop tabela = new TabelaWynikowWybZalKop();
    /**
     * Id of the source document; only index entries whose parent id equals it are listed, and a
     * null value makes refresh do nothing.
     */
    private String idDokumentu = null;
    /**
     * Path of the source XML file that the copy action parses; a null value makes przygotujPliki
     * return null, so nothing opens.
     */
    private String plik = null;

    /**
     * @param plik - inf-D do skopiowania
     */
    public KgDokWidokWybZalKop(String plik, String idDokumentu) {
        this.plik = plik;
        this.idDokumentu = idDokumentu;
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);
        lbWarunkiWyboru.setBounds(30, 0, 100, 20);
        lbWarunkiWyboru.setOpaque(true);
        lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(lbWarunkiWyboru);

        // The box is 350 + DL wide (540 px with DL 190), the same width as the table, so both end
        // at x 550, left of the button column at 370 + DL = 560.
        jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 50);
        jpWarunkiWyboru.setLayout(null);
        jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(jpWarunkiWyboru);
        lbPesel.setBounds(10 + X_SHIFT, 10, 150, 20);
        jpWarunkiWyboru.add(lbPesel);
        polePesel.setBounds(160 + X_SHIFT, 10, 100, 20);
        jpWarunkiWyboru.add(polePesel);

        // The buttons are stacked every 40 px from y 50, each 30 px tall, leaving a 10 px gap.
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
            @Override
            public void actionPerformed(ActionEvent e) {
                znajdzWnioski();
            }
        });
        btNoweWar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the PESEL filter is cleared; the table keeps its rows until the next
                // refresh.
                polePesel.ustawWartosc("");
            }
        });
        btKopiuj.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // przygotujPliki returns null whenever the user cancels, validation fails or
                // copying does not succeed; in that case no form opens, and any error dialog has
                // already been shown inside it.
                Document doc = przygotujPliki(plik);
                if (doc != null) { // inf-D do skopiowania jest gotowe - przejscie do edycji i zapisu
                    // The sending-state flag is cleared before the edit form receives the
                    // document.
                    ustawWartosciNowegoINFD(doc);
                    // The anonymous subclass below can only capture final locals, so the document
                    // is also held in a final variable.
                    final Document fdoc = doc;
                    // The form is an anonymous subclass whose cancel action removes the
                    // attachments created for the new document and returns past both this screen
                    // and the form.
                    new KgDokFormularzInfD(doc) {
                        @Override
                        public void akcjaAnuluj() {
                            // usun wszystkie zalaczniki nalezace do tego dokumentu
                            KgDokWidokWybZalKop.this.usunZalaczniki(fdoc);
                            // przejdz o 2 wstecz - powrot do okna listy Inf-D
                            DaneGlobalne.eh.powrot(); // okno edycji
                            DaneGlobalne.eh.powrot(); // okno wyboru zalacznika
                        }
                    };
                    // Follows the same order as the details action: build the new screen first,
                    // then call inicjalizacjaKlasy.
                    DaneGlobalne.eh.inicjalizacjaKlasy();
                }
            }
        });
        btSzczegoly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null row means nothing is selected, and the action ends before any navigation
                // starts.
                TabelaWynikowWybZalKop.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) return;
                // The page is registered before leaving this screen, so returning rebuilds the
                // list with the same file, id and PESEL filter.
                dodajStrone();
                DaneGlobalne.eh.usunStaryWniosek();
                AbsZalacznik lista;
                try {
                    // A type of exactly "INF-D-P" opens KgDokWidokZalacznikP with a null third
                    // argument; any other type opens KgDokWidokZalacznikZ. A non-numeric version
                    // string makes parseInt throw NumberFormatException, which is not caught here.
                    lista = "INF-D-P".equals(wiersz.typ) ?
                            (AbsZalacznik) new KgDokWidokZalacznikP(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku), null) :
                            new KgDokWidokZalacznikZ(wiersz.plik, Integer.parseInt(wiersz.wersjaWniosku));
                } catch (ENiewaznyIndeks err) {
                    // When building the view throws ENiewaznyIndeks, the screen change is
                    // cancelled and a reindex is forced, and no preview is shown.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }
                DaneGlobalne.eh.inicjalizacjaKlasy();
                // The preview is opened only after inicjalizacjaKlasy has run for the new view.
                lista.podglad();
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
     * Parses the named file into a DOM with Xerces. Any exception, such as a missing file or
     * malformed XML, is logged under "wczytajPlik" with code 1 and null is returned; callers treat
     * that null as a reason to stop.
     */
    private Document wczytajPlik(String nazwa) {
        DOMParser parser = new DOMParser();
        try {
            // nie rozwijaj zewnetrznych encji
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The file stream is wrapped in an InputSource, so the parser reads the bytes directly
            // from disk.
            parser.parse(new InputSource(new FileInputStream(nazwa)));
            return parser.getDocument();
        } catch (Exception e) {
            DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, e);
            return null;
        }
    }

    /**
     * Blanks the copied signature and temporary id, stamps the signer's name from
     * PodpisWiadomosci, and then lets PomocnikDOM.ustawIdJezeliPotrzeba decide the id. Its return
     * value becomes the parent id for the copied attachments, and a null result aborts the copy.
     */
    private String ustawNowyID(Document doc) {
        if (doc == null)
            return null;
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
        // The temporary id is blanked before ustawIdJezeliPotrzeba runs, so that call sees the
        // attribute empty rather than holding the source document's value.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
                new PodpisWiadomosci().dajImieNazwisko("PFRONCERT", null));
        return PomocnikDOM.ustawIdJezeliPotrzeba(doc);
    }

    /**
     * Builds the new document step by step: load, re-id, overwrite employer data, ask for and
     * check the target period, set the target version, copy the attachments. Every failed or
     * cancelled step returns null. The document is returned only when at least one row is ticked
     * and KopiowanieZalacznikow reports jestOK.
     */
    private Document przygotujPliki(String nazwaPliku) {
        if (nazwaPliku == null)
            return null;
        Document doc = wczytajPlik(nazwaPliku);
        if (doc == null)
            return null;
        /* ZMIANA ID DOKUMENTU */
        String idNad = ustawNowyID(doc);
        if (idNad == null)
            return null;

        /* USTAWIENIE DANYCH PRACODAWCY */
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
                DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
                DaneGlobalne.parametryPrac.dajParametr("regon"));
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
                DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
                DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
                DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));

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
        // The source period is read before it is overwritten, because the source version is
        // computed from it.
        String okresWniosku = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

        // wersja dokumentu zrodlowego; wersja zapisana w XML ma pierwszenstwo
        int znane = "Z".equals(PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ?
                WniosekINFD.dajZnaneTypy()[0]
                : WniosekINFD.dajZnaneTypy()[1];
        int wersjaWniosku = PomocnikWniosku.dajNumerWersji(znane,
                PomocnikDOM.dajWartosc(doc,
                        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),
                okresWniosku);
        // A missing or non-numeric wersjaTypu makes parseInt throw NumberFormatException, which is
        // not caught in this method. After the next two lines the source version always equals the
        // XML value; for example, a computed 1 with an XML value of 2 gives 2.
        int wersjaWnioskuZXml = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        if (wersjaWniosku != wersjaWnioskuZXml)
            wersjaWniosku = wersjaWnioskuZXml;

        // Passed to KopiowanieZalacznikow so the copied attachments can be converted when the
        // source and target versions differ.
        boolean czyZmianaWersji = false;
        String okresDocelowy = null;
        // A null answer means the dialog was cancelled, and the method stops without any message.
        okresDocelowy = DaneGlobalne.dajKomDlg().wprowadz(
                "Podaj docelowy okres sprawozdawczy (format MM-RRRR)",
                "Wybór okresu sprawozdawczego", this);
        if (okresDocelowy == null)
            return null;

        // sprawdz format okresu MM-RRRR
        if (!PomocnikWalidacji.walidujOkresSpr(okresDocelowy)) {
            DaneGlobalne.dajKomDlg().pokaz("Błędny format okresu sprawozdawczego",
                    JOptionPane.ERROR_MESSAGE, this);
            DaneGlobalne.dajLogBld().dodajBlad("Błędny format okresu sprawozdawczego",
                    JOptionPane.ERROR_MESSAGE, null);
            return null;
        }

        // sprawdz poprawnosc daty okresu
        if (!PomocnikWalidacji.walidujDateOkresSpr(okresDocelowy)) {
            DaneGlobalne.dajKomDlg().pokaz("Błędny okres sprawozdawczy",
                    JOptionPane.ERROR_MESSAGE, this);
            DaneGlobalne.dajLogBld().dodajBlad("Błędny okres sprawozdawczy",
                    JOptionPane.ERROR_MESSAGE, null);
            return null;
        }

        // od 2008 obowiazuje wniosek WND - kopiowanie do INF-D niedozwolone
        if (Integer.parseInt(okresDocelowy.split("-")[1]) > 2007) {
            DaneGlobalne
                    .dajKomDlg()
                    .pokaz(
                            "Od 01.2008 obowiązuje wniosek WND z załącznikami (SOD4).\n" +
                                    "Proszę wybrać polecenie \"Kopiuj do WND\" na ekranie listy dokumentów INF-D.",
                            JOptionPane.ERROR_MESSAGE, this);
            DaneGlobalne
                    .dajLogBld()
                    .dodajBlad(
                            "Od 01.2008 obowiązuje wniosek WND z załącznikami (SOD4).\n" +
                                    "Proszę wybrać polecenie \"Kopiuj do WND\" na ekranie listy dokumentów INF-D.",
                            JOptionPane.ERROR_MESSAGE, null);
            return null;
        }

        // The target period is written into the document before the target version is computed.
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
                okresDocelowy);

        // sprawdz czy dla docelowego okresu sprawozdawczego obowiazuje inna wersja niz dla dokumentu zrodlowego
        // jesli tak to pokaz komunikat o konwersji
        znane = "Z".equals(PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) ?
                WniosekINFD.dajZnaneTypy()[0]
                : WniosekINFD.dajZnaneTypy()[1];
        int wersjaDocelowa = PomocnikWniosku
                .dajNumerWersji(
                        znane,
                        PomocnikDOM
                                .dajWartosc(
                                        doc,
                                        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),
                        okresDocelowy);
        // Conversion notices are shown only when the versions differ. With an empty selection the
        // method returns null here without a message; without a version change, an empty selection
        // also ends in null further down.
        if (wersjaWniosku != wersjaDocelowa) {
            czyZmianaWersji = true;

            Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
            boolean czyJestInfdZ = false;
            boolean czyJestInfdP = false;
            if (wiersze == null || wiersze.isEmpty())
                return null;
            for (TabelaWynikowWybZalKop.Wiersz wiersz : wiersze) {
                // Only rows whose kopiuj flag is set count towards the notices, even when they are
                // in the selected set.
                if (wiersz.kopiuj) {
                    if ("INF-D-P".equals(wiersz.typ)) {
                        czyJestInfdP = true;
                    } else if ("INF-D-Z".equals(wiersz.typ)) {
                        czyJestInfdZ = true;
                    }
                }
            }

            // The INF-D-Z notice is skipped only when the two versions add up to 5; for example,
            // source 2 and target 3 give 5 and show nothing, while source 1 and target 2 give 3
            // and show the notice.
            if (czyJestInfdZ && wersjaWniosku + wersjaDocelowa != 5) {
                DaneGlobalne.dajKomDlg().pokazZTytulem("<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>",
                        "Zmiana wersji dokumentu INF-D-Z", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.ramkaAppleta);
                DaneGlobalne.dajLogBld().loguj(
                        "Od 01.2008 obowiązuje wniosek WND z załącznikami (SOD4).\n" +
                                "<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
            }
            if (czyJestInfdP) {
                String trescKomunikatu = null;
                // A sum of 3 (for example 1 + 2) selects the first text, and any other sum selects
                // the second.
                if (wersjaWniosku + wersjaDocelowa == 3) {
                    trescKomunikatu = new String(
                            "<html>Od dnia 1 stycznia 2005r. obowiązującym jest wzór dokumentu określony<br> w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br> z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz 2835/<br>Zostanie wykonana automatyczna konwersja danych do nowej wersji dokumentu.<br></html>");
                } else {
                    trescKomunikatu = new String(
                            "<html>Od dnia 1 czerwca 2005r. obowiązującym jest wzór dokumentu określony<br>w załączniku nr 1 Rozporządzenia Ministra Polityki Społecznej<br>z dnia 23 grudnia 2004r. /Dz.U. Nr 283, poz. 2835/, uwzględniający zmianą<br>objaśnienia nr 8 do załącznika nr 1 wprowadzoną Rozporządzeniem Ministra<br>Polityki Społecznej z dnia 24 maja 2005r. /Dz.U. Nr 94, poz. 793/<br></html>");
                }
                DaneGlobalne.dajKomDlg().pokazZTytulem(trescKomunikatu, "Zmiana wersji dokumentu INF-D-P",
                        JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.ramkaAppleta);
                DaneGlobalne.dajLogBld().loguj("Zmiana wersji dokumentu INF-D-P");
            }
        }
        // The version attribute is always set to the target version, even when it equals the
        // source version.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                String.valueOf(wersjaDocelowa));

        // pobranie wskazanych zalacznikow
        Set<TabelaWynikowWybZalKop.Wiersz> wiersze = tabela.dajZaznaczoneWiersze();
        KopiowanieZalacznikow kopiowanie = null;
        if (wiersze != null && !wiersze.isEmpty()) {
            // The copier receives the new parent id from ustawNowyID, the version-change flag and
            // the target version and period; jestOK then decides whether the document is returned.
            kopiowanie = new KopiowanieZalacznikow(DaneGlobalne.ramkaAppleta, wiersze, idNad, czyZmianaWersji,
                    wersjaDocelowa, okresDocelowy);
        }
        // dokument zwracany tylko wtedy, gdy kopiowanie sie udalo
        if (kopiowanie != null && kopiowanie.jestOK())
            return doc;
        return null;
    }

    /**
     * Walks every index entry through an IWyszukiwanie callback that always returns true, so the
     * scan never stops early. It keeps only INF-D-Z and INF-D-P entries whose parent id is
     * idDokumentu, then replaces the table rows and sorts them.
     */
    private void znajdzWnioski() {
        if (idDokumentu == null)
            return;
        final Vector widoczneWiersze = new Vector();
        // A one-element array lets the anonymous callback change a flag that it cannot reassign as
        // a captured local.
        final boolean jestKorekta[] = new boolean[]{false};
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            // One instance of each type is created per search and reused for every entry to
            // recognise type prefixes.
            private WniosekINFDP infdp = new WniosekINFDP();
            private WniosekINFDZ infdz = new WniosekINFDZ();
            private WniosekINFD infd = new WniosekINFD();

            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                // pomin dokumenty INF-D; zapamietaj, czy istnieje korekta tego dokumentu
                if (infd.dajPrefixJezeliToTenTyp(di.dajTyp()) != null) {
                    if (idDokumentu.equals(di.dajIdDokumentuNad()))
                        jestKorekta[0] = true;
                    return true;
                }

                String prefix;
                boolean ip = false;
                // rozpoznaj typ zalacznika: INF-D-Z lub INF-D-P
                if ((prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp())) == null) {
                    prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                    ip = true;
                }
                if (prefix == null) {
                    return true;
                }
                // pokazac tylko te, ktore naleza do dokumentu <nad>
                if (!idDokumentu.equals(di.dajIdDokumentuNad())) {
                    return true;
                }
                // jezeli inf-dp i pesel nie jest pusty to musi byc zgodny z pesel pracownika z warunkow wyboru
                if (ip &&
                        !"".equals(polePesel.dajWartosc()) &&
                        !polePesel.dajWartosc().equals(di.dajPesel())) {
                    return true;
                }
                // The sent flag is true only when the index holds a send date; the fourth argument
                // is null for INF-D-P rows and empty for INF-D-Z rows.
                TabelaWynikowWybZalKop.Wiersz nowyWiersz = new TabelaWynikowWybZalKop.Wiersz(
                        String.valueOf(di.dajNrZalacznika()),
                        ip ? "INF-D-P" : "INF-D-Z",
                        "",
                        ip ? null : "",
                        di.dajPesel(),
                        di.dajDateWyslania() != null,
                        false,
                        di.dajPlik(),
                        di.dajWersje());
                // The tick state is taken from the current table, so a refresh keeps the user's
                // choice for each row it still finds.
                nowyWiersz.kopiuj = tabela.czyZaznaczonyWiersz(nowyWiersz);
                widoczneWiersze.add(nowyWiersz);
                return true;
            }
        });

        // Copies the Vector into an array and sets rodzaj to "Z" on every row before handing the
        // rows to the table.
        TabelaWynikowWybZalKop.Wiersz tbwa[] =
                new TabelaWynikowWybZalKop.Wiersz[widoczneWiersze.size()];
        for (int i = 0; i < widoczneWiersze.size(); i++) {
            tbwa[i] = (TabelaWynikowWybZalKop.Wiersz) widoczneWiersze.elementAt(i);
            tbwa[i].rodzaj = "Z";
        }

        tabela.ustawWiersze(tbwa);
        // An empty result leaves the table empty and informs the user; otherwise the rows are
        // sorted after they have been set.
        if (tbwa.length == 0) {
            DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia", KomunikatDlg.INFORMACJA,
                    DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
        } else {
            tabela.sortuj();
        }
    }

    /**
     * Registers a page whose restore builds a fresh screen with the same file and document id,
     * puts back the PESEL captured at this moment, and reruns the search. The PESEL and file are
     * copied into finals now, while idDokumentu is read from this instance when the page is
     * restored.
     */
    private void dodajStrone() {
        final String s_pesel = polePesel.dajWartosc();
        final String s_plik = plik;
        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {
            @Override
            public String idStrony() {
                // The page id is the constant title returned by dajInfo.
                return KgDokWidokWybZalKop.this.dajInfo();
            }

            @Override
            public void odtworzEkran() {
                KgDokWidokWybZalKop lista = new KgDokWidokWybZalKop(s_plik, idDokumentu);
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                lista.polePesel.ustawWartosc(s_pesel);
                lista.znajdzWnioski();
            }

            @Override
            public boolean walidacja() {
                return true;
            }
        });
    }

    @Override
    public String dajInfo() {
        return "WYBÓR ZAŁĄCZNIKÓW INF-D DO SKOPIOWANIA";
    }

    @Override
    public void akcjaAnuluj() {
        DaneGlobalne.eh.powrot();
    }

    /**
     * Reads idDokumentuTemp from the given document and, when it is present, deletes that
     * document's attachments through UsuwanieZalacznikow. It then rebuilds the whole index and
     * shows and logs the index message. The local idDokumentu hides the field, so the source
     * document's id is never used here.
     */
    protected synchronized void usunZalaczniki(Document doc) {
        if (doc == null)
            return;
        String idDokumentu = PomocnikDOM
                .dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDokumentu == null)
            return;
        new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDokumentu);
        // przeindeksuj system
        PomocnikIndeksowania.dajInstancje().przeindeksowanie();
        DaneGlobalne.dajKomDlg().pokaz("Indeks zbudowany pomyślnie", KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);
        DaneGlobalne.dajLogBld().loguj("Indeks zbudowany pomyślnie");
    }

    /**
     * Package-private; the copy action calls it before the edit form receives the document.
     */
    void ustawWartosciNowegoINFD(Document doc) {
        // wyczysc flage stanWyslania
        PomocnikDOM.ustawWartosc(doc, "/wniosek/@stanWyslania", "");
    }
}
