/*
 * Swing scroll pane showing a read-only six-column table built over an array of attachment rows,
 * which the table model reads on every paint. Each row's kind and name, when not supplied, are
 * worked out on first display by loading the row's XML file and reading attributes chosen by the
 * document type, then kept in the row. When loading reports an invalid index, the pending
 * operation is cancelled, a reindex is forced and an empty string is shown. Rows can be ordered by
 * number or by a collator on names, and only one row can be selected.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDTable;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Tabela pokazujaca liste zalacznikow i umozliwiajaca wybor 
 * wybranego załącznika.
 */
public class TabelaWynikowListaZalacznikow extends PDScrollPane {
    /**
     * Shared by the model, the selection lookup and the sort; null is shown as an empty table.
     */
    private Wiersz[] wiersze = null;

    /**
     * One attachment; natural order is by numeric number, with numberless types and unparsable
     * numbers counting as zero.
     */
    public static class Wiersz implements Comparable<Wiersz> {
        public String nr = null;
        public String typ = null;
        public String rodzaj = null;        
        public String nazwisko = null;
        public String pesel = null;
        public boolean podpisany = false;
        public String plik = null;

        /**
         * Not shown in any column; carried for code that uses the selected row.
         */
        public String idDokumentu = null;
        public String wersjaWniosku = null;

        public Wiersz(String nr, String typ, String rodzaj, String nazwisko, String pesel, String plik, boolean podpisany, String idDokumentu, String wersjaWniosku) {
            this.nr = nr;
            this.typ = typ;
            this.rodzaj = rodzaj;
            this.nazwisko = nazwisko;
            this.pesel = pesel;
            this.podpisany = podpisany;
            this.plik = plik;
            this.idDokumentu = idDokumentu;
            this.wersjaWniosku = wersjaWniosku;
        }

        /**
         * Computes the name once and caches it in nazwisko. It gives "???" when there is no file
         * or the file yields no document. INF-U-A and INF-U-G give surname then first name,
         * INF-OPP and INF-OPR give the employer's full name, and every other type also appends a
         * non-empty second name.
         */
        public Object dajNazwisko() {
            if (nazwisko == null) {
                if (plik == null) nazwisko = "???";
                else {
                    Document doc = null;
                    try {
                        doc = PomocnikDOM.wczytajPlik(plik);
                    } catch (ENiewaznyIndeks ee) {
                        // Returns without setting nazwisko, so it stays null and the next call
                        // loads the file again.
                        DaneGlobalne.eh.anuluj();
                        PomocnikWniosku.wymusReindeks();
                        return "";
                    }
                    
                    if (doc == null) nazwisko= "???";
                    else if ("INF-U-A".equals(typ)) {
                        nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
                        nazwisko += " " + PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
                    }
                    else if ("INF-U-G".equals(typ)) {
                        nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
                        nazwisko += " " + PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
                    }
                    else if ("INF-OPP".equals(typ)) {
                        nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy");
                        
                    }
                    else if ("INF-OPR".equals(typ)) {
                        nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy");
                    }
                    else {
                        nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
                        nazwisko += " " + PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1");
                        // imie 2 opcjonalnie
                        String imie2 = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2");    
                        // Example: surname "A", imie1 "B", imie2 "C" gives "A B C"; an empty imie2
                        // leaves "A B".
                        if (imie2 != null && ! "".equals(imie2)) nazwisko += " " + imie2;
                    }
                }                
            }
            return nazwisko;
        }

        /**
         * Computes the kind once and caches it, but only the four listed types read
         * rodzajInformacji. For any other type with a file, rodzaj stays null, so every call
         * re-reads the file and returns null.
         */
        public Object dajRodzaj() {
            if (rodzaj == null) {
                if (plik == null) rodzaj = "?";
                else {
                    Document doc = null;
                    try {
                        doc = PomocnikDOM.wczytajPlik(plik);
                    } catch (ENiewaznyIndeks ee) {
                        // As in dajNazwisko, rodzaj is left null so a later call retries the load.
                        DaneGlobalne.eh.anuluj();
                        PomocnikWniosku.wymusReindeks();
                        return "";
                    }
                    
                    if (doc == null) rodzaj = "?";
                    else if ("WND-II".equals(typ)) {
                        rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    }
                    else if ("INF-D-P".equals(typ)) {
                        rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    }
                    else if ("INF-OPP".equals(typ)) {
                        rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    }
                    else if ("INF-OPR".equals(typ)) {
                        rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
                    }
                }                
            }
            return rodzaj;
        }

        // porownaj po numerach, upewnij sie, ze tam, gdzie numeru nie ma, to beda na poczatku tabeli
        public int compareTo(Wiersz o) {
            // Subtraction of the parsed numbers: "3" against "10" gives -7, so row 3 sorts first.
            // Rows counted as zero sort before any positive number.
            return dajNr(this) - dajNr(o);
        }

