/*
 * Shows the corrections filed against one main INF-D-R/INF-U-R document and lets the user edit,
 * correct, view, delete, print or check them online. The constructor draws the main document's
 * details at the top from its arguments, builds the results table and buttons, fills the table
 * with znajdzWnioski and then attaches one listener per button. znajdzWnioski scans the index and
 * keeps entries whose parent id equals idDokumentuGlownego, turning each into a
 * TabelaWynikow.Wiersz. Every button handler reads the selected row from that table and acts on
 * its file, index id or version. The delete handler calls znajdzWnioski again so the table matches
 * the index.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.KgDokFormularzInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.KgDokWidokInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.KgDokFormularzInfUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.KgDokWidokInfUR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Screen panel with absolute layout; its state is the main document id, the header labels and the
 * results table, which the handlers and the page-restore callback all read.
 */
public class KgDokWidokListaKorektInfDR extends JPanel implements IEkran {

    /**
     * Scrollable single-selection table whose model reads the wiersz array directly, so replacing
     * or sorting that array changes what the table shows.
     */
    protected static class TabelaWynikow extends PDScrollPane {

        /**
         * pojedyncza zawartość wiersza
         */
        public static class Wiersz implements Comparable<Wiersz> {

            /**
             * okres sprawozdawczy
             */
            public String okres = null;
            /**
             * data nadania
             */
            public String dataNadania = null;
            /**
             * stan wniosku
             */
            public String stan = null;
            /**
             * plik
             */
            public String plik = null;
            /**
             * identyfikator dokumentu
             */
            public String idDokumentu = null;
            /**
             * czy wsniosek to infd-r
             */
            public String czyInfdr = null;
            /**
             * wersja
             */
            public int wersja = 0;

            /**
             * konstruktor
             *
             * @param okres okres sprawozdawczy
             * @param dataNadania data nadania
             * @param stan stan wniosku
             * @param plik plik
             * @param idDokumentu identyfikator dokumentu
             * @param wersja wersja
             * @param czyInfdr czy infdr?
             */
            public Wiersz(String okres, String dataNadania, String stan, String plik, String idDokumentu, int wersja, String czyInfdr) {
                // Stores the values as given; stan is expected to hold a number usable as an index
                // into WniosekINFDR.Stany, since getValueAt parses it.
                this.okres = okres;
                this.dataNadania = dataNadania;
                this.stan = stan;
                this.plik = plik;
                this.idDokumentu = idDokumentu;
                this.wersja = wersja;
                this.czyInfdr = czyInfdr;
            }

            /**
             * słuzy do sortowania wierszy tabeli
             */
            public int compareTo(Wiersz o) {
                // Orders rows by the okres text, which znajdzWnioski sets to a year string, so the
                // comparison is lexicographic on that text.
                return okres.compareTo(o.okres);

            }
        }
        /**
         * zawartość wierszy
         *
         */
        private Wiersz[] wiersz = null;

        /**
         * Tworzy nowy obiekt tej klasy; obiekt tej klasy zawiera tabelę
         * PDTable, która jest zaopatrzona w paski przewijania.
         */
        public TabelaWynikow() {
            // The tabela field is already built here because field initializers run before the
            // constructor body, and model is declared before tabela so PDTable receives a non-null
            // model.
            tabela.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
            getViewport().add(tabela);
        }

        /**
         * ustawia wiersze
         *
         * @param w tablica wierszy
         */
        public void ustawWiersze(Wiersz[] w) {
            // Keeps a reference to the caller's array rather than a copy, then refreshes the table
            // so getRowCount and getValueAt read the new rows.
            wiersz = w;
            tabela.updateUI();
        }

