/*
 * Builds an abstract Swing panel that lists INFD documents found in the local document index,
 * filtered by a reporting-period range, a sending-date range and a sent/unsent state. The
 * constructor lays out the filter controls, the Refresh and New-conditions buttons and a results
 * table by absolute positioning. Refresh calls znajdzWnioski, which first runs walidujFiltr, then
 * scans the index through a PomocnikIndeksowania callback that keeps matching records. The kept
 * records become TabelaWynikow rows, each flagged when another record names it as its parent, and
 * are then sorted by period. The static czySaZalaczniki runs a separate scan that gathers INFDP
 * and INFDZ records belonging to one document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLMiesiac;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRok;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLStanWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDatyFiltr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;

/**
 * The filter controls and the results table are protected, so subclasses can read and change them
 * directly, besides the public getters further down.
 */
public abstract class AbsKgDokWidokListaInfD extends JPanel
    implements
    IEkran {
    /**
     * <p>
     * Klasa <code>TabelaWynikow</code> to widok struktury danych
     * {@link Wiersz} w przewijanym panelu.
     * </p>
     */
    public static class TabelaWynikow
        extends PDScrollPane {
        /**
         * <p>
         * Każdy element w tablicy reprezentuje jeden wiersz w powyższej tabeli
         * wyników.
         * </p>
         */
        public static class Wiersz
            implements
            Comparable<Wiersz> {
            /**
             * <p>
             * Okres sprawozdawczy.
             * </p>
             */
            public String okres = null;

            /**
             * <p>
             * Data wysyłki.
             * </p>
             */
            public String data = null;

            /**
             * <p>
             * Stan wniosku; czy wysłany(="1") czy nie(="0").
             * </p>
             */
            public String stan = null;

            /**
             * <p>
             * Czy są korekty.
             * </p>
             */
            public boolean korekty = false;

            /**
             * Taken from the index record's file value; kept on the row but not shown in any
             * column.
             */
            public String plik = null;

            /**
             * Identifier of the indexed document; after the scan it is compared with collected
             * parent ids to set korekty.
             */
            public String idDokumentu = null;

            /**
             * <p>
             * Konstruuje obiekt klasy <code>Wiersz</code>.
             * </p>
             *
             * @param okres -
             *        okres sprawozdawczy
             * @param data -
             *        data wysyłki w formacie <code>yyyy-MM-dd</code>
             * @param stan -
             *        stan wniosku
             * @param korekty -
             *        informacja czy są korekty
             */

            public Wiersz(String okres, String data, String stan,
                boolean korekty, String plik, String idDokumentu) {
                // Fields are stored as given; the period is parsed only later, when rows are
                // compared, so an unparseable period fails during sorting.
                this.okres = okres;
                this.data = data;
                this.stan = stan;
                this.korekty = korekty;
                this.plik = plik;
                this.idDokumentu = idDokumentu;
            }

            /**
             * Splits a period written as month-year on "-" and returns year followed by month, so
             * string order matches time order; for example "03-2024" gives "202403".
             */
            private String dajOkres(Wiersz w) {
                StringTokenizer st = new StringTokenizer(w.okres, "-");
                String miesiac = st.nextToken();
                return st.nextToken() + miesiac;
            }

            /**
             * Orders rows by period alone; data, stan and korekty play no part, so rows from the
             * same month compare as equal.
             */
            @Override
            public int compareTo(Wiersz o) {
                return dajOkres(this).compareTo(dajOkres(o));
            }
        }

        /**
         * <p>
         * Ustawia wiersze tabeli i odświeża jej widok.
         * </p>
         */
        public void ustawWiersze(Wiersz[] w) {
            // The array is kept by reference, so sortuj and later changes to the rows show up in
            // the table without another call here.
            wiersz = w;
            // The model fires no change events, so updateUI is what makes the table pick up the
            // new row count and values.
            tabela.updateUI();
        }

        /**
         * <p>
         * Pobiera referencje do wierszy tabeli.
         * </p>
         */
        public Wiersz[] dajWiersze() {
            return wiersz;
        }

        // //////POLA
        // PRYWATNE
        /////////////////////////////

        private Wiersz[] wiersz = null;

        /**
         * Reads the enclosing wiersz field on every call, so whatever array was last set through
         * ustawWiersze is what the table shows.
         */
        private TableModel model = new AbstractTableModel() {
            @Override
            public String getColumnName(int nrKolumny) {
                switch (nrKolumny) {
                    case 0:
                        return "Okres sprawozdawczy";
                    case 1:
                        // The Polish letters are joined in from a char array; the resulting header
                        // matches the lbDataWyslania label.
                        return "Data wys" + new String(new char[] {
                            'ł', 'a', 'n', 'i', 'a'}) + "";
                    case 2:
                        return "Stan dokumentu";
                    case 3:
                        return "Czy s" + new String(new char[] {
                            'ą'}) + " korekty?";
                }
                return "";
            }

            @Override
            public int getColumnCount() {
                // Four columns: period, sending date, state and the corrections flag; getValueAt
                // and getColumnName must keep the same order.
                return 4;
            }

            @Override
            public int getRowCount() {
                // A null array counts as an empty table, so the table can be drawn before any
                // search has run.
                return wiersz == null ? 0 : wiersz.length;
            }

            @Override
            public Object getValueAt(int row, int col) {
                // Returns an empty cell for a missing array, a row past the end or a column above
                // 3, instead of throwing from the table's paint.
                if(wiersz == null || row >= wiersz.length || col > 3) {
                    return "";
                }
                Wiersz w = wiersz[row];
                switch (col) {
                    case 0:
                        return w.okres;
                    case 1:
                        return w.data;
                    case 2:
                        // stan holds "0" or "1", as set in znajdzWnioski, and is used as an index
                        // into WniosekINFD.Stany to get the displayed label.
                        return WniosekINFD.Stany[Integer.parseInt(w.stan)];
                    case 3:
                        // The flag is shown as TAK or NIE, the Polish words for yes and no.
                        return w.korekty ? "TAK" : "NIE";
                }
                return "";
            }
        };
        /**
         * Declared after model because field initializers run in textual order; placed before it,
         * the table would receive a null model.
         */
        private PDTable tabela = new PDTable(model);

        /**
         * <p>
         * Tworzy tabelę wyników na listy INFD.
         * </p>
         */
        public TabelaWynikow() {
            // Single selection keeps dajWybranyWiersz down to one row.
            tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            getViewport().add(tabela);
        }

        public void zaznaczWierszNr(int nr) {
            // Rejects an index outside the current rows before it reaches the table, using the
            // same row count the model reports.
            if(nr < 0 || nr >= model.getRowCount()) {
                throw new ArrayIndexOutOfBoundsException();
            }
            tabela.setRowSelectionInterval(nr, nr);
        }

        /**
         * Returns null when there are no rows or nothing is selected; otherwise the selected table
         * row index is used directly as the array index.
         */
        protected Wiersz dajWybranyWiersz() {
            int wybrany = tabela.getSelectedRow();
            if(wiersz == null || wiersz.length == 0 || wybrany == -1) {
                return null;
            } else {
                return wiersz[wybrany];
            }
        }

        public void sortuj() {
            // Sorts the shared array in place through Wiersz.compareTo; nothing is refreshed here,
            // so the new order appears when the table next repaints.
            Arrays.sort(wiersz);
        }
    }

    // //////POLA
    // CHRONIONE
    /////////////////////////////

    protected IParametry parametryWejsciowe = null;

    // //////POLA
    // PRYWATNE
    /////////////////////////////

    private JLabel lbOkresSprawozdawczy = new
        JLabel("Okres sprawozdawczy");

    /**
     * Placed over the top edge of jpWarunkiWyboru and painted opaque, so it hides part of the
     * etched border and reads as the box's title.
     */
    private JLabel lbWarunkiWyboru =
        new JLabel(
            "<html><center>"
                + "<b>Warunki wyboru</b>"
                + "</center></html>");
    private JLabel lbDataWyslania = new
        JLabel(
            "Data wys" + new String(new char[] {
                'ł', 'a', 'n', 'i', 'a'}) + "");

    private JLabel lbStanWniosku = new
        JLabel("Stan dokumentu");

    private JLabel lbOkresStart = new JLabel("od:");
    private JLabel lbOkresStop = new JLabel("do:");

    private JLabel lbDataStart = new JLabel("od:");
    private JLabel lbDataStop = new JLabel("do:");

    protected JPanel jpWarunkiWyboru = new JPanel();
    protected CLMiesiac miesiacStart = new CLMiesiac();
    protected CLMiesiac miesiacStop = new CLMiesiac();

    protected CLRok rokStart = new CLRok();
    protected CLRok rokStop = new CLRok();

    protected CLWyborDatyFiltr dataStart = new
        CLWyborDatyFiltr();
    protected CLWyborDatyFiltr dataStop = new
        CLWyborDatyFiltr();

    protected CLStanWniosku stanWniosku = new CLStanWniosku();

    /**
     * The button caption has Polish letters joined in from char arrays; pressing it runs
     * znajdzWnioski.
     */
    private PdButton
        btOdswiez =
            new PdButton(
                "Od" + new String(new char[] {'ś'}) + "wie" + new String(new char[] {'ż'}) + "");
    private PdButton btNoweWar = new PdButton("Nowe warunki");

    protected TabelaWynikow tabela = new TabelaWynikow();

    /**
     * Extra width added to the filter box, the results table and the button column; the
     * constructor reads it once while laying out.
     */
    protected int DL = 190;
    /**
     * Computed when the field is initialised, so with DL at 190 every filter control moves right
     * by 95; a subclass that changes DL in its own initializer affects neither this value nor the
     * layout, because those run after this constructor.
     */
    protected int X_SHIFT = DL / 2;

    public TabelaWynikow dajTabeleWynikow() {
        return tabela;
    }

    public PdButton dajBtOdswiez() {
        return btOdswiez;
    }

    public AbsKgDokWidokListaInfD() {
        //
        // Używany będzie Absolutny Menadżer Układu. Proszę rozmiar i położenia
        // komórek siatek przypisywać ręcznie.
        //
        setLayout(null);
        // With a null layout each child needs setBounds, and a child without bounds keeps a zero
        // size and stays invisible.
        setBackground(DaneGlobalne.kolorKlienta);

        lbWarunkiWyboru.setBounds(30, 0, 100, 20);
        lbWarunkiWyboru.setOpaque(true);
        lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        // Added before the bordered panel so it comes first in Swing's child order, which paints
        // it over the panel where they overlap.
        add(lbWarunkiWyboru);

        // warunki wyboru
        jpWarunkiWyboru.setBounds(10, 10, 350 + DL, 150);
        // The inner box also has a null layout; coordinates of its children are relative to the
        // box, not to this panel.
        jpWarunkiWyboru.setLayout(null);
        jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
        jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
        add(jpWarunkiWyboru);

        lbOkresSprawozdawczy.setBounds(10 + X_SHIFT, 10, 150, 20);
        jpWarunkiWyboru.add(lbOkresSprawozdawczy);

        lbDataWyslania.setBounds(200 + X_SHIFT, 10, 150, 20);
        jpWarunkiWyboru.add(lbDataWyslania);

        lbOkresStart.setBounds(10 + X_SHIFT, 40, 20, 20);
        jpWarunkiWyboru.add(lbOkresStart);

        lbOkresStop.setBounds(10 + X_SHIFT, 70, 20, 20);
        jpWarunkiWyboru.add(lbOkresStop);

        lbDataStart.setBounds(200 + X_SHIFT, 40, 20, 20);
        jpWarunkiWyboru.add(lbDataStart);

        lbDataStop.setBounds(200 + X_SHIFT, 70, 20, 20);
        jpWarunkiWyboru.add(lbDataStop);

        miesiacStart.setBounds(40 + X_SHIFT, 40, 50, 20);
        // Month defaults span the whole year: index 0 for the start and 11 for the end.
        miesiacStart.setSelectedIndex(0);
        jpWarunkiWyboru.add(miesiacStart);

        miesiacStop.setBounds(40 + X_SHIFT, 70, 50, 20);
        miesiacStop.setSelectedIndex(11);
        jpWarunkiWyboru.add(miesiacStop);

        // The current year drives both the year combos and the default sending-date range.
        int rok =
            GregorianCalendar.getInstance().get(Calendar.YEAR);

        rokStart.setBounds(100 + X_SHIFT, 40, 70, 20);
        int si;
        // The combo index is the year minus 2000, clamped at 0; for example 2025 gives index 25,
        // and any year before 2000 gives 0.
        si = rok - 2000;
        if(si < 0) {
            si = 0;
        }
        rokStart.setSelectedIndex(si);
        jpWarunkiWyboru.add(rokStart);

        rokStop.setBounds(100 + X_SHIFT, 70, 70, 20);
        rokStop.setSelectedIndex(si);
        jpWarunkiWyboru.add(rokStop);

        dataStart.setBounds(230 + X_SHIFT, 40, 100, 20);
        // Default dates are built as text in yyyy-MM-dd form, for example 2025-01-01 to 2025-12-31
        // for 2025.
        dataStart.ustawWartosc(String.valueOf(rok) + "-01-01");
        jpWarunkiWyboru.add(dataStart);

        dataStop.setBounds(230 + X_SHIFT, 70, 100, 20);
        dataStop.ustawWartosc(String.valueOf(rok) + "-12-31");
        jpWarunkiWyboru.add(dataStop);

        //
        // + S T A T U S
        //////////////////////////////////////////////////////////////////
        //

        lbStanWniosku.setBounds(10 + X_SHIFT, 110, 100, 20);
        jpWarunkiWyboru.add(lbStanWniosku);

        stanWniosku.setBounds(120 + X_SHIFT, 110, 195, 20);
        // The chosen state value is compared in znajdzWnioski with "0" for an unsent record and
        // "1" for a sent one.
        jpWarunkiWyboru.add(stanWniosku);

        //
        // + B U T T O N Y
        //////////////////////////////////////////////////////////////////
        //

        btOdswiez.setBounds(370 + DL, 50, 120, 30);
        // The buttons stand to the right of the filter box: its width is 350 + DL and the buttons
        // start at 370 + DL.
        add(btOdswiez);

        btNoweWar.setBounds(370 + DL, 90, 120, 30);
        add(btNoweWar);

        // Refresh goes through validation first, since znajdzWnioski returns at once when
        // walidujFiltr rejects the filter.
        btOdswiez.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                znajdzWnioski();
            }
        });

        // Restores the defaults the constructor set, using the date at the time of the click; the
        // state choice and the table are left as they are, and no search is run.
        btNoweWar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GregorianCalendar kalendarz = new GregorianCalendar();
                kalendarz.setTime(new Date());

                int rok = kalendarz.get(Calendar.YEAR);

                miesiacStart.setSelectedIndex(0);
                miesiacStop.setSelectedIndex(11);

                int si;
                si = rok - 2000;
                if(si < 0) {
                    si = 0;
                }
                rokStart.setSelectedIndex(si);
                rokStop.setSelectedIndex(si);

                dataStart.ustawWartosc(String.valueOf(rok) + "-01-01");
                dataStop.ustawWartosc(String.valueOf(rok) + "-12-31");
            }
        });

        //
        // + T A B E L A
        //////////////////////////////////////////////////////////////////
        //

        tabela.setBounds(10, 170, 350 + DL, 350);
        // The table lies under the filter box at the same width, 350 + DL.
        add(tabela);

        // + INNE
        ///////////////////////////////////////////////////////////////////

        dataStart.setFocusable(true);
        dataStop.setFocusable(true);
    }

    // //////METODY
    // PRYWATNE
    /////////////////////////////

    private boolean walidujFiltr() {
        // Checks run in a fixed order and stop at the first failure: start-date format, end-date
        // format, date order, then period order. Each failure shows a dialog, writes the same text
        // to the error log, moves focus to the offending field and returns false.
        if(!dataStart.waliduj()) {
            DaneGlobalne.dajKomDlg().pokaz(
                "B" + new String(new char[] {
                    'ł', 'ę'}) + "dny format daty wys" + new String(new char[] {
                    'ł', 'a', 'n', 'i', 'a'}) + "",
                JOptionPane.ERROR_MESSAGE,
                DaneGlobalne.formularzGlowny);
            dataStart.dajPoleDaty().requestFocusInWindow();
            DaneGlobalne.dajLogBld().dodajBlad(
                "B" + new String(new char[] {
                    'ł', 'ę'}) + "dny format daty wys" + new String(new char[] {
                    'ł', 'a', 'n', 'i', 'a'}) + "",
                JOptionPane.ERROR_MESSAGE,
                null);
            return false;
        }
        if(!dataStop.waliduj()) {
            DaneGlobalne.dajKomDlg().pokaz(
                "B" + new String(new char[] {
                    'ł', 'ę'}) + "dny format daty wys" + new String(new char[] {
                    'ł', 'a', 'n', 'i', 'a'}) + "",
                JOptionPane.ERROR_MESSAGE,
                DaneGlobalne.formularzGlowny);
            dataStop.dajPoleDaty().requestFocusInWindow();
            DaneGlobalne.dajLogBld().dodajBlad(
                "B" + new String(new char[] {
                    'ł', 'ę'}) + "dny format daty wys" + new String(new char[] {
                    'ł', 'a', 'n', 'i', 'a'}) + "",
                JOptionPane.ERROR_MESSAGE,
                null);
            return false;
        }

        // Order is checked only when both dates parse to a value, so an empty date field leaves
        // that side of the range open.
        if(dataStart.dajDate() != null
            && dataStop.dajDate() != null
            && dataStart.dajDate().after(dataStop.dajDate())) {
            DaneGlobalne.dajKomDlg().pokaz(
                "Data wys" + new String(new char[] {'ł', 'a', 'n', 'i', 'a'}) + " od jest p"
                    + new String(new char[] {'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                    + " od daty wys" + new String(new char[] {'ł', 'a', 'n', 'i', 'a'})
                    + " do",
                JOptionPane.ERROR_MESSAGE,
                DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().dodajBlad(
                "Data wys" + new String(new char[] {'ł', 'a', 'n', 'i', 'a'}) + " od jest p"
                    + new String(new char[] {'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                    + " od daty wys" + new String(new char[] {'ł', 'a', 'n', 'i', 'a'})
                    + " do", JOptionPane.ERROR_MESSAGE, null);
            dataStart.dajPoleDaty().requestFocusInWindow();
            return false;
        }

        // A value of -1 marks a combo whose value did not parse; the period check below runs only
        // when all four values parsed.
        int rokOd = -1;
        int rokDo = -1;

        int miesiacOd = -1;
        int miesiacDo = -1;

        try {
            rokOd = Integer.parseInt(rokStart.dajWartosc());
            rokDo = Integer.parseInt(rokStop.dajWartosc());

            miesiacOd = Integer.parseInt(miesiacStart.dajWartosc());
            miesiacDo = Integer.parseInt(miesiacStop.dajWartosc());
        } catch (Exception e) {
        }

        // Years are compared first and months only within the same year; for example 11-2023 to
        // 02-2024 passes, while 05-2024 to 03-2024 is rejected.
        if(rokOd != -1
            && rokDo != -1
            && miesiacOd != -1
            && miesiacDo != -1) {
            if(rokOd > rokDo) {
                DaneGlobalne.dajKomDlg().pokaz(
                    "Data okresu sprawozdawczego od jest "
                        + "p" + new String(new char[] {
                        'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                        + " od daty okresu sprawozdawczego do",
                    JOptionPane.ERROR_MESSAGE,
                    DaneGlobalne.formularzGlowny);
                DaneGlobalne.dajLogBld().dodajBlad(
                    "Data okresu sprawozdawczego "
                        + "od jest p"
                        + new String(new char[] {
                            'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                        + " od daty okresu sprawozdawczego do", JOptionPane.ERROR_MESSAGE, null);
                rokStart.requestFocusInWindow();
                return false;
            } else {
                if(rokOd == rokDo) {
                    if(miesiacOd > miesiacDo) {
                        DaneGlobalne.dajKomDlg().pokaz(
                            "Data okresu sprawozdawczego od jest "
                                + "p" + new String(new char[] {
                                'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                                + " od daty okresu sprawozdawczego do",
                            JOptionPane.ERROR_MESSAGE,
                            DaneGlobalne.formularzGlowny);
                        DaneGlobalne.dajLogBld().dodajBlad(
                            "Data okresu sprawozdawczego od jest "
                                + "p" + new String(new char[] {
                                'ó', 'n', 'i', 'e', 'j', 's', 'z', 'a'})
                                + " od daty okresu sprawozdawczego do", JOptionPane.ERROR_MESSAGE, null);
                        miesiacStart.requestFocusInWindow();
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Nothing changes in the table when validation fails; otherwise the table is replaced by the
     * new results, even when they are empty.
     */
    protected void znajdzWnioski() {
        if(!walidujFiltr()) {
            return;
        }

        // Parent ids collected from child records during the scan; used afterwards to flag rows
        // that have corrections.
        final Vector vKorekty = new Vector();

        // Matching rows in scan order; declared final so the anonymous callback can add to it.
        final Vector v = new Vector();
        // The filter values are copied into the callback's fields once, when it is created, so
        // they stay fixed for the whole scan.
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            private WniosekINFD infd = new WniosekINFD();
            private Date d1 = dataStart.dajDate();
            private Date d2 = dataStop.dajDate();
            // The combo months run 1 to 12 while GregorianCalendar months start at 0, hence the
            // minus one.
            private int
                m1 = Integer.parseInt(miesiacStart.dajWartosc()) - 1;

            private int
                m2 = Integer.parseInt(miesiacStop.dajWartosc()) - 1;

            private int
                r1 = Integer.parseInt(rokStart.dajWartosc());

            private int
                r2 = Integer.parseInt(rokStop.dajWartosc());

            // Both period bounds fall on the first day of their month, which matches the
            // first-of-month dates built for each record below.
            private GregorianCalendar
                gcstart = new GregorianCalendar(r1, m1, 1);
            private GregorianCalendar
                gcstop = new GregorianCalendar(r2, m2, 1);

            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                // Records that are not of the INFD type are passed over; every path of this
                // callback returns true.
                if(infd.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                    return true;
                }

                // A record with a parent id is not listed; its parent id is remembered so the
                // parent's row can be marked as corrected.
                if(di.dajIdDokumentuNad() != null) {
                    vKorekty.add(di.dajIdDokumentuNad());
                    return true;
                }

                // A record counts as sent exactly when it has a sending date.
                String idStanu =
                    di.dajDateWyslania() == null ? "0" : "1";

                // The state filter is an exact string match with the combo value, so sent and
                // unsent records are never listed together.
                if(!stanWniosku.dajWartosc().equals(idStanu)) {
                    return true;
                }

                String data = di.dajDateWyslania();
                if(data == null) {

                } else {

                    // The sending date is read as year-month-day, matching the yyyy-MM-dd format
                    // of the date fields, and placed at midnight.
                    int[] el1 = analizujDate(data, "-");
                    GregorianCalendar gc1 =
                        new GregorianCalendar(
                            el1[0],
                            el1[1] - 1,
                            el1[2]);

                    // A record sent before the start date is left out; a null start date applies
                    // no lower bound.
                    if(d1 != null && gc1.getTime().before(d1)) {
                        return true;
                    }

                    // The sending-date filter applies only when the record has a sending date, and
                    // each filter date only when it is set. Otherwise the record falls through to
                    // the period check alone. d2 is the parsed end date, so a record sent later on
                    // that same day is still kept unless d2 carries a time.
                    if(d2 != null && gc1.getTime().after(d2)) {
                        return true;
                    }

                }

                // Prefixing "1-" turns a month-year period into day-month-year; for example
                // "03-2024" becomes "1-03-2024", which gives 1 March 2024.
                String okres = "1-" + di.dajOkresSpr();

                int[] el2 = analizujDate(okres, "-");
                GregorianCalendar gc2 =
                    new GregorianCalendar(
                        el2[2],
                        el2[1] - 1,
                        el2[0]);

                // Both bounds are inclusive: a period equal to the start or end month is kept, so
                // with a range of 01-2024 to 12-2024 the period 12-2024 stays.
                if(gc2.getTime().before(gcstart.getTime())) {
                    return true;
                }

                if(gc2.getTime().after(gcstop.getTime())) {
                    return true;
                }

                // The corrections flag starts as false here and is set only after the scan, once
                // every parent id has been collected.
                v.add(new TabelaWynikow.Wiersz(
                    di.dajOkresSpr(),
                    di.dajDateWyslania(),
                    idStanu,
                    false,
                    di.dajPlik(),
                    di.dajIdDokumentu()));
                return true;
            }
        });

        // Copies the rows into an array and sets each flag with Vector.contains, which compares by
        // equals; for example, a row whose id appears among the parent ids gets TAK.
        TabelaWynikow.Wiersz[] tbwa = new TabelaWynikow.Wiersz[v.size()];
        for(int i = 0; i < v.size(); i++) {
            tbwa[i] = (TabelaWynikow.Wiersz) v.elementAt(i);
            tbwa[i].korekty =
                vKorekty.contains(tbwa[i].idDokumentu);
        }

        // The rows are set before the empty check, so a search that finds nothing still clears the
        // previous results.
        tabela.ustawWiersze(tbwa);

        if(tbwa.length == 0) {
            DaneGlobalne.dajKomDlg().pokaz(
                "Brak danych do wy" + new String(new char[] {'ś', 'w', 'i', 'e', 't', 'l', 'e', 'n', 'i', 'a'})
                    + "",
                JOptionPane.INFORMATION_MESSAGE,
                DaneGlobalne.formularzGlowny);
            DaneGlobalne.dajLogBld().loguj(
                "Brak danych do wy" + new String(new char[] {'ś', 'w', 'i', 'e', 't', 'l', 'e', 'n', 'i', 'a'})
                    + "");
        } else {
            // Sorting happens after setting the rows, which is enough because the table holds the
            // same array.
            tabela.sortuj();
        }

    }

    /**
     * Finds the INFDP and INFDZ records whose parent id equals idDok, which must not be null
     * because equals is called on it. Returns a Hashtable whose "PLIK" entry holds their files and
     * whose "ID" entry holds their ids, as two String arrays of equal length in scan order; both
     * are empty when nothing matches.
     */
    public static Hashtable czySaZalaczniki(final String idDok) {

        final Vector wynik = new Vector();
        final Vector vid = new Vector();

        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            WniosekINFDP infdp = new WniosekINFDP();
            WniosekINFDZ infdz = new WniosekINFDZ();

            @Override
            public boolean znajdzPlik(DaneIndeksowe di) {
                // A record qualifies when either of the two types recognises it; any other type is
                // passed over.
                String prefix =
                    infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                if(prefix == null) {
                    prefix =
                        infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                }
                if(prefix == null) {
                    return true;
                }

                // The file and the id are added together, so an index in one array always points
                // to the same record in the other.
                if(idDok.equals(di.dajIdDokumentuNad())) {
                    wynik.add(di.dajPlik());
                    vid.add(di.dajIdDokumentu());
                }
                return true;
            }

        });

        String[] sówynik = new String[wynik.size()];
        for(int i = 0; i < wynik.size(); i++) {
            sówynik[i] = (String) wynik.get(i);
        }

        String[] s_vid = new String[vid.size()];
        for(int i = 0; i < vid.size(); i++) {
            s_vid[i] = (String) vid.get(i);
        }

        Hashtable h = new Hashtable();
        h.put("PLIK", sówynik);
        h.put("ID", s_vid);
        return h;
    }

    /**
     * <p>
     * Ustawia parametry wejściowe.
     * </p>
     */
    public void ustawParametryWejsciowe(IParametry parametryWejsciowe) {
        this.parametryWejsciowe = parametryWejsciowe;
    }

    /**
     * Splits the text on the given separator and parses the first three tokens as integers in the
     * order they appear; fewer than three tokens throws NoSuchElementException, and a non-numeric
     * token throws NumberFormatException.
     */
    private int[] analizujDate(String data, String token) {
        int[] elementy = new int[3];

        StringTokenizer st = new StringTokenizer(data, token);

        elementy[0] = Integer.parseInt(st.nextToken());
        elementy[1] = Integer.parseInt(st.nextToken());
        elementy[2] = Integer.parseInt(st.nextToken());

        return elementy;
    }

    /**
     * Returned under the wider type CLWyborDaty; the field's CLWyborDatyFiltr type is assignable
     * to it, so callers only see the base type's methods.
     */
    public CLWyborDaty dajDataStart() {
        return dataStart;
    }

    public CLWyborDaty dajDataStop() {
        return dataStop;
    }

    public CLMiesiac dajMiesiacStart() {
        return miesiacStart;
    }

    public CLMiesiac dajMiesiacStop() {
        return miesiacStop;
    }

    public CLRok dajRokStart() {
        return rokStart;
    }

    public CLRok dajRokStop() {
        return rokStop;
    }

    public CLStanWniosku dajStanWniosku() {
        return stanWniosku;
    }

    @Override
    public void akcjaAnuluj() {
        DaneGlobalne.eh.anuluj();
    }
}