        private int dajNr(Wiersz w) {
            // These types are always treated as numberless, whatever their nr holds.
            if ("INF-D-Z".equals(w.typ) || "WND-II".equals(w.typ) || "WNU-II".equals(w.typ) || "INF-OPP".equals(w.typ) || "INF-OPR".equals(w.typ)) return 0;

            try {
                return Integer.parseInt(w.nr);
            } catch (Exception eee) {
                return 0;
            }
        }
    }

    /**
     * Orders rows by displayed name using a collator for the default locale. Each comparison calls
     * dajNazwisko, so sorting can load attachment files.
     */
    public Comparator<Wiersz> collatorComparator = new Comparator<Wiersz>() {

        public int compare(Wiersz o1, Wiersz o2) {
            Collator myCollator = Collator.getInstance();
            return myCollator.compare((String)o1.dajNazwisko(), (String)o2.dajNazwisko());
        }
    };

    public void ustawWiersze(Wiersz[] w) {
        // Keeps the passed array itself, so later changes to it show up in the table.
        wiersze = w;
        // updateUI rebuilds the table's look so it picks up the new row count and values.
        tabela.updateUI();
    }

    public Wiersz[] dajWiersze() {
        // Returns the same array the table displays, not a copy.
        return wiersze;
    }

    /**
     * Model tabeli wyników
     */
    private TableModel model = new AbstractTableModel() {

        @Override
        public String getColumnName(int nrKolumny) {
            // Header order must match the column order in getValueAt and the widths set in the
            // constructor.
            switch (nrKolumny) {
                case 0:
                    return "Nr";
                case 1:
                    return "Typ";
                case 2:
                    return "Rodzaj";
                case 3:
                    return "Nazwisko i imię";
                case 4:
                    return "PESEL";
                case 5:
                    return "Podpisany";
            }
            return "";
        }

        public int getColumnCount() {
            return 6;
        }

        public int getRowCount() {
            // A null array gives zero rows rather than an exception.
            return (wiersze == null) ? 0 : wiersze.length;
        }

        public Object getValueAt(int row, int col) {
            // Rows past the end and columns above 5 yield null instead of throwing.
            if ((wiersze == null) || (row >= wiersze.length) || (col > 5)) {
                return null;
            }
            Wiersz w = wiersze[row];
            
            switch (col) {
                case 0:
                    return w.nr;
                case 1:
                    return w.typ;
                case 2:
                    // Kind and name go through the lazy getters, so the first paint of a row may
                    // read its file.
                    return w.dajRodzaj();
                case 3:
                    return w.dajNazwisko();
                case 4:
                    return w.pesel;
                case 5:
                    // The boolean is shown as "TAK" or "NIE" text, in line with getColumnClass
                    // reporting String.
                    return w.podpisany ? "TAK" : "NIE";
            }
            return null;
        }

        @Override
        public Class getColumnClass(int c) {
            // Every column is reported as String, so the default text renderer is used throughout.
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // No cell can be edited; the table is for viewing and selection only.
            return false;
        }
    };

    public Wiersz dajWybranyWiersz() {
        int wybrany = tabela.getSelectedRow();
        // Returns null when there is no data or no selection; otherwise the selected index is used
        // directly as an index into the array.
        if ((wiersze == null) || (wiersze.length == 0) || (wybrany == -1)) {
            return null;
        }
        return wiersze[wybrany];
    }
    /**
     * Field initializers run in textual order, so model is already set here; declaring this field
     * above model would pass null to the table.
     */
    private PDTable tabela = new PDTable(model);

    public TabelaWynikowListaZalacznikow() {
        tabela.addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent keyEvent) { }
            public void keyReleased(KeyEvent keyEvent) { }
            public void keyPressed(KeyEvent keyEvent) {
                // Pressing Tab clears the row selection; other keys are ignored by this listener.
                if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
                    PDTable zm = (PDTable) keyEvent.getSource();
                    // Focusability is switched off around clearSelection and then back on, leaving
                    // the table focusable afterwards.
                    zm.setFocusable(false);
                    zm.clearSelection();
                    zm.setFocusable(true);
                }
            }
        });

        TableColumnModel colModel = tabela.getColumnModel();
        // Preferred widths are relative shares; the name column gets the largest share and PESEL
        // the next.
        colModel.getColumn(0).setPreferredWidth(10);
        colModel.getColumn(1).setPreferredWidth(30);
        colModel.getColumn(2).setPreferredWidth(20);
        colModel.getColumn(3).setPreferredWidth(150);
        colModel.getColumn(4).setPreferredWidth(90);
        colModel.getColumn(5).setPreferredWidth(30);

        // Only one row can be selected, which dajWybranyWiersz and zaznaczWierszNr rely on.
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getViewport().add(tabela);
    }

    public void zaznaczWierszNr(int nr) {
        // Valid indexes are 0 to rowCount-1; anything else throws before the selection is touched.
        if (nr < 0 || nr >= model.getRowCount()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        tabela.setRowSelectionInterval(nr, nr);
    }

    public void sortuj() {
        // Sorts the shared array in place by Wiersz.compareTo, so the model and dajWiersze both
        // see the new order.
        java.util.Arrays.sort(wiersze);
    }
}