        /**
         * zwraca tablicę wierszy
         *
         * @return wiersze
         */
        public Wiersz[] dajWiersze() {
            // Returns the same array the model reads, so changes made through it show in the
            // table.
            return wiersz;
        }
        /**
         * model tabeli
         *
         */
        private TableModel model = new AbstractTableModel() {

            /**
             * zwraca nazwę kolumny
             *
             * @param nrKolumny nr kolumny
             * @return nazwa
             */
            public String getColumnName(int nrKolumny) {
                // Any index outside 0..2 falls through to an empty name.
                switch (nrKolumny) {
                    case 0:
                        return "Okres spr.";
                    case 1:
                        return "Data wysłania";
                    case 2:
                        return "Stan wniosku";
                }
                return "";
            }

            /**
             * zwraca liczbę kolumn
             *
             * @return 3
             */
            public int getColumnCount() {
                // Only period, send date and state are shown; file, document id, version and the
                // INF-D-R flag stay hidden in the row object.
                return 3;
            }

            /**
             * zwraca liczbę wierszy
             *
             * @return liczba wierszy
             */
            public int getRowCount() {
                // A null array, as before the first ustawWiersze, gives an empty table rather than
                // an error.
                return wiersz == null ? 0 : wiersz.length;
            }

            /**
             * zwraca wartość wiersza
             *
             * @param row wiersz
             * @param col kolumna
             * @return wartość kolumny
             */
            public Object getValueAt(int row, int col) {
                // Guards against a missing array or an index past its end and returns an empty
                // cell instead.
                if (wiersz != null && row < wiersz.length && col <= 2) {
                    Wiersz w = wiersz[row];
                    switch (col) {
                        case 0:
                            return w.okres;
                        case 1:
                            return w.dataNadania;
                        case 2:
                            // The state text comes from parsing stan as an index, so stan must be
                            // a decimal string within the range of WniosekINFDR.Stany.
                            return WniosekINFDR.Stany[Integer.parseInt(w.stan)];
                    }
                    ;
                }
                return "";
            }
        };
        /**
         * Obiekt tabeli
         *
         */
        private PDTable tabela = new PDTable(model);

        /**
         * Returns null when nothing is loaded or selected, and every button handler returns early
         * on null; otherwise the selected row index is used directly as an index into the array.
         */
        protected Wiersz dajWybranyWiersz() {
            int wybrany = tabela.getSelectedRow();

            if (wiersz == null || wiersz.length == 0 || wybrany == -1) {
                return null;
            }

            return wiersz[wybrany];
        }

        public void sortuj() {
            // Sorts the shared array in place by Wiersz.compareTo, the same array the model reads.
            Arrays.sort(wiersz);
        }
    }
    /**
     * przycisk edycji
     */
    private PdButton jbEdycja = new PdButton("Edycja");

    /**
     * przycisk tworzenia korekty
     */
    private PdButton jbUtworzKorekta = new PdButton("Utwórz korektę");
    /**
     * przycisk podgladu
     */
    private PdButton jbSzczegoly = new PdButton("Szczegóły");

    /**
     * Delete button; its handler removes only unsent documents.
     */
    private PdButton jbUsun = new PdButton("Usuń");
    /**
     * przycisk drukowania
     */
    private PdButton jbDrukuj = new PdButton("Drukuj");
    /**
     * przycisk drukowania do pliku
     */
    private PdButton jbDrukujPlik = new PdButton("Drukuj do pliku");
    /**
     * przycisk statusu dokumentu
     */
    private final PdButton jbStatusDokumentu = new PdButton("Status OnLine");
    /**
     * szczegóły wniosku
     */
    private JLabel lbOkresSprawozdawczy = new JLabel("Okres sprawozdawczy");
    /**
     * Static captions; the matching values are in the lbOkresSprawInfo, lbDataNadaniaInfo and
     * lbStanWnioskuInfo labels set from the constructor arguments.
     */
    private JLabel lbDataWyslania = new JLabel("Data wysłania");
    private JLabel lbStanWniosku = new JLabel("Stan wniosku");
    private JLabel lbSzczegoly = new JLabel("<html><center><b>Szczegóły dokumentu korygowanego</b></center></html>");
    /**
     * DL widens the header panel and table and moves the button column right; with 190 both are
     * 540 wide and buttons sit at x 560.
     */
    protected int DL = 190;
    /**
     * Half of DL, 95, shifts the header captions to x 105 and their values to x 345 inside the
     * header panel.
     */
    protected int X_SHIFT = DL / 2;
    /**
     * plik
     */
    private String plik = null;
    /**
     * tabela do wyboru wniosku
     */
    protected TabelaWynikow tabela = new TabelaWynikow();
    /**
     * Id of the document whose corrections are listed; znajdzWnioski compares each index entry's
     * parent id with it, and dodajStrone passes it on so a restored screen lists the same set.
     */
    private String idDokumentuGlownego = null;
    /**
     * panel z warunkami wyboru wniosku
     */
    protected JPanel jpWarunkiWyboru = new JPanel();
    /**
     * informacje o wniosku
     */
    protected JLabel lbOkresSprawInfo = new JLabel();
    /**
     * Values shown beside the captions; dodajStrone reads them back from these labels to rebuild
     * the screen later.
     */
    protected JLabel lbDataNadaniaInfo = new JLabel();
    protected JLabel lbStanWnioskuInfo = new JLabel();

