/*
 * Deletes the attachment form files that belong to one document, inside a progress dialog that the
 * constructor starts. Both passes walk the file index through PomocnikIndeksowania with an
 * IWyszukiwanie callback. Each callback classifies an entry by asking five form types for a
 * prefix; a non-null prefix marks an attachment form. inicjalizacjaProgressa counts the form
 * entries whose parent id matches idDokumentu to size the bar. wykonajPrace deletes the files of
 * the same entries, except those whose prefix is in listaDokumentow. Every callback branch returns
 * true, so the whole index is visited.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class UsuwanieZalacznikow extends AbsProgressDialog {
    /**
     * Compared against each form entry's parent id with equals called on this field, so it must
     * not be null once a form entry is reached.
     */
    private String idDokumentu = null;
    /**
     * Prefixes whose files must be kept. It is null in the two-argument constructor, which means
     * every matching attachment is deleted.
     */
    private final List listaDokumentow;

    public UsuwanieZalacznikow(Frame owner, String idDokumentu) {
        super(owner);
        listaDokumentow = null;
        // Skopiuj id dokumentu do zmiennej wewnetrznej
        this.idDokumentu = idDokumentu;
        // Uruchom wykonywanie
        uruchomWatek();
    }

    public UsuwanieZalacznikow(Frame owner, String idDokumentu, ArrayList listaDokumentow) {
        super(owner);
        // Skopiuj id dokumentu do zmiennej wewnetrznej
        this.idDokumentu = idDokumentu;
        // Lista dokumentow, ktorych zalacznikow nie usuwamy
        this.listaDokumentow = listaDokumentow;
        // Uruchom wykonywanie
        uruchomWatek();
    }

    protected String dajTytul() {
        return "Usuwanie załączników";
    }

    protected void inicjalizacjaProgressa() {
        // Policz zalaczniki dokumentu, aby ustawic zakres paska postepu
        final int[] ile = {0};
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            WniosekINFDZ infdz = new WniosekINFDZ();
            WniosekINFDP infdp = new WniosekINFDP();
            WniosekINFUZ infuz = new WniosekINFUZ();
            WniosekINFUP infup = new WniosekINFUP();
            WniosekINFOPP infopp = new WniosekINFOPP();
            
            public boolean znajdzPlik(DaneIndeksowe di) {
                // Tries the form types in turn; the first one to return a prefix decides the
                // classification.
                String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                // Nie jest formularzem - następny element przeszukiwania
                if (prefix == null) {
                    return true;
                }
                // The count ignores listaDokumentow and whether the file exists. With 4 matching
                // entries and one excluded prefix, the bar tops out at 4 but reaches only 3.
                if (idDokumentu.equals(di.dajIdDokumentuNad())) {
                    ile[0]++;
                }
                return true;
            }
        });
        // Zero when the document has no attachment forms.
        progress.setMaximum(ile[0]);
    }

    protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException {
        // Usun pliki zalacznikow nalezacych do dokumentu
        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
            WniosekINFDZ infdz = new WniosekINFDZ();
            WniosekINFDP infdp = new WniosekINFDP();
            WniosekINFUZ infuz = new WniosekINFUZ();
            WniosekINFUP infup = new WniosekINFUP();
            WniosekINFOPP infopp = new WniosekINFOPP();

            public boolean znajdzPlik(DaneIndeksowe di) {
                String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
                if (prefix == null) {
                    prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infuz.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infup.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                if (prefix == null) {
                    prefix = infopp.dajPrefixJezeliToTenTyp(di.dajTyp());
                }

                // Nie jest formularzem - następny element przeszukiwania
                if (prefix == null) {
                    return true;
                }

                // Kept files are matched by prefix through the list's contains, not by file name.
                if (listaDokumentow != null && listaDokumentow.contains(prefix)) {
                    return true;
                }

                if (idDokumentu.equals(di.dajIdDokumentuNad())) {
                    File f = new File(di.dajPlik());
                    // Entries whose file is already gone are skipped silently and do not advance
                    // the bar.
                    if (f.exists()) {
                        try {
                            jlOpis.setText("Usuwanie: " + di.dajPlik());
                            // The bar advances before the delete, so a failed deletion still
                            // counts as a step.
                            progress.setValue(progress.getValue() + 1);
                            // A failed delete shows an error dialog and is logged, but the search
                            // continues with the remaining entries.
                            if(!f.delete()) {
                                DaneGlobalne.dajKomDlg().pokaz("Nie udało się usunąć pliku:" + di.dajPlik(), KomunikatDlg.BLAD, ja);
                                DaneGlobalne.dajLogBld().dodajBlad("Nie udało się usunąć pliku:" + di.dajPlik(), 0, null);
                            }
                        } catch (Exception e) {
                            DaneGlobalne.dajLogBld().dodajBlad("Usuń załącznik", 0, e);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Nothing to restore: files deleted before an interruption stay deleted.
     */
    protected void wyczyscPoPrzerwaniu() {
    }
}