    /**
     * Tworzy nowego objekt tej klasy. Obiekt zawiera wszystkie elementy strony.
     *
     * @param plik plik
     * @param okres okres wniosku
     * @param stanDok stan dokumentu
     * @param dataNadania data nadania wniosku
     * @param idDokGl identyfikator dokumentu głównego
     */
    public KgDokWidokListaKorektInfDR(String plik, String okres, String stanDok, String dataNadania, String idDokGl) {
        // Enables the global back button, since each handler that opens another screen first
        // pushes this one on DaneGlobalne.stos.
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskPowrot(), true);
        this.plik = plik;
        this.lbOkresSprawInfo.setText(okres);
        this.lbStanWnioskuInfo.setText(stanDok);
        this.lbDataNadaniaInfo.setText(dataNadania);
        this.idDokumentuGlownego = idDokGl;


        // With no layout manager, every child is placed only by its setBounds call, so each
        // component below needs explicit bounds.
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);

        // <editor-fold desc="szczegółu wniosku" defaultstate="collapsed">
        lbSzczegoly.setBounds(30, 0, 220, 20);
        lbSzczegoly.setOpaque(true);
        lbSzczegoly.setBackground(DaneGlobalne.kolorKlienta);
        add(lbSzczegoly);

        /*
         * panel warunków wyszukiwania
         */
        jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 100);
        jpWarunkiWyboru.setLayout(null);
        jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(jpWarunkiWyboru);

        /* okres sprawozdawczy */
        lbOkresSprawozdawczy.setBounds(10 + X_SHIFT, 10, 200, 20);
        jpWarunkiWyboru.add(lbOkresSprawozdawczy);

        // Value labels start 240 pixels right of their captions and use the same row y values, 10,
        // 40 and 70.
        lbOkresSprawInfo.setBounds(250 + X_SHIFT, 10, 200, 20);
        jpWarunkiWyboru.add(lbOkresSprawInfo);

        /* data wysłania */
        lbDataWyslania.setBounds(10 + X_SHIFT, 40, 200, 20);
        jpWarunkiWyboru.add(lbDataWyslania);

        lbDataNadaniaInfo.setBounds(250 + X_SHIFT, 40, 200, 20);
        jpWarunkiWyboru.add(lbDataNadaniaInfo);


        /* stan wniosku */
        lbStanWniosku.setBounds(10 + X_SHIFT, 70, 200, 20);
        jpWarunkiWyboru.add(lbStanWniosku);

        lbStanWnioskuInfo.setBounds(250 + X_SHIFT, 70, 200, 20);
        jpWarunkiWyboru.add(lbStanWnioskuInfo);

        //</editor-fold>

        //<editor-fold desc="przyciski" defaultstate="collapsed">
        /*
         * przycisk edycji
         */
        jbEdycja.setBounds(370 + DL, 180, 120, 30);
        add(jbEdycja);

        // Buttons are stacked 40 pixels apart in one column starting at y 180.
        jbUtworzKorekta.setBounds(370 + DL, 220, 120, 30);
        add(jbUtworzKorekta);

        /*
         * przycisk podgladu
         */
        jbSzczegoly.setBounds(370 + DL, 260, 120, 30);
        add(jbSzczegoly);

        jbUsun.setBounds(370 + DL, 300, 120, 30);
        add(jbUsun);
        
        /*
         * przycisk drukowania
         */
        jbDrukuj.setBounds(370 + DL, 340, 120, 30);
        add(jbDrukuj);

        /*
         * przycisk drukowania do pliku
         */
        jbDrukujPlik.setBounds(370 + DL, 380, 120, 30);
        add(jbDrukujPlik);

        /**
         * stan dokumentu
         */
        jbStatusDokumentu.setBounds(370 + DL, 420, 120, 30);
        add(jbStatusDokumentu);
        //</editor-fold>

        // <editor-fold desc="tabela z wybranymi pozycjami" defaultstate="collapsed">
        tabela.setBounds(10, 120, 350 + DL, 400);
        add(tabela);
        //</editor-fold>

        znajdzWnioski();

        // <editor-fold desc="Obsługa przycisku edycji" defaultstate="collapsed">
        jbEdycja.addActionListener(new ActionListener() {

            // Editing is allowed only for rows in state "0", which znajdzWnioski assigns to
            // entries without a send date.
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // A sent document is rejected with both a dialog for the user and an entry in the
                // error log.
                if (!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna edytować tylko wnioski w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nMożna edytować tylko wnioski w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                // Current screen is pushed before the form opens so the back button can return
                // here.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

                Document dom;
                try {
                    // The file is read only to get the czyINFDR attribute that chooses the form
                    // class; a load failure is logged and the handler stops.
                    dom = PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infdr", JOptionPane.ERROR_MESSAGE, ee);
                    return;
                }
                // Value "N" selects the INF-U-R form; any other value, including an absent
                // attribute, selects the INF-D-R form.
                String czyInfdr = PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");

                // Clears the shared ss object before the new form is built.
                DaneGlobalne.cc.ss.wyczysc();

                try {
                    // The false argument and the row's version are passed to the form along with
                    // the file path.
                    if ("N".equals(czyInfdr)) {
                        new KgDokFormularzInfUR(wiersz.plik, false, wiersz.wersja);
                    } else {
                        new KgDokFormularzInfDR(wiersz.plik, false, wiersz.wersja);
                    }
                } catch (ENiewaznyIndeks e1) {
                    // If the form reports an invalid index, the current operation is cancelled and
                    // a full reindex is requested.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                }
            }
        });
        //             </editor-fold>

        // <editor-fold desc="Obsługa przycisku tworzenia korekty" defaultstate="collapsed">
        jbUtworzKorekta.addActionListener(new ActionListener() {

            // Corrections can be created only from sent rows, the opposite test to the edit
            // handler.
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                if ("0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas korekty wniosku:\nNie można utworzyć korekty do wniosków w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas korekty wniosku:\nNie można utworzyć korekty do wniosków w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                // Pushes this screen before loading, as in the edit handler, so back returns to
                // the list.
                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());

                Document dom;
                try {
                    dom = PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infur", JOptionPane.ERROR_MESSAGE, ee);
                    return;
                }
                String czyInfdr = PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");

                DaneGlobalne.cc.ss.wyczysc();

                try {
                    if ("N".equals(czyInfdr)) {
                        // The form gets a prepared document from utworzKorekte rather than a path,
                        // so the correction starts from the selected file with employer data
                        // refreshed.
                        new KgDokFormularzInfUR(utworzKorekte(wiersz.plik), wiersz.wersja);
                    } else {
                        new KgDokFormularzInfDR(utworzKorekte(wiersz.plik), wiersz.wersja);
                    }
                } catch (ENiewaznyIndeks e1) {
                    // utworzKorekte passes on load failures of the selected file, so they end here
                    // too: cancel and reindex.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                }
            }
        });
        //             </editor-fold>

        // <editor-fold desc="Obsługa przycisku Szczegóły" defaultstate="collapsed">
        jbSzczegoly.addActionListener(new ActionListener() {

            // Opens a read-only preview for any selected row, sent or not.
            public void actionPerformed(ActionEvent e) {
                KgDokWidokInfDR lista;
                ;
                KgDokWidokInfUR lista2;

                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // Registers a restorable page for this list before leaving it, so the list can be
                // rebuilt with the same header values.
                dodajStrone();


                DaneGlobalne.stos.push(DaneGlobalne.dajBiezacyEkran());
                // Drops the previously held document before the preview loads another.
                DaneGlobalne.eh.usunStaryWniosek();

                Document dom;
                try {
                    dom = PomocnikDOM.wczytajPlik(wiersz.plik);
                } catch (ENiewaznyIndeks ee) {
                    DaneGlobalne.dajLogBld().dodajBlad("nie udało się wczytać pliku - nieważny index - infur", JOptionPane.ERROR_MESSAGE, ee);
                    return;
                }
                String czyInfdr = PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@czyINFDR");




                // Exactly one of the two views is created, chosen by czyINFDR, and the same test
                // below picks the one to preview.
                lista = null;
                lista2 = null;
                try {
                    if ("N".equals(czyInfdr)) {
                        lista2 = new KgDokWidokInfUR(wiersz.plik, wiersz.wersja);
                    } else {
                        lista = new KgDokWidokInfDR(wiersz.plik, wiersz.wersja);
                    }
                } catch (ENiewaznyIndeks e1) {
                    // On an invalid index the handler returns before the preview step, so no view
                    // is shown.
                    DaneGlobalne.eh.anuluj();
                    PomocnikWniosku.wymusReindeks();
                    return;
                }

                // Runs after the view exists and before podglad opens it.
                DaneGlobalne.eh.inicjalizacjaKlasy();
                if ("N".equals(czyInfdr)) {
                    lista2.podglad();
                } else {
                    lista.podglad();
                }
            }
        });
        //             </editor-fold>

        // <editor-fold desc="Obsluga przycisku statusu dokumentu" defaultstate="collapsed">
        jbStatusDokumentu.addActionListener(new ActionListener() {

            // Online status is checked only for sent rows, those not in state "0".
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                if ("0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku:\nStatus dokumentu można sprawdzić tylko dla wniosków w stanie 'wysłany'", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }


                try {
                    URL url = new URL(DaneGlobalne.parametryKonf.dajParametr("adresURL"));
                    String host = url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());

                    // The request names the correction type and the row's okres, which holds the
                    // year built in znajdzWnioski.
                    Komunikacja.openOnline(host, "idTypu=" + WniosekINFDR.dajTypKorekty() + "&okres=" + wiersz.okres);

                } catch (Exception e2) {
                    // Any failure here, including a malformed or missing address, is logged with
                    // an information-level type instead of an error.
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas weryfikacji statusu wniosku", JOptionPane.INFORMATION_MESSAGE, e2, false);
                    return;
                }
            }
        });
        //             </editor-fold>

        // <editor-fold desc="Obsluga przycisku usuń..." defaultstate="collapsed">
        jbUsun.addActionListener(new ActionListener() {

            // Deletion requires a selected, unsent row and an explicit confirmation, checked in
            // that order.
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                if (!"0".equals(wiersz.stan)) {
                    DaneGlobalne.dajKomDlg().pokaz("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas edycji wniosku:\nMożna usunąć tylko wniosek w stanie 'do edycji'", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                // Declining the confirmation only logs the question text and leaves file and index
                // untouched.
                if (!DaneGlobalne.dajKomDlg().potwierdz("Czy na pewno usunąć dokument?", "Pytanie", DaneGlobalne.formularzGlowny)) {
                    DaneGlobalne.dajLogBld().loguj("Czy na pewno usunąć dokument?");
                    return;
                }

                // The file is removed before the index entry; if deletion fails the handler stops
                // and the index keeps its entry.
                if (!new File(wiersz.plik).delete()) {
                    DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku", JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
                    DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku", JOptionPane.ERROR_MESSAGE, null);
                    return;
                }

                // Removes the index entry by document id so later scans no longer find the deleted
                // document.
                PomocnikIndeksowania.dajInstancje().usunIndeks(wiersz.idDokumentu);

                DaneGlobalne.dajKomDlg().pokaz("Usunięto dokument", JOptionPane.INFORMATION_MESSAGE, DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().loguj("Usunięto dokument");

                // Rescans the index so the table drops the deleted row.
                znajdzWnioski();
            }
        });
        //             </editor-fold>

        // <editor-fold desc="obsługa przycisku Drukuj" defaultstate="collapsed">
        jbDrukuj.addActionListener(new ActionListener() {

            // Passes the selected document's id with true to start printing; no state check
            // applies.
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // rozpoczecie wydruku
                PomocnikWydrukow.przygotowanieWydruku(wiersz.idDokumentu, true);
            }
        });
        //             </editor-fold>

        jbDrukujPlik.addActionListener(new ActionListener() {

            // Passes the document id with two false flags to the other print helper for printing
            // to a file.
            public void actionPerformed(ActionEvent e) {
                TabelaWynikow.Wiersz wiersz = tabela.dajWybranyWiersz();
                if (wiersz == null) {
                    return;
                }

                // rozpoczecie wydruku
                PomocnikWydrukow.przygotowanieWydrukow(wiersz.idDokumentu, false, false);
            }
        });

    }

    /**
     * wyszukuje pasujące wnioski i dodaje je do tabeli
     */
    protected void znajdzWnioski() {
        // Collects matching rows from the index scan, then sets and sorts them in the table.
        final Vector v = new Vector();
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            // One INF-D-R request object is reused to test the type of every scanned entry.
            private WniosekINFDR infdr = new WniosekINFDR();

            public boolean znajdzPlik(DaneIndeksowe di) {
                // Entries whose type gives no prefix from this test are skipped; the callback
                // returns true in every branch.
                if (infdr.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                    return true;
                }

                // Only entries whose parent id equals the main document id become rows.
                if (idDokumentuGlownego.equals(di.dajIdDokumentuNad())) {
                    // State is "0" when the entry has no send date and "1" otherwise; the edit,
                    // delete, correction and status handlers all rely on this.
                    String idStanu = di.dajDateWyslania() == null ? "0" : "1";
                    String okresSpr = di.dajOkresSpr();
                    // okres is read as month, a dash, then year; "05-2020" yields month 5 and year
                    // 2020.
                    StringTokenizer st = new StringTokenizer(okresSpr, "-");
                    int mies = Integer.parseInt(st.nextToken());
                    int rok = Integer.parseInt(st.nextToken());
                    // Month 13 is turned into January of the next year, so "13-2020" yields 2021.
                    if (mies == 13) //rocznie
                    {
                        mies = 1; //styczen
                        rok = rok + 1; //rok nastepny
                    }


                    // Only the year reaches the row, so "05-2020" shows as 2020 and "13-2020" as
                    // 2021.
                    String rokOkresu = new Integer(rok).toString();

                    // The row's send date stays null for unsent entries, which the table shows as
                    // an empty cell.
                    v.add(new TabelaWynikow.Wiersz(rokOkresu, di.dajDateWyslania(), idStanu, di.dajPlik(), di.dajIdDokumentu(), di.dajWersjeWniosku(), di.dajCzyInfdr()));
                }

                return true;
            }
        });


        // Copies the untyped Vector into a typed array, since the table model works on Wiersz[].
        TabelaWynikow.Wiersz[] tbwa = new TabelaWynikow.Wiersz[v.size()];
        for (int i = 0; i < v.size(); i++) {
            tbwa[i] = (TabelaWynikow.Wiersz) v.elementAt(i);
        }

        // Rows are set first and then sorted in place in the same array.
        tabela.ustawWiersze(tbwa);
        tabela.sortuj();
    }

    /**
     * Builds a correction document from an existing one: loads it, clears idDokumentuTemp, looks
     * up the main document named in idDokumentuGlownegoTemp and overwrites employer data with
     * current parameters.
     */
    private Document utworzKorekte(String plik) throws ENiewaznyIndeks {
        Document dom = null;
        try {
            // A load failure is rethrown unchanged to the caller, where the correction handler
            // cancels and requests a reindex.
            dom = PomocnikDOM.wczytajPlik(plik);
        } catch (ENiewaznyIndeks e) {
            throw e;
        }

        // Sets idDokumentuTemp to an empty value in the loaded copy before it is handed to the
        // form.
        PomocnikDOM.ustawWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
        String idDokumentuNad = PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

        // Lookup errors are handled inside znajdzDokumentGlowny, which returns null in that case
        // instead of throwing.
        Document glowny = znajdzDokumentGlowny(idDokumentuNad);

        //uzupełnij wniosek korekty informacjami pochodzącymi z dzisiejszych parametrów
        kopiujDaneDoKorektyInfDR(dom, glowny);

        // The returned document exists only in memory; nothing here writes it back to the file.
        return dom;
    }

    /**
     * wyszukuje i wczytuje dokument główny korekty
     *
     * @param idDokumentu identyfikator dokumentu głównego
     * @return dokument główny albo null, gdy nie udało się go wczytać
     */
    private Document znajdzDokumentGlowny(String idDokumentu) {
        // Scans the whole index for the entry with the given id and loads its file.
        Document glowny = null;

        // A one-element array lets the anonymous callback store the found path; if several entries
        // match, the last one wins, and it stays null if none does.
        final String[] nazwaPlikuGlownego = {null};

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

            public boolean znajdzPlik(DaneIndeksowe di) {
                // The callback only records a match and returns true, so the scan is not cut short
                // here.
                if (idDokumentu.equals(di.dajIdDokumentu())) {
                    nazwaPlikuGlownego[0] = di.dajPlik();
                    DaneGlobalne.dajLogBld().loguj("ustawianie nazwy pliku glownego: " + nazwaPlikuGlownego[0]);
                }
                return true;
            }
        });

        try {
            // Load failures are shown to the user, logged and followed by a forced reindex, and
            // the method then returns null.
            glowny = PomocnikDOM.wczytajPlik(nazwaPlikuGlownego[0]);
        } catch (ENiewaznyIndeks e) {
            DaneGlobalne.dajKomDlg().pokaz(e.dajKomunikatBledu(), JOptionPane.ERROR_MESSAGE, DaneGlobalne.formularzGlowny);
            PomocnikWniosku.wymusReindeks();
            DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(), JOptionPane.ERROR_MESSAGE, e);
        }

        return glowny;
    }

    /**
     * Overwrites NIP, REGON, PFRON number, short name, address and contact attributes of the
     * correction with the current values from DaneGlobalne.parametryPrac; the order of writes does
     * not matter.
     */
    private void kopiujDaneDoKorektyInfDR(Document korekta, Document glowny) {
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("poczta"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", DaneGlobalne.parametryPrac.dajParametr("telefon"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", DaneGlobalne.parametryPrac.dajParametr("faks"));
        PomocnikDOM.ustawWartosc(korekta, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", DaneGlobalne.parametryPrac.dajParametr("email"));
    }

    /**
     * Registers a page state with the global controller that can rebuild this list later with the
     * same inputs.
     */
    private void dodajStrone() {
        // Header values are copied into finals now, so the restore callback uses what this screen
        // shows at this moment.
        final String plik = this.plik;
        final String okres = lbOkresSprawInfo.getText();
        final String stanDok = lbStanWnioskuInfo.getText();
        final String dataNadania = lbDataNadaniaInfo.getText();


        DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

            // No validation is needed to leave this list, so it always allows it.
            public boolean walidacja() {
                return true;
            }

            // Uses the same name as dajInfo.
            public String idStrony() {
                return KgDokWidokListaKorektInfDR.this.dajInfo();
            }

            public void odtworzEkran() {
                // The new panel's constructor already calls znajdzWnioski; after
                // inicjalizacjaKlasy the list is searched once more.
                KgDokWidokListaKorektInfDR lista = new KgDokWidokListaKorektInfDR(plik, okres, stanDok, dataNadania, idDokumentuGlownego);
                DaneGlobalne.cc.dodaj(lista);
                DaneGlobalne.eh.inicjalizacjaKlasy();
                lista.znajdzWnioski();
            }
        });
    }

    /**
     * zwraca nazwę ekranu
     *
     * @return nazwa
     */
    public String dajInfo() {
        // Fixed screen name, also used as the page id in dodajStrone.
        return "LISTA KOREKT INF-D-R/INF-U-R";
    }

    /**
     * Cancel on this screen delegates to the global cancel handler.
     */
    public void akcjaAnuluj() {
        DaneGlobalne.eh.anuluj();
    }
}
